/*
 * Renders ShapeGroup items into shape_group_item rows with a selection-dependent background, a
 * title of name plus identifier in parentheses, and the ranges text on a second line. Rows are
 * recycled when possible, so the background is set again for each item.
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
import cz.obtetra.wd2.model.types.ShapeGroup;

import java.util.List;

/**
 * Adapter for displaying of selectable shape group object.
 */
public class SelectableShapeGroupAdapter extends ArrayAdapter<ShapeGroup> {

	public SelectableShapeGroupAdapter(Context context, int textViewResourceId, List<ShapeGroup> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shape_group_item, null);
		}
		
		// Both background branches are set so a recycled row never keeps another item's selection
		// colour.
		LinearLayout l = (LinearLayout) v.findViewById(R.id.shape_group_all);
		ShapeGroup shapeGroup = getItem(position);
		if (shapeGroup.selected) {
		    l.setBackgroundColor(getContext().getResources().getColor(R.color.button_background_to_pressed));
		} else {
		    l.setBackgroundColor(getContext().getResources().getColor(R.color.background_color));
		}

		if (shapeGroup != null) {
			TextView title = (TextView) v.findViewById(R.id.shape_group_text);
			// Produces, for example, North (7) for name North and identificator 7.
			title.setText(shapeGroup.name + " (" + shapeGroup.identificator + ")");
			
			TextView ranges = (TextView) v.findViewById(R.id.shape_group_text_ranges);
			// The ranges value is shown exactly as stored.
			ranges.setText(shapeGroup.ranges);
		}
		return v;
	}
}
