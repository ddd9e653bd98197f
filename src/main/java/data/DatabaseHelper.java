package data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import model.Language;

/**
 * The samples database. A fresh one is made from assets/database.sql: its schema, then its rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    // light colour -> dark colour, both as colorToHex gives them; HtmlRenderer fills it once
    public HashMap<String, String> darkColors;

    public DatabaseHelper(Context context) {
        super(context, "samples.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("database.sql")) {
            // statements end at a semicolon that closes a line
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
            while (statements.hasNext()) {
                String statement = statements.next();
                if (!statement.trim().isEmpty()) db.execSQL(statement);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read database.sql", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return getReadableDatabase();
    }

    public List<Language> getLanguages() {
        ArrayList<Language> languages = new ArrayList<>();
        Cursor cursor = getDb().rawQuery("select id, discussion_link from language", null);
        while (cursor.moveToNext()) {
            languages.add(new Language(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return languages;
    }

    /**
     * Six upper-case hex digits, as the sample bodies write their colours: 16711680 gives "FF0000".
     */
    public String colorToHex(int color) {
        return String.format("%06X", color & 0xFFFFFF);
    }
}
