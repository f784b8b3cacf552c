/*
 * Feeds a RecyclerView with a mixed list in which Song entries become station rows and
 * NativeBanner entries become ad rows. getItemViewType picks the row kind from each element's
 * runtime class, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * casts the same element back to fill that holder. updateData replaces the whole list, and taps on
 * a station row go to an optional StationListener along with the row's position. Any element that
 * is not a NativeBanner is treated as a Song, so the list has to hold only those two types.
 */
package com.zalvizo.animemusic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvizo.animemusic.R;
import com.zalvizo.animemusic.models.entity.Song;
import com.zalvizo.animemusic.utils.ads.format.NativeBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for a tapped station row. The position is an index into the adapter's list, and
     * that index also counts banner entries.
     */
    public interface StationListener{
        void onSelect(int position);
    }

    /**
     * Index constant for callers that place a banner in the list; the adapter itself never reads
     * it.
     */
    public static final int NATIVE_BANNER_POSITION = 9;

    /**
     * Holds both Song and NativeBanner objects. updateData copies elements into this list rather
     * than keeping the caller's list.
     */
    private List<Object> mDataset = new ArrayList<>();
    private StationListener mListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_NATIVE_BANNER = 1;

    private Context context;

    public StationAdapter(Context context) {
        this.context = context;
    }

    public void setListener(StationListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Clears and then copies, so later changes to listTracks do not reach the adapter. No notify
     * call happens here, so the RecyclerView only redraws once the caller notifies the adapter.
     */
    public void updateData(List<Object> listTracks) {
        mDataset.clear();
        mDataset.addAll(listTracks);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, so it matches the class of the element at the
        // position being created.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_station, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }else if (viewType == VIEW_TYPE_NATIVE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_banner, parent, false);
            NativeBannerViewHolder vh = new NativeBannerViewHolder(v, context);
            return vh;
        }
        // Reached only for a view type other than the two constants.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder){
            final ViewHolder itemHolder = (ViewHolder) holder;
            // This cast holds because a ViewHolder is only created when getItemViewType found a
            // non-NativeBanner element at this position.
            final Song item = (Song) mDataset.get(position);

            itemHolder.tvTitle.setText(item.getTitle());
            itemHolder.tvNumFavorite.setText(item.getStationFavorite());
            itemHolder.tvLocation.setText(item.getLocation());

            // mListener is read when the click happens, so a listener set after binding still
            // receives taps. The position reported is the one captured during this bind.
            itemHolder.viewRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null){
                        mListener.onSelect(position);
                    }
                }
            });

            // Glide loads the artwork asynchronously into the recycled image view. The sound icon
            // shows while loading and stays if the load fails.
            Glide.with(context)
                    .load(item.getArtworkUrl())
                    .centerCrop()
                    .error(R.drawable.ic_sound_36px)
                    .placeholder(R.drawable.ic_sound_36px)
                    .into(itemHolder.imvThumb);
        }else if (holder instanceof NativeBannerViewHolder){
            final NativeBanner nativeBanner = (NativeBanner) mDataset.get(position);
            final NativeBannerViewHolder nativeBannerViewHolder = (NativeBannerViewHolder) holder;
            // The view is tagged with the banner it currently shows, so the deferred load callback
            // can check that the view still belongs to that banner.
            nativeBannerViewHolder.viewRoot.setTag(nativeBanner);
            // In this list, banner rows always hide the ranking area and show the ad-choices area.
            nativeBannerViewHolder.rankingContainer.setVisibility(View.GONE);
            nativeBannerViewHolder.adChoices.setVisibility(View.VISIBLE);
            if (nativeBanner.isLoaded()) {
                nativeBanner.inflate(nativeBannerViewHolder.viewRoot);
            } else {
                // Show the banner once its ad finishes loading
                nativeBanner.setOnLoaded(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The holder may have been recycled and rebound to another banner before
                        // loading finished. This tag check stops a stale ad from being inflated
                        // into it.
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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;
        public ImageView imvThumb;
        public TextView tvTitle, tvNumFavorite, tvLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            viewRoot = itemView.findViewById(R.id.view_root);
            imvThumb = (ImageView) itemView.findViewById(R.id.imv_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_name);
            tvNumFavorite = (TextView) itemView.findViewById(R.id.tv_num_favorite);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: nine Songs followed by a NativeBanner give type 0 for indices 0 to 8 and type 1
        // for index 9.
        Object item = mDataset.get(position);
        if(item instanceof NativeBanner){
            return VIEW_TYPE_NATIVE_BANNER;
        }
        return VIEW_TYPE_ITEM;
    }

    public static class NativeBannerViewHolder extends RecyclerView.ViewHolder{
        public View viewRoot;
        public RelativeLayout rankingContainer, adChoices;

        public NativeBannerViewHolder(View itemView, Context context) {
            super(itemView);
            // The whole inflated row serves as the ad root, and both the tag and
            // NativeBanner.inflate work on it.
            viewRoot = itemView;
            rankingContainer = (RelativeLayout) viewRoot.findViewById(R.id.ranking);
            adChoices = (RelativeLayout) viewRoot.findViewById(R.id.ad_choices_container);
        }
    }
}
