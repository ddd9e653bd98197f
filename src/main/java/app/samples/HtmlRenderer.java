/*
 * Assembles the full HTML page for one example from its body text and optional extras. buildPage
 * fills the body's font placeholders, turns backspace-marked tags into spans and drops line
 * breaks. It then appends, in order, an image (inlined as base64 when a cached copy exists), the
 * full-code link, a boxed or tabular data frame, and either a discussion link or a Playground
 * link. formatNumbers is run over the full-code link and the frame, and stripTags supplies the
 * body's plain text, whose words are italicised in the frame. In dark theme, colours are swapped
 * through a light-to-dark map cached on the database helper before the header and body wrap are
 * added.
 */
package app.samples;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import data.DataManager;
import data.DatabaseHelper;
import download.DownloadTask;
import model.FontInfo;
import model.Language;
import ru.code_samples.obraztsov_develop.codesamples_java_free.R;
import util.FileCache;
import util.TextDecoder;

public class HtmlRenderer {

    public static String buildPage(String htmlViewText, String fullCodeLink, String discussionLink, String imageLink,
                                   String imageCaption, String playground, String dataFrame) {
        // Trimmed first, so a body of only whitespace counts as empty in the checks below.
        htmlViewText = htmlViewText.trim();
        // Loads the data set before its entries are scanned; containsExamples becomes true as soon
        // as one entry reports a positive example count.
        DataManager.load();
        boolean containsExamples = false;
        Iterator<DataManager.Entry> entries = DataManager.getEntries().iterator();
        while (entries.hasNext()) {
            DataManager.Entry entry = entries.next();
            if (entry.examples.count > 0) {
                containsExamples = true;
                break;
            }
        }
        // An empty body is replaced by the no-example paragraph only when some entry has examples;
        // otherwise it stays empty, and the discussion lookup below is then skipped because the
        // body length is zero.
        if (containsExamples) {
            if (htmlViewText.equals("")) {
                // The paragraph carries the #fontSize and #fontName tokens, so it must be built
                // before the placeholder replacement below fills them.
                htmlViewText = "<p style=\"margin: 0;color: #000000;font-size: #fontSizept;font-family: " + "#fontName" + "\">" + "<span style=\"color=#000000" + "\">" + App.getString(R.string.no_example) + "</span>" + "<span> </span></p>";
            }
        }
        boolean isDarkTheme = Prefs.isDarkTheme();
        // The marker is the control character with code 8 (backspace); stripTags also turns it
        // into a space.
        String marker = Character.toString((char) 8);
        FontInfo font = Prefs.getFont();
        String fontName = font.name;
        String htmlHeader = "<html>";
        // A custom font is exposed as the CSS family 'MyFont' through an @font-face rule pointing
        // at fonts/ plus the font's file name; built-in fonts keep their own name and add no head
        // section.
        if (font.custom) {
            fontName = "'MyFont'";
            String userFontFileName = "'" + "fonts/" + font.fileName() + "'";
            htmlHeader += "<html>" +
                    "\n" +
                    "<head>\n" +
                    "<style type=\"text/css\">\n" +
                    "@font-face {\n" +
                    "    font-family: 'MyFont';\n" +
                    "    src: url(" + userFontFileName + ")\n" +
                    "}\n"
                    +
                    "body {\n" +
                    "    font-family: 'MyFont';\n" +
                    "    font-size: medium;\n" +
                    "    text-align: justify;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n";
        }
        // Fixed at 12 points; also used for table text in the light theme.
        int userFontSize = 12;
        // Tag forms of the marker are replaced before the lone marker, so "<" + marker + "
        // style=...>" becomes "<span style=...>" and "</" + marker + ">" becomes "</span>", and
        // only leftover markers become spaces. After this chain the text holds no CR or LF
        // characters.
        htmlViewText = htmlViewText.
                replace("#fontSize", Integer.toString(userFontSize)).
                replace("#fontName", fontName).
                replace("<" + marker, "<span").
                replace("</" + marker + ">", "</span>").
                replace(marker, " ").
                replace("<br/>\r\n", "<br/>").
                replace("\r\n<br/>", "<br/>").
                replace("\r\n</p>", "</p>").
                replace("\n", "").
                replace("\r", "");
        String oldSubstr = "<p style=\"margin: 0;";
        String newSubstr = "<p style=\"margin: 0; line-height: 1.3; white-space: pre;";
        // Only one rewrite is applied. By default, margin-0 paragraphs gain line-height and
        // white-space: pre. With newLineKey set, each run of four spaces becomes four &nbsp;
        // instead.
        if (Prefs.getPreferences().getBoolean("newLineKey", false)) {
            oldSubstr = "    ";
            newSubstr = "&nbsp;&nbsp;&nbsp;&nbsp;";
        }
        htmlViewText = htmlViewText.replace(oldSubstr, newSubstr);
        // Opens a 9pt black span; every use below closes it with its own </span>.
        String smallText = "<span style=\"color: #000000;font-size: 9pt;font-family: " + fontName + "\">";
        // Masking drops the alpha byte before the hex form is taken, e.g. 0xFF112233 gives "color:
        // #112233; ". The trailing "; " lets it be appended straight into a style attribute.
        String accentColor = "color: #" + Integer.toHexString(ContextCompat.getColor(App.context, R.color.colorPrimary) & 0x00FFFFFF) + "; ";
        // A link of five characters or fewer counts as missing here and below. A missing
        // discussion link is taken from the language whose id equals App.currentLanguage; if
        // several match, the last one wins.
        if (htmlViewText.length() > 0) {
            if (discussionLink == null || discussionLink.length() <= 5) {
                for (Language language : DataManager.getDatabase().getLanguages()) {
                    if (language.id == App.currentLanguage) {
                        discussionLink = language.discussionLink;
                    }
                }
            }
        }
        // Without a playground link the page shows the decoded discussion link, if any. With one,
        // the discussion link is always dropped and either the Playground link or a purchase
        // prompt is shown instead.
        if (playground == null || playground.length() <= 5) {
            if (discussionLink != null && discussionLink.length() > 5) {
                discussionLink = "<br/>" + smallText + "You can discuss the example on </span>" +
                        "<a style=\"" + accentColor + "font-size: " + 9 + "pt;font-family: " + fontName + "\" href=\"" + TextDecoder.decode(discussionLink) + "\">this page</a>";
                playground = "";
            } else {
                playground = "";
                discussionLink = "";
            }
        } else {
            // Tries count as exhausted only when the playground is limited and playTryKey is 0; an
            // unset key reads as 10. Even then, a purchased full version still gets the Playground
            // link.
            boolean triesExhausted = Prefs.isPlaygroundLimited() && Prefs.getPreferences().getInt("playTryKey", 10) == 0;
            boolean paid = !triesExhausted || App.getCatalog().fullVersion.isPurchased();
            if (!paid) {
                String fullVersionTitle = App.getString(R.string.full_version_title);
                playground = "<br/>" + smallText + "To run code on the Playground, pay the " + "</span>" +
                        "[<a style=\"" + accentColor + "font-size: " + 9 + "pt;font-family: " + fontName + "\" href=\"" + App.purchaseLink + "\">" + fullVersionTitle + "</a>]";
            } else {
                playground = TextDecoder.decode(playground);
                playground = "<br/>" + smallText + "Try it in " + "</span>" +
                        "<a style=\"" + accentColor + "font-size: " + 9 + "pt;font-family: " + fontName + "\" href=\"" + playground + "\">" + "Playground" + "</a>";
            }
            discussionLink = "";
        }
        String frameStr = "";
        // Every body word that is longer than one character, made only of word characters, and
        // seen for the first time is italicised wherever it stands as a whole word in the frame's
        // text, outside its tags. Such words hold no regex metacharacters, so they are safe to use
        // as patterns.
        if (dataFrame != null && dataFrame.length() > 5) {
            // The frame is decoded and number-formatted before the body words are matched against
            // it.
            String htmlStr = formatNumbers(TextDecoder.decode(dataFrame));
            Pattern p = Pattern.compile("[\\d\\w]+");
            // The words come from the body's plain text; "Sort the list." splits into Sort, the
            // and list, all kept. Single characters, and tokens such as x-y that fail the pattern,
            // are dropped.
            String text = stripTags(htmlViewText);
            String[] words = text.split(" |\r\n|\\.");
            ArrayList<String> uniqueWords = new ArrayList<String>();
            for (String w : words) {
                if (w.length() > 1) {
                    if (!uniqueWords.contains(w)) {
                        if (p.matcher(w).matches()) {
                            uniqueWords.add(w);
                        }
                    }
                }
            }
            for (String w : uniqueWords) {
                // The lookahead rejects a match followed by '>' with no '<' in between, so in "<td
                // class=list>list</td>" only the cell text becomes <i>list</i>.
                htmlStr = htmlStr.replaceAll("\\b" + w + "\\b(?![^<]*>)", "<i>$0</i>");
            }
            // Tables are inserted as they are. Anything else is boxed, and "border-" + accentColor
            // yields "border-color: #...; ".
            if (htmlStr.startsWith("<table")) {
                frameStr = "<br/>" + htmlStr;
            } else {
                frameStr = "<br/><p style=\"border:1px; border-style:solid; border-" + accentColor + " background-color: Aliceblue; padding: 5px; color: #000000\">" + htmlStr + "</p>";
            }
        }
        String imgStr = "";
        if (imageLink != null && imageLink.length() > 5) {
            // sourceUrl keeps the decoded remote address for the link around the image, while
            // decodedStr becomes the image source.
            String decodedStr = TextDecoder.decode(imageLink);
            String sourceUrl = decodedStr;
            String fileName = FileCache.localPath(decodedStr);
            File imageFile = new File(fileName);
            // A cached file is inlined as a data URI declared as image/jpg. Without one, a
            // background download of the URL with ?dl=1 is started into the cache path of that
            // download URL, and this page shows the remote image.
            if (imageFile.exists()) {
                try {
                    // A short read is only logged; the whole array is encoded regardless. A failed
                    // read keeps the remote link.
                    int size = (int) imageFile.length();
                    byte[] bytes = new byte[size];
                    try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(imageFile))) {
                        // A single read call is made to fill the whole array.
                        int readBytes = buf.read(bytes, 0, bytes.length);
                        if (readBytes != size)
                            System.out.println("getFileBytes: read problem");
                    } catch (IOException ioexc) {
                        ioexc.printStackTrace();
                        throw ioexc;
                    }
                    String encodedBlob = Base64.encodeToString(bytes, Base64.DEFAULT);
                    decodedStr = "data:image/jpg;base64," + encodedBlob;
                } catch (Exception e) {
                    // keep the remote link as the image source
                }
            } else {
                String downloadUrl = decodedStr + "?dl=1";
                fileName = FileCache.localPath(downloadUrl);
                new DownloadTask(false, false).execute(downloadUrl, fileName);
            }
            decodedStr = "<a href=\"" + sourceUrl + "\">" + "<img style=\"max-width: 100%;\" src=\"" + decodedStr + "\" alt=\"image\">" + "</a>";
            // Captions longer than five characters are decoded and shown as small text under the
            // image.
            if (imageCaption != null && imageCaption.length() > 5) {
                imageCaption = TextDecoder.decode(imageCaption);
                decodedStr += "<br/>" + smallText + imageCaption + "</span>";
            }
            imgStr = decodedStr + "<br/><br/>";
        }
        // fullCodeLink must not be null. A non-empty link gets a leading <br/> unless it already
        // starts with one; an empty link stays empty.
        String prefixStr = (fullCodeLink.length() > 0) && !fullCodeLink.startsWith("<br/>") ? "<br/>" + fullCodeLink : fullCodeLink;
        // At most one of discussionLink and playground is non-empty here, since each branch above
        // empties the other.
        htmlViewText = imgStr + htmlViewText + formatNumbers(prefixStr) + frameStr + discussionLink + playground;
        // Dark theme swaps the frame background, gives bordered tables black text with collapsed
        // borders, then maps each light colour code found in the text to its dark counterpart.
        if (isDarkTheme) {
            htmlViewText = htmlViewText.replace("Aliceblue", "#151617");
            htmlViewText = htmlViewText.replace("<table border=1>", "<table style=\"color: #000000; border-collapse: collapse\" border=1  bordercolor=\"black\">");
            DatabaseHelper database = DataManager.getDatabase();
            // The map is built on the first dark render and kept on the database helper for later
            // calls.
            if (database.darkColors == null) {
                // light colour -> dark colour mapping, read once from the database
                HashMap<String, String> colorMap = new HashMap<>();
                Cursor cursor = database.getDb()
                        .rawQuery("select     red, green, blue, red_dark, green_dark, blue_dark from color ", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int red = cursor.getInt(0);
                    int green = cursor.getInt(1);
                    int blue = cursor.getInt(2);
                    int redDark = cursor.getInt(3);
                    int greenDark = cursor.getInt(4);
                    int blueDark = cursor.getInt(5);
                    // With alpha 0, argb packs only the three channels, e.g. 255, 0, 0 gives
                    // 0x00FF0000; the value is never negative, so abs leaves it unchanged.
                    int lightColor = Math.abs(Color.argb(0, red, green, blue));
                    int darkColor = Math.abs(Color.argb(0, redDark, greenDark, blueDark));
                    colorMap.put(database.colorToHex(lightColor), database.colorToHex(darkColor));
                    cursor.moveToNext();
                }
                cursor.close();
                database.darkColors = colorMap;
            }
            for (Map.Entry<String, String> entry : database.darkColors.entrySet()) {
                // Plain text replacement on "#" plus the hex key, so it rewrites every occurrence,
                // whether inside a style attribute or not.
                htmlViewText = htmlViewText.replace("#" + entry.getKey(), "#" + entry.getValue());
            }
            htmlHeader += "<body";
            htmlHeader += " style=\"background-color:#292B36;\"";
            htmlHeader += ">";
        } else {
            // The light theme only sets the table font size to the fixed user size and leaves
            // colours as they are.
            htmlViewText = htmlViewText.replace("<table border=1>", "<table style=\"font-size: " + userFontSize + "pt; border-collapse: collapse\" border=1>");
            htmlHeader += "<body>";
        }
        String footer = "</body></html>";
        // The header holds <html>, the optional font head section and the opening body tag.
        htmlViewText = htmlHeader + htmlViewText + footer;
        return htmlViewText;
    }

    // trims decimals to two places, right-aligns numeric cells and inserts grouping separators
    public static String formatNumbers(String htmlViewText) {

        // The grouping separator comes from the default locale; the cast requires NumberFormat to
        // return a DecimalFormat there.
        char groupingSeparator = ((DecimalFormat) NumberFormat.getInstance(Locale.getDefault())).getDecimalFormatSymbols().getGroupingSeparator();
        // Matches a four-digit number starting with 1 or 2 whose separator was inserted, with a
        // non-digit before it and neither a digit nor a separator after it. The replacement drops
        // the separator, so with ',' the text " 1,500<" becomes " 1500<".
        String oldValue = "(\\D)(1|2)(" + groupingSeparator + ")(\\d{3})([^\\d" + groupingSeparator + "])";

        String newValue = "$1$2$4$5";
        // Step one cuts decimals to two places without rounding: "123.4567" becomes "123.45". Step
        // two right-aligns a bare <td> whose text starts with digits, spaces, dots or minus signs.
        // Step three groups digits, e.g. "1234567" becomes "1,234,567" with ',', using \G to
        // continue from the previous group; a number followed by a minus sign is not grouped.
        // Padding is added only after alignment, because step two needs <td to be followed
        // directly by >.
        htmlViewText = htmlViewText.
                replaceAll("(?<!\\.\\d)" + "(\\d\\.\\d{2})" + "(\\d" + "+" + ")", "$1").
                replaceAll("(<td)(>[\\d .-]+)", "$1 align=\"right\"$2").
                replaceAll("(\\d{1,3}|" + "\\G" + "\\d{3}" + ")(?=(?:\\d{3})+(?![\\d-]))", "$1" + groupingSeparator).
                replaceAll("<td", "<td style=\"padding: 1 4 1 4\"").
                replaceAll(oldValue, newValue);
        return htmlViewText;
    }

    /**
     * Drops everything from '<' through the next '>'. An unclosed '<' drops the rest of the text.
     * For example, "<b>a&lt;b</b>" becomes "a<b". Only &nbsp;, &lt; and &gt; are decoded.
     */
    public static String stripTags(String html) {
        StringBuilder outString = new StringBuilder();
        char[] charArray = html.toCharArray();
        boolean write = true;
        // A '<' stops copying before it is written, and a '>' restarts copying only after it is
        // skipped, so both brackets are dropped.
        for (char symbol : charArray) {
            if (symbol == '<') {
                write = false;
            }
            if (write) {
                outString.append(symbol);
            }
            if (symbol == '>') {
                write = true;
            }
        }
        // Besides the three entities, the backspace marker becomes a space, and the result is
        // trimmed.
        String plainText = outString.toString().
                replace("&nbsp;", " ").
                replace("&lt;", "<").
                replace("&gt;", ">").
                replace(Character.toString((char) 8), " ");
        plainText = plainText.trim();
        return plainText;
    }
}
