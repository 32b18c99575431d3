/*
 * Walks a snapshot of the sorted sync files from QueueManager. hasNext moves past entries whose
 * descriptions mark them for skipping, and along the way it deletes synced files older than a day,
 * so it must be called before each next. next reads the current file into the class recorded in
 * its name. remove, conflict and invalid then rename that same file to carry the synced, conflict
 * or invalid flag, so they only have an effect after a next call.
 */
package cz.obtetra.wd2.app;

import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.SyncFileDescription;
import cz.obtetra.wd2.model.SyncFlag;

import java.io.File;
import java.util.Iterator;

public class QueueManagerIterator implements Iterator {

	/**
	 * Spans in milliseconds. DAY is 86,400,000, which still fits in an int.
	 */
	public static final int DAY = 86400 * 1000;
	public static final int HOUR = 3600 * 1000;
	public static final int MINUTE = 60 * 1000;
	
	private QueueManager queueManager;
	private int iteratorPosition = 0;
	private File[] files;

	public QueueManagerIterator(QueueManager queueManager) {
		this.queueManager = queueManager;
		files = this.queueManager.getListOfSyncFiles();
	}

	@Override
	public boolean hasNext() {
		skipSyncedFiles();
		if (iteratorPosition < files.length) {
			File file = files[iteratorPosition];
			return file.exists();
		} else {
			return false;
		}
	}

	/**
	 * skip synced files and delete old synced files if necessary 
	 */
	private void skipSyncedFiles() {
		// A name that cannot be parsed falls back to a synced description dated 0.
		// deleteIfOldAndSynced always finds that date older than a day.
		if (iteratorPosition < files.length) {
			SyncFileDescription sfd = new SyncFileDescription();
			sfd.setDate(0);
			sfd.setSync(SyncFlag.synced);
			try {
				sfd = SyncFileDescription.parse(files[iteratorPosition].getName());
			} catch (Exception e) {
			}
			while (sfd.isForSkip() && iteratorPosition < files.length) {
				deleteIfOldAndSynced(files[iteratorPosition], sfd);
				iteratorPosition++;
				if (iteratorPosition < files.length) {
					try {
						sfd = SyncFileDescription.parse(files[iteratorPosition].getName());
					} catch (Exception e) {
						sfd = new SyncFileDescription();
						sfd.setDate(0);
						sfd.setSync(SyncFlag.synced);
					}
				}
			}
		}
	}
	
	private void deleteIfOldAndSynced(File file, SyncFileDescription sfd) {
		// Example: a synced file dated 30 hours ago is below now minus 24 hours and is deleted;
		// one dated 2 hours ago is kept.
		long timeStampBeforeDay = System.currentTimeMillis() - DAY;
		if (sfd.isSync() && timeStampBeforeDay > sfd.getDate()) {
			file.delete();
		}
	}

	@Override
	public Object next() {
		// Reads at the position hasNext left, then advances it, so the rename helpers find this
		// file at position minus one.
		File file = files[iteratorPosition++];
		return getObject(file);
	}
	
	

	@Override
	public void remove() {
		renameTheFileAccordingToFlag(SyncFlag.synced);
	}
	
	private void renameTheFileAccordingToFlag(SyncFlag fileFlag) {
		// pos is the file last returned by next; before any next it is -1 and nothing happens. The
		// new name is the same description with its flag swapped, in the same folder. The method
		// throws if the old file remains or the new one is missing.
		int pos = iteratorPosition - 1;
		if (pos >= 0 && pos < files.length) {
			File file = files[pos];
			SyncFileDescription sfd = SyncFileDescription.parse(file.getName());
			sfd.setSync(fileFlag);
			File fNew = new File(file.getParentFile(), sfd.toString());
			file.renameTo(fNew);
			if (file.exists()) {
				throw new RuntimeException("Cannot rename file " + file.getName());
			}
			if (!fNew.exists()) {
				throw new RuntimeException("Cannot rename to file " + fNew.getName());
			}
		}		
	}

	/**
	 * The class to read comes from the file name. A LocalAction gets the parsed description
	 * attached, so later saves and deletes target this same file. Any failure is rethrown
	 * unchecked.
	 */
	public Object getObject(File file) {
		Object object;
		try {
			SyncFileDescription sfd = SyncFileDescription.parse(file.getName());
			object = queueManager.getMapper().readValue(file, sfd.getStoredClass());
			if (object instanceof LocalAction) 
				((LocalAction)object).setSdf(sfd);
			return object;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	} 

	public void conflict() {
		renameTheFileAccordingToFlag(SyncFlag.conflict);
	}

	public void invalid() {
		renameTheFileAccordingToFlag(SyncFlag.invalid);
	}
	
}
