/*
 * Downloads the newest client package and hands it to the system installer. onUpdate runs in the
 * background: it streams the file from the URL in the settings into the update file, then opens
 * that file with the package-archive MIME type so the user is asked to install it. A failed
 * download and an unwritable file each show their own error message.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.CommunicationException;
import cz.obtetra.wd2.client.WorkusConnector;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.utils.FileList;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_update)
public class UpdateActivity extends WDActivity {

	@Bean
	DataModel dataModel;

	@Bean
	WorkusConnector workusConnector;

	@Bean
	ErrorDialog errorDialog;

	@Bean
	WaitDialog waitDialog;

	Logger logger = Logger.getLogger(UpdateActivity.class);

	@AfterViews
	void postConstruct() {
		logger.info("Oncreate");
	}

	public void onBack(View v) {
		finish();
	}

	@Background
	void onUpdate(View v) {
		FileOutputStream fos = null;
		waitDialog.show();
		try  {
			// A FileNotFoundException here, when the update file cannot be opened, leads to the
			// storage error message, not the communication one.
			fos = new FileOutputStream(FileList.getApkUpdateFile());
			workusConnector.download(dataModel.getWdSettings().getLatestClientUrl(),
				fos);
			waitDialog.hide();
			Intent promptInstall = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(FileList.getApkUpdateFile()),
				"application/vnd.android.package-archive");
			startActivity(promptInstall);

		} catch (CommunicationException e) {
			waitDialog.hide();
			errorDialog.showMessage(e);
		} catch (FileNotFoundException e) {
			waitDialog.hide();
			errorDialog.showMessage(R.string.unexpected_storage_error);
		} finally {
		    // Closes the stream on every path. closeQuietly ignores a null stream, which is what
		    // fos still is when opening the file failed.
		    IOUtils.closeQuietly(fos);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		logger.info("Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		logger.info("Pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		logger.info("Stop");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.info("Lowmemory");
	}
}
