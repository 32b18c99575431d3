/*
 * Wraps calls to the server connector, logging most requests and responses as JSON through the
 * mapper, and merges downloaded data into the shared data model. The expected order is login,
 * which stores the credentials, then downloadStartupData, which stores cleaned startup data in the
 * model, then synchronizeAll, which merges server tasks into the day and week plans, appends
 * unread messages and refills the netwatch list. The synchronization methods and getTask read
 * dataModel.getStartupData(), so they rely on startup data having been stored first. Queued
 * requests are handed to a QueueSender together with this client and the model.
 */
package cz.obtetra.wd2.client;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.app.QueueManager;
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
import cz.obtetra.wd2.client.response.Runtimer;
import cz.obtetra.wd2.client.response.StartupData;
import cz.obtetra.wd2.client.response.TaskResponse;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.types.Message;
import cz.obtetra.wd2.model.types.Task;
import cz.obtetra.wd2.utils.Security;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Client for accessing server methods.
 */
@EBean(scope = Scope.Singleton)
public class WorkusClient {

	@Bean
	WorkusConnector connector;
	
	@Bean
	DataModel dataModel;
	
	@Bean
	WDObjectMapper mapper;

	@Bean
	QueueManager queueManager;
	
	Logger logger = Logger.getLogger(WorkusClient.class);

	public CheckConnection checkConnection() throws CommunicationException {
		return connector.checkConnection();
	}

	public CheckPhoto checkPhoto(String photoFileName) throws CommunicationException {
		logger.info("Running: checkPhoto: " + photoFileName);
		CheckPhoto response = connector.checkPhoto(photoFileName);
		logger.info("Running: checkPhoto Response: " + requestToString(response));
		return response;
	}
	/**
	 * Logs in and stores password and username to DataModel
	 * 
	 * @param username
	 * @param password
	 * @return true if the login succeeded
	 * @throws CommunicationException
	 */
	public boolean login(String username, String password) throws CommunicationException {
		boolean result = false;

		// store username to data model
		dataModel.setUsername(username);
		// Only the copy sent to the server goes through Security.encrypt; the model keeps the
		// plain password and stores it only after the server accepts the login, while the username
		// was already stored above, so it stays set even when login fails.
		if (connector.login(username, Security.encrypt(password, Security.SECRET_KEY))) {
			// We could login, store password.
			dataModel.setPassword(password);
			dataModel.setUsername(username);

			result = true;
		}

		return result;
	}

	/**
	 * Downloads startup data and stores them to DataModel
	 * 
	 * @return true if the startup data were stored, false if not logged in
	 * @throws CommunicationException
	 */
	public boolean downloadStartupData(ProgressMonitor monitor) throws CommunicationException {
		boolean result = false;
		// When the model reports no login, this returns false without any network call.
		if (dataModel.isLoggedIn()) {
			monitor.setProgress(20);
			StartupData sd = connector.getStartupData();
			// Cleaning runs before the login_error check, so a null response throws here and every
			// null list is already empty by the time the data reaches the model.
			sanitizeStartupData(sd);
			try {
				// A failure to load the last action from disk is caught and ignored, so startup
				// continues without it.
				dataModel.loadLastActionFromJsonDisk();
			} catch (Exception e) {}
			monitor.setProgress(50);
			// Once logged in, the caller gets either true with the data stored, or an exception;
			// false is returned only in the not-logged-in case.
			if (!sd.login_error) {
				result = true;
				dataModel.setStartupData(sd);
			}
			else {
				throw new CommunicationException("Failed to get startup data.");
			}
		}

		return result;
	}

