package app.game2;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.mirenor.Mirenor.DictionaryActivity;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseHelper;

/** A word's meanings, stored as the fetch stores them (the server's JSON array), come back as their descriptions. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryCacheTest {
	@Test
	public void storedMeaningsComeBack() {
		DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).get();
		ContentValues row = new ContentValues();
		row.put("word", "QI");
		row.put("meaning", "[{\"description\":\"the vital force\"},{\"type\":\"n\"},{\"description\":\"life energy\"}]");
		row.put("timestamp", System.currentTimeMillis());
		new DatabaseHelper(activity).insertRecord("last_moved_dictionary", row);
		Vector<String> meanings = new DictionaryCache(activity).getMeanings("QI");
		assertEquals(2, meanings.size());
		assertEquals("the vital force", meanings.get(0));
		assertEquals("life energy", meanings.get(1));
	}
}
