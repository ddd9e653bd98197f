package util;

import android.net.Uri;

/**
 * Links, captions and data frames are stored percent-encoded (UTF-8) in the database.
 */
public class TextDecoder {

    public static String decode(String text) {
        return Uri.decode(text);
    }
}
