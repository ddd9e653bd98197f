package model;

import com.android.billingclient.api.SkuDetails;

/**
 * One store product. languageId is 0 unless the product is a language's samples; skuDetails holds
 * what the store reported for it, and the purchased flag what the billing manager found bought.
 */
public class Product {
    public final String id;
    public final String title;
    public final String description;
    public final double price;
    public final boolean subscription;
    public int languageId;
    public SkuDetails skuDetails;
    private boolean purchased;

    public Product(String id, String title, String description, double price, boolean subscription) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.subscription = subscription;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
