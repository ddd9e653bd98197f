/*
 * Checks ProductCatalog and its BillingManager under Robolectric without a store. Store results
 * are passed straight to the billing manager's listeners, as the client's callbacks would deliver
 * them. Each test starts from the catalog that App.start built, with nothing bought and Java
 * (language 2) current. The tests cover the catalog's contents, how store details and purchases
 * reach single products, and when needsUpgrade holds. They also cover the text of the purchase
 * question and the paid sample that shows it.
 */
package app.samples;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import model.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {
    /**
     * onPurchasesUpdated ignores any result whose code is not OK.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    /** What the store would report for a bought product, through the billing manager's listener. */
    static void reportPurchase(String productId) throws Exception {
        // The JSON holds only what onPurchasesUpdated reads: the product id, which getSkus
        // returns, and the purchase state.
        App.getCatalog().billing.onPurchasesUpdated(OK, Collections.singletonList(
                new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":0}", "")));
    }

    /**
     * The message of the most recently shown alert dialog.
     */
    static String question() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startCreatesCatalogAndBillingReportsUnavailableWithoutHarm() {
        ProductCatalog catalog = App.getCatalog();
        // Runs the pending main-thread work, so the billing setup result is handled before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, catalog.products.size());
        assertEquals("com.example.code_samples.full_version", catalog.fullVersion.id);
        assertEquals("Full version", catalog.monthlySubscription.title);
        assertEquals("All samples of every language, for three months", catalog.quarterlySubscription.description);
        assertEquals("com.example.code_samples.code_copy_ability", catalog.copyAbility.id);
        assertEquals("Unlock topics", catalog.unlockTopics.title);
        // Language product ids carry their language ids. Products that are not a language's
        // samples keep 0.
        assertEquals(2, catalog.findProduct("com.example.code_samples.java_samples").languageId);
        assertEquals(11, catalog.findProduct("com.example.code_samples.sql_samples").languageId);
        assertEquals(0, catalog.copyAbility.languageId);
        for (Product product : catalog.products) assertFalse(product.isPurchased());
        assertTrue(catalog.needsUpgrade());
    }

    @Test
    public void storeDetailsReachTheMatchingProductsOnly() throws Exception {
        ProductCatalog catalog = App.getCatalog();
        Product java = catalog.findProduct("com.example.code_samples.java_samples");
        SkuDetails details = new SkuDetails("{\"productId\":\"" + java.id + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
        // A null entry and an empty list must not disturb anything. Only the product whose id
        // matches gets the details.
        catalog.billing.onSkuDetailsResponse(OK, Arrays.asList(null, details));
        catalog.billing.onSkuDetailsResponse(OK, new ArrayList<>());
        for (Product product : catalog.products) assertSame(product.id, product == java ? details : null, product.skuDetails);
    }

    @Test
    public void reportedPurchaseMarksThatProductAlone() throws Exception {
        ProductCatalog catalog = App.getCatalog();
        reportPurchase("com.example.code_samples.kotlin_samples");
        for (Product product : catalog.products) assertEquals(product.id, product.id.endsWith("kotlin_samples"), product.isPurchased());
        // An id that is not in the catalog gives null, so a purchase of it marks nothing.
        assertNull(catalog.findProduct("com.example.code_samples.ruby_samples"));
        ArrayList<String> ids = new ArrayList<>();
        for (Product product : catalog.products) ids.add(product.id);
        // getProductIds keeps the order of the products list.
        assertEquals(ids, catalog.getProductIds());
        assertEquals("com.example.code_samples.swift_samples", catalog.getProductIds().get(3));
    }

    @Test
    public void needsUpgradeUnlessFreeAccessRunsOrTheLanguageIsBought() throws Exception {
        ProductCatalog catalog = App.getCatalog();
        // Kotlin is bought, but the current language is Java, so the upgrade is still needed.
        reportPurchase("com.example.code_samples.kotlin_samples");
        assertTrue(catalog.needsUpgrade());
        // A grant that ends a minute from now gives free access.
        Prefs.getPreferences().edit().putLong("freeAccessEndKey", System.currentTimeMillis() + 60_000).commit();
        assertFalse(catalog.needsUpgrade());
        // A grant that has ended counts as none.
        Prefs.getPreferences().edit().putLong("freeAccessEndKey", System.currentTimeMillis() - 60_000).commit();
        assertTrue(catalog.needsUpgrade());
        // Buying the current language's product lifts the check.
        reportPurchase("com.example.code_samples.java_samples");
        assertFalse(catalog.needsUpgrade());
    }

    @Test
    public void fullVersionLiftsTheCheck() throws Exception {
        // A subscription counts as the full version.
        reportPurchase(App.getCatalog().quarterlySubscription.id);
        assertTrue(App.getCatalog().isPurchased());
        assertFalse(App.getCatalog().needsUpgrade());
    }

    @Test
    public void questionNamesTheLanguageOrTheTopicInASingleLanguageBuild() {
        // Dialogs need an activity in front.
        App.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Language 9 is Kotlin. Language 12 has no product, so the message is empty.
        App.getCatalog().showQuestion(9);
        assertEquals("This sample is part of the Kotlin samples. Would you like to buy them?", question());
        App.getCatalog().showQuestion(12);
        assertEquals("", question());
        App.appType = AppType.SingleLanguage;
        // A new catalog is made after the switch, so the single-language wording is checked on a
        // catalog built under that type.
        new ProductCatalog().showQuestion(9);
        assertEquals("This topic is part of the paid content. Would you like to buy the full version?", question());
    }

    @Test
    public void paidSampleAsksUntilBoughtThenShowsItsPage() throws Exception {
        // Sample 3 belongs to a paid topic, so the question is shown instead of a page.
        assertNull(HtmlRendererTest.page(3));
        assertEquals("This sample is part of the Java samples. Would you like to buy them?", question());
        // The full version removes the need to upgrade, so the same sample's page loads.
        reportPurchase(App.getCatalog().fullVersion.id);
        assertTrue(HtmlRendererTest.page(3).contains("names.add(\"Ann\");"));
    }
}
