/*
 * Wraps Firebase Analytics for the app's screen views and its login, sign-up and offer-view
 * events. The offer's id, name and description are passed as item parameters.
 */
package com.alnovo.codehospitality.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

	private FirebaseAnalytics firebaseAnalytics;

	private AnalyticsHelper(Context context) {
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Each call builds a new wrapper. FirebaseAnalytics.getInstance returns the shared instance,
	 * so every wrapper reports to the same place.
	 */
	public static AnalyticsHelper get(Context context) {
		return new AnalyticsHelper(context);
	}

	public void logScreen(Activity activity, String screenName) {
		// The null class override makes Firebase record the activity's own class name next to
		// screenName.
		firebaseAnalytics.setCurrentScreen(activity, screenName, null);
	}

	public void logEventLogin() {
		// The event is logged with an empty parameter bundle.
		Bundle params = new Bundle();
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
	}

	public void logEventSignUp() {
		Bundle params = new Bundle();
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
	}

	public void logEventPresentOffer(String idOffer, String nameOffer, String descriptionOffer) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, idOffer);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, nameOffer);
		// The offer description is sent under the item category parameter.
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, descriptionOffer);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}
}
