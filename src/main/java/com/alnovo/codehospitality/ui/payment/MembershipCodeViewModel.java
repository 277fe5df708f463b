/*
 * Sends a membership code to the server and publishes the parsed result to the screen through
 * LiveData. submitPromoCode posts the code with a PromoCodeCallback. Its background step parses
 * the reply into a RefCodeResponse and stores the code on the saved user. onPostExecute then
 * publishes the reply, or shows an error message. The LiveData fields are created lazily by their
 * getters, and the callbacks only publish after a getter has created its field.
 * ValidateCodeCallback follows the same pattern for a RefCode, setting onRefCodeChecked to null on
 * error.
 */
package com.alnovo.codehospitality.ui.payment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.RefCode;
import com.alnovo.codehospitality.model.unguarded.RefCodeResponse;
import com.alnovo.codehospitality.model.unguarded.ServerError;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;

public class MembershipCodeViewModel extends BaseViewModel {
	private MutableLiveData<RefCodeResponse> onRefCodeApplied;
	private MutableLiveData<RefCode> onRefCodeChecked;

	LiveData getOnRefCodeApplied() {
		if (onRefCodeApplied == null) {
			onRefCodeApplied = new MutableLiveData<>();
		}
		return onRefCodeApplied;
	}

	LiveData getOnRefCodeChecked() {
		if (onRefCodeChecked == null) {
			onRefCodeChecked = new MutableLiveData<>();
		}
		return onRefCodeChecked;
	}

	void submitPromoCode(String code) {
		// The callback keeps the submitted code so that the background step can write it to the
		// stored user.
		repository.postCode(new PromoCodeCallback(getNetworkCallback(), 273, code), code);
	}

	private class PromoCodeCallback extends MainCallback {
		private String code;

		public PromoCodeCallback(BaseEvents delegate, int requestCode, String code) {
			super(delegate, requestCode);
			this.code = code;
		}

		@Override
		public void inTheEndOfDoInBackground(NetworkResponse networkResponse) {
			super.inTheEndOfDoInBackground(networkResponse);
			networkResponse.object = MyJsonParser.readRefCodeResponse(networkResponse.json);
			User myUser = repository.getMyUser();
			// The code is stored on the saved user here, in the background step, before
			// onPostExecute checks whether the reply is usable.
			myUser.setReferralCode(code);
			repository.saveUser(myUser);
		}

		@Override
		public void onError(String errString, NetworkResponse networkResponse) {
			if (networkResponse != null) {
				ServerError
						serverError = MyJsonParser.readServerError(networkResponse.json);
				// Each status maps to a message. 404 gives err_promo_code_updated. 409 with error
				// REFERRAL_CODE_ALREADY_USED gives err_promo_code_used. 409 with an unreadable
				// body gives err_promo_code_updated. A 409 with any other error, or any other
				// status, keeps the message already set.
				if (networkResponse.responseCode == 404) {
					networkResponse.errorMsg = R.string.err_promo_code_updated;
				} else if (networkResponse.responseCode == 409) {
					if (serverError != null) {
						if ("REFERRAL_CODE_ALREADY_USED"
								.equals(serverError.getError())) {
							networkResponse.errorMsg = R.string.err_promo_code_used;
						}
					} else {
						networkResponse.errorMsg = R.string.err_promo_code_updated;
					}
				}
			}
			super.onError(errString, networkResponse);
			if (onRefCodeApplied != null) {

			}
		}

		@Override
		public void onPostExecute(NetworkResponse result) {
			super.onPostExecute(result);

			RefCodeResponse refCode = (RefCodeResponse) result.object;
			if (onRefCodeApplied != null && refCode != null) {
				// A free code, or one that carries an Android SKU, is published. The fragment's
				// observer relies on this check before it reads getSkus().getAndroidSKU().
				if (refCode.isFree() || (refCode.getSkus() != null && refCode.getSkus().getAndroidSKU() != null)) {
					onRefCodeApplied.setValue(refCode);
					showMessage(R.string.msg_promo_code_updated);
				} else {
					showMessage(R.string.err_no_sku_for_code);
				}
			}
		}
	}

	private class ValidateCodeCallback extends MainCallback {

		public ValidateCodeCallback(BaseEvents delegate, int requestCode) {
			super(delegate, requestCode);
		}

		@Override
		public void inTheEndOfDoInBackground(NetworkResponse networkResponse) {
			super.inTheEndOfDoInBackground(networkResponse);
			networkResponse.object = MyJsonParser.readRefCode(networkResponse.json);
		}

		@Override
		public void onError(String errString, NetworkResponse networkResponse) {
			super.onError(errString, networkResponse);
			if (onRefCodeChecked != null) {
				onRefCodeChecked.setValue(null);
			}
		}

		@Override
		public void onPostExecute(NetworkResponse result) {
			super.onPostExecute(result);
			if (onRefCodeChecked != null) {
				onRefCodeChecked.setValue((RefCode) result.object);
			}
		}
	}
}
