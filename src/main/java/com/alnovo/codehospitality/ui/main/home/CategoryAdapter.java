/*
 * Binds a list of Category items to grid cells that each hold an image and a name, as home tiles
 * or as toggleable choices depending on canSelect. Each holder keeps its bound category. A click
 * reports that category to the Events callback, and in selectable mode it also flips the
 * category's selected flag and reloads the image. setImage takes the icon from a bundled resource,
 * a downloaded file or a remote url through Picasso. In home mode the last item gets its own view
 * type and the careers layout.
 */
package com.alnovo.codehospitality.ui.main.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Shared by all holders: the first holder reads the category image dimension and later holders
     * reuse it; 0 means no resize.
     */
    private int imageSize = 0;

    private ArrayList<Category> categories;
    private Events callback;
    private boolean canSelect;
    private int itemRes;

    /**
     * Walks the list backwards, so selected categories come out in reverse list order: with A, B
     * and C where A and C are selected, the result is C, A.
     */
    public ArrayList<Category> getSelectedItems() {
        ArrayList<Category> selected = new ArrayList<>();

        if(categories != null) {
            for(int i = categories.size() - 1; i >= 0; i--) {
                if(categories.get(i).selected) {
                    selected.add(categories.get(i));
                }
            }
        }

        return selected;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{

        private final ImageView categoryImageView;
        private final TextView categoryTextView;
        private Category category;

        public CategoryViewHolder(View view) {
            super(view);
            categoryImageView = view.findViewById(R.id.categoryImageView);
            categoryTextView = view.findViewById(R.id.categoryTextView);

            if(imageSize == 0) {
                imageSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.main_category_item_image_height);
            }

            // The callback runs before the toggle, so it sees the category's state from before the
            // click.
            view.setOnClickListener(view1 -> {

                if(callback != null) {
                    callback.onItemClicked(category);
                }

                if(canSelect) {
                    category.selected = !category.selected;
                    setImage(category);
                }
            });


            // In home mode, a category with a selected icon shows that icon while pressed:
            // ACTION_DOWN sets the flag, ACTION_CANCEL clears it, and every event reloads the
            // image. Returning false lets the click listener still fire.
            view.setOnTouchListener((v, event) -> {
                if(!canSelect) {
                    if(category.getHomeIconSelectedId() != null || category.getImageResIDSelected() != 0) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            category.selected = true;
                        } else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                            category.selected = false;
                        }
                        setImage(category);
                    }
                }

                return false;
            });
        }

        /**
         * Shown each time setImage falls back to the generic icon, naming the category that had no
         * icon.
         */
        private void showErrorDefaultImage(Category category) {
            Toast.makeText(
                    categoryImageView.getContext(),
                    categoryImageView.getContext().getString(R.string.error_no_cat_icon, category.getName()),
                    Toast.LENGTH_SHORT
            ).show();
        }

        /**
         * Source order: with no image name, the bundled resource (its selected variant when
         * selected), or ic_new if that id is 0; with a name, the downloaded file if it exists,
         * else the remote url, else ic_new. When imageSize is known the image is fitted into an
         * imageSize square, and a failed load shows the red drawable.
         */
        public void setImage(Category category) {

            RequestCreator requestCreator;
            // no image name: use a bundled drawable
            if(TextUtils.isEmpty(category.takeImageForAdapter(canSelect))) {
                int iconRes = category.getImageResID();
                if(category.selected) {
                    iconRes = category.getImageResIDSelected();
                }
                if(iconRes == 0) {
                    iconRes = R.drawable.ic_new;
                    showErrorDefaultImage(category);
                }

                requestCreator = Picasso.get().load(iconRes);


            // image name given: use the downloaded file or the remote url
            } else {

                String imageFileName = category.takeImageForAdapter(canSelect);

                File imageFile = CodeUtils.getDownloadedImage(imageFileName);

                if(imageFile.exists()) { // if already downloaded
                    requestCreator = Picasso.get().load(imageFile);
                } else {
                    String imageUrl = CodeUtils.takeImageUrl(imageFileName);
                    if(TextUtils.isEmpty(imageUrl)) {
                        requestCreator = Picasso.get().load(R.drawable.ic_new);
                        showErrorDefaultImage(category);
                    } else {
                        requestCreator = CodeUtils.getPicasso(itemView.getContext()).load(imageUrl);
                    }
                }
            }


            if(imageSize != 0) {
                requestCreator.resize(imageSize, imageSize).centerInside();
            }
            requestCreator.noFade().error(R.drawable.red).into(categoryImageView);
        }

        /**
         * For the CAREERS entry the category is stored, but no image or text is bound.
         */
        public void updateUI(Category category) {
            this.category = category;


            if (category.getId().equals("CAREERS")) {
                return;
            }

            setImage(category);

            // If the name resource cannot be set, the plain name is shown instead.
            if(category.getNameResID() != 0) {
                try {
                    categoryTextView.setText(category.getNameResID());
                } catch (Exception e) {
                    e.printStackTrace();
                    categoryTextView.setText(category.getName());
                }
            } else {
                categoryTextView.setText(category.getName());
            }
        }
    }

    public interface Events {
        void onItemClicked(Category category);
    }

    public CategoryAdapter(ArrayList<Category> categories, Events callback, boolean canSelect, int itemRes) {
        this.categories = categories;
        this.callback = callback;
        this.canSelect = canSelect;
        this.itemRes = itemRes;
    }

    @Override public void onBindViewHolder(CategoryViewHolder holder, int i) {
        holder.updateUI(categories.get(i));
    }

    /**
     * i is the view type from getItemViewType: type 1, which occurs only in home mode, inflates
     * the careers layout, and any other type uses itemRes.
     */
    @NonNull @Override public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i){
        int res = itemRes;
        if(!canSelect && i == 1) {
            res = R.layout.category_item_careers;
        }

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
        return new CategoryViewHolder(v);
    }

    @Override public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * In home mode the last position is type 1: with six categories, position 5 gets the careers
     * layout and positions 0 to 4 get the regular one.
     */
    @Override public int getItemViewType(int position) {
        return (!canSelect && (categories.size() - 1) == position) ? 1 : 0 ;
    }
}
