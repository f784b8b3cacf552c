/*
 * Lists songs, with rank and rank change, a "new" badge, a popup action menu, native banner ads
 * and a trailing loading row for paging. updateData replaces the list, insertData appends a page,
 * addLoadmoreItem appends a null marker that getItemViewType turns into a loading row, and
 * removeLoadmoreItem drops the last element. playlistType, fixed at construction, decides which
 * parts of a song row and a banner row are visible. songType decides which popup menu is inflated.
 * Row taps and menu picks reach AdapterListener as the position that was bound, and banners that
 * load late are inflated through a tag-checked callback.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.interfaces.OnLoadMoreListener;
import com.zalvizo.animemusic.interfaces.PlaylistType;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.FormatNumber;
import com.zalvizo.animemusic.utils.ads.format.NativeBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AdapterListener mListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Defaults: the public constructor replaces playlistType, and songType stays SONG_ONLINE until
     * setSongType is called.
     */
    private PlaylistType playlistType = PlaylistType.PLAYLIST_BEST;
    private SongType songType = SongType.SONG_ONLINE;

    private List<Object> mDataset = new ArrayList<>();
    public static final int NATIVE_BANNER_POSITION = 3;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int VIEW_TYPE_NATIVE_BANNER = 2;

    private boolean isLoading;
    private int visibleThreshold = 20;
    private int lastVisibleItem, totalItemCount;

    private Context context;

    /**
     * Being private, it stops code outside this class from creating the adapter without a context
     * and playlist type.
     */
    private SongAdapter() {

    }

    public SongAdapter(Context context, PlaylistType playlistType) {
        this.context = context;
        this.playlistType = playlistType;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setListener(AdapterListener listener) {
        this.mListener = listener;
    }

    public void setSongType(SongType songType) {
        this.songType = songType;
    }

    /**
     * Clears the list and copies in the given elements, including any null loading marker the
     * caller passes.
     */
    public void updateData(List<Object> dataset) {
        this.mDataset.clear();
        this.mDataset.addAll(dataset);
    }

    /**
     * Appends after the current last element; if the loading marker is still there, new songs land
     * after it, so removeLoadmoreItem should run first.
     */
    public void insertData(List<Object> dataset) {
        mDataset.addAll(dataset);
    }

    /**
     * A null element is the loading marker: getItemViewType maps it to the loading row, and no
     * song or banner binding runs for it.
     */
    public void addLoadmoreItem()
    {
        mDataset.add(null);
    }

    /**
     * Removes whatever element is last without checking that it is the null marker; on an empty
     * list the index is -1 and remove throws IndexOutOfBoundsException.
     */
    public void removeLoadmoreItem()
    {
        mDataset.remove(mDataset.size()-1);
    }

    /**
     * One song layout holds the ranking, info and "new" sections; onBindViewHolder shows or hides
     * them according to playlistType.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public TextView tvName;
        public TextView tvNumFavorite;
        public TextView tvNumPlay;
        public TextView tvDate;
        public ImageView imvThumb;
        public View btnMenu;

        public RelativeLayout rankingContainer;
        public TextView rankingNumber;
        public ImageView rankingOrientation;
        public TextView rankingChange;

        public ImageView imvNew;

        public LinearLayout infoContainer;
        public LinearLayout newContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.viewRoot = itemView.findViewById(R.id.view_root);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvNumFavorite = (TextView) itemView.findViewById(R.id.tv_num_favorite);
            this.tvNumPlay = (TextView) itemView.findViewById(R.id.tv_num_listen);
            this.imvThumb = (ImageView) itemView.findViewById(R.id.imv_icon);
            this.btnMenu = itemView.findViewById(R.id.btn_menu);

            this.rankingContainer = (RelativeLayout) itemView.findViewById(R.id.ranking);
            this.rankingNumber = (TextView) itemView.findViewById(R.id.ranking_number);
            this.rankingOrientation = (ImageView) itemView.findViewById(R.id.ranking_orientation);
            this.rankingChange = (TextView) itemView.findViewById(R.id.ranking_change);

            this.tvDate = (TextView) itemView.findViewById(R.id.tv_date);

            this.imvNew = (ImageView) itemView.findViewById(R.id.imv_new);

            this.infoContainer = (LinearLayout) itemView.findViewById(R.id.info_container);
            this.newContainer = (LinearLayout) itemView.findViewById(R.id.new_container);
        }
    }

    /**
     * viewRoot is the whole row: it takes the banner inflation and the ownership tag, and it
     * contains the ranking and ad-choices containers toggled per playlistType.
     */
    public static class NativeBannerViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public RelativeLayout rankingContainer;
        public RelativeLayout adChoices;

        public NativeBannerViewHolder(View itemView, Context context) {
            super(itemView);
            viewRoot = itemView;

            rankingContainer = (RelativeLayout) viewRoot.findViewById(R.id.ranking);
            adChoices = (RelativeLayout) viewRoot.findViewById(R.id.ad_choices_container);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_song, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_load_more, parent, false);
            // The loading row is inflated as-is; onBindViewHolder has no branch for
            // LoadingViewHolder, so nothing is bound.
            return new LoadingViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_banner, parent, false);
            return new NativeBannerViewHolder(v, context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final Song song = (Song) mDataset.get(position);
            final SongAdapter.ViewHolder songViewHolder = (ViewHolder) holder;

            songViewHolder.tvName.setText(song.getTitle());
            songViewHolder.tvNumFavorite.setText(FormatNumber.format(song.getFavoritingsCount()));
            songViewHolder.tvNumPlay.setText(FormatNumber.format(song.getPlaybackCount()));
            songViewHolder.tvDate.setText(song.getCreatedAtDate());

            // The position is captured at bind time, and mListener is read at click time, so a
            // listener set later is still used.
            songViewHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelectPlay(position);
                    }
                }
            });

            songViewHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu comes from songType: SONG_OFFLINE gets the offline menu, and
                    // SONG_ONLINE or any other value, such as null, gets the online menu.
                    PopupMenu popup = new PopupMenu(context, songViewHolder.btnMenu);
                    //inflating menu from xml resource

                    if (songType == SongType.SONG_ONLINE) {
                        popup.getMenuInflater().inflate(R.menu.song_online_menu, popup.getMenu());
                    } else if (songType == SongType.SONG_OFFLINE) {
                        popup.getMenuInflater().inflate(R.menu.song_offline_menu, popup.getMenu());
                    } else {
                        popup.getMenuInflater().inflate(R.menu.song_online_menu, popup.getMenu());
                    }

                    // setGravity is only available from API 23 (M), so older devices keep the
                    // default popup placement.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popup.setGravity(Gravity.RIGHT);
                    }

                    // Each menu id maps to one listener method; ids that are not in the inflated
                    // menu never arrive here.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_remove: {
                                    if (mListener != null) {
                                        mListener.onRemove(position);
                                    }
                                    break;
                                }
                                case R.id.menu_add_to_playlist: {
                                    if (mListener != null) {
                                        mListener.onAddToPlaylist(position);
                                    }
                                    break;
                                }
                                case R.id.menu_edit: {
                                    if (mListener != null) {
                                        mListener.onEdit(position);
                                    }
                                    break;
                                }
                            }
                            // Returns true so the click counts as handled, even when no case
                            // matched.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

            // The app icon is used both as the placeholder and as the error image, so a failed
            // artwork load looks like one that has not finished.
            Glide.with(context).load(song.getArtworkUrl())
                    .centerCrop()
                    .error(R.drawable.ic_app_100)
                    .placeholder(R.drawable.ic_app_100)
                    .into(songViewHolder.imvThumb);

            // The best list shows ranking and info and hides the "new" section; the new-song list
            // hides ranking and shows the "new" section; any other type shows only info.
            if (playlistType == PlaylistType.PLAYLIST_BEST) {
                songViewHolder.rankingContainer.setVisibility(View.VISIBLE);//ranking visible
                songViewHolder.infoContainer.setVisibility(View.VISIBLE);
                songViewHolder.newContainer.setVisibility(View.GONE);
            } else if (playlistType == PlaylistType.PLAYLIST_NEW_SONG) {
                songViewHolder.rankingContainer.setVisibility(View.GONE);
                songViewHolder.newContainer.setVisibility(View.VISIBLE);
            } else {
                songViewHolder.rankingContainer.setVisibility(View.GONE);
                songViewHolder.infoContainer.setVisibility(View.VISIBLE);
                songViewHolder.newContainer.setVisibility(View.GONE);
            }

            // The badge needs both a new-song list and a song flagged new; setting GONE otherwise
            // clears a recycled row's badge.
            if (playlistType == PlaylistType.PLAYLIST_NEW_SONG && song.isNew()) {
                songViewHolder.imvNew.setVisibility(View.VISIBLE);
            } else {
                songViewHolder.imvNew.setVisibility(View.GONE);
            }

            // Ranks below 10 get a leading zero so numbers line up: rank 7 shows "07", rank 12
            // shows "12".
            String textNumber;
            if (song.getTodayRank() < 10) {
                textNumber = "0" + song.getTodayRank();
            } else {
                textNumber = Integer.toString(song.getTodayRank());
            }
            songViewHolder.rankingNumber.setText(textNumber);

            // A smaller rank number is better, so a negative difference means the song moved up.
            // For example, today 3 and yesterday 8 gives -5: up arrow, text "5". Equal ranks show
            // the still icon and hide the change text.
            int change = song.getTodayRank() - song.getYesterdayRank();
            if (change < 0) {
                songViewHolder.rankingOrientation.setImageResource(R.drawable.ic_ranking_up_24dp);
                songViewHolder.rankingChange.setVisibility(View.VISIBLE);
            } else if (change > 0) {
                songViewHolder.rankingOrientation.setImageResource(R.drawable.ic_ranking_down_24dp);
                songViewHolder.rankingChange.setVisibility(View.VISIBLE);
            } else {
                songViewHolder.rankingOrientation.setImageResource(R.drawable.ic_ranking_still_24dp);
                songViewHolder.rankingChange.setVisibility(View.GONE);
            }
            // Shows the size of the change only; the arrow icon carries the direction.
            String changeText = "" + Math.abs(change);
            songViewHolder.rankingChange.setText(changeText);

            // Ranks 1, 2 and 3 each get their own colour and every other rank shares one. The
            // colour is reset on every bind so recycled rows do not keep an old colour.
            if (song.getTodayRank() == 1) {
                songViewHolder.rankingNumber.setTextColor(context.getResources().getColor(R.color.theFirst));
            } else if (song.getTodayRank() == 2) {
                songViewHolder.rankingNumber.setTextColor(context.getResources().getColor(R.color.theSecond));
            } else if (song.getTodayRank() == 3) {
                songViewHolder.rankingNumber.setTextColor(context.getResources().getColor(R.color.theThird));
            } else {
                songViewHolder.rankingNumber.setTextColor(context.getResources().getColor(R.color.theRest));
            }

        } else if (holder instanceof NativeBannerViewHolder) {
            final NativeBanner nativeBanner = (NativeBanner) mDataset.get(position);
            final NativeBannerViewHolder nativeBannerViewHolder = (NativeBannerViewHolder) holder;
            // Tags the row with the banner that owns it, so a late load callback can tell whether
            // the row was rebound.
            nativeBannerViewHolder.viewRoot.setTag(nativeBanner);

            if (nativeBanner.isLoaded()) {
                nativeBanner.inflate(nativeBannerViewHolder.viewRoot);
            } else {
                nativeBanner.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // If the row has since been rebound to another banner, the tag differs and
                        // this banner is not drawn into it.
                        if (nativeBannerViewHolder.viewRoot.getTag() == nativeBanner) {
                            nativeBanner.inflate(nativeBannerViewHolder.viewRoot);
                        }
                        return null;
                    }
                });
            }

            // Set on every bind, whether or not the banner has loaded: in the best list the banner
            // row keeps the ranking area and hides ad choices, and every other list does the
            // opposite.
            if (playlistType == PlaylistType.PLAYLIST_BEST) {
                nativeBannerViewHolder.rankingContainer.setVisibility(View.VISIBLE);
                nativeBannerViewHolder.adChoices.setVisibility(View.GONE);
            } else {
                nativeBannerViewHolder.rankingContainer.setVisibility(View.GONE);
                nativeBannerViewHolder.adChoices.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The null check must come first: null fails the instanceof test below, so without it the
        // marker would get VIEW_TYPE_ITEM and be cast to Song.
        if (mDataset.get(position) == null) {
            return VIEW_TYPE_LOADING;
        }
        if (mDataset.get(position) instanceof NativeBanner) {
            return VIEW_TYPE_NATIVE_BANNER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Every callback gets the adapter position captured when the song row was bound.
     */
    public interface AdapterListener {
        void onSelectPlay(int position);
        void onRemove(int position);
        void onAddToPlaylist(int position);
        void onEdit(int position);
    }

    /**
     * Only picks which popup menu resource a song row inflates.
     */
    public enum SongType {
        SONG_ONLINE,
        SONG_OFFLINE
    }

    /**
     * Has no fields, because the loading row shows a fixed layout with nothing to bind.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
