/*
 * A plain holder for three strings: the server URL, the latest client URL and a version. There are
 * no defaults, so each getter returns null until its setter has run.
 */
package cz.obtetra.wd2.model;

/**
 * Settings kept in wd_settings.json.
 */
public class WDSettings {

    private String serverUrl;
    private String latestClientUrl;
    private String version;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getLatestClientUrl() {
        return latestClientUrl;
    }

    public void setLatestClientUrl(String latestClientUrl) {
        this.latestClientUrl = latestClientUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
