/*
 * Lists local actions waiting for synchronization, one text line per action, built by getTitle
 * from the action's type, start and stop times, detail and sync flag. The rows come from the
 * adapter's own syncList, not from the list given to the constructor. getCount, getItem and remove
 * all work on syncList, so the adapter shows nothing until setSyncList is called. setSyncList and
 * remove refresh the view through notifyDataSetChanged.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.LocalAction;
import cz.obtetra.wd2.model.LocalActionType;
import cz.obtetra.wd2.model.SyncFlag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Adapter for displaying of synchronization objects.
 */
public class SyncAdapter extends ArrayAdapter<LocalAction>  {

	Logger logger = Logger.getLogger(SyncAdapter.class);
	/**
	 * Starts empty; this list, not the constructor's items, decides what the adapter shows.
	 */
	private List<LocalAction> syncList = new ArrayList<LocalAction>();
	/**
	 * Kept to look up the string resources used in titles.
	 */
	private Context ctx;

	public SyncAdapter(Context context, int textViewResourceId,	List<LocalAction> items) {
		super(context, textViewResourceId, items);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.log_item, null);
		}

		LocalAction o = getItem(position);
		if (o != null) {
			TextView logs = (TextView) v.findViewById(R.id.logs_txt);
			if (logs != null) {
				logs.setText(getTitle(o));
			}
		}
		return v;
	}

	/**
	 * Takes milliseconds since the epoch; unlike MessageAdapter, no seconds conversion is applied.
	 * A new formatter is made for each call.
	 */
	private String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return sdf.format(new Date(date));
	}

	/**
	 * Starts from the garbled_data text, which is what a non-LocalAction argument gets. Any
	 * exception is caught and ignored, so the result is whatever text had been built before the
	 * failing step.
	 */
	public String getTitle(Object o) {
		String title = ctx.getString(R.string.garbled_data);
		try {
			if (o instanceof LocalAction) {
				
				LocalAction la = (LocalAction) o;
				// Travel actions get the on-road prefix; favourite and ordinary actions both get
				// the task prefix.
				boolean travel = la.getType() == LocalActionType.travel;
				boolean favourite = la.getType() == LocalActionType.favourite;
	
				if (travel) {
					title = ctx.getString(R.string.onroad) + " ";
				} else {
					title = ctx.getString(R.string.task) + " ";
				}
				
				// Favourite actions take their start from the favourite-task request but their
				// stop from the ordinary stop-task request, and end with the favourite task's
				// name.
				if (favourite) {
					title += formatDate(la.getStartFavouriteTaskRequest().getStartDate()) + " - ";
					title += formatDate(la.getStopTaskActionRequest().getStopDate());
					title += " " + la.getStartFavouriteTaskRequest().getFavouriteTask().name;
				} else if (travel) {
					title += formatDate(la.getStartTravelActionRequest().getStartDate()) + " - ";
					title += formatDate(la.getStopTravelActionRequest().getStopDate());
					title += " ";
					title += ctx.getString(R.string.distance);
					// The distance is appended with a km suffix; a distance of 12.5 ends the
					// detail with 12.5km.
					title += " " + la.getStopTravelActionRequest().getDistance() + "km";
				
				} else {
					title += formatDate(la.getStartTaskActionRequest().getStartDate()) + " - ";
					title += formatDate(la.getStopTaskActionRequest().getStopDate());
					// Ordinary task actions end with the task's summary.
					title += " " + la.getStartTaskActionRequest().getTask().summary;
				}
				
				// Maps the sync flag to a status word: unsynced gives not_synchronized, and
				// invalid and conflict both give sync_conflict. Any other flag keeps
				// synchronized_action.
				SyncFlag syncFlag = la.getSdf().getSyncFlag();
				String sync = ctx.getString(R.string.synchronized_action);
				
				if (syncFlag == SyncFlag.unsynced) {
					sync = ctx.getString(R.string.not_synchronized); 
				} else if (syncFlag == SyncFlag.invalid) {
					sync = ctx.getString(R.string.sync_conflict);
				} else if (syncFlag == SyncFlag.conflict) {
					sync = ctx.getString(R.string.sync_conflict);
				}
				
				title += " " + sync;
			}
		} catch (Exception e) {

		}
		return title;
	}

	/**
	 * Stores the caller's list itself rather than a copy, then refreshes the view.
	 */
	public void setSyncList(List<LocalAction> syncList) {
		this.syncList = syncList;
		notifyDataSetChanged();
	}

	/**
	 * Overridden so removal acts on syncList, which is the list the count and items come from.
	 */
	@Override
	public void remove(LocalAction object) {
		syncList.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return syncList.size();
	}

	@Override
	public LocalAction getItem(int position) {
		return syncList.get(position);
	}
}
