/*
 * Stores each LocalAction as a file written through the mapper into a per-login folder under the
 * sync files root. Each file is named by the string form of its SyncFileDescription. Files are
 * sorted by name, so that text sets both queue order and which entry counts as the last save. add
 * checks that external storage is mounted and writable before writing. Every lookup reads a file
 * back and reattaches the description parsed from its name, and deleteAction removes the file that
 * the action's description names.
 */
package cz.obtetra.wd2.app;

import android.os.Environment;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.SyncFileDescription;
import cz.obtetra.wd2.model.SyncFlag;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * QueueManager saves {@link LocalAction} objects
 */
@EBean(scope = Scope.Singleton)
public class QueueManager {
	
	@Bean
	WDObjectMapper mapper;
	
	File syncFilesDir;
	Logger logger = Logger.getLogger(QueueManager.class);
	/**
	 * Name of the subfolder under the sync root. Until setTechName is called, files go into the
	 * nologin folder.
	 */
	String techName = "nologin";
	
	public QueueManager() {
		logger.info("Oncreate");
	}

	public void setTechName(String techName) {
		this.techName = techName;
	}
	
	/**
	 * Synchronized, together with getData, on this singleton. Storage is checked first, so a
	 * read-only or missing card fails with a localized message before any write is tried.
	 */
	public synchronized void add(LocalAction localAction) throws CommunicationException {
		checkStorageReady();
		saveData(localAction);
	}

	void saveData(LocalAction localAction) throws CommunicationException {
		try {
			long id = System.currentTimeMillis();
			id += 1; 
			SyncFileDescription sfd = localAction.getSdf();
			// An action that already carries a description is written again under the same file
			// name, overwriting its earlier file. A new action gets an unsynced description dated
			// with the current time plus one ms and keyed by the action's hash.
			if (sfd == null) {
				sfd = new SyncFileDescription();
				sfd.setDate(id);
				sfd.setHash(localAction.getHash());
				sfd.setStoredClass(LocalAction.class);
				sfd.setSync(SyncFlag.unsynced);
			}
			File dataFile = new File(getSyncDir(), sfd.toString());
			mapper.writeValue(dataFile, localAction);
			// An absent or empty file counts as a failure. The catch below wraps these failures
			// too, so the caller always receives a new CommunicationException around the cause.
			if (!dataFile.exists()) 
				throw new CommunicationException("File not saved");
			if (dataFile.length() < 1)
				throw new CommunicationException("Zero length data file");
		} catch (Exception e) {
			throw new CommunicationException(e);
		} 
	}


	/**
	 * The sync root is resolved once and kept. The per-login subfolder is rebuilt, and created if
	 * missing, on every call, so a new techName takes effect at once.
	 */
	public File getSyncDir() {
		if (syncFilesDir==null)
			syncFilesDir = FileList.getSyncFilesDir();
		File file = new File(syncFilesDir, techName);
		file.mkdirs();
		return file;
	}

	void checkStorageReady()
			throws CommunicationException {
		// Only MEDIA_MOUNTED passes. A read-only mount and every other state throw, using a
		// message from the app context.
		String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			throw new CommunicationException(
					WDContext.wd.getString(R.string.media_is_read_only));
		} else {
			throw new CommunicationException(
					WDContext.wd.getString(R.string.unexpected_storage_error));
		}
	}

	/**
	 * The iterator takes a snapshot of the sorted file list when it is created.
	 */
	public synchronized QueueManagerIterator getData() throws CommunicationException {
		return new QueueManagerIterator(this);
	}

	/**
	 * Names are sorted by plain string comparison, so queue order follows the text of each
	 * description.
	 */
	public File[] getListOfSyncFiles() {
		File[] files = getSyncDir().listFiles();
		Arrays.sort(files, syncFilesComparator);
		return files;
	}
	
	Comparator<File> syncFilesComparator = new Comparator<File>(){

		@Override
		public int compare(File file, File file1) {
			return file.getName().compareTo(file1.getName());
		}
		
	};

	public WDObjectMapper getMapper() {
		return mapper;
	}

	/**
	 * Takes the last file in name order. An empty folder gives null, and so does a last file
	 * marked for skipping; earlier files are not tried in that case.
	 */
	public LocalAction getLastSave() throws CommunicationException {
		LocalAction localAction = null;
		File[] f = getListOfSyncFiles();
		if (f.length==0) return localAction;
		File file = f[f.length-1];
		try {
			localAction = mapper.readValue(file, LocalAction.class);
			localAction.setSdf(SyncFileDescription.parse(file.getName()));
		} catch (IOException e) {
			throw new CommunicationException("Failed to load storage object", e);
		}
		if (localAction.getSdf().isForSkip())
			localAction = null;
		return localAction; 
	}

	/**
	 * Scans files in name order and returns the earliest one whose parsed name carries this hash.
	 * A null hash always gives null, and a read failure throws.
	 */
	public LocalAction getLastSaveByHash(String hash) throws CommunicationException {
		LocalAction localAction = null;
		File[] f = getListOfSyncFiles();
		for (File file: f) {
			if (hash!=null && hash.equals(SyncFileDescription.parse(file.getName()).getHash())) {
				try {
					localAction = mapper.readValue(file, LocalAction.class);
					localAction.setSdf(SyncFileDescription.parse(file.getName()));
				} catch (IOException e) {
					throw new CommunicationException("Cannot load file with hash");
				}
				return localAction;
			}
		}
		return null;
	}
	
	/**
	 * Reads files in name order and returns the first whose last action id equals id. A file that
	 * cannot be read is logged and skipped, and the scan goes on.
	 */
	public LocalAction getLastSaveByActionId(String id) throws CommunicationException {
		LocalAction localAction = null;
		File[] f = getListOfSyncFiles();
		for (File file : f) {
			try {
				localAction = mapper.readValue(file, LocalAction.class);
				if (localAction.getLastAction()!=null && localAction.getLastAction().action.id.equals(id)) {
					localAction.setSdf(SyncFileDescription.parse(file.getName()));
					return localAction;
				}
			} catch (IOException e) {
				logger.error("Garbage found in sync files: " + file, e);
			}
		}
		return null;
	}
	
	/**
	 * An action without a description is ignored. A file that is still present after delete is
	 * only logged.
	 */
	public void deleteAction(LocalAction localAction) {
		if (localAction.getSdf()!=null) {
			File file = new File(getSyncDir(), localAction.getSdf().toString()); 
			file.delete();
			if (file.exists()) {
				logger.error("Failed to delete sync file " + localAction.getSdf().toString());
			}
		}
	}
	
}
