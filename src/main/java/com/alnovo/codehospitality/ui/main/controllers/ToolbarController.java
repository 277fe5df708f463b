/*
 * Drives the main activity's toolbar from a ToolbarStatus. setToolbar stops any running icon
 * pulse, then applies visibility, title, click listeners and icons in that order, and installs
 * only a back action when the status is null. Custom button listeners are wrapped so each click
 * also hides the keyboard. The location spinner is filled through setLocations and reports each
 * pick to the activity, and selectLocation moves it from code. startLeftIconAnimation pulses the
 * left icon, and clearAnimation, shared by setToolbar, onPause and the left-button listeners,
 * cancels the pulse and restores full opacity.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.home.LocationsSpinnerAdapter;
import com.alnovo.codehospitality.ui.main.offers.FilterOffersDialogFragment;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

import java.util.List;

public class ToolbarController extends BaseController {

	/**
	 * Length in ms of each half of a pulse (fade out, then fade in), and the delay before
	 * clearAnimation restores the left icon's alpha.
	 */
	private static final int ANIMATION_DURATION = 500;

	/**
	 * Null until setLocations has run; setViewsVisibility and selectLocation use whichever adapter
	 * was built last.
	 */
	private LocationsSpinnerAdapter locationsAdapter = null;
	private ImageView ivToolbarLeft;
	private GaleenTextView tvToolbarTitle;
	private Spinner spLocation;
	private ImageView ivToolbarFilter;
	private ImageView ivToolbarItems;

	/**
	 * Last status passed to setToolbar; setSpinner reads it to choose the blocks mode of a newly
	 * built adapter.
	 */
	private ToolbarStatus currentStatus;
	/**
	 * Ripple wrappers that RippleUtils puts around each icon; visibility is switched on these
	 * wrappers, not on the icons.
	 */
	private View rippleLeft;
	private View rippleFilter;
	private View rippleItems;

	/**
	 * Non-null only while a pulse started by startLeftIconAnimation has not been cleared;
	 * animationCounter counts how many times that set has started.
	 */
	private AnimatorSet animationSet;
	/**
	 * Kept so the default filter button can tell whether its dialog is still showing and not open
	 * a second one.
	 */
	private FilterOffersDialogFragment filterOffersDialogFragment;
	private int animationCounter = 0;

	public ToolbarController(MainActivity activity) {
		super(activity);
	}

	/**
	 * Runs the wrapped listener when it is not null, then hides the soft keyboard; the
	 * two-argument form first stops the left-icon pulse.
	 */
	private class HideKeyboardClickListener implements View.OnClickListener {

		private View.OnClickListener listener;
		private boolean withStopAnimation = false;

		public HideKeyboardClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		public HideKeyboardClickListener(View.OnClickListener listener, boolean withStopAnimation) {
			this.listener = listener;
			this.withStopAnimation = withStopAnimation;
		}

		@Override
		public void onClick(View v) {

			if(withStopAnimation) {
				clearAnimation();
			}

			if(listener != null) {
				listener.onClick(v);
			}

			SystemUtils.hideKeyboard(activity);
		}
	}

	/**
	 * Does nothing when no pulse exists. Cancelling fires the listener's cancel callback, which
	 * sets the alpha to 1, and the posted reset sets it again ANIMATION_DURATION ms later.
	 * Synchronized because it changes the shared animation fields.
	 */
	private synchronized void clearAnimation() {
		if(animationSet != null) {
			animationSet.cancel();
			animationSet = null;
			animationCounter = 0;

			ivToolbarLeft.postDelayed(() -> ivToolbarLeft.setAlpha(1.0f), ANIMATION_DURATION);
		}
	}

	/**
	 * A resource id of 0 means the status left the icon unset, so the list icon and the left
	 * chevron are used instead.
	 */
	private void setImages(ToolbarStatus toolbarStatus) {
		if(toolbarStatus.getResRight2() != 0) {
			ivToolbarItems.setImageResource(toolbarStatus.getResRight2());
		} else {
			ivToolbarItems.setImageResource(R.drawable.ic_list);
		}

		if(toolbarStatus.getResLeft() != 0) {
			ivToolbarLeft.setImageResource(toolbarStatus.getResLeft());
		} else {
			ivToolbarLeft.setImageResource(R.drawable.ic_main_chevron_left_24dp);
		}
	}

	/**
	 * Only visible buttons get a listener, so a hidden button keeps whatever listener an earlier
	 * status gave it. A null left or right1 click selects the built-in back or filter action; a
	 * null right2 click still gives a listener that only hides the keyboard.
	 */
	private void setListeners(ToolbarStatus toolbarStatus) {
		// left button
		if(toolbarStatus.isVisibleLeft()) {
			if(toolbarStatus.getLeftClick() == null) {
				setDefaultLeftListener();
			} else {
				ivToolbarLeft.setOnClickListener(new HideKeyboardClickListener(toolbarStatus.getLeftClick(), true));
			}
		}

		// right1 button
		if(toolbarStatus.isVisibleRight1()) {
			if(toolbarStatus.getRight1Click() == null) {
				setDefaultFilterListener();
			} else {
				ivToolbarFilter.setOnClickListener(new HideKeyboardClickListener(toolbarStatus.getRight1Click()));
			}
		}

		// right2 button
		if(toolbarStatus.isVisibleRight2()) {
			ivToolbarItems.setOnClickListener(new HideKeyboardClickListener(toolbarStatus.getRight2Click()));
		}
	}

	/**
	 * Builds a new adapter on each call. It starts in blocks mode when the current status is a
	 * jobs screen and passes each picked Location to the activity.
	 */
	private void setSpinner(List<Location> locations) {
		locationsAdapter = new LocationsSpinnerAdapter(activity, R.layout.location_item, locations, activity.getLayoutInflater(), currentStatus != null && currentStatus.isJobs());
		spLocation.setAdapter(locationsAdapter);
		spLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Location selectedLocation = (Location) parent.getItemAtPosition(position);
				LogUtils.d("onItemSelected", "location : " + selectedLocation.getName());
				activity.onNewLocationSelected(selectedLocation);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spLocation.setFocusableInTouchMode(true);
	}

	private void setViewsVisibility(ToolbarStatus toolbarStatus) {
		applyVisibility(toolbarStatus.getShowView());

		rippleLeft.setVisibility(toolbarStatus.isVisibleLeft() ? View.VISIBLE : View.GONE);
		rippleFilter.setVisibility(toolbarStatus.isVisibleRight1() ? View.VISIBLE : View.GONE);
		rippleItems.setVisibility(toolbarStatus.isVisibleRight2() ? View.VISIBLE : View.GONE);
		spLocation.setVisibility(toolbarStatus.isVisibleSpinner() ? View.VISIBLE : View.GONE);

		// Switching between jobs screens and other screens changes how the closed spinner row is
		// labelled.
		if(locationsAdapter != null) {
			locationsAdapter.setBlocks(toolbarStatus.isJobs());
		}

		// The title and the spinner share one slot: the title shows only when the spinner is
		// hidden and a title is set.
		tvToolbarTitle.setVisibility(toolbarStatus.isVisibleSpinner() || toolbarStatus.getTitle() == null ? View.GONE : View.VISIBLE);
	}

	@Override
	int getViewId() {
		return R.id.toolbar;
	}

	@Override
	void initViews() {
		if(activity == null) {
			return;
		}

		ivToolbarLeft = activity.findViewById(R.id.ivToolbarLeft);
		tvToolbarTitle = activity.findViewById(R.id.tvToolbarTitle);
		spLocation = activity.findViewById(R.id.spLocation);
		ivToolbarFilter = activity.findViewById(R.id.ivToolbarFilter);
		ivToolbarItems = activity.findViewById(R.id.ivToolbarItems);

		rippleLeft = RippleUtils.setRippleEffectSquareInAdapter(ivToolbarLeft);
		rippleFilter = RippleUtils.setRippleEffectSquareInAdapter(ivToolbarFilter);
		rippleItems = RippleUtils.setRippleEffectSquareInAdapter(ivToolbarItems);
	}

	/**
	 * Clearing first keeps a pulse from the previous screen from running on the new left icon.
	 * With a null status, currentStatus also becomes null, so the next spinner starts outside
	 * blocks mode.
	 */
	public void setToolbar(ToolbarStatus toolbarStatus) {
		clearAnimation();
		currentStatus = toolbarStatus;

		if(toolbarStatus != null) {
			setViewsVisibility(toolbarStatus);

			// A null title leaves the old text in the view, which setViewsVisibility has already
			// hidden.
			if(toolbarStatus.getTitle() != null) {
				tvToolbarTitle.setText(toolbarStatus.getTitle());
			}

			setListeners(toolbarStatus);
			setImages(toolbarStatus);

		} else { // default
			applyVisibility(true);
			setDefaultLeftListener();
		}
	}

	/**
	 * Chains a 500 ms fade-out and a 500 ms fade-in, and restarts the set from onAnimationEnd
	 * until it has started five times, which takes about five seconds unless it is cleared.
	 */
	public void startLeftIconAnimation() {

		clearAnimation();

		ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(ivToolbarLeft, "alpha", 1f, 0f);
		ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(ivToolbarLeft, "alpha", 0f, 1f);

		objectAnimatorFadeIn.setDuration(ANIMATION_DURATION);
		objectAnimatorFadeOut.setDuration(ANIMATION_DURATION);

		animationSet = new AnimatorSet();

		animationSet.playSequentially(objectAnimatorFadeOut, objectAnimatorFadeIn);

		// onAnimationStart runs on every restart, so the counter reads 1 after the first run and 5
		// after the fifth, and the end of the fifth run stops the loop. A cancel sets mCanceled
		// before the end callback runs, so a cancelled set is not restarted.
		animationSet.addListener(new Animator.AnimatorListener() {
			private boolean mCanceled = false;

			@Override
			public void onAnimationStart(Animator animation) {
				animationCounter++;
				mCanceled = false;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(mCanceled || animationCounter >= 5) {
					ivToolbarLeft.setAlpha(1.0f);
				} else {
					animation.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
				ivToolbarLeft.setAlpha(1.0f);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		animationSet.start();
	}

	private void setDefaultFilterListener() {
		ivToolbarFilter.setOnClickListener(new RippleOnClickListener() { // default
			@Override
			public void onClickListener(View v) {
				// Opens the filter dialog only when none is showing, and skips it when the
				// activity reports it is not started.
				if(filterOffersDialogFragment == null || filterOffersDialogFragment.getDialog() == null || !filterOffersDialogFragment.getDialog().isShowing()) {
					SystemUtils.hideKeyboard(activity);
					if(!activity.isStarted()) {
						return;
					}

					filterOffersDialogFragment = new FilterOffersDialogFragment();
					filterOffersDialogFragment.show(activity.getSupportFragmentManager(), "dialogFilter");
				}
			}
		});
	}

	/**
	 * Default left action: stop the pulse, go back through the activity, then hide the keyboard.
	 */
	private void setDefaultLeftListener() {
		ivToolbarLeft.setOnClickListener(new RippleOnClickListener() { // default
			@Override
			public void onClickListener(View v) {
				clearAnimation();
				activity.onBackPressed();
				SystemUtils.hideKeyboard(activity);
			}
		});
	}

	public void onPause(){
		clearAnimation();
	}

	/**
	 * Passes the current adapter to CodeUtils; that adapter is null until setLocations has run.
	 */
	public void selectLocation(Location location) {
		CodeUtils.selectLocation(location, locationsAdapter, spLocation);
	}

	public void setLocations(List<Location> locations) {
		setSpinner(locations);
	}
}
