/*
 * Holds the in-app products, derives purchase state from them and connects them to billing. The
 * constructor builds sixteen products in a fixed order, tags the eleven language packs with ids 1
 * to 11, and keeps direct references to the full version, both subscriptions, copy ability and
 * topic unlock. It then creates and connects a BillingManager. Details fetched through billing are
 * attached by applySkuDetails, matched on product id. needsUpgrade and isPurchased combine the
 * products' purchase flags with app-level access settings, and showQuestion asks the user about
 * buying access for a language.
 */
package app.samples;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.DataManager;
import data.DatabaseHelper;
import model.Product;
import ru.code_samples.obraztsov_develop.codesamples_java_free.R;

public class ProductCatalog {
    /**
     * Filled in catalog order by the constructor; the named fields below point into it by index,
     * so reordering the array moves them.
     */
    public final List<Product> products;
    /**
     * Created by the constructor with this catalog and connected there.
     */
    public BillingManager billing;
    public Product fullVersion;
    public Product monthlySubscription;
    public Product quarterlySubscription;
    public Product copyAbility;
    public Product unlockTopics;

    /**
     * Returns true only when free access is unavailable or expired and none of these is purchased:
     * the full version, a subscription, a paid build, the topic unlock, or a product for the
     * current language.
     */
    public boolean needsUpgrade() {
        if ((!App.hasFreeAccess() || Prefs.isFreeAccessExpired()) && !isPurchased() && !unlockTopics.isPurchased()) {
            int language = App.currentLanguage;
            boolean languagePurchased = false;
            // Any purchased product whose languageId equals the current language counts as owning
            // that language.
            for (Product product : products) {
                if (product.languageId == language && product.isPurchased()) {
                    languagePurchased = true;
                }
            }
            if (!isPurchased() && !languagePurchased) {
                return true;
            }
        }
        return false;
    }

    /**
     * For non-Universal app types the generic pay-topic question is used whatever the id. In the
     * Universal app, ids 1 to 11 pick the question for that language, in the same order as the
     * language products; any other id leaves the question empty.
     */
    public void showQuestion(int languageId) {
        String question = "";
        if (App.getAppType() != AppType.Universal) {
            question = App.getString(R.string.pay_topic_question);
        } else {
            switch (languageId) {
                case 1:
                    question = App.getString(R.string.swift_samples_question);
                    break;
                case 2:
                    question = App.getString(R.string.java_samples_question);
                    break;
                case 3:
                    question = App.getString(R.string.csharp_samples_question);
                    break;
                case 4:
                    question = App.getString(R.string.obj_c_samples_question);
                    break;
                case 5:
                    question = App.getString(R.string.cplus_samples_question);
                    break;
                case 6:
                    question = App.getString(R.string.python_samples_question);
                    break;
                case 7:
                    question = App.getString(R.string.java_script_samples_question);
                    break;
                case 8:
                    question = App.getString(R.string.golang_samples_question);
                    break;
                case 9:
                    question = App.getString(R.string.kotlin_samples_question);
                    break;
                case 10:
                    question = App.getString(R.string.php_samples_question);
                    break;
                case 11:
                    question = App.getString(R.string.sql_samples_question);
                    break;
                default:
                    break;
            }
        }

        // Shown as a question message with an empty title.
        App.showMessage("", question, MessageType.Question, null);

    }

