/*
 * Retrofit interface: each call supplies the full request URL, adds client_id as a query parameter
 * and emits the parsed StreamModel.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.StreamModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SoundCloudV2Service {

    @GET
    Observable<StreamModel> getStreamUrlV2(@Url String url, @Query("client_id") String clientId);
}
