/*
 * Declares the app's one GET endpoint; Gson maps its JSON reply onto ResponseAudio.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.API;

import com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Response.ResponseAudio;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app's server. getData() fetches the whole catalog: every category with its audio items.
 */
public interface IApi {

    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * instead of the host's root.
     */
    @GET("api/catalog")
    Call<ResponseAudio> getData();
}
