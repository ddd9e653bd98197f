package app.samples;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;

import data.DataManager;

/**
 * Shows the page of one sample: the one whose id the Intent names under "sample", else the first
 * sample of the current language. A sample of a paid topic asks for the purchase instead, until
 * the catalog no longer needs an upgrade.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.activity = this;
        WebView webView = new WebView(this);
        setContentView(webView);
        boolean named = getIntent().hasExtra("sample");
        Cursor cursor = DataManager.getDatabase().getDb().rawQuery("select body, full_code_link, discussion_link, image_link, image_caption, playground, data_frame, need_pay"
                        + " from sample join topic on topic.id = sample.topic_id where " + (named ? "sample.id" : "topic.language_id") + " = ? order by sample.id limit 1",
                new String[]{Integer.toString(named ? getIntent().getIntExtra("sample", 0) : App.currentLanguage)});
        if (cursor.moveToFirst()) {
            if (cursor.getInt(7) != 0 && App.getCatalog().needsUpgrade()) {
                App.getCatalog().showQuestion(App.currentLanguage);
            } else {
                // fonts/<file> in a page resolves under the assets
                webView.loadDataWithBaseURL("file:///android_asset/", HtmlRenderer.buildPage(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)), "text/html", "UTF-8", null);
            }
        }
        cursor.close();
    }
}
