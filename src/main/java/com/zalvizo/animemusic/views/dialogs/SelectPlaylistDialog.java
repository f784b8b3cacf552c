/*
 * Dialog listing the saved playlists from DatabaseHelper, mixed with native ads, where the user
 * picks one or adds, renames or removes playlists. onCreate wires the close and add buttons and
 * the adapter callbacks, then loads the list through updatePlaylist. mDataSet is the one list
 * shared by the adapter and every callback. Adapter positions index into it, so each handler first
 * checks that the item is a Playlist and ignores ad entries. Add and rename reuse
 * AddPlaylistDialog, removal goes through CommonDialog, and each writes to the database before
 * refreshing the list.
 */
package com.zalvizo.animemusic.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.OfflinePlaylistAdapter;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.database.DatabaseHelper;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class SelectPlaylistDialog extends Dialog {
    /**
     * Package-private and may be null; every call on it is guarded.
     */
    DialogListener listener;
    private View btnClose;
    private FloatingActionButton btnAdd;
    private RecyclerView rcvList;

    private RecyclerView.LayoutManager mLayoutManager;
    private OfflinePlaylistAdapter mAdapter;
    /**
     * Holds Playlist and ad objects together. updatePlaylist replaces it whole, and rename and
     * remove edit it in place.
     */
    private List<Object> mDataSet = new ArrayList<>();
    /**
     * Null when the dialog was not built with a MainActivity, and then addNativeAds inserts no
     * ads.
     */
    private MainActivity.NativeBannersRepo nativeBannersRepo;

    public SelectPlaylistDialog(@NonNull Context context) {
        super(context);
        // the dialog's own context is a theme wrapper, so the activity is taken here, before the list is built
        if (context instanceof MainActivity) {
            nativeBannersRepo = ((MainActivity) context).getNativeBannersRepo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_playlist);
        btnClose = findViewById(R.id.btn_close);
        btnAdd = (FloatingActionButton) findViewById(R.id.btn_add);
        rcvList = (RecyclerView) findViewById(R.id.rcv_list);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                cancel();
            }
        });

        mLayoutManager = new LinearLayoutManager(getContext());
        rcvList.setHasFixedSize(true);
        rcvList.setLayoutManager(mLayoutManager);

        mAdapter = new OfflinePlaylistAdapter(getContext());
        mAdapter.setListener(new OfflinePlaylistAdapter.PlaylistListener() {
            @Override
            public void onSelect(int position) {
                // Tapping an ad row does nothing; a playlist row goes to the listener and closes
                // the dialog.
                if (mDataSet.get(position) instanceof Playlist) {
                    if (listener != null) {
                        listener.onSelectPlaylist((Playlist) mDataSet.get(position));
                    }
                    cancel();
                }
            }

            @Override
            public void onEditMenu(int position) {
                showChangePlaylistDialog(position);
            }

            @Override
            public void onRemoveMenu(int position) {
                showRemovePlaylistDialog(position);
            }
        });
        rcvList.setAdapter(mAdapter);
        // Runs after the adapter is attached, so the first data load reaches the list.
        updatePlaylist();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    private void showAddPlaylistDialog() {
        AddPlaylistDialog addPlaylistDialog = new AddPlaylistDialog(getContext());
        addPlaylistDialog.setPlaylistType(AddPlaylistDialog.PlaylistType.ADD_PLAYLIST);
        addPlaylistDialog.setListener(new AddPlaylistDialog.DialogListener() {
            @Override
            public void onOk(String name) {
                // The new playlist is inserted, then the whole list is reloaded, so ads are placed
                // again from scratch.
                Playlist currentPlaylist = new Playlist();
                currentPlaylist.setName(name);
                new DatabaseHelper(getContext()).insertPlaylist(currentPlaylist);
                updatePlaylist();
            }

            @Override
            public void onCancel() {

            }
        });
        addPlaylistDialog.show();
    }

    private void updatePlaylist() {
        DatabaseHelper helper = new DatabaseHelper(getContext());
        List<Playlist> playlists = helper.getAllPlaylists();
        // Each reload builds a new mDataSet and can pull fresh ads from the repo, replacing the
        // list the adapter held.
        mDataSet = addNativeAds(playlists);
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Renames the playlist at an adapter position; a position holding an ad is ignored.
     */
    public void showChangePlaylistDialog(final int position) {
        if (mDataSet.get(position) instanceof Playlist) {
            final Playlist playlist = (Playlist) mDataSet.get(position);
            AddPlaylistDialog playlistDialog = new AddPlaylistDialog(getContext());
            playlistDialog.setPlaylistType(AddPlaylistDialog.PlaylistType.CHANGE_PLAYLIST);
            playlistDialog.setPlaylistName(playlist.getName());
            playlistDialog.setListener(new AddPlaylistDialog.DialogListener() {
                @Override
                public void onOk(String name) {
                    // Updates the database row first, then the same Playlist object inside
                    // mDataSet, so only that one row needs redrawing.
                    new DatabaseHelper(getContext()).updatePlaylistNameById(playlist.getId(), name);
                    playlist.setName(name);
                    mAdapter.updateData(mDataSet);
                    mAdapter.notifyItemChanged(position);
                    Toasty.success(getContext(), getContext().getString(R.string.toast_success), Toast.LENGTH_SHORT, true).show();
                }

                @Override
                public void onCancel() {

                }
            });
            playlistDialog.show();
        }
    }

    /**
     * Deletes the playlist at an adapter position after confirmation; a position holding an ad is
     * ignored.
     */
    public void showRemovePlaylistDialog(final int position) {
        if (mDataSet.get(position) instanceof Playlist) {
            final Playlist playlist = (Playlist) mDataSet.get(position);
            CommonDialog commonDialog = new CommonDialog(getContext());
            commonDialog.setTitle(getContext().getString(R.string.dialog_remove_playlist_title));
            commonDialog.setMessage(getContext().getString(R.string.dialog_remove_playlist_message));
            commonDialog.setListener(new CommonDialog.DialogListener() {
                @Override
                public void onOk() {
                    new DatabaseHelper(getContext()).deletePlaylistById(playlist.getId());
                    // Removes only this one entry, leaving the ads where they were instead of
                    // redistributing them as updatePlaylist would.
                    mDataSet.remove(position);
                    mAdapter.updateData(mDataSet);
                    mAdapter.notifyDataSetChanged();
                    Toasty.success(getContext(), getContext().getString(R.string.toast_success), Toast.LENGTH_SHORT, true).show();

                }

                @Override
                public void onCancel() {

                }
            });
            commonDialog.show();
        }
    }

    // Inserts a native ad before every ninth playlist when ads are enabled
    private List<Object> addNativeAds(List<Playlist> list) {
        List<Object> newData = new ArrayList<>();
        // With ads on, 10 playlists give ad, p0 to p8, ad, p9, which is 12 items. With ads off or
        // no repo, the result is the playlists in order.
        for (int i = 0; i < list.size(); i++) {
            // The ads preference is read again on every iteration.
            if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds() && nativeBannersRepo != null) {
                try {
                    // If fetching an ad throws, that ad is skipped, but the playlist at i is still
                    // added below.
                    if (i % 9 == 0) {
                        newData.add(nativeBannersRepo.getNextAdsAndPreload());
                    }
                } catch (Exception ignored) {
                }
            }
            newData.add(list.get(i));
        }
        return newData;
    }

    public interface DialogListener {
        void onSelectPlaylist(Playlist playlist);

        void onCancel();
    }
}
