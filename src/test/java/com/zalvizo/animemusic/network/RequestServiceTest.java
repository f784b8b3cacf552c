/*
 * Drives RequestService against the backend from AppTestCase. Each test gets a token from
 * getConfigs first, then waits for each asynchronous callback with Host.idleUntil. Together they
 * cover paged ranking, new-song and station lists; the split of playlists into feature and genres
 * groups; one playlist's tracks; play and favourite counters rising in the backend's JSON data;
 * and a 401 reported through onError.
 */
package com.zalvizo.animemusic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvizo.animemusic.AppTestCase;
import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import retrofit2.HttpException;

public class RequestServiceTest extends AppTestCase {
    private final RequestService service = RequestService.getInstance();

    @Test
    public void servesRankedNewestAndStationPages() {
        String token = token();
        SongsModel page = fetch(c -> service.getRankingPlaylist(token, 3, 0, c));
        assertEquals(Arrays.asList(102, 101, 104), songIds(page.getTracks()));
        page = fetch(c -> service.getRankingPlaylist(token, 3, 3, c));
        assertEquals(Arrays.asList(106, 103, 108), songIds(page.getTracks()));
        assertEquals(4, page.getTracks().get(0).getTodayRank());
        // todayRank 4 on the first track of the page at offset 3 shows that the rank follows the
        // overall position.
        page = fetch(c -> service.getRankingPlaylist(token, 3, 6, c));
        assertEquals(Arrays.asList(105, 107), songIds(page.getTracks()));

        // Offset 1 skips the newest track, and the station call with size 2 at offset 1 skips the
        // first station.
        page = fetch(c -> service.getNewSongPlaylist(token, 3, 1, c));
        assertEquals(Arrays.asList(103, 108, 104), songIds(page.getTracks()));

        StationModel stations = fetch(c -> service.getRadioStation(token, 2, 1, c));
        assertEquals(Arrays.asList(202, 203), songIds(stations.getStations()));
        assertEquals("J-Pop Waves", stations.getStations().get(0).getTitle());
    }

    @Test
    public void splitsPlaylistsAndServesOnePlaylistsTracks() {
        String token = token();
        PlaylistModel playlists = fetch(c -> service.getFeaturePlaylist(token, c));
        assertEquals(Arrays.asList(1, 2), playlistIds(playlists.getFeaturePlaylists()));
        assertEquals(Arrays.asList(3, 4), playlistIds(playlists.getGenresPlaylists()));
        assertEquals("Piano Covers", playlists.getGenresPlaylists().get(0).getName());

        SongsModel tracks = fetch(c -> service.getPlaylistTracks(token, 2, c));
        assertEquals(Arrays.asList(104, 105), songIds(tracks.getTracks()));
        assertEquals(2, tracks.getTracks().get(1).getPlaylistId());
    }

    @Test
    public void playAndFavouriteCountsRiseAtTheServer() {
        // The increase calls take no callback, so the test polls the backend's own data until the
        // counts have risen. It then checks that the same values come back through the API, with
        // track 104 listed first in playlist 2.
        int plays = count(104, "playback_count");
        int favourites = count(104, "favoritings_count");
        service.increasePlayCount(104);
        service.increasePlayCount(104);
        Host.idleUntil(() -> count(104, "playback_count") == plays + 2);
        service.increaseFavoriteCount(104);
        Host.idleUntil(() -> count(104, "favoritings_count") == favourites + 1);

        String token = token();
        SongsModel tracks = fetch(c -> service.getPlaylistTracks(token, 2, c));
        assertEquals(plays + 2, tracks.getTracks().get(0).getPlaybackCount());
        assertEquals(favourites + 1, tracks.getTracks().get(0).getFavoritingsCount());
    }

    @Test
    public void wrongTokenEndsInOnError() {
        List<Object> answers = new ArrayList<>();
        // A token the backend rejects must reach onError, with Retrofit's HttpException carrying
        // status 401 as the cause.
        service.getRankingPlaylist("wrong-token", 10, 0, callback(answers));
        Host.idleUntil(() -> !answers.isEmpty());
        assertTrue(answers.get(0) instanceof NetworkError);
        assertEquals(401, ((HttpException) ((NetworkError) answers.get(0)).getCause()).code());
    }

    private String token() {
        Configs configs = fetch(service::getConfigs);
        return configs.getAccessToken();
    }

    /**
     * Scans the backend's tracks array while holding the lock on its data object. An unknown id
     * fails the test instead of returning a default.
     */
    private int count(int trackId, String field) {
        synchronized (backend.data()) {
            for (JsonElement track : backend.data().getAsJsonArray("tracks")) {
                JsonObject object = track.getAsJsonObject();
                if (object.get("id").getAsInt() == trackId) {
                    return object.get(field).getAsInt();
                }
            }
        }
        throw new AssertionError("no track " + trackId);
    }

    @SuppressWarnings("unchecked")
    private <T> T fetch(Consumer<ApiCallback<T>> call) {
        List<Object> answers = new ArrayList<>();
        call.accept(callback(answers));
        Host.idleUntil(() -> !answers.isEmpty());
        if (answers.get(0) instanceof NetworkError) {
            throw new AssertionError(answers.get(0));
        }
        return (T) answers.get(0);
    }

    /**
     * Both outcomes land in the same list, so a single idleUntil condition can wait for either.
     */
    private static <T> ApiCallback<T> callback(List<Object> answers) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result);
            }

            @Override
            public void onError(NetworkError networkError) {
                answers.add(networkError);
            }
        };
    }

    private static List<Integer> songIds(List<Song> songs) {
        List<Integer> ids = new ArrayList<>();
        songs.forEach(song -> ids.add(song.getId()));
        return ids;
    }

    private static List<Integer> playlistIds(List<Playlist> playlists) {
        List<Integer> ids = new ArrayList<>();
        playlists.forEach(playlist -> ids.add(playlist.getId()));
        return ids;
    }
}
