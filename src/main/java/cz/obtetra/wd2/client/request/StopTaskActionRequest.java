/*
 * Request that stops a running task action, built by getInstance from the action's hash and id,
 * with the stop time taken when it is created.
 */
package cz.obtetra.wd2.client.request;

import cz.obtetra.wd2.client.CommunicationObject;

import org.codehaus.jackson.annotate.JsonProperty;

public class StopTaskActionRequest extends CommunicationObject{

    /**
     * stopDate is milliseconds since the epoch at this call. solved, contract and payment stay 0
     * and note stays null until their setters run.
     */
    public static StopTaskActionRequest getInstance(String hash, String actionId)
    {
        StopTaskActionRequest req = new StopTaskActionRequest();
        req.hash = hash;
        req.stopDate = System.currentTimeMillis();
        req.actionId = actionId;

        return req;
    }

    private String hash;
    private long stopDate;
    /**
     * Sent under the JSON key task_solved, and actionId below goes out as action_id. The other
     * fields keep their Java names.
     */
    @JsonProperty("task_solved")
    private int solved;

    @JsonProperty("action_id")
    private String actionId;

    private int contract;
    private int payment;
    private String note;

    public String getActionId() {
        return actionId;
    }
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }


    public int getSolved() {
        return solved;
    }
    public void setSolved(int solved) {
        this.solved = solved;
    }
    public int getContract() {
        return contract;
    }
    public void setContract(int contract) {
        this.contract = contract;
    }
    public int getPayment() {
        return payment;
    }
    public void setPayment(int payment) {
        this.payment = payment;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }

    public long getStopDate() {
        return stopDate;
    }

    public String getHash() {
        return hash;
    }

    /**
     * These setters let a caller replace the time and hash that getInstance filled in.
     */
    public void setStopDate(long stopDate) {
        this.stopDate = stopDate;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }


}
