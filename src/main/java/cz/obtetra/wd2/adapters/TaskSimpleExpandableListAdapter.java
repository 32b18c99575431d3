/*
 * Expandable list adapter for tasks. Group rows come from header maps, with the name key bound to
 * the platform's single-line item. Child rows use the task_item layout inflated by newChildView,
 * and getChildView fills each one itself from the child map's name, code and type entries. The
 * superclass binds nothing in child rows because no child keys or view IDs are given.
 */
package cz.obtetra.wd2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskSimpleExpandableListAdapter extends SimpleExpandableListAdapter {

	ArrayList<ArrayList<HashMap<String, Object>>> tempData = new ArrayList<ArrayList<HashMap<String, Object>>>();
	ArrayList<ArrayList<HashMap<String, Object>>> childData;

	final LayoutInflater layoutInflater;

	public TaskSimpleExpandableListAdapter(Activity activity, ArrayList<HashMap<String, String>> headerData, ArrayList<ArrayList<HashMap<String, Object>>> childData) {
		// Child layout 0 with null keys and an empty ID array leave child binding entirely to
		// getChildView and newChildView.
		super(activity, headerData, android.R.layout.simple_expandable_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 }, childData, 0, null, new int[] {});
		this.childData = childData;
		// Kept so newChildView can inflate task rows without reaching back to the activity.
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The superclass call supplies the row view, taking it from newChildView when there is no
		// convertView to reuse.
		View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

		Map<String, Object> item = (Map) getChild(groupPosition, childPosition);
		String summary = (String) item.get(TaskDescriptor.name.toString());
	    String code = (String) item.get(TaskDescriptor.code.toString());
	    Class type = (Class)item.get(TaskDescriptor.type.toString());

		TextView nameText = (TextView) v.findViewById(R.id.task_summary);
		// Entries whose type is Task get the first character of their code put before the summary;
		// code X12 and summary Fix show X Fix. Other types show the summary alone.
		if (type.equals(Task.class)) {
		    summary = code.charAt(0) + " " + summary;
		}
		nameText.setText(summary);
		
		return v;
	}

	@Override
	public View newChildView(boolean isLastChild, ViewGroup parent) {
		// Inflated without a parent, so the row's layout parameters come from the list when it is
		// attached.
		return layoutInflater.inflate(R.layout.task_item, null, false);
	}
}
