/*
 * Singleton client for the server's terminal endpoints, built on one shared Apache HttpClient.
 * Each public method builds a form POST, multipart POST or GET for one endpoint URL from
 * WorkusConnectorAPI, sends it, and maps the JSON reply into a response type with the injected
 * mapper. Most calls go through sendRequest, which retries when an exception is thrown and, when a
 * reply reports a login error, logs in again with the credentials saved by the last successful
 * login. Failures go to errorHandling, which always throws. afterInject must have run before any
 * call, because every URL is built from the settings it caches.
 */
package cz.obtetra.wd2.client;

import android.os.Build;
import android.util.Base64;

import com.googlecode.androidannotations.annotations.AfterInject;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.WDContext;
import cz.obtetra.wd2.app.WDObjectMapper;
import cz.obtetra.wd2.client.request.GetContractNumberRequest;
import cz.obtetra.wd2.client.request.RuntimerRequest;
import cz.obtetra.wd2.client.request.StartFavouriteTaskRequest;
import cz.obtetra.wd2.client.request.StartTaskActionRequest;
import cz.obtetra.wd2.client.request.StartTravelActionRequest;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;
import cz.obtetra.wd2.client.response.CheckConnection;
import cz.obtetra.wd2.client.response.CheckPhoto;
import cz.obtetra.wd2.client.response.GetContractNumber;
import cz.obtetra.wd2.client.response.GetTask;
import cz.obtetra.wd2.client.response.GetUserTasks;
import cz.obtetra.wd2.client.response.IpAdress;
import cz.obtetra.wd2.client.response.Login;
import cz.obtetra.wd2.client.response.Runtimer;
import cz.obtetra.wd2.client.response.StartupData;
import cz.obtetra.wd2.client.response.TaskResponse;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.WDSettings;
import cz.obtetra.wd2.model.types.ErrorCode;
import cz.obtetra.wd2.model.types.KeyValue;
import cz.obtetra.wd2.model.types.Netwatch;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * Singleton scope means every injection point shares this instance, so the saved credentials and
 * the HttpClient with its connection pool are common to all callers.
 */
@EBean(scope = Scope.Singleton)
public class WorkusConnector {

    /**
     * Number of attempts sendRequest makes by default. A new attempt happens only when execute or
     * reading the body throws, not when the server answers with an error inside its JSON.
     */
    static final int RETRY_COUNT = 3;
    /**
     * Photo uploads get a single attempt, so a failed multipart upload is not sent again within
     * the same call.
     */
    static final int PHOTO_RETRY_COUNT = 1;
    Logger logger = Logger.getLogger(WorkusConnector.class);
    @Bean
    WDObjectMapper mapper;
    @Bean
    DataModel dataModel;
    WDSettings settings;
    /**
     * Created by a field initializer, which runs before injection, so the client exists even
     * before afterInject.
     */
    HttpClient httpclient = createHttpClient();
    /**
     * Set only by a successful login. sendRequest reuses these values when a reply reports a login
     * error, and both fields stay null until the first login succeeds.
     */
    String username;
    String password;

    @AfterInject
    public void afterInject() {
        // Cached once here. Every getUrl call reads it, so a call made before injection would pass
        // a null settings object.
        settings = dataModel.getWdSettings();
    }

