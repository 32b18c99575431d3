/*
 * Replays locally recorded actions to the server, working through a queue iterator one entry at a
 * time. Each stopped, well-formed LocalAction is sent as a start request followed by a stop
 * request that carries the action id the server returned for that start. The outcome is reported
 * back to the iterator as remove, conflict or invalid. When the server refuses a start because
 * another action is still running, that action is stopped first and the start is retried once.
 * Failures for a single entry are logged, and the loop goes on to the next one.
 */
package cz.obtetra.wd2.client;

import cz.obtetra.wd2.app.QueueManagerIterator;
import cz.obtetra.wd2.client.request.StopTaskActionRequest;
import cz.obtetra.wd2.client.request.StopTravelActionRequest;
import cz.obtetra.wd2.client.response.TaskResponse;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.LocalActionType;
import cz.obtetra.wd2.model.types.ErrorCode;
import cz.obtetra.wd2.model.types.TaskType;

import org.apache.log4j.Logger;

public class QueueSender {

    Logger logger = Logger.getLogger(QueueSender.class);

    /**
     * Supplies the queued entries and also receives the verdict for each one through remove,
     * conflict and invalid.
     */
    private QueueManagerIterator iterator;

    private WorkusClient client;

    /**
     * Read only for the current GPS location, when a travel action still running on the server has
     * to be stopped.
     */
    private DataModel dataModel;

    public QueueSender(QueueManagerIterator iterator, WorkusClient client, DataModel dataModel) {
        this.iterator = iterator;
        this.client = client;
        this.dataModel = dataModel;
    }

    /**
     * Walks the whole queue. Entries that are not LocalAction instances, and actions not yet
     * stopped, get no verdict. Only a RuntimeException escaping the loop itself is wrapped into
     * CommunicationException, because synchronize catches its own errors.
     */
    public void sendDataToServerFromQueue() throws CommunicationException {
        try {
            for (QueueManagerIterator it = iterator; it.hasNext(); ) {
                Object o = null;
                // An entry that cannot be read is marked invalid and o stays null, so the
                // instanceof check below skips it.
                try {
                    o = it.next();
                } catch (Exception e) {
                    it.invalid();
                }
                if (o instanceof LocalAction) {
                    synchronize((LocalAction) o, it);
                }
            }
        } catch (RuntimeException ex) {
            throw new CommunicationException(ex);
        }
    }

