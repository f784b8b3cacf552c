/*
 * Shows a song list whose rows are fetched by a BestPresenter and mixed with native ad banners,
 * and lets the user play a song or save it to a local playlist. The presenter drives it through
 * the View callbacks: showLoading and hideLoading toggle the swipe-refresh spinner, showLoadmore
 * and hideLoadmore add or remove a footer row, and each fetched page arrives through
 * insertPlaylist. mDataSet mirrors the adapter rows and holds both Song objects and banners, so a
 * clicked position must be mapped to a song-only index before it is saved. Two flags stop the
 * spinner and the footer from being shown or hidden twice.
 */
package com.zalvizo.animemusic.views.best;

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
import com.zalvizo.animemusic.adapters.SongAdapter;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlayerType;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.SongsModel;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.AppUpdateEvent;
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

import timber.log.Timber;

public class BestFragment extends BaseFragment implements BestContract.View {

  /**
   * Rows in display order, Song items mixed with whatever objects the banner repo returns; adapter
   * click positions index into this list.
   */
  private List<Object> mDataSet = new ArrayList<>();
  private SongAdapter mAdapter;
  private LinearLayoutManager mLayoutManager;
  private RecyclerView mRecyclerView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private BestPresenter presenter;
  /**
   * These flags make show and hide idempotent; without them a second showLoadmore call would add a
   * second footer row.
   */
  private boolean isShowLoading = false;
  private boolean isShowLoadMore = false;
  /**
   * Default only; onCreate replaces it with the type from the fragment arguments.
   */
  private PlaylistType playlistType = PlaylistType.PLAYLIST_BEST;

  /**
   * Stays null unless the host context is MainActivity, and while it is null no banners are
   * inserted.
   */
  private MainActivity.NativeBannersRepo nativeBannersRepo;

  /**
   * Stores the type as an int under playlist_type, the key that onCreate reads back.
   */
  public static BestFragment newInstance(int type) {
    BestFragment myFragment = new BestFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("playlist_type", type);
    myFragment.setArguments(bundle);
    return myFragment;
  }

  public BestFragment() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to 0 if the key is missing; the presenter is built after this so it receives the
    // resolved type.
    playlistType = PlaylistType.valueOf(getArguments().getInt("playlist_type", 0));

    presenter = new BestPresenter(getContext(), playlistType);
    presenter.setView(this);

