/*
 * Keeps the database helper and the per-topic entries as static state. open must run before load
 * or getDatabase, and App.start does that at startup. load reads one entry per topic through a
 * left join, so a topic without samples still gives an entry with count 0.
 */
package data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data: the database, opened at start, and an entry per topic with the count of its
 * samples, read again by each load().
 */
public class DataManager {
    private static DatabaseHelper database;
    private static List<Entry> entries = new ArrayList<>();

    public static class Entry {
        public final Examples examples;

        Entry(int count) {
            examples = new Examples(count);
        }
    }

    public static class Examples {
        public final int count;

        Examples(int count) {
            this.count = count;
        }
    }

    public static void open(Context context) {
        database = new DatabaseHelper(context);
    }

    public static void load() {
        ArrayList<Entry> loaded = new ArrayList<>();
        Cursor cursor = database.getDb().rawQuery(
                "select count(sample.id) from topic left join sample on sample.topic_id = topic.id group by topic.id", null);
        while (cursor.moveToNext()) {
            loaded.add(new Entry(cursor.getInt(0)));
        }
        cursor.close();
        // The list is replaced by one assignment rather than filled in place, so a list already
        // returned by getEntries is never changed.
        entries = loaded;
    }

    public static List<Entry> getEntries() {
        return entries;
    }

    public static DatabaseHelper getDatabase() {
        return database;
    }
}
