package cz.obtetra.wd2.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EApplication;

import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.utils.FileList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Main application context and handler
 */
@EApplication
public class WDContext extends Application {
	
	@Bean
	DataModel dataModel;
	
	@Bean
	WDObjectMapper objectMapper;
	
	@Bean
	WDBackgroundTasks backgroundTasks;
	
	/**
	 * Static reference to application context
	 */
	public static WDContext wd;
	
	/**
	 * Logger
	 */
	Logger logger = Logger.getLogger(WDContext.class);
	
	List<Activity> activityList;
	
	/**
	 * History requested flag
	 */
	private boolean historyRequested;
	
	/**
	 * Netwatch requested flag
	 */
	private boolean netwatchRequested;
	
	/**
	 * Task synchronization requested flag
	 */
	private boolean synchronizeTaskRequested;
	
	/**
	 * Is app exiting?
	 */
	boolean closing;
	
	/**
	 * Default constructor
	 */
	public WDContext () {
		// Assigned first so the static reference is usable as soon as the instance exists,
		// including from the exception handler below.
		WDContext.wd = this;
		
		// Init logger
		initializeLogger();
				
		// Activity list
		activityList = new ArrayList<Activity>();
		
		// Global exception handler
		final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Logs to both log4j and logcat, then hands the throwable on to the platform's handler,
			// which ends the process.
			public void uncaughtException(Thread thread, Throwable throwable) {
				logger.error("", throwable);
				Log.e("WD", "Uncaught error", throwable);
				
				if (platformHandler != null) {
					platformHandler.uncaughtException(thread, throwable);
				}
	        }
		});
	}
	
	/**
	 * Initialize logger
	 */
	private void initializeLogger() {
		Logger rootLogger = Logger.getRootLogger();
		// With the root level at ERROR, the info messages in this class are dropped unless this
		// logger's level is set lower.
		rootLogger.setLevel(Level.ERROR);
		
		// Timestamp to milliseconds, elapsed milliseconds since startup (%r), calling class and
		// thread name, then the message.
		PatternLayout layout = new PatternLayout("%d{dd.MM.yyyy HH:mm:ss,SSS} %r (%C|%t): %m%n");
    	
        // log files
        try {
			// Appends to an existing log file instead of truncating it; if it cannot be opened,
			// only logcat gets the error.
			RollingFileAppender rfa = new RollingFileAppender(layout, FileList.getLogFile().getAbsolutePath(), true);
			rootLogger.addAppender(rfa);
			
			// Rolls over once the file exceeds 1,000,000 bytes, keeping log4j's default of one
			// backup.
			rfa.setMaximumFileSize(1000000L);
	
	        rootLogger.addAppender(rfa);
		} catch (IOException e) {
			Log.e("WD", "Cannot initialize log4j logger", e);
		}
	}
	
	@Override
	public void onCreate() {	
		// Parent
		super.onCreate();
        
        logger.info("WD Initialized: " + getVersionName());
	}
	
	/**
	 * Close application
	 */
	public void closeApp(Activity activity) {
		// Stopped first so no further timer events start the service for a closing app.
		AlarmReceiver.stopAlarm();
		
		// Finish all activities except active one
		for (Activity a : activityList) {
			// The caller is skipped; every other registered activity is finished.
			if (a != activity) {
				a.finish();
			}
		}
		
		// Set exit status
		closing = true;
    	
    	// Kill app
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        
        // Finish last activity
        activity.finish();
	}
	
	public boolean isClosing() {
		return closing;
	}
	
	/**
	 * This list is what closeApp finishes. Activities that are already finishing are dropped from
	 * it here, so it does not keep them in memory.
	 */
	public void addActivity(Activity wdActivity) {
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(wdActivity);
	}
	
	/**
	 * Return version name
	 */
	public String getVersionName() {
		// Returned only when the package manager cannot find this package.
		String hardVersion = "2.100";
		
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return hardVersion;
		}
	}
	
	/**
	 * Check if GPS is enabled
	 */
	public boolean isGpsEnabled() {
	    String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    
	    // An empty provider list means no location provider is allowed.
	    return !provider.equals("");
	}

	public boolean isHistoryRequested() {
		return historyRequested;
	}

	public boolean isNetwatchRequested() {
		return netwatchRequested;
	}

	public void setHistoryRequested(boolean historyRequested) {
		this.historyRequested = historyRequested;
	}
	
	public void setNetwatchRequested(boolean netwatchRequested) {
		this.netwatchRequested = netwatchRequested;
	}

	public boolean isSynchronizeTaskRequested() {
		return synchronizeTaskRequested;
	}

	public void setSynchronizeTaskRequested(boolean synchronizeTaskRequested) {
		this.synchronizeTaskRequested = synchronizeTaskRequested;
	}
	
	/**
	 * Return build date
	 */
	public String getBuildDate() {
		String ret = "Unknown";
		ZipFile zf = null;
		
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
	
			// The modification time of classes.dex inside the installed APK is taken as the build
			// time.
			zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			long time = ze.getTime();
			
			ret = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time));
		}
		catch (Exception e) {
			// Any failure, including a missing classes.dex entry, leaves "Unknown".
			logger.error("", e);
		}
		finally {
			IOUtils.closeQuietly(zf);
		}
		
		return ret;
	}
	
	// App life
	
	@Override
	public void onTerminate() {		
		// Parent
		super.onTerminate();
		
		logger.info("Terminating app");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Parent
		super.onConfigurationChanged(newConfig);			
		
		logger.info("Configuration change");
	}

	@Override
	public void onLowMemory() {
		// Parent
		super.onLowMemory();
		
		logger.info("Lowmemory");
	}
}
