/*
 * Maps each endpoint name to its URL: normally server URL + "/terminal/" + the constant's name,
 * while ajaxLogin maps to server URL + "/auth/ajaxlogin".
 */
package cz.obtetra.wd2.client;

import cz.obtetra.wd2.app.LE;
import cz.obtetra.wd2.model.WDSettings;

public enum WorkusConnectorAPI {

    checkConnection,
    ajaxLogin,
    sendStartupData,
    runTimer,
    getTaskDetail,
    sendLog,
    startTravelAction,
    stopTravelAction,
    startTaskAction,
    stopTaskAction,
    startFavouriteTaskAction,
    getTask,
    getActionHistoryTable,
    getUserTasks,
    getLastAction,
    getContractNumber,
    getIpAddress,
    getNetwatchTable,
    checkPhoto,
    sendPhoto,
    sendPhotoBinary;
    String apiUrl = "/terminal/";
    String loginUrl = "/auth/ajaxlogin";

    public String getUrl(WDSettings settings) {
        // When LE.isLightEdition() holds, the server URL in settings is overwritten with
        // LE.getUrl() on every call, and the change stays in settings.
        if (LE.isLightEdition()) {
            settings.setServerUrl(LE.getUrl());
        }
        // For a server URL S, getUserTasks gives S + "/terminal/getUserTasks".
        return this == ajaxLogin ? settings.getServerUrl() + loginUrl : settings.getServerUrl() + apiUrl + name();
    }
}
