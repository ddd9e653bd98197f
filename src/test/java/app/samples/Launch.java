package app.samples;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app here, under Robolectric, as a phone would: `mvn test -Dtest=Launch [-Dsample=N]`.
 * Prints what the screen shows, a sample's page (also written to target/page.html) or the text of
 * an open dialog. Not a test: surefire does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String sample = System.getProperty("sample", "");
        String page = HtmlRendererTest.page(sample.isEmpty() ? null : Integer.valueOf(sample));
        if (page == null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("Dialog: " + message.getText() + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            } else {
                System.out.println("The screen is empty: no such sample.");
            }
            return;
        }
        Files.write(Paths.get("target/page.html"), page.getBytes(StandardCharsets.UTF_8));
        System.out.println(page);
    }
}
