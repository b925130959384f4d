/*
 * Wraps a JSON reply whose "data" array Gson reads into a list of CategoryModel.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Response;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model.CategoryModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAudio {
    @SerializedName("data")
    List<CategoryModel> data;

    /**
     * Returns the list as parsed, or null if the reply had no "data" key.
     */
    public List<CategoryModel> getData() {
        return data;
    }
}
