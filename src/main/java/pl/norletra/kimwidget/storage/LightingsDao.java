/*
 * Stores lightning records (GMT timestamp, latitude, longitude, current) in the SQLite table
 * LIGHTINGS inside database LIGHTINGSDB. Most methods open the database, run one statement and
 * close it in a finally block. Bulk loading takes a fixed order: openTransaction, then any number
 * of insertLighting calls, then closeTransaction, all sharing the database field. getLightings
 * leaves the database open for its cursor until close() is called. Errors are logged and turned
 * into default return values.
 */
package pl.norletra.kimwidget.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LightingsDao
{
	private final Context context;
	/**
	 * This field is reassigned by every method; the transaction methods depend on it staying open
	 * between calls.
	 */
	private SQLiteDatabase database;
	/**
	 * The field keeps the last cursor from getLightings so that close() can release it.
	 */
	private Cursor cursor;

	public LightingsDao(Context context)
	{
		this.context = context;
		// Only makes sure the table exists; the connection is closed right away.
		createTable();
	}

	private void createTable()
	{
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS LIGHTINGS (GMTTIMESTAMP INTEGER, LATITUDE REAL, LONGITUDE REAL," +
					"CURRENT REAL);");

		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", ex.toString());
		}
		finally
		{
			if (database != null)
				database.close();
		}
	}

	public int trimLightings(int count)
	{
		// The newest count timestamps are kept; with count 3 and timestamps 10, 20, 30, 40 only 10
		// is deleted. Rows that share a kept timestamp all survive.
		String sql = "DELETE FROM LIGHTINGS WHERE GMTTIMESTAMP NOT IN ( SELECT GMTTIMESTAMP FROM LIGHTINGS" +
				" ORDER BY GMTTIMESTAMP DESC LIMIT " + count + " )";
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			database.execSQL(sql);
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", ex.toString());
		}
		finally
		{
			if (database != null)
				database.close();
		}
		// The result is 0 on every path, whether or not rows were deleted.
		return 0;
	}

	public int deleteLightingsBefore(long timestamp)
	{
		int affectedRows = 0;
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			// The comparison is strict: a row stamped exactly at timestamp stays. The value is the
			// number of deleted rows, and 0 if opening or deleting fails.
			affectedRows = database.delete("LIGHTINGS", "GMTTIMESTAMP < ?", new String[] {String.valueOf(timestamp)});
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", ex.toString());
		}
		finally
		{
			if (database != null)
				database.close();
		}


		return affectedRows;
	}

	public Cursor getLightings()
	{
		try
		{
			// The database stays open because the cursor reads from it; the caller must call
			// close() once the cursor is no longer needed.
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			cursor = database.rawQuery("SELECT  * FROM LIGHTINGS", null);
		}
		catch (Exception ex)
		{
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();

			Log.e("DatabaseDao", "getLightings " + ex.toString());
		}

		return cursor;
	}

	// Uses the database opened by openTransaction()
	public boolean insertLighting(ContentValues rowValue)
	{
		try
		{
			// Nothing is opened or closed here, so every insert joins the one transaction; if an
			// insert throws, the database is closed and false is returned.
			database.insert("LIGHTINGS", null, rowValue);
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", "makeTransaction " + ex.toString());

			if (database != null)
				database.close();

			return false;
		}

		return true;
	}

	public void addLighting(ContentValues rowValue)
	{
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			database.insert("LIGHTINGS", null, rowValue);
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", ex.toString());
		}
		finally
		{
			if (database != null)
				database.close();
		}
	}

	public boolean openTransaction()
	{

		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			database.beginTransaction();
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", "openTransaction " + ex.toString());
			if (database != null)
				database.close();

			return false;
		}

		return true;
	}

	public boolean closeTransaction()
	{
		try
		{
			// The transaction is marked successful unconditionally, so endTransaction commits
			// every insert made since openTransaction.
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", "closeTransaction " + ex.toString());
			if (database != null)
				database.close();

			return false;
		}

		return true;
	}

	public long getLatestLightingTime()
	{
		// Stays -1 when the table is empty or the query fails.
		long lastLightingTime = -1;
		Cursor c = null;
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			// With timestamps 10, 20 and 30 this yields 30.
			c = database.rawQuery("SELECT GMTTIMESTAMP FROM LIGHTINGS ORDER BY GMTTIMESTAMP DESC LIMIT 1", null);
			if (c.moveToFirst())
			{
				lastLightingTime = c.getLong(0);
			}
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", "getLastLightingTime " + ex.toString());
		}
		finally
		{
			if (c != null)
				c.close();
			if (database != null)
				database.close();
		}
		return lastLightingTime;
	}

	public long getEarliestLightingTime()
	{
		long lastLightingTime = -1;
		Cursor c = null;
		try
		{
			database = context.openOrCreateDatabase("LIGHTINGSDB", Context.MODE_PRIVATE, null);
			// Ascending order picks the oldest timestamp; with 10, 20 and 30 the result is 10, and
			// -1 if the table is empty.
			c = database.rawQuery("SELECT GMTTIMESTAMP FROM LIGHTINGS ORDER BY GMTTIMESTAMP ASC LIMIT 1", null);
			if (c.moveToFirst())
			{
				lastLightingTime = c.getLong(0);
			}
		}
		catch (Exception ex)
		{
			Log.e("DatabaseDao", "getLastLightingTime " + ex.toString());
		}
		finally
		{
			if (c != null)
				c.close();
			if (database != null)
				database.close();
		}
		return lastLightingTime;
	}

	/**
	 * Releases whatever getLightings or an unfinished transaction left open.
	 */
	public void close()
	{
		if (cursor != null)
			cursor.close();
		if (database != null)
			database.close();
	}
}
