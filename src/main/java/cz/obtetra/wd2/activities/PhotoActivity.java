/*
 * Lets the user take a photo for the current action with the system camera, shrinks it, and shows
 * a small preview and a count of unsynced photos. photoClick runs on a background thread and
 * refuses unless an action is running. Otherwise it creates a Photo with a fresh file, starts the
 * camera writing to that file and sets photoTaken. The next resume consumes that flag: it checks
 * that the file exists and is not empty, minifies it in place, checks it again, then hands it to
 * setupPreview, which adds it to the model's last photos and decodes a downscaled preview. photo
 * and photoTaken are kept in instance state, so the capture survives the activity being recreated
 * while the camera is open.
 */
package cz.obtetra.wd2.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.PhotoMinifier;
import cz.obtetra.wd2.client.WorkusClient;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.model.Photo;
import cz.obtetra.wd2.model.PhotoFileDescription;
import cz.obtetra.wd2.model.types.ErrorCode;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.photo)
public class PhotoActivity extends WDActivity {
	private static final int CAMERA_PIC_REQUEST = 546;
	Logger logger = Logger.getLogger(PhotoActivity.class);

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with the counter extra are handled and removed as sticky; other intents
			// on this action are left alone.
			if (intent.hasExtra("PHOTO_ACTIVITY_UPDATE_COUNTER")) {
				updateUnsyncedPhotos();
				removeStickyBroadcast(intent);
			}

		}
	};

	@Bean
	ErrorDialog errorDialog;

	@Bean
	WorkusClient workusClient;

	@Bean
	DataModel dataModel;

	@Bean
	WaitDialog waitDialog;

	@ViewById(R.id.photo_result_photo)
	ImageView imageView;

	@ViewById(R.id.photo_unsynced_label_count)
	TextView unsyncedPhotosLabelTextView;

	@InstanceState
	Photo photo;

	@InstanceState
	boolean photoTaken;

	/**
	 * The bitmap currently shown in imageView, kept so it can be recycled when it is replaced or
	 * when the activity is destroyed.
	 */
	private Bitmap photoBitmap;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onPause.
		registerReceiver(receiver,new IntentFilter("PHOTO_ACTIVITY"));
		updateUnsyncedPhotos();
		if (photoTaken) {
			// Cleared first so the same capture is handled only once, even when a check below
			// returns early.
			photoTaken = false;
			if (photo == null) {
				errorDialog.showMessage(R.string.cannot_save_photo);
				return;
			}
			if(!photo.getFile().exists()){
				errorDialog.showMessage(R.string.cannot_save_photo);
			} else {
				// The file is minified in place. Its length is checked before and after, so the
				// log shows at which stage it was empty.
				// Each failure ends here, so a broken photo is neither listed nor reported saved.
				if (photo.getFile().length() == 0) {
					errorDialog.showMessage(R.string.cannot_save_photo);
					logger.error("Photo file " + photo.getFile() + " length is 0, before minification");
					return;
				}
				try{
					PhotoMinifier.minifyBitmapFile(photo.getFile());
				} catch (Exception e) {
					logger.error("Failed to minify",e);
					errorDialog.showMessage(R.string.cannot_save_photo);
					return;
				}
				if (photo.getFile().length() == 0) {
					logger.error("Photo file " + photo.getFile() + " length is 0, after minification");
					errorDialog.showMessage(R.string.cannot_save_photo);
					return;
				}
				// The preview is built in the background, so the photo_saved message can appear
				// before the preview does.
				toast(getString(R.string.updating_photo));
				setupPreview(photo);
				errorDialog.showMessage(R.string.photo_saved);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@UiThread
	void updateUnsyncedPhotos() {
		// The count is the size of the model's last-photos list, the same list setupPreview adds
		// to.
		int photoNumber = dataModel.getLastPhotos().size();
		unsyncedPhotosLabelTextView.setText(getString(R.string.unsycned_photos) + ": " + photoNumber);
	}

	@Background
	public void photoClick(View view) {
		// Without a running action there is no task code or hash to attach, so the camera is not
		// opened.
		if (!dataModel.isActionRunning()) {
			String message = getString(R.string.action_must_be_running);
			toast(message);
		} else {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A new Photo and file are made for every capture; the camera writes straight into
			// that file through EXTRA_OUTPUT.
			photo = createPhotoObject();
			Uri photoUri = Uri.fromFile(photo.getFile());
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Started without asking for a result; onResume picks up the capture through
			// photoTaken when the camera closes.
			startActivity(cameraIntent);
			photoTaken = true;
		}
	}

	@UiThread
	void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a Photo tagged with the last action's code and hash. The file name is a random UUID
	 * followed by the PhotoFileDescription text, and it is redrawn until no file of that name
	 * exists in the photo directory. When there is no last action, or it has no action, the Photo
	 * comes back without a task code, hash or file.
	 */
	Photo createPhotoObject() {
		Photo lastPhoto = new Photo();
		if (dataModel.getLastAction() != null && dataModel.getLastAction().action != null) {
			String taskCode = dataModel.getLastAction().action.code;
			String hash = dataModel.getLastAction().action.hash;
			lastPhoto.setTaskCode(taskCode);
			lastPhoto.setHash(hash);
			String fileName = UUID.randomUUID().toString() + (new PhotoFileDescription(hash, taskCode).toString());
			File file = new File(FileList.getPhotoFileDir(), fileName);
			while (file.exists()) {
				fileName = UUID.randomUUID().toString() + (new PhotoFileDescription(hash, taskCode).toString());
				file = new File(FileList.getPhotoFileDir(), fileName);
			}
			lastPhoto.setFile(file);
		}
		return lastPhoto;
	}

	@Background
	void setupPreview(Photo photo) {
		// The model's photo lock guards the last-photos list against other threads.
		synchronized (dataModel.getPhotoLock()) {
			dataModel.addLastPhoto(photo);
		}
		try {
			// setupPreview(Bitmap) replaces the previous preview and recycles it on the UI thread.
			setupPreview(getBitmapDownscaledForPreview(photo));
		} catch (Exception e) {
			// The photo stays in the last-photos list even when its preview fails.
			errorDialog.showMessage(ErrorCode.cannot_save_photo);
		}
	}

	@UiThread
	void setupPreview(Bitmap photoBitmap) {
		// null means decoding failed. The previous preview is recycled only once the view no
		// longer shows it.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			imageView.setImageBitmap(photoBitmap);
			recyclePhotoBitmap();
			this.photoBitmap = photoBitmap;
		}
	}

	/**
	 * Picks the largest power-of-two sample size that keeps both sides at least maxSize. Example:
	 * for a 2000x1500 image, scale 1 gives 1000 and 750, so it doubles; scale 2 gives 500 and 375,
	 * so it doubles; scale 4 gives 250 and 187, so it doubles; scale 8 gives 125 and 93, so it
	 * stops at 8 and decodes about 250x187. Returns null when the file is missing or cannot be
	 * decoded.
	 */
	Bitmap getBitmapDownscaledForPreview(Photo photo) {
		FileInputStream fileInputStream = null;
		FileInputStream fileInputStreamTemp = null;
		int maxSize = 120;
		try {
			// Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels. A
			// second stream is opened for the real decode because this one has been read.
			options.inJustDecodeBounds = true;
			fileInputStreamTemp = new FileInputStream(photo.getFile());
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStreamTemp, null, options);
			int scale = 1;
			while (options.outWidth / scale / 2 >= maxSize && options.outHeight / scale / 2 >= maxSize)
				scale *= 2;
			if (bitmap != null)
				bitmap.recycle();
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fileInputStream = new FileInputStream(photo.getFile());
			return BitmapFactory.decodeStream(fileInputStream, null, o2);
		} catch (FileNotFoundException e) {
			errorDialog.showMessage(R.string.cannot_save_photo);
		} finally {
			// Both streams are closed whether decoding succeeded or threw; closeQuietly ignores a
			// stream that was never opened.
			IOUtils.closeQuietly(fileInputStream);
			IOUtils.closeQuietly(fileInputStreamTemp);
		}
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("Stop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("Oncreate");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.info("Lowmemory");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pixels of the last preview when the activity goes away.
		recyclePhotoBitmap();
	}

	/**
	 * Skips a bitmap that is absent or already recycled, so calling this twice does no harm.
	 */
	private void recyclePhotoBitmap() {
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
	}
}
