/*
 * Links the catalog to the Play Billing client. connect() must be called before anything reaches
 * the catalog, and queries start only once setup succeeds. Store details and purchases arrive
 * later on the client's callbacks, so products may be read before they hold either. Purchases
 * found by the query and purchases the store reports afterwards both take the same path, which can
 * only set products to bought.
 */
package app.samples;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import model.Product;

/**
 * Connects the catalog to the store: once the client is set up, it asks for the details and the
 * purchases of the catalog's products, and marks what the store reports bought.
 */
public class BillingManager implements BillingClientStateListener, SkuDetailsResponseListener,
        PurchasesResponseListener, PurchasesUpdatedListener {
    private final ProductCatalog catalog;
    private final BillingClient client;

    /**
     * The client sends live purchase updates to this object. It also receives the query results,
     * so the catalog is shared by every callback.
     */
    public BillingManager(ProductCatalog catalog) {
        this.catalog = catalog;
        client = BillingClient.newBuilder(App.context).setListener(this).enablePendingPurchases().build();
    }

    public void connect() {
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // After a failed setup nothing is queried, so every product stays without details and
        // unbought.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            System.out.println("Billing: " + result.getDebugMessage());
            return;
        }
        // The ids are sent under both product types, so each callback below can run once per type.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(catalog.getProductIds()).setType(type).build(), this);
            client.queryPurchasesAsync(type, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
        // A null list leaves every product's details as they were. Details are applied only where
        // the list is non-null.
        if (skuDetails != null) {
            catalog.applySkuDetails(skuDetails);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // Purchases that already exist take the same marking path as new ones.
        onPurchasesUpdated(result, purchases);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Purchases in any other state, such as pending ones, mark nothing until they are
            // reported again as PURCHASED.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // One purchase may name several products. Ids the catalog does not know give null and
            // are skipped.
            for (String sku : purchase.getSkus()) {
                Product product = catalog.findProduct(sku);
                if (product != null) {
                    product.setPurchased(true);
                }
            }
        }
    }
}
