/*
 * Screen that either packs the app's whole data folder into one deflate-compressed zip and offers
 * it through a share chooser, or deletes that data folder entirely. Both actions work on the paths
 * FileList returns, run off the UI thread, keep the wait dialog up while they work and send any
 * failure to the error dialog.
 */
package cz.obtetra.wd2.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;

import cz.obtetra.wd2.R;
import cz.obtetra.wd2.activities.extension.WDActivity;
import cz.obtetra.wd2.client.WorkusConnector;
import cz.obtetra.wd2.dialog.ErrorDialog;
import cz.obtetra.wd2.dialog.WaitDialog;
import cz.obtetra.wd2.model.DataModel;
import cz.obtetra.wd2.utils.FileList;

import java.io.File;
import java.util.Date;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_reset)
public class ResetActivity extends WDActivity {

	@Bean WaitDialog waitDialog;
	@Bean WorkusConnector workusConnector;
	@Bean DataModel dataModel;
	@Bean ErrorDialog errorDialog;
	
	Logger logger = Logger.getLogger(ResetActivity.class);
	
    public void onBack(View v){
    	finish();
    }
    
    @Background void onSentToAnalysis(View v){
    	waitDialog.show();
    	try{	
					//delete zipfile
    			if (FileList.getZipFile().exists()) {
    				FileUtils.forceDelete(FileList.getZipFile());
    			}
    			
    			ZipFile zipFile = new ZipFile(FileList.getZipFile());
    			File folderToAdd = FileList.getRootDir();
    			ZipParameters parameters = new ZipParameters();
    			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
    			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
    			// Adds the root folder and everything under it with normal deflate compression,
    			// writing to the same path that is attached to the message below.
    			zipFile.addFolder(folderToAdd, parameters);
    			
    			waitDialog.hide();
    			
    	    	Intent i = new Intent(android.content.Intent.ACTION_SEND);
    	    	i.setType("text/plain");
    	    	i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
    			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "File PDA");
    			// The body is only the current time as text.
    			i.putExtra(android.content.Intent.EXTRA_TEXT   , ""+new Date());
    			
    			// The attachment is a plain file URI built from the zip path, so the receiving app
    			// reads the archive straight from storage.
    			Uri uri = Uri.parse("file://"+FileList.getZipFile());
    			i.putExtra(Intent.EXTRA_STREAM, uri);
    			
    			startActivity(Intent.createChooser(i, "Send email..."));
    	    	
    	 } catch(Exception e){
    		 waitDialog.hide();
    		 errorDialog.showMessage(e);
     }
    	
    	
    }
    
    /**
     * Deletes the whole root data directory and its contents. Any failure shows the generic
     * storage error instead of the exception; commons-io's forceDelete also fails when the folder
     * does not exist.
     */
    @Background void onReset(View v) {
    	waitDialog.show();
    	    	try{	
    	        	FileUtils.forceDelete(FileList.getRootDir());
    	    		waitDialog.hide();
    	    	 } catch(Exception e){
    	    		 waitDialog.hide();
    	    		 errorDialog.showMessage(R.string.unexpected_storage_error);
    	        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.info("Oncreate");
		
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
