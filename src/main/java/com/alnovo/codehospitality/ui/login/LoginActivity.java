/*
 * Runs the login and registration screens. On a plain launch it first shows a splash pass:
 * `loadAd` shows a sponsor image from a downloaded file, or else from the view model's ad
 * LiveData. A fixed timer then relaunches this activity with `WITH_TIMER` false, and that second
 * pass shows the `TutoFragment`, login and registration fragments in one container. Registration
 * is a chain of fragment callbacks (names, location, email, password, referral code, employment).
 * Each step stores the pending `User` in `LoginViewModel` and pushes the next fragment. LiveData
 * observers registered in `setObservers` turn view model results into navigation, error display
 * and the move to `MainActivity`.
 */
package com.alnovo.codehospitality.ui.login;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.InfoMessage;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.LoginError;
import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.model.unguarded.RefCode;
import com.alnovo.codehospitality.repository.network.NetConstants;
import com.alnovo.codehospitality.ui.base.BaseActivity;
import com.alnovo.codehospitality.ui.login.base.BaseToolbarFragment;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterEmailFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterEmploymentFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterNamesFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterPasswordFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterReferralFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterSelectLocationFragment;
import com.alnovo.codehospitality.ui.login.register.RegistrationStatusFragment;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.payment.PaymentFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.CrashReporter;
import com.alnovo.codehospitality.utils.DialogUtils;
import com.alnovo.codehospitality.utils.FragmentUtils;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the single listener for every fragment it hosts. Each fragment reports through its own
 * interface, and the activity decides which fragment or screen comes next, keeping shared
 * registration state in the view model.
 */
