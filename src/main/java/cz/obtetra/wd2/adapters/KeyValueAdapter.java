/*
 * Renders KeyValue items as two-column rows of the details_item layout, showing the key followed
 * by a colon and the value. Rows are reused when the list supplies one, so every view property
 * that differs between items is set again for each position.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.KeyValue;

import java.util.List;

/**
 * Adapter for displaying of key-value object.
 */
public class KeyValueAdapter extends ArrayAdapter<KeyValue> {

	public KeyValueAdapter(Context context, int textViewResourceId,
			List<KeyValue> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates a new row only when the list has none to recycle.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.details_item, null);
		}

		KeyValue o = getItem(position);
		if (o != null) {
			TextView keyText = (TextView) v.findViewById(R.id.keyvalue_key);
			TextView valueText = (TextView) v.findViewById(R.id.keyvalue_value);
			// An item with a null key leaves the recycled row showing whatever it held before.
			if (o.key != null) {
				keyText.setText(o.key + ":");
				// A key containing the text Telefon or Phone, in either capital or lower case at
				// the start, makes the value tap-to-dial; the mask is reset to 0 otherwise so a
				// recycled row does not keep the link.
				if (o.key.contains("Telefon") || o.key.contains("telefon")
						|| o.key.contains("Phone") || o.key.contains("phone")) {
					valueText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				} else {
					valueText.setAutoLinkMask(0);
				}
				if (o.value != null) {
					valueText.setText(o.value);
				} else {
					// A null value is cleared to empty text so a recycled row does not show the
					// previous item's value.
					valueText.setText("");
				}
			}
		}
		return v;
	}
}
