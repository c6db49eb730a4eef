/*
 * Opens device.db at version 1 and creates both tables on first use. Each write method opens the
 * writable database, runs one insert, update or delete and closes it, so calls stand alone in any
 * order. Full updates find a row by _id; the others match dev_uid, so they change every row
 * holding that UID.
 */
package com.tutk.P2PCam264;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The app's database: the "device" table holds the cameras of the list, the "snapshot" table the
 * picture files taken of them.
 */
public class CameraDatabase extends SQLiteOpenHelper {

	//	Registration id given by the push service.
	
	public static String pushToken;
	
	//	1 while the camera list is in the foreground, else 0.
	
	public static int foregroundState = 0;

	public CameraDatabase(Context context) {
		// Version 1 with an onUpgrade that does nothing, so raising this number alone leaves an
		// existing schema as it is.
		super(context, "device.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows from addDevice get 0 for event_notification, camera_channel and
		// format_dialog_checked, and a null snapshot.
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, dev_uid TEXT, "
				+ "dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER DEFAULT 0, "
				+ "camera_channel INTEGER DEFAULT 0, snapshot BLOB, format_dialog_checked INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE snapshot (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, file_path TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		// Returned open; closing it is left to the caller, unlike the methods below.
		return getWritableDatabase();
	}

	//	Returns the new row id.
	
	public long addDevice(String nickname, String uid, String devName, String devPwd, String viewAcc, String viewPwd) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row cannot be written, so a caller gets -1
		// rather than an exception.
		long id = db.insert("device", null, values);
		db.close();
		return id;
	}

	public void updateDevice(long dbId, String uid, String nickname, String devName, String devPwd, String viewAcc,
			String viewPwd, int eventNotification, int channel) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("dev_nickname", nickname);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", channel);
		SQLiteDatabase db = getWritableDatabase();
		// Matched by row id, so only this row changes even when another row has the same UID.
		db.update("device", values, "_id = ?", new String[] { String.valueOf(dbId) });
		db.close();
	}

	public void updateFormatDialogChecked(String uid, boolean checked) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0, as SQLite has no boolean type.
		values.put("format_dialog_checked", checked ? 1 : 0);
		SQLiteDatabase db = getWritableDatabase();
		db.update("device", values, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	//	Stores the channel last viewed and clears the list picture until saveSnapshot gives one.
	
	public void initSnapshot(String uid, int channel) {
		ContentValues values = new ContentValues();
		values.put("camera_channel", channel);
		// putNull writes SQL NULL, not an empty blob.
		values.putNull("snapshot");
		SQLiteDatabase db = getWritableDatabase();
		db.update("device", values, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public void saveSnapshot(String uid, byte[] jpeg) {
		ContentValues values = new ContentValues();
		values.put("snapshot", jpeg);
		SQLiteDatabase db = getWritableDatabase();
		// Every row with this UID gets the same picture.
		db.update("device", values, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public void addSnapshot(String uid, String filePath, long time) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("file_path", filePath);
		values.put("time", time);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("snapshot", null, values);
		db.close();
	}

	public void deleteSnapshots(String uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes only picture records; the camera's device row stays.
		db.delete("snapshot", "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public void deleteDevice(String uid) {
		SQLiteDatabase db = getWritableDatabase();
		// Snapshot rows for this UID are left in place; deleteSnapshots removes them separately.
		db.delete("device", "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public static byte[] toJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100; the stream is in memory, so it needs no close.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
