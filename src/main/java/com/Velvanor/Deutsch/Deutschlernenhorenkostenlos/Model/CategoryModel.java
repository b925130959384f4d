/*
 * Gson target for one catalog category: its id, its name and its audio items under the JSON key
 * data; Gson fills the fields by reflection, and the code only reads them afterwards.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One category of the catalog with its audio items.
 */
public class CategoryModel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Gson leaves this field null when the JSON has no data key.
     */
    @SerializedName("data")
    private List<AudioModel> data;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<AudioModel> getData() {
        return data;
    }
}
