/*
 * Renders FavouriteAddress items into favourite_address_item rows. The row background shows
 * whether the address is selected, the name is the title, the subject line is hidden, and street,
 * number and town are joined into one address line.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.FavouriteAddress;

import java.util.List;

/**
 * Adapter for displaying of selectable favourite address object.
 */
public class SelectableFavouriteAddressAdapter extends ArrayAdapter<FavouriteAddress> {

	public SelectableFavouriteAddressAdapter(Context context, int textViewResourceId,
			List<FavouriteAddress> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.favourite_address_item, null);
		}
		
		// The background is set in both branches because rows are recycled; setting it only for
		// selected items would leave stale highlights.
		LinearLayout l = (LinearLayout) v.findViewById(R.id.message_all);
		FavouriteAddress address = getItem(position);
		if (address.selected) {
		    l.setBackgroundColor(getContext().getResources().getColor(R.color.button_background_to_pressed));
		} else {
		    l.setBackgroundColor(getContext().getResources().getColor(R.color.background_color));
		}

		if (address != null) {
			TextView title = (TextView) v.findViewById(R.id.message_line_from);
			// The layout shares IDs with the message row, so the from line carries the address
			// name.
			title.setText(address.name);
			
			TextView favouriteSubject = (TextView) v.findViewById(R.id.message_line_subject);
			// Hidden because favourite addresses have no subject to show.
			favouriteSubject.setVisibility(View.GONE);
			
			TextView addr = (TextView) v.findViewById(R.id.message_line_message);
			
			// Builds the address text from its parts. Street Main, number 5 and town Brno give
			// Main 5, Brno, and a town alone gives just Brno; a number without a street is
			// dropped.
			StringBuffer sb = new StringBuffer();
			if (address.street != null) {
			    sb.append(address.street);
			    if (address.number != null) {
			        sb.append(" ").append(address.number);
			    }
			}
			
			if (address.town != null) {
                // Adds the separator only when a street was written, so the text never starts with
                // a comma.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                
                sb.append(address.town);
            }
			
			addr.setText(sb.toString());
		}
		return v;
	}
}
