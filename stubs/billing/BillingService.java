// Stand-in for the app-store billing service: it takes no payment, and every purchase answers "not paid / not purchased".
package billing;

import android.app.Activity;

/**
 * Buys a subscription by its SKU. Nothing here, no setting, key or date, ever answers paid.
 */
public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private BillingService() {
    }

    /**
     * Answers at once: not purchased.
     */
    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
