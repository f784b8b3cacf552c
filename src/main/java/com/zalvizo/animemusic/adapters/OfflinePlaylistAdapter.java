/*
 * Shows a RecyclerView list that mixes saved Playlist entries with NativeBanner ad objects, and
 * picks each row's layout from the runtime class of the list element. updateData fills the backing
 * list. getItemViewType maps each element to a view-type code, onCreateViewHolder inflates the
 * matching row, and onBindViewHolder fills it in. Row taps and popup-menu picks are passed to a
 * PlaylistListener as the position that was bound. A banner that has not loaded yet is filled in
 * later by a callback, which checks a view tag first.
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
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.ads.format.NativeBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OfflinePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> mDataset = new ArrayList<>();
    private PlaylistListener mListener;
    public static final int NATIVE_BANNER_POSITION = 9;

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on; the two
     * values must stay distinct or banners and playlists would share a layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_BANNER = 1;

    private Context context;

    public OfflinePlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setListener(PlaylistListener listener) {
        this.mListener = listener;
    }

    /**
     * Copies the given elements into the adapter's own list after dropping the old ones, so later
     * changes to the caller's list are not seen here.
     */
    public void updateData(List<Object> dataset) {
        this.mDataset.clear();
        this.mDataset.addAll(dataset);
    }

    /**
     * Caches the playlist row's child views once per inflated row so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle;
        public View btnMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            this.viewRoot = itemView.findViewById(R.id.view_root);
            this.imvThumb = (ImageView) itemView.findViewById(R.id.imv_thumb);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.btnMenu = itemView.findViewById(R.id.btn_menu);
        }
    }

    /**
     * viewRoot is the whole inflated row; the banner is inflated into it and it carries the tag
     * used by the deferred load callback.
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
        // getItemViewType here yields only these two codes, so the final null return is not
        // reached from this class's own type mapping.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_offline_playlist, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_banner, parent, false);
            return new NativeBannerViewHolder(v, context);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder class follows from getItemViewType, so the element at this position can be
        // cast to the matching type: Playlist here, NativeBanner below.
        if (holder instanceof ViewHolder) {
            final OfflinePlaylistAdapter.ViewHolder playlistHolder = (OfflinePlaylistAdapter.ViewHolder) holder;

            Playlist playlist = (Playlist) mDataset.get(position);

            playlistHolder.tvTitle.setText(playlist.getName());

            // The position is captured at bind time, and mListener is read at click time, so a
            // listener set after binding is still used.
            playlistHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(position);
                    }
                }
            });

            playlistHolder.btnMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, playlistHolder.btnMenu);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.playlist_offline_menu, popup.getMenu());

                    // PopupMenu.setGravity exists only from API 23 (M) onward, so older devices
                    // keep the default placement.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        popup.setGravity(Gravity.RIGHT);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_edit: {
                                    if (mListener != null) {
                                        mListener.onEditMenu(position);
                                    }
                                    break;
                                }

                                case R.id.menu_remove: {
                                    if (mListener != null) {
                                        mListener.onRemoveMenu(position);
                                    }
                                    break;
                                }
                            }
                            // Returning true marks the click as handled, even for item ids that
                            // match no case.
                            return true;
                        }
                    });

                    popup.show();
                }
            });

        } else if (holder instanceof NativeBannerViewHolder) {
            final NativeBanner nativeBanner = (NativeBanner) mDataset.get(position);
            final NativeBannerViewHolder nativeBannerViewHolder = (NativeBannerViewHolder) holder;
            // The tag records which banner currently owns this recycled row, and the load callback
            // compares against it.
            nativeBannerViewHolder.viewRoot.setTag(nativeBanner);

            // Offline rows never show the ranking area and always show the ad-choices container.
            nativeBannerViewHolder.rankingContainer.setVisibility(View.GONE);
            nativeBannerViewHolder.adChoices.setVisibility(View.VISIBLE);

            // A loaded banner is inflated right away; otherwise inflation waits until the banner
            // reports it has loaded.
            if (nativeBanner.isLoaded()) {
                nativeBanner.inflate(nativeBannerViewHolder.viewRoot);
            } else {
                nativeBanner.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // If the row was rebound to another banner before this one loaded, the tag
                        // no longer matches and the stale banner is not drawn into it.
                        if (nativeBannerViewHolder.viewRoot.getTag() == nativeBanner) {
                            nativeBanner.inflate(nativeBannerViewHolder.viewRoot);
                        }
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only NativeBanner elements get the banner type; every other element is treated as a
        // Playlist and cast as one in onBindViewHolder.
        if (mDataset.get(position) instanceof NativeBanner) {
            return VIEW_TYPE_NATIVE_BANNER;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Each callback gets the adapter position captured when the row was bound.
     */
    public interface PlaylistListener {
        void onSelect(int position);
        void onRemoveMenu(int position);
        void onEditMenu(int position);
    }
}
