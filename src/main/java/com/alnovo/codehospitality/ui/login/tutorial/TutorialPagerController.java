/*
 * Runs the six-page tutorial pager on the login screen. Pages 0 to 4 show an image, a title and an
 * optional message, with a row of five dots marking the page; page 5 carries the login and
 * register buttons, which report to the Callback. The constructor binds views from the given
 * container and then sets up the pager, so that container must hold the pager, the dots row and
 * all five dot views. A repository flag decides where the pager starts: on the first visit the
 * flag is set, and on later visits the pager jumps straight to page 5 with swiping disabled and
 * the dots hidden.
 */
package com.alnovo.codehospitality.ui.login.tutorial;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.CustomViewPager;

public class TutorialPagerController {
    private Context context;
    private CustomViewPager viewPager;
    /**
     * One dot for each of pages 0 to 4; page 5 has no dot.
     */
    private ImageView[] dots = new ImageView[5];
    private LinearLayout llDots;
    private Callback callback;
    /**
     * Current page index. It is set to 5 when the tutorial was already seen, and onPageSelected
     * updates it after that.
     */
    private int mProgress = 0;

    public interface Callback {
        void onLoginClick();

        void onRegisterClick();
    }

    /**
     * Views must be bound before setUpViewPager, which uses viewPager and llDots.
     */
    public TutorialPagerController(Context context, View mainContainer, Callback callback) {
        this.context = context;
        this.callback = callback;
        initView(mainContainer);
        setUpViewPager();
    }

    private void initView(View mainContainer) {
        llDots = mainContainer.findViewById(R.id.llDots);
        dots[0] = mainContainer.findViewById(R.id.ivDot1);
        dots[1] = mainContainer.findViewById(R.id.ivDot2);
        dots[2] = mainContainer.findViewById(R.id.ivDot3);
        dots[3] = mainContainer.findViewById(R.id.ivDot4);
        dots[4] = mainContainer.findViewById(R.id.ivDot5);
        viewPager = mainContainer.findViewById(R.id.viewPager);
    }

    /**
     * Content of one page. A resource id of 0 means absent: the icon is not set, or the message is
     * hidden.
     */
    private static class TutoItem {
        int iconResId;
        int titleResId;
        int messageResId;
        boolean titleIsHtml = false;

