package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notification service keeps its running move count in row 1 of move_count_info (NotifyService's SQL). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until ApplicationStorage enters the build
public class DatabaseHelperTest {
	@Test
	public void moveCountRowExistsAndUpdates() {
		DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
		ContentValues values = new ContentValues();
		values.put("lastcount", 7);
		assertEquals(1, database.updateRecord("move_count_info", values, "id=1"));
		Cursor cursor = database.executeQuery("SELECT * FROM move_count_info where id=1");
		cursor.moveToFirst();
		assertEquals(7, cursor.getInt(cursor.getColumnIndex("lastcount")));
		cursor.close();
		database.closeDatabase();
	}
}
