/*
 * Shows the radio station list. The presenter loads stations into showStation, which mixes in a
 * native ad every ten songs before handing the list to the adapter. A tap on a song schedules
 * playback, then saves a playlist of songs only plus the tapped song's index in that list, then
 * expands the player. The index is shifted down for the ads, so it matches the song-only list.
 * Swipe to refresh reruns the same request.
 */
package com.zalvizo.animemusic.views.station;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.adapters.StationAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.FragmentListener;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.models.StationModel;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.views.main.MainActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends BaseFragment implements StationContract.View {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private StationAdapter mAdapter;
    /**
     * Holds songs mixed with ad objects; adapter positions index into this list, and the same
     * instance is passed to the adapter on every update.
     */
    private List<Object> mDataSet = new ArrayList<>();
    private StationPresenter presenter;
    private FragmentListener listener;
    /**
     * Tracks the spinner state, so repeated show or hide calls change the refresh indicator only
     * once.
     */
    private boolean isShowLoading = false;
    /**
     * Stays null when the host is not MainActivity, and then no ads are inserted.
     */
    private MainActivity.NativeBannersRepo nativeBannersRepo;

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StationPresenter(getContext());
        presenter.setView(this);
        if(getContext() instanceof MainActivity){
            nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersRepo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rcv_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mLayoutManager = new LinearLayoutManager(view.getContext());

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * Keeps only Song entries, in their original order.
     */
    public List<Song> extractCurrentStation(List<Object> listTemp) {
        List<Song> myPlaylist = new ArrayList<>();
        for (Object o : listTemp) {
            if (o instanceof Song) {
                myPlaylist.add((Song) o);
            }
        }
        return myPlaylist;
    }

    /**
     * Subtracts one for each non-Song item before currentIndex. With ads at positions 0 and 11,
     * position 12 holds the eleventh song, and 12 minus 2 gives index 10 in the song-only list.
     */
    public int reCalculateCurrentStationIndex(int currentIndex, List<Object> listTemp) {
        int newIndex = currentIndex;
        for (int i = 0; i < currentIndex; i++) {
            if (!(listTemp.get(i) instanceof Song))
                newIndex--;
        }
        return newIndex;
    }

    @Override
    public void initData() {
        presenter.getRadioStations();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new StationAdapter(getContext());
        mAdapter.setListener(new StationAdapter.StationListener() {
            @Override
            public void onSelect(int index) {
                Song mySong;
                // Rows that are not songs, such as ads, show an error toast and start nothing.
                if (!(mDataSet.get(index) instanceof Song)) {
                    Toasty.error(getContext(), "Can not play this song", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                mySong = (Song) mDataSet.get(index);
                playStation(mySong);

                List<Song> myPlaylist = extractCurrentStation(mDataSet);
                int myIndex = reCalculateCurrentStationIndex(index, mDataSet);
                // The playlist and index are saved together, so the index always refers to the
                // song-only playlist.
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(myPlaylist);
                SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(myIndex);
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).expandExtraPlayer();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getRadioStations();
            }
        });
    }


    @Override
    public void showLoading() {
        // showLoading and hideLoading act only when the state actually flips, so nested or
        // repeated calls are harmless.
        if (!isShowLoading) {
            swipeRefreshLayout.setRefreshing(true);
            isShowLoading = true;
        }
    }

    @Override
    public void hideLoading() {
        if (isShowLoading) {
            swipeRefreshLayout.setRefreshing(false);
            isShowLoading = false;
        }
    }

    /**
     * Before songs at index 0, 10, 20 and so on, one ad is requested. If the repo is null or
     * throws, the song is still added without an ad. For example, 25 songs become up to 28 items,
     * and an empty list stays empty.
     */
    public List<Object> addNativeBanners(List<Song> tempDataSet) {
        List<Object> dataWithNativeBanner = new ArrayList<>();
        for (int index = 0; index < tempDataSet.size(); index++) {
            if (index % 10 == 0) {
                if(nativeBannersRepo != null) {
                    try {
                        dataWithNativeBanner.add(nativeBannersRepo.getNextAdsAndPreload());
                    } catch (Exception e) {

                    }
                }
            }
            dataWithNativeBanner.add(tempDataSet.get(index));
        }
        return dataWithNativeBanner;
    }

    @Override
    public void showStation(StationModel stationModel) {
        // The list is cleared and refilled rather than replaced, so the adapter keeps working on
        // the same list object.
        mDataSet.clear();
        List<Object> tempDataSet = addNativeBanners(stationModel.getStations());
        mDataSet.addAll(tempDataSet);
        mAdapter.updateData(mDataSet);
        mAdapter.notifyDataSetChanged();
    }

    private void playStation(Song mySong) {
        // The player type is stored before setPlayStation runs; the call is posted to this
        // thread's Handler, so it runs after the current click has been handled.
        SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_RADIO);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setPlayStation(mySong);
            }
        });
    }
}
