/*
 * Shows playlists as cards with a thumbnail, play and favorite counts and a "new" mark, mixed with
 * native ad objects of two kinds. NativeAdvanced and FANNative elements get separate layouts but
 * share NativeAdsViewHolder, and both are bound through the Native type. updateData fills the
 * list, getItemViewType picks the layout by element class, and onBindViewHolder fills in the row.
 * An ad that is not loaded yet registers callbacks: one inflates the ad on load if the row still
 * holds it, the other shows a failure icon.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Playlist;
import com.zalvizo.animemusic.utils.FormatNumber;
import com.zalvizo.animemusic.utils.ads.format.FANNative;
import com.zalvizo.animemusic.utils.ads.format.Native;
import com.zalvizo.animemusic.utils.ads.format.NativeAdvanced;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> mDataset = new ArrayList<>();
    private PlaylistListener mListener;
    public static final int NATIVE_ADS_POSITION = 1;

    /**
     * View-type codes for playlist rows and the two ad layouts; getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_ADMOB_ADS = 1;
    private final int VIEW_TYPE_NATIVE_FAN_ADS = 2;

    private Context context;

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setListener(PlaylistListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the adapter's contents with copies of the given element references; the caller's
     * list object itself is not kept.
     */
    public void updateData(List<Object> dataset) {
        this.mDataset.clear();
        this.mDataset.addAll(dataset);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle;
        public TextView tvNumLister;
        public TextView tvNumFavorite;
        public ImageView markNew;

        public ViewHolder(View itemView) {
            super(itemView);
            // The card view, not the whole item view, is the tap target that gets the click
            // listener.
            this.viewRoot = itemView.findViewById(R.id.card_view);
            this.imvThumb = (ImageView) itemView.findViewById(R.id.imv_thumb);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            this.tvNumLister = (TextView) itemView.findViewById(R.id.tv_num_listen);
            this.tvNumFavorite = (TextView) itemView.findViewById(R.id.tv_num_favorite);
            this.markNew = (ImageView) itemView.findViewById(R.id.mark_new);
        }
    }

    /**
     * Shared by both ad layouts; failedLoad is null when a layout has no failed_load view, which
     * is why the error callback checks it.
     */
    public static class NativeAdsViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup adView;
        private ImageView failedLoad;

        public NativeAdsViewHolder(View itemView) {
            super(itemView);
            this.adView = (ViewGroup) itemView.findViewById(R.id.ad_view);
            this.failedLoad = (ImageView) itemView.findViewById(R.id.failed_load);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_playlist, parent, false);
            return new ViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_ADMOB_ADS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_playlist_admob, parent, false);
            return new NativeAdsViewHolder(v);
        } else if (viewType == VIEW_TYPE_NATIVE_FAN_ADS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_playlist_fan, parent, false);
            return new NativeAdsViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final PlaylistAdapter.ViewHolder playlistHolder = (ViewHolder) holder;

            Playlist playlist = (Playlist) mDataset.get(position);

            playlistHolder.tvTitle.setText(playlist.getName());
            // Counts go through FormatNumber before display rather than being shown as raw
            // integers.
            playlistHolder.tvNumLister.setText(FormatNumber.format(playlist.getPlaybackCount()));
            playlistHolder.tvNumFavorite.setText(FormatNumber.format(playlist.getFavoritingsCount()));

            playlistHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelectPlay(position);
                    }
                }
            });

            // Glide centre-crops the thumbnail, shows the music placeholder while loading and the
            // broken-image drawable if loading fails.
            Glide.with(context).load(playlist.getThumbnail())
                    .centerCrop()
                    .error(R.drawable.ic_broken_image_80px)
                    .placeholder(R.drawable.ic_library_music_80px)
                    .into(playlistHolder.imvThumb);

            // isNew is an int flag: only 1 shows the mark. Both branches set visibility because a
            // recycled card would otherwise keep the previous playlist's mark.
            if (playlist.isNew() == 1) {
                playlistHolder.markNew.setVisibility(View.VISIBLE);
            } else {
                playlistHolder.markNew.setVisibility(View.GONE);
            }

        } else {
            // Any holder that is not a playlist ViewHolder is an ad holder, so its element is cast
            // to Native.
            final Native nativeAd = (Native) mDataset.get(position);
            final PlaylistAdapter.NativeAdsViewHolder nativeAdsViewHolder = (NativeAdsViewHolder) holder;
            // Tags the container with the ad that owns it, so a late load callback can tell
            // whether the row was recycled.
            nativeAdsViewHolder.adView.setTag(nativeAd);

            // A loaded ad is shown and inflated at once; otherwise the load and error callbacks
            // below handle it.
            if (nativeAd.isLoaded()) {
                nativeAdsViewHolder.adView.setVisibility(View.VISIBLE);
                nativeAd.inflate(nativeAdsViewHolder.adView);
            } else {
                nativeAd.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // Inflates only if the container still belongs to this ad, so an ad that
                        // loads late does not overwrite a row rebound to another one.
                        if (nativeAdsViewHolder.adView.getTag() == nativeAd) {
                            nativeAdsViewHolder.adView.setVisibility(View.VISIBLE);
                            nativeAd.inflate(nativeAdsViewHolder.adView);
                        }
                        return null;
                    }
                });

                // The error callback does no tag check; it only reveals the failure icon when the
                // layout has one.
                nativeAd.setOnError(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (nativeAdsViewHolder.failedLoad != null) {
                            nativeAdsViewHolder.failedLoad.setVisibility(View.VISIBLE);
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
        // NativeAdvanced is tested before FANNative, and anything matching neither is bound as a
        // Playlist.
        if (mDataset.get(position) instanceof NativeAdvanced) {
            return VIEW_TYPE_NATIVE_ADMOB_ADS;
        }
        if (mDataset.get(position) instanceof FANNative) {
            return VIEW_TYPE_NATIVE_FAN_ADS;
        }

        return VIEW_TYPE_ITEM;
    }

    /**
     * onSelectPlay gets the position captured when the card was bound.
     */
    public interface PlaylistListener {
        void onSelectPlay(int position);
        void onSelectMenu(int position);
    }
}
