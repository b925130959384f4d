/*
 * Builds a new Retrofit client on every call, using the base_url string resource as the base
 * address and Gson to parse JSON bodies; Retrofit requires that address to end in a slash, and
 * relative paths such as api/catalog resolve against it.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API;

import android.content.Context;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the server whose address is the base_url string resource.
 */
public class ApiClient {

    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
