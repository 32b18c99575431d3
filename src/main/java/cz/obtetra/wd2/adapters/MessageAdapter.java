/*
 * Renders Message items into message_item rows with sender and timestamp, subject and body. Rows
 * are recycled when possible, and each of the three text views is filled only if the layout
 * contains it.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for displaying of message object.
 */
public class MessageAdapter extends ArrayAdapter<Message> {

	/**
	 * Created once per adapter and reused for every row; it formats in the device's default time
	 * zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
	
	public MessageAdapter(Context context, int textViewResourceId,
			List<Message> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.message_item, null);
		}

		Message o = getItem(position);
		if (o != null) {
			TextView from = (TextView) v.findViewById(R.id.message_line_from);
			TextView subject = (TextView) v.findViewById(R.id.message_line_subject);
			TextView message = (TextView) v.findViewById(R.id.message_line_message);

			if (from != null) {
				// o.date is treated as seconds since the epoch and multiplied by 1000 for Date; a
				// value of 60 becomes 60000 ms, one minute after the epoch. The 1000L literal
				// makes the product a long so large second counts do not overflow int arithmetic.
				from.setText(o.from + " (" + sdf.format(new Date(o.date * 1000L)) + ")" );
			}
			if (subject != null) {
				subject.setText(o.subject);
			}
			if (message != null) {
				message.setText(o.message);
			}
		}
		return v;
	}
}