	/**
	 * Replaces each null list with an empty one so that later code, such as synchronizeTasks
	 * adding to dayPlan or getTask iterating weekPlan, can use the lists without null checks.
	 */
	private void sanitizeStartupData(StartupData sd) throws CommunicationException {
		
		if (sd == null) {
			throw new CommunicationException("Sever error: No startup data were sent.");
		}

		if (sd.dayPlan == null) {
			sd.dayPlan = new ArrayList<Task>();
		}
		
		if (sd.favouriteAddresses == null) {
			sd.favouriteAddresses = new ArrayList<>();
		}
		
		if (sd.weekPlan == null) {
			sd.weekPlan = new ArrayList<Task>();
		}
		
		if (sd.favouriteTasks == null) {
			sd.favouriteTasks = new ArrayList<>();
		}
		
		if (sd.lastMessages == null) {
			sd.lastMessages = new ArrayList<Message>();
		}
		
		if (sd.shapeGroups == null) {
			sd.shapeGroups = new ArrayList<>();
		}
		
		if (sd.tariffs == null) {
			sd.tariffs = new ArrayList<>();
		}

	}

	/**
	 * Makes all synchronization with server. Tasks, Netwatch, Runtimer
	 * 
	 * @param monitor
	 * @throws CommunicationException
	 */
	public void synchronizeAll(ProgressMonitor monitor) throws CommunicationException {
		// The progress values continue from downloadStartupData, which stops at 50, and
		// synchronizeTasks reports its own steps from 62 to 75 inside this range.
		monitor.setProgress(60);
		synchronizeTasks(monitor);
		monitor.setProgress(80);
		synchronizeRuntimer(monitor);
		monitor.setProgress(90);
		synchronizeNetwatch(monitor);
		monitor.setProgress(100);
		monitor.setMessage(WDContext.wd.getString(R.string.done));
	}

	/**
	 * Synchronize tasks from server with the day and week plan in DataModel.
	 * 
	 * @throws CommunicationException
	 */
	public void synchronizeTasks(ProgressMonitor monitor) throws CommunicationException {
		monitor.setMessage(WDContext.wd.getString(R.string.synchronizing_tasks));
		GetUserTasks tasks = connector.getUserTasks();

		// Synchronize dayPlan
		monitor.setProgress(62);
		monitor.setMessage("Synchronize tasks in day plan");
		// The three steps run in this order for each plan: add server tasks whose id is absent
		// locally, swap local tasks for server tasks with the same hash, then drop tasks whose
		// code starts with "o". Example: a local task with id 5 and hash h1 meets a server task
		// with id 5 and hash h1; it is not added, because the id exists, and the next step then
		// replaces it with the server copy at the end of the list.
		addMissingTasks(tasks.user.todayTasks, dataModel.getStartupData().dayPlan);

		monitor.setMessage("Synchronize tasks in day plan");

		// Remove duplicated tasks. The local copy is replaced by the server copy.
		monitor.setProgress(64);
		removeDuplicated(tasks.user.todayTasks, dataModel.getStartupData().dayPlan);

		monitor.setMessage("Removing offline on sync if any day plan");
		// Remove offline on sync tasks.
		monitor.setProgress(68);
		removeOfflineOnSync(dataModel.getStartupData().dayPlan);
		monitor.setProgress(70);
		// Synchronize weekPlan
		monitor.setMessage("Synchronize tasks in week plan");
		addMissingTasks(tasks.user.weeklyTasks, dataModel.getStartupData().weekPlan);
		monitor.setProgress(73);

		monitor.setMessage("Removing duplicates in week plan");
		// Remove duplicated tasks. The local copy is replaced by the server copy.
		removeDuplicated(tasks.user.weeklyTasks, dataModel.getStartupData().weekPlan);
		monitor.setProgress(75);
		monitor.setMessage("Removing offline on sync if any, week plan");
		// Remove offline on sync tasks.
		removeOfflineOnSync(dataModel.getStartupData().weekPlan);
	}

