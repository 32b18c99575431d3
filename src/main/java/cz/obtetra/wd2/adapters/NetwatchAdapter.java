/*
 * Renders Netwatch items into netwatch_item rows. Each row shows the device name, then labelled
 * lines for downtime, reported time, reporting device and technician. Each label comes from a
 * string resource followed by a colon, and rows are recycled when the list supplies one.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.types.Netwatch;

import java.util.List;

/**
 * Adapter for displaying of netwatch object.
 */
public class NetwatchAdapter extends ArrayAdapter<Netwatch> {

    public NetwatchAdapter(Context context, int textViewResourceId,
                           List<Netwatch> items) {
        super(context, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates a row only when no recycled view is available.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.netwatch_item, null);
        }

        // Each text view is filled only if it exists in the layout, so a layout without one of
        // these IDs still renders the rest.
        Netwatch netwatch = getItem(position);
        if (netwatch != null) {
            TextView device = (TextView) v.findViewById(R.id.netwatch_device);
            TextView downtime = (TextView) v.findViewById(R.id.netwatch_downtime);
            TextView reported = (TextView) v.findViewById(R.id.netwatch_reported);
            TextView reportingDevice = (TextView) v.findViewById(R.id.netwatch_reporting_device);
            TextView technician = (TextView) v.findViewById(R.id.netwatch_technician);

            if (device != null) {
                device.setText(netwatch.deviceName);
            }
            if (downtime != null) {
                // The label text is looked up from resources for every row, so it follows the
                // current locale.
                downtime.setText(getContext().getResources().getString(R.string.downtime) + ": " + netwatch.disconnectedTime);
            }
            if (reported != null) {
                reported.setText(getContext().getResources().getString(R.string.reported) + ": " + netwatch.date);
            }
            if (reportingDevice != null) {
                reportingDevice.setText(getContext().getResources().getString(R.string.reporting_device) + ": "
                        + netwatch.sourceName + "[" + netwatch.sourceIp + "]");
            }
            if (technician != null) {
                // The technician field is appended as is after the localized label.
                technician.setText(getContext().getResources().getString(R.string.technician) + ": " + netwatch.technician);
            }
            if (reportingDevice != null) {
                reportingDevice.setText(getContext().getResources().getString(R.string.reporting_device) + ": "
                        + netwatch.sourceName + "[" + netwatch.sourceIp + "]");
            }
        }
        return v;
    }
}
