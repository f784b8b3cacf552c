/*
 * Lazily created singleton that turns each backend call into a callback. Each public method takes
 * an Observable from the Retrofit-built ApiService and passes it, with the caller's callback, to
 * request. request runs the call on an IO thread and delivers the result, or a NetworkError, on
 * the Android main thread. The Retrofit client is built once, on the first getInstance call.
 */
package com.zalvizo.animemusic.network;

import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import timber.log.Timber;

public class RequestService {
    /**
     * Read once, when the class loads. The value must end with "/", because Retrofit rejects a
     * base URL without a trailing slash. Relative paths such as "tracks/ranking" are resolved
     * against it.
     */
    private static final String BASE_URL = System.getProperty("animemusic.backend", "http://localhost:8089/");

    private static RequestService instance;

    private ApiService apiService;

    private RequestService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling it first at the same moment can't build two
     * clients; later calls return the same instance.
     */
    public static synchronized RequestService getInstance() {
        if (instance == null) {
            instance = new RequestService();
        }
        return instance;
    }

    public void getConfigs(ApiCallback<Configs> callback) {
        request(apiService.getConfigs(), callback);
    }

    public void getRankingPlaylist(String token, int limit, int offset, ApiCallback<SongsModel> callback) {
        request(apiService.getRankingPlaylist(token, limit, offset), callback);
    }

    public void getNewSongPlaylist(String token, int limit, int offset, ApiCallback<SongsModel> callback) {
        request(apiService.getNewSongPlaylist(token, limit, offset), callback);
    }

    public void getFeaturePlaylist(String token, ApiCallback<PlaylistModel> callback) {
        request(apiService.getFeaturePlaylist(token), callback);
    }

    /**
     * The arguments are reordered here, because ApiService takes the playlist id first and then
     * the token.
     */
    public void getPlaylistTracks(String token, int playlistId, ApiCallback<SongsModel> callback) {
        request(apiService.getPlaylistTracks(playlistId, token), callback);
    }

    public void getRadioStation(String token, int limit, int offset, ApiCallback<StationModel> callback) {
        request(apiService.getRadioStation(token, limit, offset), callback);
    }

    /**
     * Passes no callback, so the returned Song is dropped and no caller hears the outcome.
     */
    public void increasePlayCount(int id) {
        request(apiService.increasePlayCount(id), null);
    }

    public void increaseFavoriteCount(int id) {
        request(apiService.increaseFavoriteCount(id), null);
    }

    // A null callback only logs failures
    private <T> void request(Observable<T> observable, final ApiCallback<T> callback) {
        // subscribeOn moves the HTTP call onto the IO pool, and observeOn hands the result or
        // error to the main thread, so callbacks may touch views. The Disposable from subscribe is
        // not kept, so nothing here can cancel a request once it has started.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (callback != null) {
                            // Any error reaches the callback wrapped as the cause of a
                            // NetworkError. This includes a non-2xx status, which the RxJava2
                            // adapter signals as an HttpException, and a parse failure.
                            callback.onError(new NetworkError(throwable));
                        } else {
                            Timber.e(throwable);
                        }
                    }
                });
    }
}