    /**
     * Posts the app version and parses the reply directly instead of through sendRequest, so this
     * call gets no retry and no re-login.
     */
    public CheckConnection checkConnection() throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost checkConnectionPost = createPost(WorkusConnectorAPI.checkConnection.getUrl(settings), "version=" + settings.getVersion());
            HttpResponse response = httpclient.execute(checkConnectionPost);
            jsonString = getResponseAsString(response);
            CheckConnection connection = mapper.readValue(jsonString, CheckConnection.class);
            return connection;
        } catch (Exception ex) {
            // errorHandling always throws, so the return that follows it is never reached.
            errorHandling(ex, jsonString);
            return null;
        }
    }

    /**
     * Sends the given name as the hash field. Like checkConnection, it makes one direct attempt
     * with no login check.
     */
    public CheckPhoto checkPhoto(String photoFileName) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost checkPhotoPost = createPost(WorkusConnectorAPI.checkPhoto.getUrl(settings), "hash=" + photoFileName);
            HttpResponse response = httpclient.execute(checkPhotoPost);
            jsonString = getResponseAsString(response);
            CheckPhoto photo = mapper.readValue(jsonString, CheckPhoto.class);
            return photo;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    /**
     * Credentials are stored only when the reply's status is true, so a rejected login leaves the
     * previously saved pair in place. It executes the request directly rather than through
     * sendRequest, because sendRequest itself calls login to recover a session.
     */
    public boolean login(String username, String password) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost loginPost = createPost(WorkusConnectorAPI.ajaxLogin.getUrl(settings), "logname=" + username, "password=" + password);
            HttpResponse response = httpclient.execute(loginPost);
            jsonString = getResponseAsString(response);
            Login loginResponse = mapper.readValue(jsonString, Login.class);
            boolean status = loginResponse.status;

            if (status) {
                this.username = username;
                this.password = password;
            }

            return status;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return false;
        }
    }

    /**
     * Each Build value is joined to its key as text, so SDK_INT is sent as its decimal string. The
     * values are then form-encoded by createPost.
     */
    public StartupData getStartupData() throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost post = createPost(WorkusConnectorAPI.sendStartupData.getUrl(settings),
                    "android_bootloader=" + Build.BOOTLOADER,
                    "android_brand=" + Build.BRAND,
                    "android_device=" + Build.DEVICE,
                    "android_display=" + Build.DISPLAY,
                    "android_manufacturer=" + Build.MANUFACTURER,
                    "android_model=" + Build.MODEL,
                    "android_version_codename=" + Build.VERSION.CODENAME,
                    "android_version_incremental=" + Build.VERSION.INCREMENTAL,
                    "android_version_release=" + Build.VERSION.RELEASE,
                    "android_version_sdk_int=" + Build.VERSION.SDK_INT,
                    "android_version_sdk=" + Build.VERSION.SDK);

            jsonString = sendRequest(post);
            StartupData sd = mapper.readValue(jsonString, StartupData.class);
            return sd;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public Runtimer runtimer(RuntimerRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            // The GPS track and the list of unsynced photos travel as JSON text inside ordinary
            // form fields. They sit next to the current position and the last-action state.
            String listOfGpsLocations = mapper.writeValueAsString(req.gpsLocation);
            String listOfUnsyncedPhotoFiles = mapper.writeValueAsString(req.unsyncedPhotoFiles);
            HttpPost post = createPost(WorkusConnectorAPI.runTimer.getUrl(settings),
                    "l=" + req.latitude,
                    "g=" + req.longtitude,
                    "las=" + req.lastActionRunning,
                    "laid=" + req.lastActionId,
                    "gpsl=" + listOfGpsLocations,
                    "unsyncedPhotos=" + listOfUnsyncedPhotoFiles);

            // This call is sent once, directly, with no retry and no login check.
            HttpResponse httpResponse = httpclient.execute(post);
            jsonString = getResponseAsString(httpResponse);
            Runtimer runtimer = mapper.readValue(jsonString, Runtimer.class);
            return runtimer;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public GetUserTasks getUserTasks() throws CommunicationException {
        String jsonString = "";

        try {
            HttpGet get = new HttpGet(WorkusConnectorAPI.getUserTasks.getUrl(settings));
            jsonString = sendRequest(get);
            GetUserTasks tasks = mapper.readValue(jsonString, GetUserTasks.class);
            return tasks;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public List<Netwatch> getNetwatchTable() throws CommunicationException {
        String jsonString = "";

        try {
            HttpGet get = new HttpGet(WorkusConnectorAPI.getNetwatchTable.getUrl(settings));
            jsonString = sendRequest(get);
            // The reply is a bare JSON array, so the mapper gets an ArrayList-of-Netwatch
            // collection type instead of a wrapper class.
            List<Netwatch> netwatchList = mapper.readValue(jsonString, TypeFactory.collectionType(ArrayList.class, Netwatch.class));
            return netwatchList;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public GetTask getTask(String code) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost post = createPost(WorkusConnectorAPI.getTask.getUrl(settings), "code=" + code);
            jsonString = sendRequest(post);
            GetTask task = mapper.readValue(jsonString, GetTask.class);
            return task;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public void sendLog(String name) throws CommunicationException {
        String jsonString = "";
        File logFile = FileList.getLogFile();

        try {
            // From here on, logFile points at the .gz copy, and the uncompressed log is left
            // untouched.
            logFile = gzipFile(logFile);

            // The limit applies to the compressed size, FileUtils.ONE_MB being 1,048,576 bytes.
            // Above it the method returns without contacting the server and leaves the .gz file on
            // disk.
            if (logFile.length() > FileUtils.ONE_MB) {
                return;
            } // cannot send log greater than 1mb

            // The whole compressed file is read into memory and base64-encoded. createPost's form
            // encoding then escapes the line breaks, '+' and '/' characters that Base64.DEFAULT
            // output contains.
            String base64LogString = Base64.encodeToString(FileUtils.readFileToByteArray(logFile), Base64.DEFAULT);

            HttpPost post = createPost(WorkusConnectorAPI.sendLog.getUrl(settings), "name=" + name, "log=" + base64LogString);
            jsonString = sendRequest(post);
            CommunicationObject co = mapper.readValue(jsonString, CommunicationObject.class);

            if (!co.error) {
                // Only the .gz copy is deleted, and only when the server reply has error false.
                logFile.delete();
            }
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
        }
    }

    /**
     * An oversized file is answered locally with an error object and no network call. Any other
     * failure leaves through the exception thrown by errorHandling.
     */
    public CommunicationObject sendPhoto(File photoFile, String taskCode, String hash) throws CommunicationException {
        String jsonString = "";
        CommunicationObject co = new CommunicationObject();

        try {
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size is
            // still sent.
            if (photoFile.length() > 1024 * 1024 * 5) {
                co.errorCode = ErrorCode.cannot_send_photo;
                co.error = true;
                return co;
            } // cannot send photo greater than 5mb

            // The file goes in the part named "file", and each key=value string becomes its own
            // text part.
            HttpPost post = createFilePost(WorkusConnectorAPI.sendPhotoBinary.getUrl(settings), photoFile, "taskCode=" + taskCode, "hash=" + hash, "filename=" + photoFile.getName());
            jsonString = sendRequest(post, PHOTO_RETRY_COUNT);
            co = mapper.readValue(jsonString, CommunicationObject.class);
            return co;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            co = new CommunicationObject();
            co.error = true;
            co.errorCode = ErrorCode.cannot_send_photo;
            return co;
        }
    }

    /**
     * Writes logFile's path plus ".gz", replacing any existing file. The streams are closed even
     * when copy or the flush throws. Closing gos also closes fos beneath it and writes the gzip
     * trailer; fos is closed on its own when gos was never made.
     */
    private File gzipFile(File logFile) throws IOException {
        File logFileGzip = new File(logFile.getAbsolutePath() + ".gz");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;

        try {
            fis = new FileInputStream(logFile);
            fos = new FileOutputStream(logFileGzip);
            gos = new GZIPOutputStream(fos);
            // The copy streams through the gzip stream in buffered chunks, so the log is not held
            // in memory whole.
            IOUtils.copy(fis, gos);
        } finally {
            try {
                if (gos != null) {
                    gos.flush();
                }
            } finally {
                IOUtils.closeQuietly(fis);
                IOUtils.closeQuietly(gos);
                IOUtils.closeQuietly(fos);
            }
        }
        return logFileGzip;
    }

    /**
     * On success the parsed list replaces the initial empty list. On failure errorHandling throws,
     * so callers see either the server's list or an exception.
     */
    public List<KeyValue> getTaskDetail(String code) throws CommunicationException {
        String jsonString = "";
        List<KeyValue> details = new ArrayList<KeyValue>();

        try {
            HttpPost post = createPost(WorkusConnectorAPI.getTaskDetail.getUrl(settings), "code=" + code);
            jsonString = sendRequest(post);
            details = mapper.readValue(jsonString, TypeFactory.collectionType(ArrayList.class, KeyValue.class));
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
        }

        return details;
    }

    public TaskResponse startTravelAction(StartTravelActionRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            // from and to are serialized to JSON text and sent as form fields, together with the
            // position, hash and start time.
            String from = mapper.writeValueAsString(req.getFrom());
            String to = mapper.writeValueAsString(req.getTo());
            HttpPost post = createPost(WorkusConnectorAPI.startTravelAction.getUrl(settings),
                    "from=" + from,
                    "to=" + to,
                    "l=" + req.getLatitude(),
                    "g=" + req.getLongtitude(),
                    "hash=" + req.getHash(),
                    "start_datetime=" + req.getStartDate());

            jsonString = sendRequest(post);
            TaskResponse tr = mapper.readValue(jsonString, TaskResponse.class);
            return tr;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public TaskResponse stopTravelAction(StopTravelActionRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            // The recorded GPS track is sent as JSON text in the gpsl field, next to the action id
            // and the distance.
            String gpsl = mapper.writeValueAsString(req.getGpsLocation());
            HttpPost post = createPost(WorkusConnectorAPI.stopTravelAction.getUrl(settings),
                    "action_id=" + req.getActionId(),
                    "distance=" + req.getDistance(),
                    "l=" + req.getLatitude(),
                    "g=" + req.getLongtitude(),
                    "hash=" + req.getHash(),
                    "gpsl=" + gpsl,
                    "stop_datetime=" + req.getStopDate());

            jsonString = sendRequest(post);
            TaskResponse tr = mapper.readValue(jsonString, TaskResponse.class);
            return tr;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public TaskResponse startTaskAction(StartTaskActionRequest req) throws CommunicationException {
        String jsonString = "";

        try {

            HttpPost post;
            // With no position, the form simply lacks a position field, rather than carrying the
            // JSON text null.
            if (req.getPosition() == null) {
                post = createPost(WorkusConnectorAPI.startTaskAction.getUrl(settings),
                        "code=" + req.getCode(),
                        "start_gps_lat=" + req.getLatitude(),
                        "start_gps_lon=" + req.getLongtitude(),
                        "hash=" + req.getHash(),
                        "start_datetime=" + req.getStartDate());
            } else {
                String position = mapper.writeValueAsString(req.getPosition());
                post = createPost(WorkusConnectorAPI.startTaskAction.getUrl(settings),
                        "code=" + req.getCode(),
                        "position=" + position,
                        "start_gps_lat=" + req.getLatitude(),
                        "start_gps_lon=" + req.getLongtitude(),
                        "hash=" + req.getHash(),
                        "start_datetime=" + req.getStartDate());
            }
            jsonString = sendRequest(post);
            TaskResponse tr = mapper.readValue(jsonString, TaskResponse.class);
            return tr;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public TaskResponse stopTaskAction(StopTaskActionRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost post = createPost(WorkusConnectorAPI.stopTaskAction.getUrl(settings),
                    "action_id=" + req.getActionId(),
                    "task_solved=" + req.getSolved(),
                    "contract=" + req.getContract(),
                    "payment=" + req.getPayment(),
                    "note=" + req.getNote(),
                    "hash=" + req.getHash(),
                    "stop_datetime=" + req.getStopDate());

            jsonString = sendRequest(post);
            TaskResponse tr = mapper.readValue(jsonString, TaskResponse.class);
            return tr;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public IpAdress getIpAddress(String shapeGroupId) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost post = createPost(WorkusConnectorAPI.getIpAddress.getUrl(settings), "shape_group_id=" + shapeGroupId);
            jsonString = sendRequest(post);
            IpAdress ipAdress = mapper.readValue(jsonString, IpAdress.class);
            return ipAdress;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public TaskResponse startFavouriteTask(StartFavouriteTaskRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            // Unlike startTaskAction, the position is always serialized here, so a null position
            // is sent as the JSON text null.
            String position = mapper.writeValueAsString(req.getPosition());
            HttpPost post = createPost(WorkusConnectorAPI.startFavouriteTaskAction.getUrl(settings),
                    "favourite_id=" + req.getFavouriteId(),
                    "hash=" + req.getHash(),
                    "position=" + position,
                    "start_gps_lat=" + req.getLatitude(),
                    "start_gps_lon=" + req.getLongtitude(),
                    "start_datetime=" + req.getStartDate());

            jsonString = sendRequest(post);
            TaskResponse tr = mapper.readValue(jsonString, TaskResponse.class);
            return tr;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    public GetContractNumber getContractNumber(GetContractNumberRequest req) throws CommunicationException {
        String jsonString = "";

        try {
            HttpPost post = createPost(WorkusConnectorAPI.getContractNumber.getUrl(settings),
                    "contract_id=" + req.contractId,
                    "ip=" + req.ip,
                    "port=" + req.port,
                    "tariff=" + req.tariff,
                    "shape_group_id=" + req.shapeGroup);

            jsonString = sendRequest(post);
            GetContractNumber gcn = mapper.readValue(jsonString, GetContractNumber.class);
            return gcn;
        } catch (Exception ex) {
            errorHandling(ex, jsonString);
            return null;
        }
    }

    /**
     * Streams the GET body straight into the caller's stream, with no retry and no login check.
     * Only the response stream is closed, and out stays open for the caller to manage.
     */
    public void download(String url, OutputStream out) throws CommunicationException {
        InputStream in = null;
        try {
            HttpGet get = new HttpGet(url);
            HttpResponse response = httpclient.execute(get);
            in = response.getEntity().getContent();
            IOUtils.copy(in, out);
        } catch (Exception ex) {
            errorHandling(ex, "@inputStream");
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    protected String sendRequest(HttpUriRequest request) throws Exception {
        // Default path for endpoint calls, with up to RETRY_COUNT attempts.
        return sendRequest(request, RETRY_COUNT);
    }

    /**
     * The first attempt that yields a body ends the loop. If that body reports a login error,
     * login runs with the saved credentials and the loop still breaks, so the request is not
     * resent and the check below turns the body into a LoginException. Example with retry 3: two
     * timeouts followed by a normal reply return that reply, because error is cleared at the start
     * of each pass.
     */
    protected String sendRequest(HttpUriRequest request, int retry) throws Exception {
        String jsonString = "";
        Exception error = null;

        for (int i = 0; i < retry; i++) {
            // Cleared on each pass so that only a failure on the last attempt is rethrown.
            error = null;
            try {
                HttpResponse response = httpclient.execute(request);
                jsonString = getResponseAsString(response);
                if (isLoginFailed(jsonString)) {
                    login(username, password);
                }
                break;
            } catch (Exception ex) {
                error = ex;
            }
        }

        // If every attempt threw, jsonString is still empty, this test is false, and the last
        // exception is rethrown below. With a retry of 0 or less the loop never runs, and the
        // empty string is returned.
        if (isLoginFailed(jsonString)) {
            throw new LoginException(jsonString);
        }

        if (error != null) {
            throw error;
        }

        return jsonString;
    }

    /**
     * A cheap substring test comes first, then a real parse. A body that contains the text but has
     * login_error false, or that cannot be read as a Login, counts as not failed; the parse error
     * is only logged.
     */
    protected boolean isLoginFailed(String jsonString) {
        if (jsonString.contains("login_error")) {
            try {
                Login li = mapper.readValue(jsonString, Login.class);
                if (li.login_error) {
                    return true;
                }
            } catch (Exception ex) {
                logger.error("", ex);
            }
        }
        return false;
    }

    /**
     * Always throws. Timeouts, socket errors and unknown hosts become
     * SocketCommunicationException, so callers can tell a connectivity problem apart.
     * LoginException and every other exception become CommunicationException with a localized
     * message. Only the last branch logs the raw server data.
     */
    protected void errorHandling(Exception ex, String rawDataReturned) throws CommunicationException {
        String message = "";

        if (ex instanceof LoginException) {
            message = WDContext.wd.getResources().getString(R.string.bad_password_or_username);
            logger.error("Cannot connect to server bad login");
        } else if (ex instanceof SocketTimeoutException || ex instanceof SocketException || ex instanceof UnknownHostException || ex instanceof ConnectTimeoutException) {
            message = WDContext.wd.getResources().getString(R.string.cannot_connect_to_server);
            logger.error("Cannot connect to server bad signal");

            throw new SocketCommunicationException(message, ex);
        } else {
            message = WDContext.wd.getResources().getString(R.string.unexpected_server_error);
            logger.error("Cannot connect to server unexpected behaviour, Data from server: " + rawDataReturned, ex);
        }

        throw new CommunicationException(message, ex);
    }

    /**
     * Called from a field initializer. 6000 ms bounds the connect time, each socket read and the
     * wait for a pooled connection, and the pool holds at most 40 connections. Stale checking
     * probes a pooled connection before it is reused. If setup throws, a client with library
     * defaults is returned instead.
     */
    public HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpConnectionParams.setConnectionTimeout(params, 6000);
            HttpConnectionParams.setSoTimeout(params, 6000);
            HttpConnectionParams.setStaleCheckingEnabled(params, true);
            ConnManagerParams.setTimeout(params, 6000);
            ConnManagerParams.setMaxTotalConnections(params, 40);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager lets several threads run requests on the shared client at
            // the same time.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            logger.error("", e);
            return new DefaultHttpClient();
        }
    }

    public String getResponseAsString(HttpResponse response) throws IOException {
        // IOUtils.toString reads the stream with the platform default charset.
        String string = IOUtils.toString(response.getEntity().getContent());
        // Consuming the entity releases the connection back to the pool for the next request.
        response.getEntity().consumeContent();
        // On each reply, connections idle for more than 60 s are closed, so the pool does not keep
        // long-idle sockets.
        httpclient.getConnectionManager().closeIdleConnections(60, TimeUnit.SECONDS);
        return string;
    }

    public static HttpPost createPost(String url, String... params) throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String s : params) {
            // Splitting at the first '=' only lets values contain '=', so "log=QUJD==" gives key
            // "log" and value "QUJD==". A string with no '=' has no split[1] and throws
            // ArrayIndexOutOfBoundsException.
            String[] split = s.split("=", 2);
            pairs.add(new BasicNameValuePair(split[0], split[1]));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return post;
    }

    public static HttpPost createFilePost(String url, File file, String... params) throws Exception {
        HttpPost post = new HttpPost(url);

        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));

        for (String s : params) {
            // The same first-'=' split as in createPost is used, so a string with no '=' throws
            // here as well.
            String[] split = s.split("=", 2);
            entity.addPart(split[0], new StringBody(split[1]));
        }

        post.setEntity(entity);
        return post;
    }
}