    /**
     * Dispatches by action type, and an action of any other type is skipped. Any exception,
     * including the RuntimeException thrown when a retry fails, is only logged, so the iterator
     * gets no verdict for that entry.
     */
    private void synchronize(LocalAction la, QueueManagerIterator iterator) {
        try {
            if (la.isStopped()) {
                if (isInvalid(la)) {
                    iterator.invalid();
                } else {
                    if (la.getType() == LocalActionType.travel) {
                        synchronizeTravel(la, iterator);
                    } else if (la.getType() == LocalActionType.task) {
                        synchronizeTask(la, iterator);
                    } else if (la.getType() == LocalActionType.favourite) {
                        synchronizeFavourite(la, iterator);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    /**
     * Follows the same start-then-stop sequence as synchronizeTask, but starts with a
     * favourite-task request. A start error other than action_in_progress ends the method with no
     * verdict for the entry.
     */
    private void synchronizeFavourite(LocalAction la, QueueManagerIterator iterator) throws CommunicationException {
        TaskResponse taskResponse = client.startFavouriteTaskAction(la.getStartFavouriteTaskRequest());

        if (!taskResponse.error) {
            StopTaskActionRequest stop = la.getStopTaskActionRequest();
            // The stop must point at the action the server just created, so its id is overwritten
            // with the one from the start response.
            stop.setActionId(taskResponse.lastAction.action.id);
            TaskResponse resp = client.stopTaskAction(stop);
            syncFlagMarkForStop(resp, iterator);
        } else if (taskResponse.errorCode == ErrorCode.action_in_progress) {
            // Stops whatever the server reports as running, then retries the start once. A second
            // failure throws, and synchronize logs it.
            stopServerAction(taskResponse);
            TaskResponse taskResponseRepeat = client.startFavouriteTaskAction(la.getStartFavouriteTaskRequest());
            if (taskResponseRepeat.error) {
                throw new RuntimeException(taskResponseRepeat.errorCode.toString());
            } else {
                StopTaskActionRequest stop = la.getStopTaskActionRequest();
                stop.setActionId(taskResponseRepeat.lastAction.action.id);
                TaskResponse resp = client.stopTaskAction(stop);
                syncFlagMarkForStop(resp, iterator);
            }
        }
    }

    /**
     * Sends the travel variant of the start-then-stop sequence. On the retry path it checks for a
     * null response and a null error code before building the exception message.
     */
    private void synchronizeTravel(LocalAction la, QueueManagerIterator iterator) throws CommunicationException {
        TaskResponse taskResponse = client.startTravelAction(la.getStartTravelActionRequest());

        if (!taskResponse.error) {
            StopTravelActionRequest stop = la.getStopTravelActionRequest();
            stop.setActionId(taskResponse.lastAction.action.id);
            TaskResponse resp = client.stopTravelAction(stop);
            syncFlagMarkForStop(resp, iterator);
        } else if (taskResponse.errorCode == ErrorCode.action_in_progress) {
            stopServerAction(taskResponse);
            TaskResponse taskResponseRepeat = client.startTravelAction(la.getStartTravelActionRequest());
            if (taskResponseRepeat == null || taskResponseRepeat.error) {
                if (taskResponseRepeat == null) {
                    throw new RuntimeException("Task response was null");
                } else if (taskResponseRepeat.errorCode == null) {
                    throw new RuntimeException("Task response errorCode was null");
                } else {
                    throw new RuntimeException(taskResponseRepeat.errorCode.toString());
                }
            } else {
                StopTravelActionRequest stop = la.getStopTravelActionRequest();
                stop.setActionId(taskResponseRepeat.lastAction.action.id);
                TaskResponse resp = client.stopTravelAction(stop);
                syncFlagMarkForStop(resp, iterator);
            }
        }
    }

    private void synchronizeTask(LocalAction la, QueueManagerIterator iterator) throws CommunicationException {
        // A start request without a code takes the code from its attached task, so the server
        // receives a code in either case.
        if (la.getStartTaskActionRequest().getCode() == null && la.getStartTaskActionRequest().getTask() != null) {
            la.getStartTaskActionRequest().setCode(la.getStartTaskActionRequest().getTask().code);
        }
        TaskResponse taskResponse = client.startTaskAction(la.getStartTaskActionRequest());
        if (!taskResponse.error) {
            StopTaskActionRequest stop = la.getStopTaskActionRequest();
            stop.setActionId(taskResponse.lastAction.action.id);
            TaskResponse resp = client.stopTaskAction(stop);
            syncFlagMarkForStop(resp, iterator);
        } else if (taskResponse.errorCode == ErrorCode.action_in_progress) {
            stopServerAction(taskResponse);
            TaskResponse taskResponseRepeat = client.startTaskAction(la.getStartTaskActionRequest());
            if (taskResponseRepeat.error) {
                throw new RuntimeException(taskResponseRepeat.errorCode.toString());
            } else {
                StopTaskActionRequest stop = la.getStopTaskActionRequest();
                stop.setActionId(taskResponseRepeat.lastAction.action.id);
                TaskResponse resp = client.stopTaskAction(stop);
                syncFlagMarkForStop(resp, iterator);
            }
        }
    }

    /**
     * Acts only when the response names a last action with an action and a type. Otherwise nothing
     * is sent.
     */
    private void stopServerAction(TaskResponse taskResponse) throws CommunicationException {
        // The server still has an action in progress; stop it so the queued action can be started.
        if ((taskResponse.lastAction != null)
                && (taskResponse.lastAction.action != null)
                && (taskResponse.lastAction.action.type != null)) {
            if ((taskResponse.lastAction.action.type).equals(TaskType.TRAVEL)) {
                // A running travel is closed with distance 1 and the device's current GPS
                // location. Any other type is closed as a task stop using the same hash and id.
                // The replies to these stop calls are not inspected.
                StopTravelActionRequest req = StopTravelActionRequest.getInstance(taskResponse.lastAction.action.hash,
                        taskResponse.lastAction.action.id);
                req.setDistance(1);
                req.setGpsLocation(dataModel.getGpsLocation());
                client.stopTravelAction(req);
            } else {
                client.stopTaskAction(
                        StopTaskActionRequest.getInstance(taskResponse.lastAction.action.hash, taskResponse.lastAction.action.id));
            }
        }
    }

    /**
     * Maps the stop response to a verdict. Success removes the entry, action_already_stopped marks
     * a conflict, and any other error marks the entry invalid.
     */
    private void syncFlagMarkForStop(TaskResponse taskResponse, QueueManagerIterator iterator) {

        if (taskResponse.error) {
            if (taskResponse.errorCode == ErrorCode.action_already_stopped) {
                iterator.conflict();
            } else {
                iterator.invalid();
            }
        } else {
            iterator.remove();
        }
    }

    /**
     * Rejects stopped actions whose requests cannot be replayed: those with no stop request, no
     * start request of any kind, or a stop request of the wrong kind for the type. For example, a
     * travel action holding only a StopTaskActionRequest is invalid, while one holding both stop
     * requests passes. Actions that are not stopped return false.
     */
    private boolean isInvalid(LocalAction la) {

        if (la.isStopped()) {
            if (la.getStopTaskActionRequest() == null && la.getStopTravelActionRequest() == null) {
                logger.error("Local action is bad it has no stop request even if it is stopped");
                return true;
            } else if (la.getStartFavouriteTaskRequest() == null
                    && la.getStartTaskActionRequest() == null
                    && la.getStartTravelActionRequest() == null) {
                logger.error("Local action is bad it has no start request and don't contains the don't start flag");
                return true;
            } else {
                if (((la.getType() == LocalActionType.travel)
                        && la.getStopTravelActionRequest() == null && la.getStopTaskActionRequest() != null)) {
                    logger.error("Stop travel action not set for stopped however it looks like stop task action is set instead");
                    return true;
                } else if ((la.getType() != LocalActionType.travel) && la.getStopTravelActionRequest() != null
                        && la.getStopTaskActionRequest() == null) {
                    logger.error("Stop task action not set for stopped however it looks like stop travel action is set instead");
                    return true;
                }
            }
        }
        return false;
    }
}
