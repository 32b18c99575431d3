/*
 * Serializable holder linking a photo's hash and task code to its local file; only the hash and
 * task code take part in Jackson JSON mapping.
 */
package cz.obtetra.wd2.model;

import java.io.File;
import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Photo implements Serializable {

    private String hash;

    private String taskCode;

    /**
     * Left out of JSON in both directions, so the file exists only on the device.
     */
    @JsonIgnore
    private File file;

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

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
