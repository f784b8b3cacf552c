/*
 * Shows the stored playlists in a list with native ads mixed in, and lets the user add, rename,
 * delete or open a playlist. Each action goes to FavoritePresenter, which changes the database and
 * pushes a fresh list back through showPlaylist; after every add, rename or delete the fragment
 * asks for the whole list again. Opening a playlist puts a songs fragment into a child container
 * on the back stack and hides the add button until that fragment is popped. An UPDATE_PLAYLIST
 * event on the EventBus also reloads the list.
 */
package com.zalvizo.animemusic.views.favorite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.OfflinePlaylistAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.dialogs.AddPlaylistDialog;
import com.zalvizo.animemusic.views.dialogs.CommonDialog;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.songs.SongsFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteFragment extends BaseFragment implements FavoriteContract.View{

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OfflinePlaylistAdapter mAdapter;
    /**
     * Holds mixed rows: Playlist entries and ad objects from addNativeAds. Adapter positions index
     * into this list, so the click handlers check the type before casting.
     */
    private List<Object> mDataSet = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;
    private View viewEmptyList;
    private View mContainerFragment;
    private FavoritePresenter presenter;
    private FloatingActionButton btnAdd;
    /**
     * Set only when the context is a MainActivity; otherwise it stays null and addNativeAds
     * inserts no ads.
     */
    private MainActivity.NativeBannersRepo nativeBannersRepo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and bound here because getAllPlaylist reports its result
        // through the bound view.
        presenter = new FavoritePresenter(getContext());
        presenter.setView(this);
        // Paired with the unregister in onDestroy; onMessageEvent receives events only between the
        // two calls.
        EventBus.getDefault().register(this);

        if (getContext() instanceof MainActivity){
            nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersRepo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void initView(View view) {
        btnAdd = view.findViewById(R.id.btn_add);
        mContainerFragment = view.findViewById(R.id.container_fragment);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });
        viewEmptyList = view.findViewById(R.id.view_empty);

        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.rcv_list);

        mLayoutManager = new LinearLayoutManager(getContext());
    }

    @Override
    public void initData() {

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OfflinePlaylistAdapter(getContext());
        mAdapter.setListener(new OfflinePlaylistAdapter.PlaylistListener() {
            @Override
            public void onSelect(int position) {
                // Ad rows share this list, so only positions that hold a Playlist react to a tap.
                if (mDataSet.get(position) instanceof Playlist){
                    Playlist playlist = (Playlist) mDataSet.get(position);
                    // The presenter answers by calling showPlaylistSong with the playlist id; the
                    // toolbar then shows the playlist name until back or onBack resets it.
                    presenter.showPlaylist(playlist);
                    changeToolbarTitle(playlist.getName());
                }
            }

            @Override
            public void onEditMenu(int position) {
                if (mDataSet.get(position) instanceof Playlist){
                    Playlist playlist = (Playlist) mDataSet.get(position);
                    showChangePlaylistDialog(playlist);
                }
            }

            @Override
            public void onRemoveMenu(int position) {
                if (mDataSet.get(position) instanceof Playlist){
                    Playlist playlist = (Playlist) mDataSet.get(position);
                    showRemovePlaylistDialog(playlist);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        // Pull-to-refresh only stops the spinner straight away; it does not reload the list.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefresh.setRefreshing(false);
            }
        });

        // Initial load; the result arrives through showPlaylist.
        presenter.getAllPlaylist();
    }

    @Override
    public boolean onBackPress() {
        boolean backPress = false;

        FragmentManager manager = getChildFragmentManager();
        List<Fragment> listFragment = manager.getFragments();
        for (Fragment fragment : listFragment) {
            if (fragment instanceof BaseFragment){
                backPress = ((BaseFragment) fragment).onBackPress();
                changeToolbarTitle(getString(R.string.app_name));
                if (backPress){
                    break;
                }
            }
        }

        return backPress;
    }

    @Override
    public void showPlaylist(List<Playlist> listPlaylist) {
        // Rebuilds the shared list in place, so the adapter receives the same list object every
        // time.
        mDataSet.clear();
        mDataSet.addAll(addNativeAds(listPlaylist));
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();

        // Ads are only added next to playlists, so the list is empty exactly when there are no
        // playlists.
        if (mDataSet.isEmpty()){
            viewEmptyList.setVisibility(View.VISIBLE);
        }else {
            viewEmptyList.setVisibility(View.GONE);
        }

    }

    @Override
    public void showAddPlaylistDialog() {
        AddPlaylistDialog dialog = new AddPlaylistDialog(getContext());
        dialog.setPlaylistType(AddPlaylistDialog.PlaylistType.ADD_PLAYLIST);
        dialog.setListener(new AddPlaylistDialog.DialogListener() {
            @Override
            public void onOk(String playlistName) {
                Playlist playlist = new Playlist();
                playlist.setName(playlistName);
                // The new Playlist carries only a name. It is created and then reloaded so the
                // list shows the insert.
                presenter.createNewPlaylist(playlist);
                presenter.getAllPlaylist();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void showChangePlaylistDialog(Playlist playlist) {
        AddPlaylistDialog dialog = new AddPlaylistDialog(getContext());
        dialog.setPlaylistType(AddPlaylistDialog.PlaylistType.CHANGE_PLAYLIST);
        dialog.setPlaylistName(playlist.getName());
        dialog.setListener(new AddPlaylistDialog.DialogListener() {
            @Override
            public void onOk(String playlistName) {
                // Changes the passed playlist before saving it; the reload that follows replaces
                // the rows shown anyway.
                playlist.setName(playlistName);
                presenter.updatePlaylist(playlist);
                presenter.getAllPlaylist();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    @Override
    public void showRemovePlaylistDialog(Playlist playlist) {
        CommonDialog commonDialog = new CommonDialog(getContext());
        commonDialog.setTitle(getString(R.string.dialog_remove_playlist_title));
        commonDialog.setMessage(getString(R.string.dialog_remove_playlist_message));
        commonDialog.setListener(new CommonDialog.DialogListener() {
            @Override
            public void onOk() {
                // The playlist is deleted by id only after the user confirms; cancel leaves
                // everything unchanged.
                presenter.removePlaylist(playlist);
                presenter.getAllPlaylist();
            }

            @Override
            public void onCancel() {

            }
        });
        commonDialog.show();
    }

    @Override
    public void showPlaylistSong(int playlistId) {
        SongsFragment songsFragment = SongsFragment.newInstance(PlaylistType.PLAYLIST_SONG_OFFLINE);
        songsFragment.setPlaylistId(playlistId);
        songsFragment.setListener(new FragmentListener() {
            @Override
            public void onBack() {
                hidePlaylistSong();
                changeToolbarTitle(getString(R.string.app_name));
            }
        });

        replaceFragment(songsFragment);
        mContainerFragment.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlaylistSong() {
        removeFragment();
        mContainerFragment.setVisibility(View.GONE);
    }

    /**
     * Replaces whatever is in container_fragment and adds the change to the back stack, so the
     * popBackStack in removeFragment can undo it; the add button stays hidden while songs are
     * shown.
     */
    private void replaceFragment(BaseFragment baseFragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container_fragment, baseFragment);
        fragmentTransaction.addToBackStack("song_fragment");
        fragmentTransaction.commit();

        btnAdd.setVisibility(View.GONE);
    }

    private void removeFragment(){
        FragmentManager fm = getChildFragmentManager();
        int count = fm.getBackStackEntryCount();
        // Popping is skipped when the back stack is empty; the add button is shown again in either
        // case.
        if (count > 0){
            fm.popBackStack();
        }
        btnAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the main thread, so the reload and adapter update can touch the UI. Any action other
     * than UPDATE_PLAYLIST is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppUpdateEvent event) {
        if (event.getAction() == AppUpdateEvent.UpdateAction.UPDATE_PLAYLIST){
            presenter.getAllPlaylist();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void changeToolbarTitle(String title) {

        // The activity toolbar changes only when the host is a MainActivity; the fragment's own
        // title is set regardless.
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).changeTitleToolbar(title);
        }

        this.setTitle(title);
    }

    /**
     * Returns the playlists in order, with an ad before every ninth one starting at the first,
     * when ads are enabled and an ads repo exists. Example: 20 playlists get ads before indices 0,
     * 9 and 18, giving 23 rows. If fetching an ad throws, that ad is skipped and the playlist is
     * still added.
     */
    private List<Object> addNativeAds(List<Playlist> listPlaylist){
        List<Object> listData = new ArrayList<>();
        int step = 9;
        for (int i = 0; i < listPlaylist.size(); i++) {
            // The preference is read again for each playlist, so every row sees its current value.
            if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()){
                try {
                    if (nativeBannersRepo != null){
                        if (i % step == 0){
                            listData.add(nativeBannersRepo.getNextAdsAndPreload());
                        }
                    }

                }catch (Exception e){
                    // no ad available; the playlist is still added below
                }
            }
            listData.add(listPlaylist.get(i));
        }
        return listData;
    }
}
