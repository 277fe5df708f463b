/*
 * Shows offers in a RecyclerView, either as compact map cards or as full list rows, with one row
 * highlighted as selected. The constructor changes the given list in place. In map mode it appends
 * a blank Offer with no id when the last entry has an id; otherwise it drops a trailing blank
 * entry. Rows without an id are bound invisible and ignore taps. The selection lives in
 * currentSelectedPosition, and ViewHolder sends taps and favourite changes back through Callback.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.LogUtils;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {

    private final List<Offer> mValues;
    private final Callback mListener;
    private boolean inMap;
    private int selectedColor;
    private int deselectedColor;
    /**
     * Starts at -1, so no row is selected until selectItem is called.
     */
    private int currentSelectedPosition = -1;

    public OffersAdapter(Context context, List<Offer> items, Callback listener, boolean isMap) {
        mValues = items;

        selectedColor = ContextCompat.getColor(context, R.color.map_offer_bkg_selected);
        deselectedColor = ContextCompat.getColor(context, R.color.map_offer_bkg);

        if (isMap) {
            if (mValues != null && mValues.size() > 0 &&
                    isRealOffer(mValues.get(mValues.size() - 1))) {
                mValues.add(new Offer());
            }
        } else if (mValues != null && mValues.size() > 0 &&
                !isRealOffer(mValues.get(mValues.size() - 1))) {
            mValues.remove(mValues.size() - 1);
        }
        mListener = listener;

        inMap = isMap;
    }

    /**
     * Matches ids ignoring case and scans from the end, so the last match wins. Returns 0 for a
     * null list, a null offer or no match.
     */
    public int getPosition(Offer offer) {
        if (mValues != null && offer != null) {
            for (int i = mValues.size() - 1; i >= 0; i--) {
                if (mValues.get(i).getId() != null &&
                        mValues.get(i).getId().equalsIgnoreCase(offer.getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Both the old and the new row are rebound, so only one shows the selected colour. Example:
     * moving from 2 to 5 refreshes rows 2 and 5.
     */
    public void selectItem(int position) {
        if (position != currentSelectedPosition) {
            int previousSelectedPosition = currentSelectedPosition;
            currentSelectedPosition = position;
            notifyItemChanged(previousSelectedPosition);
            notifyItemChanged(currentSelectedPosition);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(inMap ? R.layout.map_offer_item : R.layout.offer_item, parent, false);
        return new ViewHolder(view, mListener, selectedColor, deselectedColor);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Only the list layout marks its last row, which then shows the bottom spacer.
        boolean isLast = !inMap && position == mValues.size() - 1;
        boolean isSelected = (position == currentSelectedPosition);
        holder.bindOffer(mValues.get(position), position, isSelected, isLast);
    }

    /**
     * An offer counts as real only when it has an id; the blank entry added in map mode has none.
     */
    static boolean isRealOffer(Offer offer) {
        return offer.getId() != null;
    }

    @Override
    public int getItemCount() {
        return mValues == null ? 0 : mValues.size();
    }

    public interface Callback {
        void onOfferClicked(Offer offer, int position, ImageView imageView);

        void updateFavouriteOffer(Offer offer);

        void onFinishLoadingImage();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView tvOfferTitle;
        private final TextView tvOfferMessage;
        private final ImageView ivFavorite;
        private final ImageView ivOffer;
        private final ImageView ivStatus;
        private final ImageView ivLineSelected;

        private Callback callback;
        private Offer offer;
        private int position;
        private boolean isSelected;
        private boolean isLast;
        private int selectedColor;
        private int deselectedColor;

        private final View bottomSpace;

        public ViewHolder(View view, Callback callback, int selectedColor, int deselectedColor) {
            super(view);
            this.callback = callback;
            this.selectedColor = selectedColor;
            this.deselectedColor = deselectedColor;
            mView = view;
            tvOfferTitle = view.findViewById(R.id.tvOfferTitle);
            tvOfferMessage = view.findViewById(R.id.tvOfferMessage);
            ivFavorite = view.findViewById(R.id.ivFavorite);
            ivOffer = view.findViewById(R.id.ivOffer);
            ivStatus = view.findViewById(R.id.ivStatus);
            ivLineSelected = view.findViewById(R.id.ivLineSelected);

            bottomSpace = itemView.findViewById(R.id.bottomSpace);

            // Reads the holder's current offer and position at tap time, so a recycled row reports
            // what it shows now. The image view passed on is always null.
            mView.setOnClickListener(v -> {
                if (callback != null && isRealOffer(offer)) {
                    callback.onOfferClicked(offer, position, null);
                }
            });

            // The favourite flag is flipped on the Offer itself, the heart icon is redrawn, and
            // the change is passed to the callback.
            ivFavorite.setOnClickListener(v -> {
                offer.setFavourite(!offer.isFavourite());
                setFavourite();
                if (this.callback != null) this.callback.updateFavouriteOffer(offer);
            });
        }

        void bindOffer(Offer offer, int position, boolean isSelected, boolean isLast) {
            this.position = position;
            this.isSelected = isSelected;
            this.isLast = isLast;
            onBind(offer);
        }

        /**
         * Visibility is set in both branches because holders are recycled. A row that showed a
         * blank entry must be made visible again. INVISIBLE keeps the blank entry's space in the
         * layout.
         */
        public void onBind(Offer offer) {
            this.offer = offer;
            if (isRealOffer(offer)) {
                mView.setVisibility(View.VISIBLE);
                mView.setBackgroundColor(isSelected ? selectedColor : deselectedColor);
                if (bottomSpace != null) {
                    bottomSpace.setVisibility(isLast ? View.VISIBLE : View.GONE);
                }

                tvOfferTitle.setText(offer.getEstablishment());
                tvOfferMessage.setText(offer.getHeadline());
                setImage();
                setFavourite();
                setStatus();
            } else {
                mView.setVisibility(View.INVISIBLE);
            }
        }

        private void setFavourite() {
            ivFavorite.setSelected(offer.isFavourite());
        }

        private void setImage() {
            // The image loads only for a non-empty URL; otherwise what a recycled row showed is
            // cleared. A failed load shows the accent colour, and onFinishLoadingImage is called
            // only on success.
            if (!TextUtils.isEmpty(offer.takeImageUrl())) {
                CodeUtils.getPicasso(mView.getContext())
                        .load(offer.takeImageUrl())
                        .error(R.color.colorAccent)
                        .noFade()
                        .into(ivOffer, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    callback.onFinishLoadingImage();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                LogUtils.d("selected offer", "could not set image: " + e);
                            }
                        });
            } else {
                CodeUtils.getPicasso(mView.getContext()).cancelRequest(ivOffer);
                ivOffer.setImageDrawable(null);
            }
        }

        private void setStatus() {
            // When an offer is both new and updated, the new tag wins.
            if (offer.isNew() || offer.isUpdated()) {
                ivStatus.setVisibility(View.VISIBLE);
                if (offer.isNew()) {
                    ivStatus.setImageResource(R.drawable.ic_new_offer_tag);
                } else {
                    ivStatus.setImageResource(R.drawable.ic_updated_offer_tag);
                }
            } else {
                ivStatus.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Adds the message text to the default description, for logging.
            return super.toString() + " '" + tvOfferMessage.getText() + "'";
        }
    }
}