public class LoginActivity extends BaseActivity<LoginViewModel> implements
        BaseToolbarFragment.ToolbarEvents,
        WelcomeFragment
                .OnFragmentInteractionListener,
        LoginFragment
                .OnFragmentInteractionListener,
        RegisterNamesFragment
                .OnFragmentInteractionListener,
        RegisterFragment
                .OnFragmentInteractionListener,
        RegisterEmailFragment
                .OnFragmentInteractionListener,
        RegisterPasswordFragment
                .OnFragmentInteractionListener,
        RegisterReferralFragment
                .OnFragmentInteractionListener,
        RegisterEmploymentFragment
                .OnFragmentInteractionListener,
        RegistrationStatusFragment
                .OnFragmentInteractionListener,
        ForgotPassFragment
                .OnFragmentInteractionListener,
        RegisterSelectLocationFragment
                .OnFragmentInteractionListener,
        WebFragment.OnFragmentInteractionListener,
        PaymentFragment.OnFragmentInteractionListener,
        TutoFragment.OnFragmentInteractionListener {
    /**
     * Intent extra key that selects the splash pass. `getBooleanExtra` defaults to true, so an
     * intent without it shows the ad; `onTimerEnd` sets it to false for the second pass.
     */
    private static final String WITH_TIMER = "withTimer";
    private static final String TAG = "LoginActivity";
    private static final boolean makeScreenshot = false;
    /**
     * Non-null only while the splash countdown is running; cleared in its `onFinish` and in
     * `onDestroy`.
     */
    private CountDownTimer timer;
    private ImageView ivAd;
    /**
     * Set when no cached sponsor image could be shown at launch. The ad observer acts only while
     * this is true and resets it, so only the first emitted bitmap is used.
     */
    private boolean isWaitingForAd = false;
    private TextView tvAd;
    /**
     * Taken from the "OFFER_ID" extra, or from a dynamic link's "offerId" query parameter. When
     * non-null, the goToMain observer opens the main screen with this offer instead of the push
     * data.
     */
    private String offerId;
    private View mainLL;
    private View toolbar;
    private TextView tvTitle;
    private TextView btnLeft;
    private TextView btnRight;
    /**
     * Ripple wrappers returned by `RippleUtils`; `setToolbar` hides and shows these wrappers
     * rather than the buttons themselves.
     */
    private View btnLeftRipple;
    private View btnRightRipple;
    /**
     * Container used by `replaceFragment`; several other methods pass `R.id.container` directly.
     */
    int containerId = R.id.container;

    /**
     * Fades the ad in over 2000 ms while starting the 3000 ms splash timer at the same moment, so
     * the image is fully opaque for about one second before `onTimerEnd` runs.
     */
    private void animateAd() {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.ivAd, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(2000L);
        fadeIn.start();
        this.tvAd.setVisibility(View.VISIBLE);
        startSplashTimer();
    }

    /**
     * Called from `onNewIntent`. A "PUSH" payload triggers a view model login; an intent without
     * one clears every notification instead. A null notification service is skipped.
     */
    private void checkForPushData(Intent intent) {
        if (intent != null) {
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            PushData pushData = intent.getParcelableExtra("PUSH");
            if (pushData != null) {
                activityViewModel.login();
            } else if (nManager != null) {
                nManager.cancelAll();
            }
        }
    }

    /**
     * Must run after `setContentView`, since every lookup reads the inflated activity_login
     * layout.
     */
    private void getViews() {
        mainLL = findViewById(R.id.mainLL);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvToolbarTitle);
        btnLeft = findViewById(R.id.ivToolbarLeft);
        btnRight = findViewById(R.id.ivToolbarRight);
        ivAd = findViewById(R.id.ivAd);
        tvAd = findViewById(R.id.tvAd);
        btnLeftRipple = RippleUtils.setRippleEffectCircleInAdapter(btnLeft);
        btnRightRipple = RippleUtils.setRippleEffectCircleInAdapter(btnRight);
    }

    /**
     * Forwards the "PUSH" extra, which may be null, to `MainActivity` and finishes so Back does
     * not return to login.
     */
    private void goToMain() {
        MainActivity.show(this, (PushData) getIntent().getParcelableExtra("PUSH"));
        finish();
    }

    private void init() {
        CrashReporter.addEvent("init");
        activityViewModel.init();
    }

    /**
     * True only when the application's tracked top activity is a `LoginActivity` that is started;
     * `onCreate` registers each instance as top activity.
     */
    public static boolean isActivityVisible() {
        return MyApplication.getInstance().topActivity != null && MyApplication.getInstance().topActivity instanceof LoginActivity && ((LoginActivity) MyApplication.getInstance().topActivity).isStarted();
    }

    /**
     * Three cases: no sponsor id, or an id whose file cannot be shown, sets `isWaitingForAd`; a
     * showable file does not. `fetchSponsor` is called in every case, so a fresh ad can still
     * reach the observer.
     */
    private void loadAd() {
        if (this.activityViewModel.repository.getSponsorLogoId() != null) {
            if (!loadImage(CodeUtils.getDownloadedImage(this.activityViewModel.repository.getSponsorLogoId()), null)) {
                this.isWaitingForAd = true;
            }
        } else {
            this.isWaitingForAd = true;
        }
        activityViewModel.fetchSponsor();
    }

    /**
     * Returns true when something will be displayed: either an existing file or else a non-null
     * bitmap, with the file taking priority. Every true path ends by starting the splash timer,
     * either through `animateAd` or the Picasso error callback. False means nothing is shown and
     * no timer is started, so the caller must move on itself.
     */
    private boolean loadImage(File adFile, Bitmap adImage) {
        if (adFile != null && adFile.exists()) {
            this.ivAd.setVisibility(View.VISIBLE);
            // Starts fully transparent so `animateAd` can fade it from 0 to 1.
            this.ivAd.setAlpha(0.0f);
            // Drops Picasso's cached copy for this file, so a re-downloaded image at the same path
            // is read fresh.
            Picasso.get().invalidate(adFile);
            Picasso.get().load(adFile).into(this.ivAd, new Callback() {
                public void onSuccess() {
                    LoginActivity.this.animateAd();
                }

                public void onError(Exception e) {
                    LoginActivity.this.startSplashTimer();
                }
            });
            return true;
        } else if (adImage == null) {
            return false;
        } else {
            this.ivAd.setVisibility(View.VISIBLE);
            this.ivAd.setAlpha(0.0f);
            this.ivAd.setImageBitmap(adImage);
            animateAd();
            return true;
        }
    }

    /**
     * Ends the splash pass by relaunching this activity with `WITH_TIMER` false, carrying the push
     * data and `offerId` over with a fade transition. If the activity is no longer started (for
     * example, backgrounded during the splash), nothing is launched, but it still finishes.
     */
    private void onTimerEnd() {
        if (isStarted()) {
            Intent intent = new Intent(this, LoginActivity.class);
            PushData pushData = getIntent().getParcelableExtra("PUSH");
            intent.putExtra("PUSH", pushData);
            intent.putExtra(WITH_TIMER, false);
            intent.putExtra("OFFER_ID", this.offerId);
            startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle());
        }
        finish();
    }

    /**
     * `addToBackStack` decides whether Back can return to the replaced fragment; `animate` adds
     * the push transition.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentUtils.FragmentBuilder fb = FragmentUtils.createBuilder(this).containerId(this.containerId).addToBackStack(addToBackStack);
        if (animate) {
            fb.setPushAnimations();
        }
        fb.replace(fragment);
    }

    public static void show(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Clears the whole back stack first, so earlier registration steps cannot be reached by Back
     * once the status screen is shown.
     */
    private void showStatusFragment(User user) {
        FragmentUtils.createBuilder(this).clearBackStack();
        FragmentUtils.createBuilder(this).containerId(R.id.container).setAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out).addToBackStack(true).replace(RegistrationStatusFragment.newInstance(user));
    }

    /**
     * Shown without back stack or animation, so the `TutoFragment` becomes the root that later
     * fragments stack on.
     */
    private void showWelcomeFragment() {
        CrashReporter.addEvent("showWelcomeFragment");
        replaceFragment(new TutoFragment(),false,false);
    }

    private void startSplashTimer() {
        CrashReporter.addEvent("timer start");
        // Single 3000 ms countdown whose only work is in `onFinish`; `onTick` is empty.
        this.timer = new CountDownTimer(3000, 3000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                CrashReporter.addEvent("timer end");
                // Nulled before `onTimerEnd`, because that call finishes the activity and
                // `onDestroy` only cancels a timer that is still set.
                LoginActivity.this.timer = null;
                LoginActivity.this.onTimerEnd();
            }
        };
        this.timer.start();
    }

    @Override
    public void doLoginFromLoginFragment(String userName, String password) {
        // Logs the analytics login event before handing the credentials to the view model as a
        // two-element array, username first.
        AnalyticsHelper.get(getApplicationContext()).logEventLogin();
        this.activityViewModel.login(new String[]{userName, password});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the top fragment, which started the request.
        if (this.topFragment != null) {
            this.topFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to true, so only the relaunch from `onTimerEnd` skips the splash.
        boolean showTimer = getIntent().getBooleanExtra(WITH_TIMER, true);
        this.offerId = getIntent().getStringExtra("OFFER_ID");
        if (!showTimer) {
            // The theme must be set before `super.onCreate` and content inflation. The splash pass
            // keeps the manifest theme, and the second pass switches to `AppTheme`.
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().topActivity = this;
        // The dynamic link lookup completes asynchronously. `offerId` is overwritten only when a
        // link is present and the view model reports an active user.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink != null && LoginActivity.this.activityViewModel.isUserActive()) {
                            LoginActivity.this.offerId = deepLink.getQueryParameter("offerId");
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
        initViewModel(savedInstanceState);
        getViews();
        // After recreation the back stack and fragments are restored, so init must not run again;
        // running it would stack a second welcome screen. The splash pass holds no fragments, and
        // onDestroy cancelled its timer, so the ad and the timer start again.
        if (savedInstanceState != null && !showTimer) {
            return;
        }
        // `loadAd` waits for the first layout pass so the ad views are laid out; the listener
        // removes itself so the ad loads once.
        if (showTimer) {
            this.mainLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LoginActivity.this.mainLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LoginActivity.this.loadAd();
                }
            });
        } else if (!isAppStartedFromDynamicLink()) {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending countdown so `onTimerEnd` cannot run for a destroyed activity.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later `getIntent` reads, such as the "PUSH" extra in
        // `goToMain`, see the newest one.
        setIntent(intent);
        checkForPushData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.topFragment != null) {
            this.topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void setObservers() {
        // Acts only while `isWaitingForAd` is set. A null bitmap makes `loadImage` return false;
        // the CDN problem flag is then set and the splash ends at once, with no timer.
        this.activityViewModel.getOnAdLiveData().observe(this, new Observer<Bitmap>() {
            public void onChanged(@Nullable Bitmap value) {
                if (LoginActivity.this.isWaitingForAd) {
                    LoginActivity.this.isWaitingForAd = false;
                    if (!LoginActivity.this.loadImage(null, value)) {
                        NetConstants.setWithCdnProblem(true);
                        LoginActivity.this.onTimerEnd();
                    }
                }
            }
        });
        // Only a true value navigates. A known `offerId` takes priority over the push data path.
        this.activityViewModel.getGoToMain().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean changed) {
                if (changed != null && changed) {
                    if (LoginActivity.this.offerId != null) {
                        LoginActivity.this.goToMain(LoginActivity.this.offerId);
                    } else {
                        LoginActivity.this.goToMain();
                    }
                }
            }
        });
        // A user shows the registration status screen; null just empties the back stack.
        this.activityViewModel.getShowStatusFragment().observe(this, new Observer<User>() {
            public void onChanged(@Nullable User user) {
                if (user != null) {
                    LoginActivity.this.showStatusFragment(user);
                } else {
                    FragmentUtils.createBuilder(LoginActivity.this).clearBackStack();
                }
            }
        });
        this.activityViewModel.getShowWelcome().observe(this, new Observer<Void>() {
            public void onChanged(@Nullable Void aVoid) {
                LoginActivity.this.showWelcomeFragment();
            }
        });
        // Pops the forgot password fragment, then confirms with a snackbar that the mail was sent.
        this.activityViewModel.getOnForgotPassSent().observe(this, new Observer<Void>() {
            public void onChanged(@Nullable Void aVoid) {
                FragmentUtils.createBuilder(LoginActivity.this).pop();
                DialogUtils.showInfoSnackbar(LoginActivity.this, R.string.mail_sent_msg);
            }
        });
        // Locations are pushed only into a location fragment on top, which also closes the
        // progress dialog opened by `registerNameGoNext`. Otherwise the value stays in the
        // LiveData for the next `newInstance` call.
        this.activityViewModel.getOnLocationsUpdated().observe(this, new Observer<ArrayList<Location>>() {
            public void onChanged(@Nullable ArrayList<Location> locations) {
                if (LoginActivity.this.topFragment instanceof RegisterSelectLocationFragment) {
                    ((RegisterSelectLocationFragment) LoginActivity.this.topFragment).setLocations(locations);
                    LoginActivity.this.getBaseUI().hideProgressDialog();
                }
            }
        });
        // A valid code copies its id and type into the pending user and advances to employment. A
        // null result clears both referral fields and lets the referral fragment report the bad
        // code.
        this.activityViewModel.getOnRefCodeChecked().observe(this, new Observer<RefCode>() {
            public void onChanged(@Nullable RefCode refCode) {
                if (refCode != null) {
                    User user = LoginActivity.this.activityViewModel.getUserToSend();
                    user.setReferralCodeId(refCode.getId());
                    user.refType = refCode.getType();
                    LoginActivity.this.registerReferralGoNext(user);
                    return;
                }
                User user = LoginActivity.this.activityViewModel.getUserToSend();
                user.setReferralCodeId(null);
                user.refType = null;
                if (LoginActivity.this.topFragment instanceof RegisterReferralFragment) {
                    ((RegisterReferralFragment) LoginActivity.this.topFragment).onNotCorrectCode();
                }
            }
        });
        // Shown inline when the login fragment is on top; otherwise a message chooses between the
        // wrong username and wrong password strings.
        this.activityViewModel.getOnLoginErrorLiveData().observe(this, new Observer<LoginError>() {
            public void onChanged(@Nullable LoginError data) {
                if (data != null) {
                    if (LoginActivity.this.topFragment instanceof LoginFragment) {
                        ((LoginFragment) LoginActivity.this.topFragment).showLoginError(data);
                    } else {
                        LoginActivity.this.getBaseUI().showMessage(new InfoMessage(data.isUserName() ? R.string.err_wrong_username : R.string.err_wrong_user_password));
                    }
                }
            }
        });
    }

    /**
     * Opens the main screen for the given offer; unlike `goToMain()`, no push data is forwarded.
     */
    private void goToMain(String offerId) {
        MainActivity.show(this, offerId);
        finish();
    }

    /**
     * Checks for the extra key that Firebase dynamic links add to the launch intent.
     */
    private boolean isAppStartedFromDynamicLink() {
        return getIntent().hasExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void showForgotPassFragment(String email) {
        replaceFragment(ForgotPassFragment.newInstance(email), true, true);
    }

    private void showLoginFragment(String userName) {
        replaceFragment(LoginFragment.newInstance(userName), true, true);
    }

    private void showRegisterCodeFragment() {
        replaceFragment(new RegisterReferralFragment(), true, true);
    }

    private void showRegisterEmailFragment() {
        replaceFragment(new RegisterEmailFragment(), true, true);
    }

    private void showRegisterEmploymentFragment() {
        replaceFragment(new RegisterEmploymentFragment(), true, true);
    }

    private void showRegisterLocationFragment(ArrayList<Location> locations) {
        replaceFragment(RegisterSelectLocationFragment.newInstance(locations), true, true);
    }

    /**
     * `init` is passed straight through as `addToBackStack`; `goRegisterFromWelcome` passes true.
     */
    private void showRegisterNameFragment(boolean init) {
        replaceFragment(new RegisterNamesFragment(), init, true);
    }

    private void showRegisterPassFragment() {
        replaceFragment(new RegisterPasswordFragment(), true, true);
    }

    /**
     * Returns the pending registration user held by the view model, so fragments read the same
     * object the steps update.
     */
    @Override
    public User getCurrentUser() {
        return this.activityViewModel.getUserToSend();
    }

    @Override
    public void goForgotPasswordFromLogin(String userName) {
        showForgotPassFragment(userName);
    }

    @Override
    public void goLoginFromWelcome() {
        showLoginFragment(null);
    }

    @Override
    public void goRegisterFromWelcome() {
        showRegisterNameFragment(true);
    }

    @Override
    protected Class getViewModelClass() {
        return LoginViewModel.class;
    }

    @Override
    public void onBackOfTermsAndConditions() {
        FragmentUtils.createBuilder(this).pop();
    }

    @Override
    public void onReturnFromForgotPass() {
        FragmentUtils.createBuilder(this).pop();
    }

    @Override
    public void onSubscribed() {
        goToMain();
    }

    /**
     * Final registration step: stores the user and the proof file, then asks the view model to
     * register.
     */
    @Override
    public void registerEmploymentGoNext(User user, File fileOfProve) {
        this.activityViewModel.setUserToSend(user);
        this.activityViewModel.setFileToProve(fileOfProve);
        this.activityViewModel.registerUser();
    }

    /**
     * The user argument is ignored; the step just pops back one fragment.
     */
    @Override
    public void registerGoPrevious(User user) {
        FragmentUtils.createBuilder(this).pop();
    }

    @Override
    public void registerLocationGoNext(User user) {
        this.activityViewModel.setUserToSend(user);
        showRegisterEmailFragment();
    }

    @Override
    public void registerMailGoNext(User user) {
        this.activityViewModel.setUserToSend(user);
        showRegisterPassFragment();
    }

    /**
     * Passes any locations already cached in the LiveData, possibly null, to the new fragment.
     * When none are cached yet, a location request starts with the view model's callback and a
     * progress message, and the locations observer later fills the fragment.
     */
    @Override
    public void registerNameGoNext(User user) {
        this.activityViewModel.setUserToSend(user);
        showRegisterLocationFragment(this.activityViewModel.getOnLocationsUpdated().getValue());
        if (this.activityViewModel.getOnLocationsUpdated().getValue() == null) {
            requestLocation(this.activityViewModel.getLocationCallback(), getString(R.string.msg_getting_location), false, true);
        }
    }

    @Override
    public void registerPassGoNext(User user) {
        this.activityViewModel.setUserToSend(user);
        showRegisterCodeFragment();
    }

    @Override
    public void registerReferralGoNext(User user) {
        this.activityViewModel.setUserToSend(user);
        showRegisterEmploymentFragment();
    }

    /**
     * Clears stored credentials and pops one fragment.
     */
    @Override
    public void restartRegistration() {
        this.activityViewModel.clearCredentials();
        FragmentUtils.createBuilder(this).pop();
    }

    @Override
    public void sendForgotPassword(String email) {
        this.activityViewModel.sendForgotPassword(email);
    }

    /**
     * A null title hides both the toolbar and the title view; any other value shows them.
     */
    @Override
    public void setTitle(String title) {
        this.toolbar.setVisibility(title == null ? View.GONE : View.VISIBLE);
        this.tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        this.tvTitle.setText(title);
    }

    /**
     * `showToolbar` has three states: null makes the toolbar `INVISIBLE`, keeping its space, and
     * false makes it `GONE`. Null texts fall back to the next and back strings. A value of -1 for
     * a background or colour resource picks the blue rounded drawable or `text_color`. The title
     * text is set but always hidden here; only `setTitle` shows it.
     */
    @Override
    public void setToolbar(Boolean showToolbar, boolean showLeftButton, boolean showRightButton, String title, View.OnClickListener leftButtonClickListener, View.OnClickListener rightButtonClickListener, String rightButtonText, String leftButtonText, int rightButtonResId, int leftButtonResId, int rightButtonTextColorResId, int leftButtonTextColorResId) {
        if (showToolbar == null) {
            this.toolbar.setVisibility(View.INVISIBLE);
        } else {
            this.toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
        this.btnLeftRipple.setVisibility(showLeftButton?View.VISIBLE:View.GONE);
        this.btnRightRipple.setVisibility(showRightButton?View.VISIBLE:View.GONE);
        this.tvTitle.setText(title);
        this.tvTitle.setVisibility(View.GONE);
        if (rightButtonText != null) {
            this.btnRight.setText(rightButtonText);
        } else {
            this.btnRight.setText(R.string.menu_next);
        }
        if (leftButtonText != null) {
            this.btnLeft.setText(leftButtonText);
        } else {
            this.btnLeft.setText(R.string.menu_back);
        }
        if (rightButtonResId != -1) {
            this.btnRight.setBackgroundResource(rightButtonResId);
        } else {
            this.btnRight.setBackgroundResource(R.drawable.rounded_button_blue);
        }
        if (leftButtonResId != -1) {
            this.btnLeft.setBackgroundResource(leftButtonResId);
        } else {
            this.btnLeft.setBackgroundResource(R.drawable.rounded_button_blue);
        }
        if (rightButtonTextColorResId != -1) {
            this.btnRight.setTextColor(ContextCompat.getColor(this, rightButtonTextColorResId));
        } else {
            this.btnRight.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        }
        if (leftButtonTextColorResId != -1) {
            this.btnLeft.setTextColor(ContextCompat.getColor(this, leftButtonTextColorResId));
        } else {
            this.btnLeft.setTextColor(ContextCompat.getColor(this, R.color.text_color));
        }
        this.btnLeft.setOnClickListener(leftButtonClickListener);
        this.btnRight.setOnClickListener(rightButtonClickListener);
    }

    @Override
    public void showClubRules() {
        // Each web page is pushed onto the back stack and identified by its page slug.
        FragmentUtils.createBuilder(this).containerId(R.id.container).setPushAnimations().addToBackStack(true).replace(WebFragment.newInstance("club-rules-and-faq", true));
    }

    @Override
    public void showPrivacy() {
        FragmentUtils.createBuilder(this).containerId(R.id.container).setPushAnimations().addToBackStack(true).replace(WebFragment.newInstance("privacy-policy", true));
    }

    @Override
    public void showTermsAndConditions() {
        FragmentUtils.createBuilder(this).containerId(R.id.container).setPushAnimations().addToBackStack(true).replace(WebFragment.newInstance("terms-and-conditions", true));
    }

    @Override
    public void startTrail(boolean isOneTypeCardShown) {
        // `isOneTypeCardShown` is not used; the payment fragment always opens with push animation
        // on the back stack.
        replaceFragment(PaymentFragment.newInstance(), true, true);
    }

    @Override
    public void uploadFileOfProve(File fileOfProve) {
        // Uploads the proof file through the view model on its own, separate from
        // `registerEmploymentGoNext`.
        this.activityViewModel.uploadFileOfProve(fileOfProve);
    }

    @Override
    public void validateCode(String code) {
        // The result comes back through the `onRefCodeChecked` observer in `setObservers`.
        this.activityViewModel.checkRefCode(code);
    }

    @Override
    public void requestSubscriptionData() {
    }
}
