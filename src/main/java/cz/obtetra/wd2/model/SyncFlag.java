/*
 * Sync states whose constant names are written into and parsed from sync file names.
 */
package cz.obtetra.wd2.model;

public enum SyncFlag {
    synced, unsynced, invalid, conflict
}
