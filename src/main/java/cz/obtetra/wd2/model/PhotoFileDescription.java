/*
 * Builds and parses photo file names of the form photo-file#hash#taskCode#.jpg, with '#' between
 * fields; toString writes the layout that parse reads.
 */
package cz.obtetra.wd2.model;

public class PhotoFileDescription {

    public static PhotoFileDescription parse(String fileName) {
        PhotoFileDescription photoFile = new PhotoFileDescription();

        String[] split = fileName.split("#");
        // A name made by toString splits into exactly four parts, e.g. "photo-file#ab12#T7#.jpg"
        // gives hash ab12 and task code T7; any other count leaves both null.
        if (split.length == 4) {
            photoFile.hash = split[1];
            photoFile.taskCode = split[2];
        }

        return photoFile;
    }

    private String hash;
    private String taskCode;

    public PhotoFileDescription(String hash, String taskCode) {
        this.hash = hash;
        this.taskCode = taskCode;
    }

    public PhotoFileDescription() {
    }

    public String toString() {
        return "photo-file" + "#" + hash + "#" + taskCode + "#" + ".jpg";
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
}
