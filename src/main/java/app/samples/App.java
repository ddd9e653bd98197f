package app.samples;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import data.DataManager;
import ru.code_samples.obraztsov_develop.codesamples_java_free.R;

/**
 * What the app holds, for all its classes: the context, the build, the database and the product
 * catalog. SamplesApplication starts it.
 */
public class App {
    public static Context context;
    // the Java samples, by the language ids that ProductCatalog gives its language products
    public static int currentLanguage = 2;
    public static String purchaseLink;
    // the activity in front, on which messages are shown
    public static Activity activity;
    static AppType appType;
    private static ProductCatalog catalog;

    static void start(Context application) {
        context = application;
        purchaseLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        appType = AppType.valueOf(getString(R.string.app_type));
        DataManager.open(context);
        catalog = new ProductCatalog();
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static ProductCatalog getCatalog() {
        return catalog;
    }

    public static String getAppSuffix() {
        return getString(R.string.app_suffix);
    }

    public static AppType getAppType() {
        return appType;
    }

    /**
     * The free build's package name ends in "_free".
     */
    public static boolean isPaidBuild() {
        return !context.getPackageName().endsWith("_free");
    }

    /**
     * Whether free access was ever granted; Prefs.isFreeAccessExpired tells whether it ended.
     */
    public static boolean hasFreeAccess() {
        return Prefs.getPreferences().contains("freeAccessEndKey");
    }

    /**
     * Shows a dialog on the activity in front. A question has yes and no buttons, and the listener
     * is called on yes.
     */
    public static void showMessage(String title, String message, MessageType type, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (type == MessageType.Question) {
            builder.setPositiveButton(R.string.yes, listener).setNegativeButton(R.string.no, null);
        }
        builder.show();
    }
}