    public ProductCatalog() {
        // The order is fixed: 0 is the full version, 1 and 2 the one- and three-month
        // subscriptions, 3 to 13 the language packs, 14 copy ability and 15 topic unlock. The ids
        // of the full version, subscriptions, copy ability and unlock carry the app suffix; the
        // language pack ids do not.
        Product[] catalog = {
                new Product("com.example.code_samples" + App.getAppSuffix() + ".full_version",
                        App.getString(R.string.full_version_title),
                        App.getString(R.string.full_version_desc),
                        2.99,
                        false),

                new Product("com.example.code_samples" + App.getAppSuffix() + ".full_version_subscription_1",
                        App.getString(R.string.full_version_title),
                        App.getString(R.string.full_version_desc_1month),
                        0.99,
                        true),

                new Product("com.example.code_samples" + App.getAppSuffix() + ".full_version_subscription_3",
                        App.getString(R.string.full_version_title),
                        App.getString(R.string.full_version_desc_3month),
                        1.99,
                        true),

                new Product("com.example.code_samples.swift_samples",
                        App.getString(R.string.swift_samples_title),
                        App.getString(R.string.swift_samples_desc),
                        0.99, false),
                new Product("com.example.code_samples.java_samples",
                        App.getString(R.string.java_samples_title),
                        App.getString(R.string.java_samples_desc),
                        0.99, false),
                new Product("com.example.code_samples.csharp_samples",
                        App.getString(R.string.csharp_samples_title),
                        App.getString(R.string.csharp_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.objective_c_samples",
                        App.getString(R.string.obj_c_samples_title),
                        App.getString(R.string.obj_c_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.cplus_samples",
                        App.getString(R.string.cplus_samples_title),
                        App.getString(R.string.cplus_samples_desc),
                        0.99, false),
                new Product("com.example.code_samples.python_samples",
                        App.getString(R.string.python_samples_title),
                        App.getString(R.string.python_samples_desc),
                        0.99, false),
                new Product("com.example.code_samples.java_script_samples",
                        App.getString(R.string.java_script_samples_title),
                        App.getString(R.string.java_script_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.golang_samples",
                        App.getString(R.string.golang_samples_title),
                        App.getString(R.string.golang_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.kotlin_samples",
                        App.getString(R.string.kotlin_samples_title),
                        App.getString(R.string.kotlin_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.php_samples",
                        App.getString(R.string.php_samples_title),
                        App.getString(R.string.php_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples.sql_samples",
                        App.getString(R.string.sql_samples_title),
                        App.getString(R.string.sql_samples_desc),
                        0.99, false),

                new Product("com.example.code_samples" + App.getAppSuffix() + ".code_copy_ability",
                        App.getString(R.string.copy_ability_title),
                        App.getString(R.string.copy_ability_desc),
                        0.99, false),

                new Product("com.example.code_samples" + App.getAppSuffix() + ".unlock_topics",
                        App.context.getString(R.string.unlock_topics_title),
                        App.context.getString(R.string.unlock_topics_desc),
                        0.99, false),

        };

        // language products at indices 3..13 carry the language ids 1..11
        for (int i = 3; i <= 13; i++) {
            // Example: catalog[3], the Swift pack, gets 1, and catalog[13], the SQL pack, gets 11,
            // the same ids showQuestion switches on.
            catalog[i].languageId = i - 2;
        }

        // Copied into an ArrayList, so the list is not tied to the array's fixed size.
        products = new ArrayList<>(Arrays.asList(catalog));

        fullVersion = products.get(0);
        monthlySubscription = products.get(1);
        quarterlySubscription = products.get(2);
        copyAbility = products.get(14);
        unlockTopics = products.get(15);


        // Runs only outside the Universal app type: counts topics whose need_pay is non-zero,
        // reading the single row before closing the cursor.
        if (App.getAppType() != AppType.Universal) {
            DatabaseHelper db = DataManager.getDatabase();
            SQLiteDatabase sqdb = db.getDb();
            Cursor c = sqdb.rawQuery("select count(*) from topic where   topic.need_pay <> 0", null);
            c.moveToFirst();
            c.getInt(0);
            c.close();
        }

        // billing is still null in a new instance, so a BillingManager bound to this catalog is
        // always created here before connect is called.
        if (billing == null) {
            billing = new BillingManager(this);
        }
        billing.connect();
    }

    public void applySkuDetails(List<SkuDetails> skuList) {
        // An empty list leaves every product's details as they were.
        if (skuList.size() == 0) {
            return;
        }

        // Each product takes the details whose sku equals its id. Null entries are skipped,
        // products with no match keep their earlier details, and if a sku appears twice the last
        // one in the list wins.
        for (Product product : products) {
            for (SkuDetails sku : skuList) {
                if (sku == null) {
                    continue;
                }
                if (product.id.equals(sku.getSku())) {
                    product.skuDetails = sku;
                }
            }
        }
    }

    /**
     * Linear search in catalog order; returns the first product with an equal id, or null when
     * none matches.
     */
    public Product findProduct(String productId) {
        for (Product product : products) {
            if (product.id.equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Builds a new list of all product ids, in catalog order, on each call.
     */
    public List<String> getProductIds() {
        ArrayList<String> productIds = new ArrayList<>();

        for (Product product : products) {
            productIds.add(product.id);
        }
        return productIds;
    }

    /**
     * True for the one-time full version, either subscription, or a paid build; language packs and
     * the topic unlock are not counted here.
     */
    public boolean isPurchased() {
        return fullVersion.isPurchased() || monthlySubscription.isPurchased() || quarterlySubscription.isPurchased() || App.isPaidBuild();
    }
}
