/*
 * Shows job offers as rows in a RecyclerView and reports a tapped row to a Callback. The adapter
 * keeps a reference to the list it is given. It binds each item through
 * JobOfferViewHolder.updateUI, which stores the offer, loads its image with the shared Picasso
 * instance, and fills in the title and address. The click listener is attached once per holder and
 * reads the offer bound at tap time, so a recycled row reports the offer it currently shows.
 */
package com.alnovo.codehospitality.ui.main.jobOffers;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.utils.CodeUtils;

import java.util.ArrayList;

public class JobOfferAdapter  extends RecyclerView.Adapter<JobOfferAdapter.JobOfferViewHolder> {

    /**
     * Called on row taps; when it is null, taps are ignored.
     */
    private Callback callback;
    private ArrayList<JobOffer> jobOffers;

    public JobOfferAdapter(ArrayList<JobOffer> list, Callback callback) {
        jobOffers = list;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data has arrived.
        return jobOffers != null ? jobOffers.size() : 0;
    }

    public void updateJobs(ArrayList<JobOffer> list) {
        // Replaces the reference instead of copying the list, then redraws every row.
        jobOffers = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull JobOfferViewHolder holder, int position) {
        // Only the row at index size - 1 gets lastOne true. With 3 offers, position 2 shows the
        // bottom spacer and positions 0 and 1 hide it.
        holder.updateUI(jobOffers.get(position), position == jobOffers.size() - 1);
    }

    @NonNull
    @Override
    public JobOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_offer_item, parent, false);
        return new JobOfferViewHolder(view);
    }

    class JobOfferViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private final ImageView jobOfferImageView;
        private final TextView titleTextView;
        private final TextView addressTextView;
        private final View bottomSpace;

        /**
         * Set by updateUI; the click listener reads it when the row is tapped.
         */
        private JobOffer jobOffer;

        public JobOfferViewHolder(final View view) {
            super(view);
            mView = view;
            jobOfferImageView = view.findViewById(R.id.jobOfferImageView);
            titleTextView = view.findViewById(R.id.titleTextView);
            addressTextView = view.findViewById(R.id.addressTextView);
            bottomSpace = view.findViewById(R.id.bottomSpace);
            view.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onItemClicked(jobOffer);
                }
            });
        }

        private void setImage() {
            // Skips loading when the image is null or empty, and clears what a recycled row showed;
            // a failed load shows colorAccent instead.
            if (!TextUtils.isEmpty(jobOffer.getImage())) {
                CodeUtils.getPicasso(mView.getContext())
                        .load(jobOffer.getImage())
                        .error(R.color.colorAccent)
                        .into(jobOfferImageView);
            } else {
                CodeUtils.getPicasso(mView.getContext()).cancelRequest(jobOfferImageView);
                jobOfferImageView.setImageDrawable(null);
            }
        }

        public void updateUI(JobOffer jobOffer, boolean lastOne) {
            // Must be stored before setImage runs, because setImage reads this field rather than a
            // parameter.
            this.jobOffer = jobOffer;
            bottomSpace.setVisibility(lastOne ? View.VISIBLE : View.GONE);
            setImage();
            titleTextView.setText(jobOffer.getTitle());
            addressTextView.setText(jobOffer.getAddress());
        }
    }

    public interface Callback {
        void onItemClicked(JobOffer jobOffer);
    }
}
