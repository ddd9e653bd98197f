package app.samples;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here, under Robolectric, as a phone would: `mvn test -Dtest=Launch [-Dsample=N]`.
 * Prints what the screen shows, a sample's page (also written to target/page.html) or the text of
 * an open dialog. Not a test: surefire does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String sample = System.getProperty("sample", "");
        if (!sample.isEmpty()) {
            intent.putExtra("sample", Integer.parseInt(sample));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + message.getText() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL();
        if (loaded == null) {
            System.out.println("The screen is empty: no such sample.");
            return;
        }
        String page = loaded.data;
        Files.write(Paths.get("target/page.html"), page.getBytes(StandardCharsets.UTF_8));
        System.out.println(page);
    }
}