    if (getContext() instanceof MainActivity) {
      nativeBannersRepo = ((MainActivity) getContext()).getNativeBannersRepo();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_best, container, false);
  }

  @Override
  public void initView(View view) {
    mRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_list);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
    mLayoutManager = new LinearLayoutManager(view.getContext());
  }

  /**
   * Drops banners and any other non-Song rows but keeps song order, so the saved playlist holds
   * only playable items.
   */
  public List<Song> extractCurrentPlaylist(final List<Object> dataSet) {
    final List<Song> result = new ArrayList<>();
    for(Object obj : dataSet) {
      if(obj instanceof Song) {
        result.add((Song) obj);
      }
    }
    return result;
  }

  /**
   * Converts an adapter position into an index in the song-only list by subtracting one for each
   * non-Song row before it. Example: rows [banner, s0..s9, banner, s10], clicking position 12
   * (s10) finds non-songs at 0 and 11, giving 12 - 2 = 10.
   */
  public int reCalculateCurrentSongIndex(final int clickedPosition, final List<Object> dataSet) {
    int index = clickedPosition;
    for(int i=0;i<clickedPosition;i++){
      if(!(dataSet.get(i) instanceof Song)) {
        index--;
      }
    }
    return index;
  }

  @Override
  public void initData() {
    // Calls showLoading straight away, so swipeRefreshLayout from initView must already exist.
    presenter.getFirstPlaylist();

    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = mLayoutManager.getItemCount();
        int lastInScreen = mLayoutManager.findLastVisibleItemPosition();

        if (!isShowLoading
            && !isShowLoadMore
            && (visibleItemCount - 4) <= lastInScreen) {
        }
      }
    });

    mAdapter = new SongAdapter(getContext(), playlistType);
    mAdapter.setListener(new SongAdapter.AdapterListener() {
      @Override
      public void onSelectPlay(int position) {
        // Banner rows share positions with songs, so a click on a non-Song row is rejected with an
        // error toast.
        if (!(mDataSet.get(position) instanceof Song)) {
          Toasty.error(getContext(), "Can not play this song", Toast.LENGTH_SHORT, true).show();
        } else {
          Song song = (Song) mDataSet.get(position);
          presenter.startPlaySong(song);
          playSong(song);

          // The index is recalculated because position counts banners and currentPlaylist does
          // not; the saved list and index have to agree.
          List<Song> currentPlaylist = extractCurrentPlaylist(mDataSet);
          int clickedSongIndex = reCalculateCurrentSongIndex(position, mDataSet);

          SharedPreferenceHelper.getInstance(getContext()).saveCurrentPlaylist(currentPlaylist);
          SharedPreferenceHelper.getInstance(getContext()).saveCurrentSongIndex(clickedSongIndex);

          if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).expandExtraPlayer();
          }

          try{
            Timber.d("Increase playcount for track id: %s", song.getId());
            RequestService.getInstance().increasePlayCount(song.getId());
          } catch (Exception e) {

          }

        }
      }

      @Override
      public void onRemove(int position) {

      }

      @Override
      public void onEdit(int position) {

      }

      @Override
      public void onAddToPlaylist(final int position) {
        SelectPlaylistDialog dialog = new SelectPlaylistDialog(getContext());
        dialog.setListener(new SelectPlaylistDialog.DialogListener() {
          @Override
          public void onSelectPlaylist(Playlist playlist) {
            // Add to Playlist
            if (!(mDataSet.get(position) instanceof Song)) {
              Toasty.error(getContext(), "Cannot add to your playlist", Toast.LENGTH_SHORT, true).show();
            } else {
              Song song = (Song) mDataSet.get(position);
              // Tags the song with the chosen playlist before the local insert so it is stored
              // under that playlist.
              song.setPlaylistId(playlist.getId());

              new DatabaseHelper(getContext()).insertSong(song);
              EventLog.favoriteTrack(song.getId(), song.getTitle(), getContext());
              Toasty.success(getContext(), "Success!", Toast.LENGTH_SHORT, true).show();

              // Posted on the default EventBus so subscribers can refresh after the song is added.
              AppUpdateEvent event = new AppUpdateEvent();
              event.setAction(AppUpdateEvent.UpdateAction.UPDATE_SONG);
              EventBus.getDefault().post(event);

              try{
                Timber.d("Increase favorite count for track id: %s", song.getId());
                RequestService.getInstance().increaseFavoriteCount(song.getId());

                // rate dialog
                int favoriteCount = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogFavoriteCount();
                long rateTime = SharedPreferenceHelper.getInstance(getContext()).getKeyRateDialogShowAt();
                int numberAppOpen = SharedPreferenceHelper.getInstance(getContext()).getNumberOfAppOpen();
                Date date = new Date();

                boolean overRateTime = false;
                if (date.getTime() > rateTime) {
                  overRateTime = true;
                }
                // The counter is incremented and saved before the check, so the dialog can first
                // appear on the fourth add: a stored 3 becomes 4, and 4 > 3 passes if the current
                // time is past the stored show time and the app has been opened at least twice.
                SharedPreferenceHelper.getInstance(getContext()).saveKeyRateDialogFavoriteCount(++favoriteCount);
                if (favoriteCount > 3 && overRateTime && numberAppOpen > 1) {
                  new RateDialog(getContext()).show();
                }


              } catch (Exception e) {

              }
            }
          }

          @Override
          public void onCancel() {

          }
        });
        dialog.show();

      }
    });
    mRecyclerView.setAdapter(mAdapter);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Refresh fetches again only when nothing is loaded; with rows present it just stops the
        // spinner and keeps the existing data.
        if (mDataSet.isEmpty()) {
          presenter.getFirstPlaylist();
        } else {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  @Override
  public void showLoading() {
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

  @Override
  public void showLoadmore() {
    if (!isShowLoadMore) {
      mAdapter.addLoadmoreItem();
      // Notifies getItemCount() - 1, the last row once the footer has been added.
      mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
      isShowLoadMore = true;
    }
  }

  @Override
  public void hideLoadmore() {
    if (isShowLoadMore) {
      mAdapter.removeLoadmoreItem();
      // After removal the count equals the footer's former index, as long as the footer was the
      // last row.
      mAdapter.notifyItemRemoved(mAdapter.getItemCount());
      isShowLoadMore = false;
    }
  }

  /**
   * Puts a banner before songs 0, 10, 20 and so on, so 25 songs with a repo give 3 banners and 28
   * rows. The index restarts on each call, so every page begins with a banner. If the repo throws,
   * that banner is left out and the song is still added.
   */
  public List<Object> addNativeBanners(final List<Song> songs) {
    List<Object> result = new ArrayList<>();
    for (int i=0;i<songs.size();i++) {
      if (i%10 == 0
          && nativeBannersRepo != null) {
        try{
          result.add(nativeBannersRepo.getNextAdsAndPreload());
        } catch (Exception ex) {

        }
      }
      result.add(songs.get(i));
    }

    return result;
  }

  @Override
  public void showPlayList(SongsModel songsModel) {
    // Replaces all rows, unlike insertPlaylist, which appends.
    mDataSet.clear();

    final List<Object> songsAndBanners = addNativeBanners(songsModel.getTracks());

    mDataSet.addAll(songsAndBanners);
    mAdapter.updateData(mDataSet);
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void insertPlaylist(SongsModel songsModel) {
    // An empty page returns before the adapter is notified.
    if (songsModel.getTracks().isEmpty()) return;

    final List<Object> songsAndBanners = addNativeBanners(songsModel.getTracks());

    mDataSet.addAll(songsAndBanners);
    mAdapter.insertData(songsAndBanners);
    // The range starts at the first new row: 28 existing rows plus 28 new ones make the count 56,
    // so the range starts at 28.
    mAdapter.notifyItemRangeInserted(mAdapter.getItemCount() - songsAndBanners.size(), songsAndBanners.size());
  }

  private void playSong(final Song mySong) {
    // config player type
    SharedPreferenceHelper.getInstance(getContext()).savePlayerType(PlayerType.PLAY_SONG);

    // new Handler() binds to the calling thread's looper, here the click thread, so setPlaySong
    // runs after the current click handling has finished.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        setPlaySong(mySong);
      }
    });

    // Read, increment and save a stored counter that grows by one for each song started here.
    int currentCount = SharedPreferenceHelper.getInstance(getContext()).getPlayCounter();
    SharedPreferenceHelper.getInstance(getContext()).savePlayCounter(++currentCount);
  }

  @Override
  public boolean onBackPress() {
    return false;
  }
}
