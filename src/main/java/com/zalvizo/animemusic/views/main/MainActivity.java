/*
 * Runs the main tab screen. It builds parallel lists of tab fragments and titles from the stored
 * Configs, hands them to a ViewPager, and keeps a collapsible bottom player view in step with
 * playback. A MediaBrowserCompat connection to BackgroundAudioService supplies the media
 * controller that the setPlayer* methods reach through getTransportControls. Playback changes
 * arrive as EventBus PlayerEvent posts, which update the player view and the stored player state.
 * Interstitial ads are gated by stored counters and timestamps on resume, play, pause and share,
 * and NativeBannersRepo rotates a small pool of native banners.
 */
package com.zalvizo.animemusic.views.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.base.BaseActivity;
import com.zalvizo.animemusic.base.BaseFragment;
import com.zalvizo.animemusic.interfaces.PlayerState;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.interfaces.TabType;
import com.zalvizo.animemusic.models.entity.Configs;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.models.event.PlayerEvent;
import com.zalvizo.animemusic.service.BackgroundAudioService;
import com.zalvizo.animemusic.utils.SharedPreferenceHelper;
import com.zalvizo.animemusic.utils.ads.AdManager;
import com.zalvizo.animemusic.utils.ads.format.NativeBanner;
import com.zalvizo.animemusic.utils.fabric.EventLog;
import com.zalvizo.animemusic.views.best.BestFragment;
import com.zalvizo.animemusic.views.favorite.FavoriteFragment;
import com.zalvizo.animemusic.views.featured.FeaturedFragment;
import com.zalvizo.animemusic.views.player.ExtraPlayerView;
import com.zalvizo.animemusic.views.station.StationFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements MainContract.MainView {

    private MainPresenter presenter;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewGroup topBannerContainer;
    private ExtraPlayerView extraPlayerView;

    /**
     * Parallel lists filled only by addTab, so index i of each describes the same page. The pager
     * adapter, the title listener and back handling all index fragments by pager position.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * Created and connected in onCreate and disconnected in onDestroy.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Stays null when ads are off, so getNativeBannersRepo callers can receive null.
     */
    private NativeBannersRepo nativeBannersRepo;

    /**
     * On connection, a controller is built from the session token and attached to the activity,
     * which is where getTransportControls looks it up. On RemoteException the error is only logged
     * and no controller is set, so the transport methods do nothing.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                MediaControllerCompat controller = new MediaControllerCompat(MainActivity.this, mediaBrowser.getSessionToken());
                MediaControllerCompat.setMediaController(MainActivity.this, controller);
            } catch (RemoteException e) {
                Timber.e(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The subscription registered here is released in onDestroy.
        presenter = new MainPresenter(this);
        presenter.setView(this);
        EventBus.getDefault().register(this);

        // Connecting is asynchronous, so the controller exists only after
        // connectionCallback.onConnected has run.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, BackgroundAudioService.class), connectionCallback, null);
        mediaBrowser.connect();

        // initView must run first, because initData uses the toolbar, pager, tab layout, banner
        // container and player view that it looks up.
        initView();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharedPreferenceHelper.getInstance(this).getIsShowAds()) {
            long lastTime = SharedPreferenceHelper.getInstance(this).getLastTimeCloseAds();
            Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
            // intersResumeTime is in seconds and is compared against milliseconds. For example, a
            // value of 60 needs 60000 ms since the stored time, so a resume 59000 ms later shows
            // nothing.
            if (new Date().getTime() - lastTime >= configs.getIntersResumeTime() * 1000L) {
                EventLog.intersOnResume(this);
                AdManager.getInstance(this).showInterstitial();
                // Storing the time of this showing means the next resume must wait another full
                // interval.
                SharedPreferenceHelper.getInstance(this).saveLastTimeCloseAds(new Date().getTime());
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mediaBrowser.disconnect();
        super.onDestroy();
    }

    @Override
    public void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        topBannerContainer = findViewById(R.id.top_banner_container);
        extraPlayerView = findViewById(R.id.extra_player);
    }

    @Override
    public void initData() {
        changeTitleToolbar(getString(R.string.app_name));
        Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
        boolean isShowAds = SharedPreferenceHelper.getInstance(this).getIsShowAds();
        if (isShowAds) {
            // Three banners are created only when ads are on; the pool size must be at least one.
            nativeBannersRepo = new NativeBannersRepo(3);
            if (configs.getIsTopListBanner() == 1) {
                AdManager.getInstance(this).showTopListBanner(topBannerContainer);
            }
        }

        // Tabs follow TabType declaration order. FEATURE and NON_FEATURE are added only when their
        // config flag is 1, so the positions of later tabs shift when either is skipped. Both
        // flags use FeaturedFragment, with different playlist type values.
        for (TabType tabType : TabType.values()) {
            switch (tabType) {
                case BEST:
                    addTab(BestFragment.newInstance(PlaylistType.PLAYLIST_BEST.getValue()), getString(R.string.tab_ranking));
                    break;
                case FEATURE:
                    if (configs.getIsFeaturedShow() == 1) {
                        addTab(FeaturedFragment.newInstance(PlaylistType.PLAYLIST_FEATURE.getValue()), configs.getFeaturedPlaylistName());
                    }
                    break;
                case NON_FEATURE:
                    if (configs.getIsNonFeaturedPlaylistShow() == 1) {
                        addTab(FeaturedFragment.newInstance(PlaylistType.PLAYLIST_GENRES.getValue()), configs.getNonFeaturedPlaylistName());
                    }
                    break;
                case RADIO:
                    addTab(new StationFragment(), getString(R.string.tab_radio));
                    break;
                case NEW_SONG:
                    addTab(BestFragment.newInstance(PlaylistType.PLAYLIST_NEW_SONG.getValue()), getString(R.string.tab_new_songs));
                    break;
                case FAVORITE:
                    addTab(new FavoriteFragment(), getString(R.string.tab_my_playlists));
                    break;
            }
        }

        // A limit equal to the tab count keeps every page's fragment alive when swiping away from
        // it.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The adapter returns the prebuilt instances rather than creating new ones. Its page
        // titles are what setupWithViewPager uses for the tab labels, so the adapter must be set
        // before that call.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The toolbar shows the fragment's own getTitle, not the tab label; before any
                // page change it shows the app name set at the top of initData.
                changeTitleToolbar(fragments.get(position).getTitle());
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        extraPlayerView.setListener(new ExtraPlayerView.ExtraPlayerListener() {
            @Override
            public void onCollapse() {
                extraPlayerView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                setPlayerPlay();
            }

            @Override
            public void onPause() {
                setPlayerPause();
            }

            @Override
            public void onPrevious() {
                setPlayerPrevious();
            }

            @Override
            public void onNext() {
                setPlayerNext();
            }

            @Override
            public void onSeek(int progress, int max) {
                // Progress is treated as seconds and turned into milliseconds for seekTo, so 75
                // becomes 75000; max is not used.
                setPlayerPosition(progress * 1000L);
            }
        });
    }

    @Override
    public void changeColorStatusBar() {
        // Status bar colouring is only applied from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private void addTab(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void changeTitleToolbar(String title) {
        toolbar.setTitle(title);
    }

    public void expandExtraPlayer() {
        extraPlayerView.setVisibility(View.VISIBLE);
    }

    public NativeBannersRepo getNativeBannersRepo() {
        return nativeBannersRepo;
    }

    @Override
    public void onBackPressed() {
        // The current fragment handles back first, and a true result consumes it. Next, a visible
        // player is collapsed. Only then does the default behaviour run.
        if (!fragments.isEmpty() && fragments.get(viewPager.getCurrentItem()).onBackPress()) {
            return;
        }
        if (extraPlayerView.getVisibility() == View.VISIBLE) {
            extraPlayerView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with the player's request code count as shares, whatever the resultCode.
        if (requestCode != ExtraPlayerView.REQUEST_CODE) {
            return;
        }
        EventLog.shareTrackSuccess(this);
        if (SharedPreferenceHelper.getInstance(this).getIsShowAds()) {
            // The counter is raised only while ads are on. When the new count reaches
            // shareAdsRate, an ad shows and the counter resets. With a rate of 3, shares 1 and 2
            // store 1 and 2; share 3 stores 3, shows the ad, then stores 0.
            int currentCount = SharedPreferenceHelper.getInstance(this).getShareCounter();
            Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
            SharedPreferenceHelper.getInstance(this).saveShareCounter(currentCount + 1);
            if ((currentCount + 1) >= configs.getShareAdsRate()) {
                EventLog.intersOnShare(this);
                AdManager.getInstance(this).showInterstitial();
                SharedPreferenceHelper.getInstance(this).saveShareCounter(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        switch (event.getAction()) {
            case ON_START:
                // Reads the playlist and index that SongsFragment saves when a song is picked. The
                // guard skips song info when the index is past the end, including for an empty
                // list.
                List<Song> songs = SharedPreferenceHelper.getInstance(this).getCurrentPlaylist();
                int index = SharedPreferenceHelper.getInstance(this).getCurrentSongIndex();
                if (index < songs.size()) {
                    onPlayerInfo(songs.get(index));
                }
                // The view stays in the preparing state until ON_PREPARED or ON_PLAY arrives.
                extraPlayerView.setState(PlayerState.PLAYER_PREPARING);
                showPlayAds();
                break;
            case ON_PREPARED:
            // Both actions fall through to the same playing state.
            case ON_PLAY:
                onPlayerPlaying();
                break;
            case ON_PAUSE:
                onPlayerPause();
                break;
            case UPDATE_POSITION:
                onPlayerPosition(event.getPosition(), event.getDuration());
                break;
        }
    }

    /**
     * Only compares and resets the play counter; SongsFragment.playSong does the incrementing.
     * With adsRate 5, a stored count of 5 shows an ad and stores 0, while 4 shows nothing.
     */
    private void showPlayAds() {
        if (SharedPreferenceHelper.getInstance(this).getIsShowAds()) {
            int currentCount = SharedPreferenceHelper.getInstance(this).getPlayCounter();
            Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
            if (currentCount >= configs.getAdsRate()) {
                EventLog.intersOnPlay(this);
                AdManager.getInstance(this).showInterstitial();
                SharedPreferenceHelper.getInstance(this).savePlayCounter(0);
            }
        }
    }

    /**
     * Returns null until the browser has connected and attached a controller, which is why each
     * caller checks before use.
     */
    private MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        return controller == null ? null : controller.getTransportControls();
    }

    @Override
    public void setPlayerPrevious() {
        if (getTransportControls() != null) getTransportControls().skipToPrevious();
    }

    @Override
    public void setPlayerPause() {
        if (getTransportControls() != null) getTransportControls().pause();

        // Same counting as for shares, with pauseAdsRate. With a rate of 2, the first pause stores
        // 1; the second stores 2, shows an ad, then stores 0. The pause is sent before any ad is
        // shown.
        if (SharedPreferenceHelper.getInstance(this).getIsShowAds()) {
            int currentCount = SharedPreferenceHelper.getInstance(this).getPauseCounter();
            Configs configs = SharedPreferenceHelper.getInstance(this).getConfigs();
            SharedPreferenceHelper.getInstance(this).savePauseCounter(currentCount + 1);
            if ((currentCount + 1) >= configs.getPauseAdsRate()) {
                EventLog.intersOnPause(this);
                AdManager.getInstance(this).showInterstitial();
                SharedPreferenceHelper.getInstance(this).savePauseCounter(0);
            }
        }
    }

    @Override
    public void setPlayerPlay() {
        if (getTransportControls() != null) getTransportControls().play();
    }

    @Override
    public void setPlayerNext() {
        if (getTransportControls() != null) getTransportControls().skipToNext();
    }

    @Override
    public void setPlayerPosition(long position) {
        if (getTransportControls() != null) getTransportControls().seekTo(position);
    }

    /**
     * Besides updating the view, the state is saved to preferences so it persists beyond this
     * view.
     */
    @Override
    public void onPlayerPlaying() {
        extraPlayerView.setState(PlayerState.PLAYER_PLAYING);
        SharedPreferenceHelper.getInstance(this).savePlayerState(PlayerState.PLAYER_PLAYING);
    }

    @Override
    public void onPlayerPause() {
        extraPlayerView.setState(PlayerState.PLAYER_STOPPED);
        SharedPreferenceHelper.getInstance(this).savePlayerState(PlayerState.PLAYER_STOPPED);
    }

    @Override
    public void onPlayerInfo(Song song) {
        extraPlayerView.setSong(song);
    }

    @Override
    public void onPlayerPosition(long currentPosition, long duration) {
        extraPlayerView.setPlayPosition(currentPosition, duration);
    }

    /**
     * Fixed pool of banners handed out in round robin, with the following one set up ahead of
     * time. The constructor sets up only the first, and reads index 0, so number must be at least
     * 1.
     */
    public class NativeBannersRepo {
        private int number;
        private List<NativeBanner> nativeBanners = new ArrayList<>();
        private int prePosition = -1;

        NativeBannersRepo(int number) {
            this.number = number;

            for (int i = 0; i < number; i++) {
                NativeBanner nativeBanner = new NativeBanner(MainActivity.this);
                nativeBanner.setAdUnit(getString(R.string.FAN_native_banner_unit_id));
                nativeBanners.add(nativeBanner);
            }

            nativeBanners.get(0).setUp();
        }

        /**
         * prePosition starts at -1, so with a pool of 3, successive calls return banners 0, 1, 2,
         * 0, and so on. The first call returns banner 0, already set up by the constructor, and
         * sets up banner 1. The third call returns banner 2 and finds banner 0 already set up.
         */
        public NativeBanner getNextAdsAndPreload() {
            prePosition += 1;
            prePosition %= number;

            int next = (prePosition + 1) % number;
            if (!nativeBanners.get(next).isSetUp())
                nativeBanners.get(next).setUp();

            return nativeBanners.get(prePosition);
        }
    }
}
