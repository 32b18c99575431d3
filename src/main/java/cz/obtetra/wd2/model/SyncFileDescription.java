/*
 * Stores sync bookkeeping in a file name of the form date#className#hash#flag and reads it back.
 * toString writes the fields in the order parse reads them, so a name round-trips when no field
 * contains '#'. isSync and isForSkip classify the flag for callers.
 */
package cz.obtetra.wd2.model;

public class SyncFileDescription {

    public static SyncFileDescription parse(String fileName) {
        SyncFileDescription syncFile = new SyncFileDescription();

        String[] split = fileName.split("#");
        // A name without exactly four parts gives an object with date 0 and null class, hash and
        // flag.
        if (split.length == 4) {
            // Throws NumberFormatException if the first part is not a whole number.
            syncFile.date = Long.parseLong(split[0]);

            try {
                syncFile.storedClass = Class.forName(split[1]);
            } catch (ClassNotFoundException e) {
                // An unknown class name is rethrown unchecked, so parsing stops.
                throw new RuntimeException(e);
            }

            syncFile.hash = split[2];
            // valueOf throws IllegalArgumentException unless the text exactly matches a SyncFlag
            // constant name, case included.
            syncFile.sync = SyncFlag.valueOf(split[3]);
        }

        return syncFile;
    }

    private long date;
    private String hash;
    private SyncFlag sync;
    private Class storedClass;

    /**
     * Throws NullPointerException if storedClass or sync is unset.
     */
    public String toString() {
        return date
                + "#"
                + storedClass.getName()
                + "#"
                + hash
                + "#"
                + sync.name();
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isSync() {
        return sync == SyncFlag.synced;
    }

    /**
     * Only unsynced or a null flag leaves the file to be processed.
     */
    public boolean isForSkip() {
        return sync == SyncFlag.conflict || sync == SyncFlag.invalid || sync == SyncFlag.synced;
    }

    public SyncFlag getSyncFlag() {
        return sync;
    }

    public void setSync(SyncFlag sync) {
        this.sync = sync;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Class getStoredClass() {
        return storedClass;
    }

    public void setStoredClass(Class storedClass) {
        this.storedClass = storedClass;
    }
}
