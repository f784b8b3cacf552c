/*
 * Shows a two-column grid of playlists fetched through FeaturedPresenter, mixes native ad objects
 * into that list, and opens a chosen playlist's songs as a child fragment placed over the grid.
 * The presenter calls back into showLoading, showPlayList and hideLoading. A tap on a grid item
 * goes to the presenter, which calls showPlaylistSong to load SongsFragment into the child
 * container. mDataSet mirrors the adapter's items so a tapped position can be mapped back to its
 * Playlist. Stored preferences decide whether ads are inserted and when an interstitial follows a
 * tap, and NativeAdvancedRepo cycles through a small pool of native ads.
 */
package com.zalvizo.animemusic.views.featured;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.PlaylistAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.PlaylistModel;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.Helper;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.ads.format.FANNative;
import com.zalvizo.animemusic.utils.ads.format.Native;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.main.MainActivity;
import com.zalvizo.animemusic.views.songs.SongsFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends BaseFragment implements FeaturedContract.View {

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private PlaylistAdapter mAdapter;
    /**
     * Same items, in the same order, as the adapter shows, including ad objects; onSelectPlay
     * indexes into it with the adapter position.
     */
    private List<Object> mDataSet = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Holds the songs child fragment; it is GONE while the grid is shown and VISIBLE while a
     * playlist's songs are open.
     */
    private View mContainerFragment;

    /**
     * Chooses which list of the PlaylistModel is displayed; onCreate overwrites this default from
     * the fragment arguments.
     */
    private PlaylistType playlistType = PlaylistType.PLAYLIST_FEATURE;
    private FeaturedPresenter presenter;

    /**
     * Stays null unless onCreate finds ads enabled and native ads wanted, and then addNativeAds
     * inserts no ads at all.
     */
    private NativeAdvancedRepo nativeAdvancedRepo;

    /**
     * Stores the type as an int argument so onCreate can restore it through PlaylistType.valueOf,
     * including after the fragment is recreated.
     */
    public static FeaturedFragment newInstance(int type) {
        FeaturedFragment fragment = new FeaturedFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("playlist_type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle that newInstance sets; without it getArguments() returns null
        // and this line throws.
        playlistType = PlaylistType.valueOf(getArguments().getInt("playlist_type", 0));

        // The repo is built only when ads are on, configs exist and the top-list banner flag is
        // not 1; it holds a pool of 2 ads.
        if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()){
            if (SharedPreferenceHelper.getInstance(getContext()).getConfigs() != null) {
                boolean bannerNative = SharedPreferenceHelper.getInstance(getContext()).getConfigs().getIsTopListBanner() == 1;

                if (!bannerNative) {
                    nativeAdvancedRepo = new NativeAdvancedRepo(2);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new presenter is made for each view creation and bound to this fragment before any
        // load can call back into it.
        presenter = new FeaturedPresenter(getContext());
        presenter.setView(this);

        return inflater.inflate(R.layout.fragment_featured, container, false);
    }

    @Override
    public void initView(View rootView) {
        mSwipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        mRecyclerView = rootView.findViewById(R.id.rcv_list);
        mContainerFragment = rootView.findViewById(R.id.container_fragment);
        // Two columns per row; initData needs this manager and the views found here, so initView
        // has to run first.
        mLayoutManager = new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void initData() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PlaylistAdapter(getContext());
        mAdapter.setListener(new PlaylistAdapter.PlaylistListener() {
            @Override
            public void onSelectPlay(int position) {
                // Positions that hold a native ad rather than a Playlist are refused with an error
                // toast.
                if (!(mDataSet.get(position) instanceof Playlist)) {
                    Toasty.error(getContext(), "Cannot select playlist", Toast.LENGTH_SHORT, true).show();
                    return;
                }

                Playlist playlist = (Playlist) mDataSet.get(position);

                presenter.showPlaylist(playlist);
                changeToolbarTitle(playlist.getName());

                // log event
                EventLog.choosePlaylist(playlist.getId(), playlist.getName(), getContext());

                // Counts playlist choices in preferences and shows an interstitial once the count
                // reaches the configured rate, then resets it to 0. With a rate of 3, the first
                // two taps store 1 and 2, and the third stores 3, shows the ad and stores 0.
                if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds()) {
                    int currentCount = SharedPreferenceHelper.getInstance(getContext()).getChoosePlaylistCounter();
                    Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
                    SharedPreferenceHelper.getInstance(getContext()).saveChoosePlaylistCounter(currentCount + 1);
                    if ((currentCount + 1) >= configs.getChoosePlaylistAdsRate()) {
                        // log
                        EventLog.intersOnChoosePlaylist(getContext());

                        // show
                        AdManager.getInstance(getContext()).showInterstitial();

                        //clear
                        SharedPreferenceHelper.getInstance(getContext()).saveChoosePlaylistCounter(0);
                    }
                }
            }

            @Override
            public void onSelectMenu(int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reloads only when no items are held; otherwise it just stops
                // the spinner, so a loaded list is never fetched again this way.
                if (mDataSet.isEmpty()) {
                    presenter.getPlaylist();
                } else
                    mSwipeRefresh.setRefreshing(false);
            }
        });

        // First load when the view is set up; the presenter shows the spinner and fills the grid
        // through showPlayList.
        presenter.getPlaylist();
    }

    @Override
    public boolean onBackPress() {
        // A detached fragment cannot use its child fragment manager, so it reports the back press
        // as unhandled.
        if (!isAdded()) return false;

        boolean back = false;
        // Asks each child BaseFragment in turn and stops at the first that handles the press; the
        // toolbar title is reset to the app name for every child asked.
        for (Fragment fr : getChildFragmentManager().getFragments()) {
            if (fr instanceof BaseFragment){
                back = ((BaseFragment) fr).onBackPress();
                changeToolbarTitle(getString(R.string.app_name));
                if (back) break;
            }
        }

        return back;
    }

    @Override
    public void showPlayList(PlaylistModel playlistModel) {
        // Both mDataSet and the adapter are given the same list with ads already mixed in, keeping
        // tap positions aligned between them.
        mDataSet.clear();

        List<Object> data;
        if (playlistType == PlaylistType.PLAYLIST_FEATURE)
            data = addNativeAds(playlistModel.getFeaturePlaylists());
        else
            data = addNativeAds(playlistModel.getGenresPlaylists());

        mDataSet.addAll(data);
        mAdapter.updateData(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        mSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void showPlaylistSong(int playlistId) {
        // The songs screen is loaded online by playlist id, and its back callback hides the
        // container and restores the app title.
        SongsFragment songsFragment = SongsFragment.newInstance(PlaylistType.PLAYLIST_SONG_ONLINE);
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
     * Adding the transaction to the back stack lets removeFragment undo it with popBackStack.
     */
    private void replaceFragment(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container_fragment, fragment);
        transaction.addToBackStack("song_fragment");
        transaction.commit();
    }

    private void removeFragment() {
        FragmentManager manager = getChildFragmentManager();
        // Pops only when something is stacked, so calling this with no songs screen open does
        // nothing.
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
    }

    /**
     * Updates the host's toolbar when the host is MainActivity, and always passes the title to
     * setTitle as well.
     */
    private void changeToolbarTitle(String title) {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).changeTitleToolbar(title);

        setTitle(title);
    }

    /**
     * Builds the display list by putting ad objects ahead of some playlists, so the result can be
     * longer than the input and hold both Playlist and Native items.
     */
    private List<Object> addNativeAds(List<Playlist> playlists) {
        List<Object> data = new ArrayList<>();
        int pos_begin = Helper.random(0, 1);
        // With pos_begin of 1, counter is 10: an ad goes before index 1, then before indices 10,
        // 20 and so on; i > 5 keeps index 0 from also matching the modulo test.
        int counter = 9 + pos_begin;

        for (int i = 0; i < playlists.size(); i++) {
            // Ads are placed only while ads are enabled and the repo exists; a failure while
            // fetching an ad is swallowed, and the playlist is still added.
            if (SharedPreferenceHelper.getInstance(getContext()).getIsShowAds() && nativeAdvancedRepo != null) {
                try {
                    // first native ad near the top of the list
                    if (i == pos_begin) {
                        data.add(nativeAdvancedRepo.getNextAdsAndPreload());
                    }

                    if ((i % counter) == 0 && i > 5) {
                        data.add(nativeAdvancedRepo.getNextAdsAndPreload());
                    }
                } catch (Exception e) {
                }
            }
            data.add(playlists.get(i));
        }
        return data;
    }

    /**
     * Round-robin pool of native ads: each request returns the next ad in the pool and sets up the
     * one after it, so with a pool of 2 the same ad object can appear at several places in the
     * list.
     */
    public class NativeAdvancedRepo {
        private int number;
        private List<Native> nativeAds = new ArrayList<>();
        private int prePosition = -1;

        NativeAdvancedRepo(int number){
            this.number = number;

            boolean admob = false;

            Configs configs = SharedPreferenceHelper.getInstance(getContext()).getConfigs();
            if (configs != null) {
                // Uses the native ad type with the admob unit when the config value is missing or
                // equals "admob", or when no configs are stored; any other value selects
                // FANNative.
                admob = configs.getPlaylistNative() == null || configs.getPlaylistNative().equals("admob");
            }

            for (int i = 0; i < number; i++){
                Native nativeAd;
                if (admob) {
                    nativeAd = new NativeAdvanced(getContext());
                    nativeAd.setAdUnit(getContext().getString(R.string.admob_native_advanced_unit_id));
                } else {
                    nativeAd = new FANNative(getContext());
                    nativeAd.setAdUnit(getContext().getString(R.string.FAN_native_playlist_unit_id));
                }
                nativeAds.add(nativeAd);
            }

            // Only the first ad is set up at once; the others are set up when getNextAdsAndPreload
            // reaches the ad before them.
            nativeAds.get(0).setUp();
        }

        /**
         * With number 2, the first call moves prePosition from -1 to 0, sets up index 1 if needed
         * and returns index 0; the second moves to 1, checks index 0 and returns index 1; the
         * third returns index 0 again.
         */
        public Native getNextAdsAndPreload(){
            prePosition += 1;
            prePosition %= number;

            int next = (prePosition + 1) % number;
            if (!nativeAds.get(next).isSetUp())
                nativeAds.get(next).setUp();

            return nativeAds.get(prePosition);
        }
    }
}