        TutoItem(int iconResId, int titleResId, int messageResId) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        public TutoItem(int iconResId, int titleResId, int messageResId, boolean titleIsHtml) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
            this.titleIsHtml = titleIsHtml;
        }
    }

    private class SectionsPagerAdapter extends PagerAdapter {

        /**
         * Maps a page index to its content. Position 0, or any index outside 1 to 5, gets the logo
         * page with no message, and page 5 has neither icon nor message.
         */
        private TutoItem getItem(int position) {

            switch (position) {
                case 1:
                    return new TutoItem(R.drawable.tuto2, R.string.tuto_title_2, R.string.tuto_msg_2);

                case 2:
                    return new TutoItem(R.drawable.tuto3, R.string.tuto_title_3, R.string.tuto_msg_3);

                case 3:
                    return new TutoItem(R.drawable.tuto4_new, R.string.tuto_title_4, R.string.tuto_msg_4);

                case 4:
                    return new TutoItem(R.drawable.tuto5, R.string.tuto_title_5, R.string.tuto_msg_5);

                case 5:
                    return new TutoItem(0, R.string.tuto_title_6, 0, false);

                default:
                    return new TutoItem(R.drawable.tuto_logo_w, R.string.tuto_title_1, 0);
            }
        }

        /**
         * Final page: the divider lines are hidden and the login and register buttons are shown,
         * each forwarding to the callback if one was given.
         */
        private void updateLastScreen(View view) {
            TextView tvLogin, tvRegister;
            tvLogin = view.findViewById(R.id.btnLogin);
            tvRegister = view.findViewById(R.id.btnRegister);
            view.findViewById(R.id.lineTop).setVisibility(View.GONE);
            view.findViewById(R.id.lineBottom).setVisibility(View.GONE);

            tvLogin.setVisibility(View.VISIBLE);
            tvRegister.setVisibility(View.VISIBLE);
            tvRegister.setOnClickListener((v) -> {
                if (callback != null) {
                    callback.onRegisterClick();
                }
            });
            tvLogin.setOnClickListener((v) -> {
                if (callback != null) {
                    callback.onLoginClick();
                }
            });
        }

        private void updateSkipScreen(View view) {
            TextView tvSkip;
            tvSkip = view.findViewById(R.id.tvSkip);
            tvSkip.setVisibility(View.VISIBLE);
            // Skip jumps to page 5, the last index allowed by getCount.
            tvSkip.setOnClickListener((v) -> TutorialPagerController.this.viewPager.setCurrentItem(5));
        }

        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) TutorialPagerController.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.tuto_item, container, false);

            ImageView ivTuto = view.findViewById(R.id.ivTuto);
            TextView tvTutoTitle = view.findViewById(R.id.tvTutoTitle);
            TextView tvTutoMessage = view.findViewById(R.id.tvTutoMessage);

            if (position == 5) {
                updateLastScreen(view);
            } else if (position != 0) {
                updateSkipScreen(view);
            }

            TutoItem tutoItem = getItem(position);

            // With a 0 icon the image keeps whatever the tuto_item layout sets.
            if (tutoItem.iconResId != 0) {
                ivTuto.setImageResource(tutoItem.iconResId);
            }

            // An HTML title is parsed, its web URLs are turned into links, and LinkMovementMethod
            // makes those links respond to taps.
            if (tutoItem.titleIsHtml) {
                tvTutoTitle.setText(SystemUtils.parseHtml(context.getString(tutoItem.titleResId)));
                Linkify.addLinks(tvTutoTitle, Linkify.WEB_URLS);
                tvTutoTitle.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvTutoTitle.setText(tutoItem.titleResId);
            }

            if (tutoItem.messageResId != 0) {
                tvTutoMessage.setVisibility(View.VISIBLE);
                tvTutoMessage.setText(tutoItem.messageResId);
            } else {
                tvTutoMessage.setVisibility(View.GONE);
            }

            // Following the PagerAdapter contract, the view is added to the container and returned
            // as the page key, which isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // The cast requires tuto_item's root to be a ConstraintLayout; any other root would
            // throw ClassCastException here.
            container.removeView((androidx.constraintlayout.widget.ConstraintLayout) object);
        }

        public int getCount() {
            // Pages 0 to 5; the jumps to page 5 in this class depend on this count.
            return 6;
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Indices 5 and above hide the dots row. Otherwise dot i is marked selected and the rest
     * plain, so i = 2 selects the third dot.
     */
    private void selectDot(int i) {
        if (i >= 5) {
            llDots.setVisibility(View.GONE);
            return;
        } else {
            llDots.setVisibility(View.VISIBLE);
        }

        for (int ii = 0; ii < 5; ii++) {
            if (ii == i) {
                dots[ii].setImageResource(R.drawable.dot_selected);
            } else {
                dots[ii].setImageResource(R.drawable.dot);
            }
        }
    }

    private void setUpViewPager() {
        // Swiping starts enabled; only a returning visit turns it off below.
        viewPager.setAllowedSwipeDirection(CustomViewPager.SWIPE_ALL);
        viewPager.setAdapter(new SectionsPagerAdapter());

        // On the first visit the flag is saved as true at once, so the next time this controller
        // is built the tutorial is skipped.
        boolean isTutoSeen = RepositoryFactory.provide().isTutoSeen();
        if (isTutoSeen) {
            mProgress = 5;
            // Passing false makes the jump instant, with no scroll animation.
            viewPager.setCurrentItem(mProgress, false);
            // The dots are hidden by hand because the page-change listener is added only after
            // this jump and so never sees it.
            llDots.setVisibility(View.GONE);
            viewPager.setAllowedSwipeDirection(CustomViewPager.SWIPE_NONE);
        } else {
            RepositoryFactory.provide().setTutoSeen(true);
        }
        // After setup, every page change updates mProgress and the dots together.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mProgress = position;
                selectDot(mProgress);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
