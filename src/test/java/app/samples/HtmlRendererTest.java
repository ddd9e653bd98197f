/*
 * Checks the pages that HtmlRenderer builds, mostly end to end. MainActivity is started on a
 * sample of the database made from assets, and the page it loaded into its WebView is read back.
 * Preferences a test writes before building a page decide the theme, font, line style and
 * Playground state. Buying through the catalog's billing manager changes what a page offers. A few
 * tests call buildPage or its helpers directly with percent-encoded arguments, as the database
 * stores them.
 */
package app.samples;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;

import data.DataManager;
import download.DownloadTask;
import util.FileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtmlRendererTest {

    /** Starts MainActivity on a sample (null: none named) and answers the page it loaded, or null. */
    static String page(Integer sample) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Without the extra, MainActivity picks the first sample of App.currentLanguage.
        if (sample != null) intent.putExtra("sample", sample);
        // setup() runs create, start and resume, so the query and the load in onCreate are done
        // when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The WebView is the content frame's only child, since onCreate makes it the content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Null when nothing was loaded: no row matched, or a paid sample asked for the purchase
        // instead.
        if (loaded == null) return null;
        assertEquals("file:///android_asset/", loaded.baseUrl);
        return loaded.data;
    }

    @Test
    public void startShowsFirstSampleOfCurrentLanguageWithItsLanguagesDiscussion() {
        // Sample 1 is the first Java sample, and its link goes to the discussion page of its
        // language row.
        String html = page(null);
        assertTrue(html, html.startsWith("<html><body><p style=\"margin: 0; line-height: 1.3; white-space: pre;color: #000000;font-size: 12pt;font-family: monospace\">"));
        assertTrue(html.contains("Hello {</p>"));
        assertTrue(html.contains("href=\"https://example.com/discuss/java\">this page</a></body></html>"));
        assertFalse(html.contains("Playground"));
    }

    @Test
    public void emptyBodyShowsPlaceholder() {
        assertTrue(page(4).contains("There is no example for this topic yet."));
    }

    @Test
    public void playgroundReplacesDiscussionAndAsksToPayOnceTriesAreUsedUp() throws Exception {
        // Sample 2 has a Playground link, which takes the place of the discussion link.
        String html = page(2);
        assertTrue(html.contains("Try it in </span><a style=\"color: #3f51b5; font-size: 9pt;font-family: monospace\" href=\"https://example.com/playground/total\">Playground</a>"));
        assertFalse(html.contains("discuss"));

        // Zero tries left: the free build offers the full version instead of the Playground.
        Prefs.getPreferences().edit().putInt("playTryKey", 0).commit();
        html = page(2);
        assertTrue(html.contains("To run code on the Playground, pay the </span>[<a style=\"color: #3f51b5; font-size: 9pt;font-family: monospace\" href=\""
                + App.purchaseLink + "\">Full version</a>]"));
        assertFalse(html.contains("example.com/playground"));

        // Once the full version is bought, the link returns even with no tries left.
        ProductCatalogTest.reportPurchase(App.getCatalog().fullVersion.id);
        assertTrue(page(2).contains("href=\"https://example.com/playground/total\">Playground</a>"));
    }

    @Test
    public void dataFrameTableIsKeptAndOtherOutputBoxedWithBodyWordsItalicised() {
        // Data-frame numbers are right-aligned and grouped, and words that also occur in the body
        // are italicised.
        String html = page(2);
        assertTrue(html.contains("<a href=\"https://example.com/code/total.java\">Full code</a><br/><table style=\"font-size: 12pt; border-collapse: collapse\" border=1>"));
        assertTrue(html.contains("<td style=\"padding: 1 4 1 4\"><i>total</i></td><td style=\"padding: 1 4 1 4\" align=\"right\">500,500</td>"));
        assertTrue(html.contains(">707.46</td>"));
        assertTrue(page(1).contains("<br/><p style=\"border:1px; border-style:solid; border-color: #3f51b5;  background-color: Aliceblue; padding: 5px; color: #000000\"><i>Hello</i>, world!</p>"));
        // "sum" is in the body and is italicised, but "checksum" is not. The body word "td" does
        // not touch the tags.
        String html2 = HtmlRenderer.buildPage("<p>td sum</p>", "", null, null, null, null, Uri.encode("<table border=1><tr><td>sum</td><td>checksum</td></tr></table>"));
        assertTrue(html2.contains("<td style=\"padding: 1 4 1 4\"><i>sum</i></td><td style=\"padding: 1 4 1 4\">checksum</td>"));
    }

    @Test
    public void formatNumbersAndStripTagsDoWhatTheirCommentsSay() {
        // The value is cut to two decimals, not rounded: 12.3456 gives 12.34, not 12.35.
        assertEquals("12.34", HtmlRenderer.formatNumbers("12.3456"));
        // A number that fills a cell also gets right alignment: 1234567 becomes 1,234,567.
        assertEquals("<td style=\"padding: 1 4 1 4\" align=\"right\">1,234,567</td>", HtmlRenderer.formatNumbers("<td>1234567</td>"));
        assertEquals("x1999.", HtmlRenderer.formatNumbers("x1999."));
        // Tags are removed before entities are decoded, so "&lt;" survives as text.
        assertEquals("a<b", HtmlRenderer.stripTags("<b>a&lt;b</b>"));
        // An unclosed tag is dropped to the end of the text.
        assertEquals("a", HtmlRenderer.stripTags("a<b"));
    }

    @Test
    public void darkThemeMapsTheDatabasesColours() {
        // Every database colour is mapped. 653 checks the map keyed the way colorToHex writes
        // colours.
        Prefs.getPreferences().edit().putBoolean("darkThemeKey", true).commit();
        String html = page(1);
        assertTrue(html, html.startsWith("<html><body style=\"background-color:#292B36;\"><p style=\"margin: 0; line-height: 1.3; white-space: pre;color: #DCDCDC;"));
        assertTrue(html.contains("<span style=\"color: #569CD6\">public class</span>"));
        assertTrue(html.contains("background-color: #151617"));
        assertFalse(html.contains("#000000"));
        assertEquals("DCDCDC", DataManager.getDatabase().darkColors.get("000000"));
    }

    @Test
    public void customFontIsDeclaredAndShipped() throws Exception {
        Prefs.getPreferences().edit().putString("fontKey", "DejaVuSansMono").putBoolean("customFontKey", true).commit();
        String html = page(1);
        // The font URL is relative, so it resolves under the asset base URL of page().
        assertTrue(html.contains("@font-face {\n    font-family: 'MyFont';\n    src: url('fonts/DejaVuSansMono.ttf')\n}"));
        assertTrue(html.contains("font-size: 12pt;font-family: 'MyFont'\">"));
        // open throws if the font file is not in the assets.
        App.context.getAssets().open("fonts/DejaVuSansMono.ttf").close();
    }

    @Test
    public void newLineKeyTurnsFourSpacesIntoNonBreakingOnes() {
        // With newLineKey, indents become non-breaking spaces and pre-formatting is dropped.
        Prefs.getPreferences().edit().putBoolean("newLineKey", true).commit();
        String html = page(1);
        assertTrue(html.contains("&nbsp;&nbsp;&nbsp;&nbsp;<span style=\"color: #0000FF\">public static void</span>"));
        assertFalse(html.contains("white-space: pre"));
    }

    @Test
    public void imageIsLinkedUntilDownloadedThenInlined() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.jpg", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = base + "/cat.jpg";
            // Nothing is cached yet, so the image is linked to its URL, and the caption is shown
            // decoded.
            String html = HtmlRenderer.buildPage("<p>cat</p>", "", null, Uri.encode(url), Uri.encode("A cat, 2 years"), null, null);
            assertTrue(html.contains("<a href=\"" + url + "\"><img style=\"max-width: 100%;\" src=\"" + url + "\" alt=\"image\"></a><br/><span style=\"color: #000000;font-size: 9pt;font-family: monospace\">A cat, 2 years</span><br/><br/><p>cat</p>"));

            File file = new File(FileCache.localPath(url));
            // Polls for up to ten seconds (100 tries of 100 ms) for the background download to
            // rename its file into place.
            for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(100);
            // Now the cached file is found, and its bytes are inlined as a base64 data URI.
            html = HtmlRenderer.buildPage("<p>cat</p>", "", null, Uri.encode(url), null, null, null);
            assertTrue(html.contains("<a href=\"" + url + "\"><img style=\"max-width: 100%;\" src=\"data:image/jpg;base64," + Base64.encodeToString(image, Base64.DEFAULT) + "\""));

            String missing = FileCache.localPath(base + "/missing.jpg");
            // The server has no handler for this path and answers 404, so the read fails. get()
            // waits until the task has removed its part file.
            new DownloadTask(false, false).execute(base + "/missing.jpg", missing).get();
            assertFalse(new File(missing).exists());
            assertFalse(new File(missing + ".part").exists());
        } finally {
            server.stop(0);
        }
    }
}
