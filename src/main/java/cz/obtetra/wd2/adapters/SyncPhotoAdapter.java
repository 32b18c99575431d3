/*
 * Lists photo files waiting for synchronization, one text line per photo. The line holds the
 * file's last-modified time, either the task code parsed from the file name or a favourite label,
 * the size in 1000-based units, and a warning when the file reaches 5 MiB. Like SyncAdapter, the
 * rows come from syncList, which is empty until setSyncList is called, and remove works on that
 * list.
 */
package cz.obtetra.wd2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.model.Photo;
import cz.obtetra.wd2.model.PhotoFileDescription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncPhotoAdapter extends ArrayAdapter<Photo> {

	Logger logger = Logger.getLogger(SyncPhotoAdapter.class);
	/**
	 * This list, not the constructor's items, backs getCount, getItem and remove.
	 */
	private List<Photo> syncList = new ArrayList<Photo>();
	private Context ctx;

	public SyncPhotoAdapter(Context context, int textViewResourceId, List<Photo> items) {
		super(context, textViewResourceId, items);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.log_item, null);
		}

		Photo o = getItem(position);
		if (o != null) {
			TextView logs = (TextView) v.findViewById(R.id.logs_txt);
			if (logs != null) {
				logs.setText(getTitle(o));
			}
		}
		return v;
	}
	
	/**
	 * With si fixed to true the unit is 1000. The exponent is the integer part of log base 1000 of
	 * the size. 999 gives 999 B. 1500 gives exponent 1 and 1.5 kB. 5242880 gives exponent 2 and
	 * 5.2 MB. The decimal separator follows the default locale.
	 */
	public static String humanReadableByteCount(long bytes) {
        boolean si = true;
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

	/**
	 * Takes milliseconds, as File.lastModified returns.
	 */
	private String formatDate(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		return sdf.format(new Date(date));
	}

	/**
	 * Falls back to the garbled_data text for non-Photo input. Exceptions are swallowed, and the
	 * text built before the failure is returned.
	 */
	public String getTitle(Object o) {
		String title = ctx.getString(R.string.garbled_data);
		try {
			if (o instanceof Photo) {
				
				Photo photo = (Photo) o; 
				// The task code is taken from the file name, so the title depends on how that name
				// was formed.
				PhotoFileDescription desc = PhotoFileDescription.parse(photo.getFile().getName());
				
				title = formatDate(photo.getFile().lastModified()) + " ";
				title += ctx.getString(R.string.photo) + " - ";
				
				// A null or empty task code marks the photo as belonging to a favourite.
				if (desc.getTaskCode() != null && !"".equals(desc.getTaskCode())) {
					title += ctx.getString(R.string.task_code) + ": " + desc.getTaskCode();
				} else {
					title += " " + ctx.getString(R.string.favourite);
				}
				
				long length = photo.getFile().length();
				
				title +=  " [ " + humanReadableByteCount(length) + " ] ";
				
				// photos of 5 MB and more cannot be sent
				if (length >= 5242880L) {
				    // The limit 5242880 is 5 × 1024 × 1024 bytes, while the size label uses
				    // 1000-based units, so a file right at the limit shows as 5.2 MB.
				    title +=  " [" + ctx.getString(R.string.cannot_send_photo) + "] ";
				}
				
				
			}
		} catch (Exception e) {

		}
		return title;
	}

	/**
	 * Keeps the caller's list and refreshes the view.
	 */
	public void setSyncList(List<Photo> syncList) {
		this.syncList = syncList;
		notifyDataSetChanged();
	}
	@Override
	public void remove(Photo object) {
		// Removes from syncList, the list that the count and items are read from.
		syncList.remove(object);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return syncList.size();
	}
	@Override
	public Photo getItem(int position) {
		return syncList.get(position);
	}

}
