/*
 * Fixes the app's file and directory locations as File objects under the "wd2" directory on
 * external storage, resolved once when the class loads. The static initializer creates only the
 * sync and photo directories and logs, rather than throws, when either cannot be created or
 * written. Every other path is just named here and is created, if at all, elsewhere.
 */
package cz.obtetra.wd2.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Navrat objektu typu File
 *
 */
public class FileList {

    public static final String ROOT_APP_DIR = "wd2";
	private static File logFile = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/wd-app.log");
    private static File lastUserSettingsFile = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/settings.json");
    private static File wdSettingsFile = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/wd_settings.json");
    /**
     * The current sync directory is sync2; the sync directory is kept as a separate path returned
     * by getOldSyncFilesDir.
     */
    private static File syncFilesDir = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/sync2");
    private static File oldSyncFilesDir = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/sync");
	private static File apkUpdateFile = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/latest.apk");
	private static File oldLogsDir = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/logs");
	/**
	 * The trailing slash does not change the File path, since File normalizes it away.
	 */
	private static File photoFileDir = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/lastPhotos/");
	private static File rootDir = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR);
	private static File zipFile = new File(Environment.getExternalStorageDirectory(), ROOT_APP_DIR + "/failure.zip");

	static {

		// mkdirs also creates the wd2 root as a parent. Its return value is ignored because it is
		// false when the directory already exists, so the isDirectory check below decides whether
		// creation failed.
		getSyncFilesDir().mkdirs();
		if (!getSyncFilesDir().isDirectory()) {
			Log.e("Logger", "cannot create sync directory");
		}
		// Checked separately because a directory can exist yet not be writable, for example when
		// external storage is mounted read-only.
		if (!getSyncFilesDir().canWrite()) {
			Log.e("Logger", "cannot write sync directory");
		}

		// Same create-then-verify steps as for the sync directory.
		getPhotoFileDir().mkdirs();
		if (!getPhotoFileDir().isDirectory()) {
			Log.e("Logger", "cannot create photo directory");
		}
		if (!getPhotoFileDir().canWrite()) {
			Log.e("Logger", "cannot write photo directory");
		}
		
	}
	
	public static File getLogFile() {
		return logFile;
	}

    public static File getLastUserSettingsFile() {
        return lastUserSettingsFile;
    }

    public static File getWdSettingsFile() { return wdSettingsFile; }
	
	public static File getSyncFilesDir() {
		return syncFilesDir;
	}

	public static File getOldSyncFilesDir() { return oldSyncFilesDir; }

	public static File getApkUpdateFile() {
		return apkUpdateFile;
	}

	public static File getOldLogsDir() {
		return oldLogsDir;
	}

	public static File getPhotoFileDir() {
		return photoFileDir;
	}

	public static File getRootDir() { return rootDir; }

	public static File getZipFile() { return zipFile; }
}
