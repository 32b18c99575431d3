/*
 * Shows a list of strings, one log_item row per entry, with the entry's text in that row's
 * logs_txt view.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;

import java.util.List;

/**
 * Adapter for displaying of log lines.
 */
public class LogsAdapter extends ArrayAdapter<String> {

	public LogsAdapter(Context context, int textViewResourceId, List<String> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; a new one is inflated only when the list hands in none.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; the list attaches the row itself.
			v = vi.inflate(R.layout.log_item, null);
		}

		TextView logs = (TextView) v.findViewById(R.id.logs_txt);
		// Reads the string at this position from the list given to the constructor.
		logs.setText(getItem(position));
		return v;
	}
}
