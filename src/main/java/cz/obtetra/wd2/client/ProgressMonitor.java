/*
 * Progress callbacks whose methods all do nothing, so calling them has no effect.
 */
package cz.obtetra.wd2.client;

public class ProgressMonitor {

    public void setProgress(int progress) {
    }

    public void setMessage(String message) {
    }

    public void setError(Exception e) {
    }
}
