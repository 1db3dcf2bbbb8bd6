/*
 * Persists Java-serialized objects in app-private files, keeping an optional second copy under the
 * same name with "Backup" appended. saveObject writes the primary file and, on request, the copy.
 * loadObject reads the primary file and falls back to the copy when that read throws. The public
 * methods are synchronized on the instance and also take a read or write lock. Unexpected failures
 * are appended to a crash log on external storage.
 */
package pl.norletra.kimwidget.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InternalStorageDao
{
	/**
	 * Loads take the shared read lock and saves take the exclusive write lock, so a load never
	 * reads a file that a save is still writing.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Flushes the object stream before the file stream so buffered serialized bytes reach the file
	 * before it closes; either argument may be null, and any failure is swallowed.
	 */
	private void closeStreams (FileOutputStream fos, ObjectOutputStream oos)
	{
		try
		{
			if (oos != null)
			{
				oos.flush();
				oos.close();
			}
			if (fos != null)
			{
				fos.flush();
				fos.close();
			}
		}
		catch (Exception ignored) {}//flush close
	}

	/**
	 * Appends a timestamp, a header line and the stack trace to a log file in the external storage
	 * root; every failure is ignored, so logging never throws to the caller.
	 */
	private void appendCrashLog(String category, String location ,Exception ex)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), "StorageCrashLogWidget.log");
			String s = new Date().toString() + '\n' +
					"--------- " + category + ' ' + location + " ---------"+'\n';
			FileOutputStream fos;
			try
			{
				fos = new FileOutputStream(file, true);
				fos.write(s.getBytes());
				PrintStream ps = new PrintStream(fos);
				ex.printStackTrace(ps);
				ps.close();
				fos.close();
			}
			catch (IOException io){}
		}
		catch (Exception ignored) {}//file
	}

	private Object loadBackup(Context context, String fileName)
	{
		Object ob = null;
		Log.w("InternalStorageDao", "Trying to load backup file");
		lock.readLock().lock();
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try
		{
			// For fileName "settings" this opens "settingsBackup".
			fis = context.openFileInput(fileName+"Backup");
			is = new ObjectInputStream(fis);
			ob = is.readObject();
		}
		catch(Exception ex)
		{
			Log.w("InternalStorageDao", "Backup Loading error: "+ ex.toString());
			// A missing file only means nothing was saved under that name yet, so it is not
			// written to the crash log.
			if (!(ex instanceof FileNotFoundException))
				appendCrashLog("File loading error", fileName+"Backup", ex);
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
				if (is != null) is.close();
			}
			catch (IOException ignored) {}//close
		}
		lock.readLock().unlock();
		return ob;
	}

	public synchronized Object loadObject(Context context, String fileName)
	{
		boolean tryToLoadBackup = false;
		Object ob = null;
		lock.readLock().lock();
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try
		{
			fis = context.openFileInput(fileName);
			is = new ObjectInputStream(fis);
			ob = is.readObject();
		}
		catch(Exception ex)
		{
			Log.w("InternalStorageDao", "File loading error" + ex.toString());
			// Only unexpected errors such as corrupt data go to the crash log; a missing file just
			// leads to the backup attempt.
			if (!(ex instanceof FileNotFoundException))
				appendCrashLog("File loading error", fileName, ex);
			tryToLoadBackup = true;
		}
		finally
		{
			try
			{
				if (fis != null) fis.close();
				if (is != null) is.close();
			}
			catch (IOException ignored) {}//close
		}
		lock.readLock().unlock();
		// The backup is tried only when the primary read threw; a primary that deserializes to
		// null is returned as is.
		return (tryToLoadBackup && ob == null) ? loadBackup(context, fileName) : ob;
	}

	public synchronized boolean saveObject(Context context, Object objectToSave, String fileName, boolean backupToo)
	{
		boolean success = true;
		lock.writeLock().lock();
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try
		{
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(objectToSave);

			if (backupToo)
			{
				// The primary pair is closed before the streams are reused for the backup, so the
				// primary is complete; the finally block then closes the backup pair.
				closeStreams(fos, os);
				fos = context.openFileOutput(fileName+"Backup", Context.MODE_PRIVATE);
				os = new ObjectOutputStream(fos);
				os.writeObject(objectToSave);
			}
		}
		catch(Exception ex)
		{
			Log.e("InternalStorageDao", "Saving error: " + ex.toString());
			appendCrashLog("File saving error", fileName, ex);
			// A failure while writing the backup also returns false, even though the primary file
			// may already hold the new object.
			success = false;
		}
		finally
		{
			closeStreams(fos, os);
		}
		lock.writeLock().unlock();
		return success;
	}

	public synchronized boolean deleteObject(Context context, String fileName)
	{
		File file = context.getFilesDir();
		// Only the primary file's result is returned; the backup is deleted too, and a missing
		// backup does not change the result.
		boolean deleted = new File(file, fileName).delete();
		file = new File(file, fileName+"Backup");
		file.delete();
		return deleted;
	}
}
