/*
 * Lists one playlist's songs in a RecyclerView, read from the local database for the offline type
 * or fetched over the network by playlist id. newInstance stores the type in the arguments and
 * setPlaylistId adds the id, and onCreate reads both, so setPlaylistId must come after newInstance
 * and before creation. Adapter callbacks either play a song, saving the list and index that
 * MainActivity reads on ON_START, or delete it from the database, or add it to a local playlist
 * and post an AppUpdateEvent. That event comes back here and makes offline lists reload, and back
 * presses are passed to an optional FragmentListener.
 */
package com.zalvizo.animemusic.views.songs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.SongAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.network.ApiCallback;
import com.zalvizo.animemusic.network.NetworkError;
import com.zalvizo.animemusic.network.RequestService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.dialogs.RateDialog;
import com.zalvizo.animemusic.views.dialogs.SelectPlaylistDialog;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SongsFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SongAdapter mAdapter;
    private List<Song> mSongs = new ArrayList<>();
    /**
     * The default is replaced in onCreate by the type stored in the arguments.
     */
    private PlaylistType playlistType = PlaylistType.PLAYLIST_SONG_ONLINE;
    private int playlistId;
    private FragmentListener listener;

    public static SongsFragment newInstance(PlaylistType type) {
        SongsFragment fragment = new SongsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("playlist_type", type.getValue());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes into the bundle created by newInstance; a fragment made without newInstance has no
     * arguments to write to.
     */
    public void setPlaylistId(int playlistId) {
        getArguments().putInt("playlist_id", playlistId);
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored type, 0 is passed to PlaylistType.valueOf; the playlist id likewise
        // defaults to 0.
        playlistType = PlaylistType.valueOf(getArguments().getInt("playlist_type", 0));
        playlistId = getArguments().getInt("playlist_id", 0);
        // Registered for the whole fragment lifetime and unregistered in onDestroy, so events are
        // received even while the view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_songs, container, false);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rcv_list);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
    }

    @Override
    public void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SongAdapter(getContext(), playlistType);
        // The offline playlist type also switches the adapter to its offline song row type.
        if (playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE) {
            mAdapter.setSongType(SongAdapter.SongType.SONG_OFFLINE);
        }
        mAdapter.setListener(new SongAdapter.AdapterListener() {
            @Override
            public void onSelectPlay(int position) {
                // Positions index mSongs, which showSongs keeps in the same order as the adapter's
                // data.
                Song song = mSongs.get(position);
                playSong(song);

                // The whole list and the position are saved so that the player side and
                // MainActivity can find the chosen song by index.
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(mSongs);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(position);

                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).expandExtraPlayer();
                }

                // Any exception from the play count request is caught and ignored, so selection
                // continues regardless.
                try {
                    Timber.d("Increase playcount for track id: %s", song.getId());
                    RequestService.getInstance().increasePlayCount(song.getId());
                } catch (Exception e) {

                }
            }

            @Override
            public void onRemove(int position) {
                // After the delete, the list is reloaded from its source instead of being edited
                // in place.
                new DatabaseHelper(getContext()).deleteSong(mSongs.get(position));
                Toasty.success(getContext(), getString(R.string.toast_success), Toast.LENGTH_SHORT, true).show();
                getSongs();
            }

            @Override
            public void onAddToPlaylist(final int position) {
                SelectPlaylistDialog dialog = new SelectPlaylistDialog(getContext());
                dialog.setListener(new SelectPlaylistDialog.DialogListener() {
                    @Override
                    public void onSelectPlaylist(Playlist playlist) {
                        // The song is looked up when a playlist is chosen, using the position
                        // captured when the dialog opened. The playlist id is set on that same
                        // Song object held in mSongs.
                        Song song = mSongs.get(position);
                        song.setPlaylistId(playlist.getId());

                        new DatabaseHelper(getContext()).insertSong(song);
                        EventLog.favoriteTrack(song.getId(), song.getTitle(), getContext());
                        Toasty.success(getContext(), "Success!", Toast.LENGTH_SHORT, true).show();

                        // UPDATE_SONG makes every registered offline SongsFragment reload,
                        // including this one when it is offline.
                        AppUpdateEvent event = new AppUpdateEvent();
                        event.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
                        EventBus.getDefault().post(event);

                        // An exception here skips both the favourite count request and the rate
                        // dialog check.
                        try {
                            Timber.d("Increase favorite count for track id: %s", song.getId());
                            RequestService.getInstance().increaseFavoriteCount(song.getId());

                            // rate dialog
                            int favoriteCount = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                            long rateTime = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                            int numberAppOpen = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();
                            boolean overRateTime = new Date().getTime() > rateTime;

                            // The count is raised and saved before the check. The dialog shows
                            // once the new count exceeds 3, the current time is past the stored
                            // show time, and the app has been opened more than once. For example,
                            // a stored 3 becomes 4 and passes, and each later favourite passes
                            // while the other two conditions hold.
                            SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(++favoriteCount);
                            if (favoriteCount > 3 && overRateTime && numberAppOpen > 1) {
                                new RateDialog(getContext()).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }

            @Override
            public void onEdit(int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        getSongs();
    }

    /**
     * Offline lists are read synchronously from the database. Online lists are fetched
     * asynchronously with the stored access token and shown in the success callback.
     */
    private void getSongs() {
        if (playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE) {
            showSongs(new DatabaseHelper(getContext()).getSongsByPlaylistId(playlistId));
            return;
        }

        String accessToken = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getAccessToken();
        RequestService.getInstance().getPlaylistTracks(accessToken, playlistId, new ApiCallback<SongsModel>() {
            @Override
            public void onSuccess(SongsModel result) {
                showSongs(result.getTracks());
            }

            @Override
            public void onError(NetworkError networkError) {
                // On failure the error is only logged and the shown list is left unchanged.
                Timber.e(networkError);
            }
        });
    }

    /**
     * The same mSongs list object is kept, since the adapter callbacks index into it, and the
     * adapter receives a separate copy in the same order.
     */
    private void showSongs(List<Song> songs) {
        mSongs.clear();
        mSongs.addAll(songs);
        mAdapter.updateData(new ArrayList<Object>(mSongs));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The player type is saved first, then setPlaySong is posted to the current thread's looper.
     * When called from onSelectPlay, the posted call therefore runs after that callback has saved
     * the playlist and index.
     */
    private void playSong(final Song song) {
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_SONG);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setPlaySong(song);
            }
        });

        // Only increments the counter; MainActivity.showPlayAds checks it against adsRate and
        // resets it.
        int currentCount = SharedPreferenceHelper.getInstance(getContext()).getPlayCounter();
        SharedPreferenceHelper.getInstance(getContext()).savePlayCounter(++currentCount);
    }

    @Override
    public boolean onBackPress() {
        // Without a listener this returns false, letting MainActivity continue its own back
        // handling.
        if (listener == null) {
            return false;
        }
        listener.onBack();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUpdateEvent event) {
        // Online lists ignore the event, because added songs live only in the local database.
        if (event.getAction() == AppUpdateEvent.UpdateAction.UPDATE_SONG
                && playlistType == PlaylistType.PLAYLIST_SONG_OFFLINE) {
            getSongs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