	/**
	 * Removal goes through the iterator so the list can shrink during traversal without a
	 * ConcurrentModificationException. The test ignores case, so codes "O12" and "o12" are both
	 * dropped, including tasks that just arrived from the server; a task with a null code would
	 * throw.
	 */
	private void removeOfflineOnSync(List<Task> tasks) {
		Iterator<Task> it = tasks.iterator();
		while (it.hasNext()) {
			Task t = it.next();
			if (t.code.toLowerCase().startsWith("o")) {
				it.remove();
			}
		}
	}

	/**
	 * Each server task replaces the first local task with an equal non-null hash, and is appended
	 * at the end, so list order changes after every replacement.
	 */
	private void removeDuplicated(List<Task> from, List<Task> to) {
		for (Task t : from) {
			Task found = findByHash(t, to);
			if (found!=null) {
				to.remove(found);
				to.add(t);
			}
		}
	}

	/**
	 * Matching is by id, so every server task needs a non-null id. A second server task with an id
	 * already added in this loop is skipped, because contains then finds the first one.
	 */
	private void addMissingTasks(List<Task> from, List<Task> to) {
		for (Task t : from) {
			if (!contains(t, to)) {
				to.add(t);
			}
		}
	}

	/**
	 * A task with a null hash on either side never matches, so such local tasks are kept as they
	 * are.
	 */
	private Task findByHash(Task task, List<Task> tasks) {
		for (Task t : tasks) {
			//check hash only when exists
			if(task.hash!=null && t.hash!=null)
			{
				if (task.hash.equals(t.hash)) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Linear search, so merging costs the product of the two list sizes.
	 */
	private boolean contains(Task task, List<Task> tasks) {
		for (Task t : tasks) {
			if (task.id.equals(t.id)) {
				return true;
			}
		}

		// task wasn't found
		return false;
	}

	/**
	 * Synchronize netwatch with server
	 * 
	 * @param monitor
	 * @throws CommunicationException
	 */
	public void synchronizeNetwatch(ProgressMonitor monitor) throws CommunicationException {
		monitor.setMessage(WDContext.wd.getString(R.string.synchronizing_netwatch));
		// The list is emptied before the server call, so if getNetwatchTable throws, the model is
		// left with an empty netwatch list.
		dataModel.getNetwatch().clear();
		dataModel.getNetwatch().addAll(connector.getNetwatchTable());
	}

	/**
	 * Synchronize runtimer data with server.
	 * 
	 * @param monitor
	 * @throws CommunicationException
	 */
	public void synchronizeRuntimer(ProgressMonitor monitor) throws CommunicationException {
		monitor.setMessage(WDContext.wd.getString(R.string.synchronizing_messages));
		// The request is built from the model's current state; unread messages from the response
		// are appended to lastMessages as received, and a null list means there is nothing to add.
		RuntimerRequest request = dataModel.createRuntimerRequest();
		Runtimer runtimer = connector.runtimer(request);
		if (runtimer.unreadMessages != null)
			for (Message m : runtimer.unreadMessages) {
				dataModel.getStartupData().lastMessages.add(m);
			}
	}

	/**
	 * Like the other action methods below, this is package-private, logs the request, forwards to
	 * the connector and logs the response; an exception from the connector propagates before the
	 * response is logged.
	 */
	TaskResponse  startTaskAction(StartTaskActionRequest request) throws CommunicationException {
		logger.info("Running: startTaskAction "+ requestToString(request));
		TaskResponse response = connector.startTaskAction(request);
		logger.info("Running: startTaskAction Response: "+requestToString(response));
		return response;
	}
	
	TaskResponse stopTaskAction(StopTaskActionRequest req) throws CommunicationException {
		logger.info("Running: stopTaskAction "+ requestToString(req));
		TaskResponse response = connector.stopTaskAction(req);
		logger.info("Running: stopTaskAction Response: "+requestToString(response));
		return response;
	}

	/**
	 * Serializes any object through the mapper, including plain String arguments, so taskCode "T1"
	 * is logged as " \"T1\"" with quotes. An IOException gives a fixed placeholder, so logging
	 * never makes a server call fail. The leading space separates the text from the label.
	 */
	private String requestToString(Object req) {
		String outLog;
		try
		{
		 outLog = mapper.writeValueAsString(req);
		}
		catch(IOException x)
		{
			outLog = "Fail to dump the to log.";
		}
		
		return " " + outLog;
	}
	
	TaskResponse startTravelAction(StartTravelActionRequest req) throws CommunicationException {
		logger.info("Running: startTravelAction "+ requestToString(req));
		TaskResponse response = connector.startTravelAction(req);
		logger.info("Running: startTravelAction Response: "+requestToString(response));
		return response;
	}
	
	TaskResponse stopTravelAction(StopTravelActionRequest req) throws CommunicationException {
		logger.info("Running: stopTravelAction "+ requestToString(req));
		TaskResponse response = connector.stopTravelAction(req);
		logger.info("Running: stopTravelAction Response: "+requestToString(response));
		return response;
	}
	
	TaskResponse startFavouriteTaskAction(StartFavouriteTaskRequest req) throws CommunicationException {
		logger.info("Running: startFavouriteTaskAction "+ requestToString(req));
		TaskResponse response = connector.startFavouriteTask(req);
		logger.info("Running: startFavouriteTaskAction Response: "+requestToString(response));
		return response;
	}

	/**
	 * Gets a task by its code, first from the local week plan, then from the server.
	 * 
	 * @param taskCode
	 * @return Task or null if any
	 * @throws CommunicationException
	 */
	public Task getTask(String taskCode) throws CommunicationException {
		// The week plan is searched first by exact, case-sensitive code; the server is asked only
		// when no local task matches, and its answer's task field may be null.
		logger.info("Running: getTask "+ requestToString(taskCode));
		// First look in local copy
		for (Task t : dataModel.getStartupData().weekPlan) {
			if (t.code.equals(taskCode)) {
				return t;
			}
		}
		// look in server
		GetTask getTask = connector.getTask(taskCode);
		logger.info("Running: getTask: done");
		return getTask.task;

	}

	/**
	 * Server call to send log to server.
	 * @throws CommunicationException 
	 */
	public void sendLog(String log) throws CommunicationException {
		logger.info("Running: sendLog: "+ log);
		connector.sendLog(log);
		logger.info("Running: sendLog: done");
	}

	/**
	 * Server call to send photo to server.
	 */
	public CommunicationObject sendPhoto(File photoFile, String taskCode, String hash) throws CommunicationException  {
		logger.info("Running: sendPhoto: "+ photoFile.getPath()+", taskCode:"+taskCode+", hash:"+hash);
		CommunicationObject response = connector.sendPhoto(photoFile, taskCode, hash);
		logger.info("Running: sendPhoto Response: "+requestToString(response));
		return response;
	}
	
	/** 
	 * Server call to get Contract number from server.
	 * 
	 */
	public GetContractNumber getContractNumber(GetContractNumberRequest req) throws CommunicationException  {
		logger.info("Running: getContractNumber "+ requestToString(req));
		GetContractNumber response = connector.getContractNumber(req);
		logger.info("Running: getContractNumber done");
		return response;
	}
	
	/** 
	 * Server call to get ip address for a shape group
	 */
	public IpAdress getIp(String shapeGroupId) throws CommunicationException  {
		logger.info("Running: getIp "+ requestToString(shapeGroupId));
		IpAdress response = connector.getIpAddress(shapeGroupId);
		logger.info("Running: getIp done");
		return response;
	}

	/**
	 * Sends the request from QueueManager to server.
	 */
	public void sendDataToServerFromQueue() throws CommunicationException {
		
		// The sender receives the data currently held by queueManager plus this client and the
		// model, and does the sending itself.
		QueueSender sender = new QueueSender(queueManager.getData(),this,dataModel);
		sender.sendDataToServerFromQueue();

	}

}
