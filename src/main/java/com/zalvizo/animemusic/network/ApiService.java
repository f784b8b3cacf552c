/*
 * Retrofit description of the backend's HTTP calls, used by RequestService. Each method yields an
 * Observable whose JSON body Gson parses into the declared type. No request is sent until the
 * Observable is subscribed. Paths are relative to the base URL given when building Retrofit. The
 * list calls take the access token and paging values as query parameters.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @GET("configs")
    Observable<Configs> getConfigs();

    @GET("tracks/ranking")
    Observable<SongsModel> getRankingPlaylist(@Query("access_token") String token, @Query("limit") int limit, @Query("offset") int offset);

    @GET("tracks/new")
    Observable<SongsModel> getNewSongPlaylist(@Query("access_token") String token, @Query("limit") int limit, @Query("offset") int offset);

    @GET("playlists")
    Observable<PlaylistModel> getFeaturePlaylist(@Query("access_token") String token);

    /**
     * The playlist id fills the {id} path segment; note that the id comes before the token here,
     * unlike in RequestService.getPlaylistTracks.
     */
    @GET("playlists/{id}/tracks")
    Observable<SongsModel> getPlaylistTracks(@Path("id") int playlistId, @Query("access_token") String token);

    @GET("stations")
    Observable<StationModel> getRadioStation(@Query("access_token") String token, @Query("limit") int limit, @Query("offset") int offset);

    /**
     * POST with no body: only the id in the path is sent, and the reply is parsed as a Song.
     */
    @POST("tracks/{id}/play")
    Observable<Song> increasePlayCount(@Path("id") int id);

    @POST("tracks/{id}/favorite")
    Observable<Song> increaseFavoriteCount(@Path("id") int id);
}
