/*
 * Keeps word meanings in the local last_moved_dictionary table, where each row holds a word, its
 * meaning JSON and a timestamp. The list constructor starts a background FetchMeaningsTask. That
 * task reads the words already stored, posts only the missing ones to the dictionary endpoint and
 * saves each returned meaning array as a new row. getMeanings later reads a word's row, pulls out
 * the description strings, refreshes the row's timestamp and then purges rows older than the
 * expiry window. The static fetching flag is shared by all instances, so a new list constructor
 * does not start another task while the flag is set.
 */
package app.game2;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.mirenor.Mirenor.MainActivity;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.database.DatabaseHelper;
import app.network.HttpClient;

/**
 * Caches word meanings from the backend into a local SQLite table.
 */
public class DictionaryCache
{
    /**
     * Static, so every instance sees it; it is set true when background work begins and cleared by
     * both task callbacks.
     */
    public static boolean fetching;
    private MainActivity activity = null;
    private ArrayList<String> words = new ArrayList<>();
    /**
     * Expiry window of three days: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The long suffixes
     * keep the whole product in long arithmetic.
     */
    private final long expiryMillis = 3L * 24L * 60L * 60L * 1000L;
    /**
     * Created lazily by whichever method runs first, and closed by the fetch task's onPostExecute.
     */
    DatabaseHelper dbHelper = null;

    public DictionaryCache(MainActivity activity, ArrayList<String> words)
    {
        this.activity = activity;
        this.words    = words;
        if (!fetching)
            (new FetchMeaningsTask()).execute();
    }

    /**
     * Lookup-only constructor: words stays empty and no fetch starts, so getMeanings sees only
     * what earlier fetches stored.
     */
    public DictionaryCache(MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns every stored word, duplicates included. The list is empty when the query yields no
     * cursor or fails, and failures are logged, not thrown.
     */
    private ArrayList<String> loadStoredWords()
    {
        ArrayList<String> stored = new ArrayList<>();
        try
        {
            if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
            String sql = "SELECT word FROM last_moved_dictionary";
            Cursor cursor = dbHelper.executeQuery(sql);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String word = cursor.getString(cursor.getColumnIndex("word"));
                        stored.add(word);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex)
        {
            MainActivity.logException(ex);
        }
        return stored;
    }

    /**
     * Inserts a new row rather than updating one, stamped with the current time so
     * deleteExpiredWords can age it out. The shared database is opened first if it is closed.
     */
    private void saveMeaning(String word, String meanings)
    {
        if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
        ContentValues cv = new ContentValues();
        cv.put("word", word);
        cv.put("meaning", meanings);
        cv.put("timestamp", System.currentTimeMillis());
        if (!DatabaseHelper.database.isOpen()) dbHelper.open();

        dbHelper.insertRecord("last_moved_dictionary", cv);

    }

    private void deleteExpiredWords()
    {
        try
        {
            if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
            // Rows whose timestamp is strictly below now minus three days are removed; at now =
            // 1,000,000,000,000 the cutoff is 999,740,800,000.
            long expiry = System.currentTimeMillis() - expiryMillis;
            String sql = "delete from last_moved_dictionary where timestamp<" + expiry;

            dbHelper.executeSql(sql);
        } catch (Exception ex)
        {
            MainActivity.logException(ex);
        }
    }

    // Refreshes the timestamp of a cached word so it does not expire.
    private void touchWord(String word)
    {
        if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
        ContentValues cv = new ContentValues();
        cv.put("timestamp", System.currentTimeMillis());

        // Double quotes inside the word are doubled so the word stays inside the quoted literal:
        // ab"c becomes word="ab""c".
        String whereClause = "word=\"" + String.valueOf(word).replace("\"", "\"\"") + "\"";

        dbHelper.updateRecord("last_moved_dictionary", cv, whereClause);
    }

    /**
     * Returns an empty vector when the word has no row, its meaning is empty, or reading fails.
     * Only the first matching row is read.
     */
    public Vector<String> getMeanings(String word)
    {
        Vector<String> meanings = new Vector<>();
        try
        {
            if (dbHelper == null) dbHelper = new DatabaseHelper(activity);
            String sql = "SELECT meaning FROM last_moved_dictionary where word=\""
                         + String.valueOf(word).replace("\"", "\"\"") + "\"";
            Cursor cursor = dbHelper.executeQuery(sql);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
                    if (meaning.length() > 0)
                    {
                        JSONArray arr = new JSONArray(meaning);
                        for (int i = 0; i < arr.length(); i++)
                        {
                            // An element that is not an object makes optJSONObject return null;
                            // the next call then throws into the catch, and the descriptions
                            // collected so far are still returned.
                            JSONObject obj  = arr.optJSONObject(i);
                            String text = obj.optString("description");
                            if (text != null && text.length() > 0)
                                meanings.add(text);
                        }
                        // Touching runs before deleteExpiredWords below, so a word just read
                        // survives this call's purge even if its row was old.
                        touchWord(word);
                    }
                }
                cursor.close();
            }
            deleteExpiredWords();
        } catch (Exception ex)
        {
            MainActivity.logException(ex);
        }
        return meanings;
    }

    /**
     * Runs the network fetch and the saves off the UI thread; the string arguments are not used,
     * and the result is always null.
     */
    private class FetchMeaningsTask
            extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            fetching = true;
            ArrayList<String> existing   = loadStoredWords();
            ArrayList<String> toFetch    = new ArrayList<>();
            // Example: words [cat, dog, owl] with dog already stored gives toFetch [cat, owl].
            // When nothing is stored, toFetch is the same list object as words.
            if (existing.size() > 0)
            {
                toFetch.clear();
                for (String w : words)
                    if (!existing.contains(w)) toFetch.add(w);
            } else
                toFetch = words;
            if (toFetch.size() > 0)
            {
                JSONArray wordsJson = new JSONArray(toFetch);
                if (wordsJson.length() > 0)
                {
                    try
                    {
                        JSONObject req = new JSONObject();
                        req.put("mobile", "y");
                        req.put("word", wordsJson);
                        int attempts = 0;
                        JSONObject response;
                        // Up to three attempts until a response arrives.
                        do
                        {
                            response = HttpClient.postJson(
                                    false,
                                    "https://api.wordgame.example/engine/dictionary_search_multiple.php",
                                    req
                            );
                            attempts++;
                        } while (attempts < 3 && response == null);

                        if (response != null)
                            for (String word : toFetch)
                            {
                                // The response maps each requested word to an array of meaning
                                // objects. Words with a missing or empty array are not saved, so a
                                // later fetch asks for them again.
                                JSONArray meaningsJson = response.optJSONArray(word);
                                if (meaningsJson != null && meaningsJson.length() > 0)
                                    saveMeaning(word, meaningsJson.toString());
                            }
                    } catch (Exception ex)
                    {
                        MainActivity.logException(ex);
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            fetching = false;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // Closes the helper once the background saves are done.
            fetching = false;
            if (dbHelper != null)
            {
                dbHelper.close();
            }
        }
    }
}
