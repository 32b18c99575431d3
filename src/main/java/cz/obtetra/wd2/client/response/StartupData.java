/*
 * Settings and data the server sends at startup: timer intervals, day and week plans, recent
 * messages and message options, shape groups, tariffs, the last action and favourites. getDefault
 * builds a fallback instance marked by nullObject. Instances created with new keep that flag
 * false, so callers can tell the fallback apart.
 */
package cz.obtetra.wd2.client.response;

import cz.obtetra.wd2.client.CommunicationObject;
import cz.obtetra.wd2.model.types.FavouriteAddress;
import cz.obtetra.wd2.model.types.FavouriteTask;
import cz.obtetra.wd2.model.types.LastAction;
import cz.obtetra.wd2.model.types.Message;
import cz.obtetra.wd2.model.types.ShapeGroup;
import cz.obtetra.wd2.model.types.Tarif;
import cz.obtetra.wd2.model.types.Task;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class StartupData extends CommunicationObject {

    @JsonProperty("gps_timer_interval")
    public long gpsTimerInterval;

    @JsonProperty("main_timer_interval")
    public long mainTimerInterval;

    @JsonProperty("trip_gps_timer_interval")
    public long tripGpsTimerInterval;
 
    @JsonProperty("day_plan")
    public List<Task> dayPlan;

    @JsonProperty("week_plan")
    public List<Task> weekPlan;

    @JsonProperty("last_messages")
    public List<Message> lastMessages;
    
    @JsonProperty("max_showed_messages")
    public int maxShowedMessages;

    @JsonProperty("message_unread_status")
    public int messageUnreadStatus;

    @JsonProperty("play_new_msg_tone")
    public boolean playNewMsgTone;

    @JsonProperty("vibrate_new_msg")
    public boolean vibrateNewMsg;

    /**
     * getDefault leaves this null, as it does favouriteTasks and lastAction, so check for null
     * before iterating even on the fallback instance.
     */
    @JsonProperty("shape_groups")
    public List<ShapeGroup> shapeGroups;

    @JsonProperty("")
    public List<Tarif> tariffs;

    @JsonProperty("last_action")
    public LastAction lastAction;

    @JsonProperty("favourite_addresses")
    public List<FavouriteAddress> favouriteAddresses;

    @JsonProperty("favourite_tasks")
    public List<FavouriteTask> favouriteTasks;


    //příznak výchozí instance vytvořené v getDefault()
    public boolean nullObject = false;

    /**
     * The GPS interval gets 600000 while the main and trip intervals get 60000, maxShowedMessages
     * gets 10, messageUnreadStatus gets 2, and both notification flags are true. dayPlan,
     * weekPlan, lastMessages, favouriteAddresses and tariffs become empty lists, so they can be
     * iterated without null checks.
     */
    public static StartupData getDefault() {
    	StartupData startupData = new StartupData();
		startupData.nullObject = true;
		startupData.dayPlan = new ArrayList<Task>();
		startupData.weekPlan = new ArrayList<Task>();
		startupData.favouriteAddresses = new ArrayList<FavouriteAddress>();
		startupData.gpsTimerInterval = 600000;
		startupData.mainTimerInterval = 60000;
		startupData.lastMessages = new ArrayList<Message>();
		startupData.playNewMsgTone = true;
		startupData.tariffs = new ArrayList<Tarif>();
		startupData.maxShowedMessages = 10;
		startupData.messageUnreadStatus = 2;
		startupData.tripGpsTimerInterval = 60000;
		startupData.vibrateNewMsg = true;
		return startupData;
	}
    
}
