/*
 * Downloads a dictionary from a URL into the app files directory as the name plus ".trie", with a
 * horizontal progress dialog. showProgressDialog must run before execute, because onPreExecute
 * shows the dialog it creates. doInBackground copies in 1024-byte chunks and posts each percentage
 * to the UI thread, and reaching 100 sets complete. notifyFinished loads the file and applies the
 * language only if the task is both still running and complete; otherwise it deletes the file.
 * Dismissing the dialog clears running, which ends the copy loop.
 */
package app.game2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.common.GameConstants;
import app.common.StreamUtils;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DictionaryDownloadTask extends AsyncTask<String, String, String> {

	private MainActivity 	activity 			= null;
	private ProgressDialog  progressDialog 		= null; 
	private boolean 		running 			= true;
	private boolean 		complete 			= false; 
	private File 			downloadFile 		= null;
	private String 			dictionaryName 		= null;
	private int 			dictionaryId 		= 0;
	
	public DictionaryDownloadTask ( MainActivity activity, String dictionaryName, int id ) {
		this.activity 		= activity;
		this.dictionaryName = dictionaryName;
		this.dictionaryId	= id;
		
	}

	private void notifyFinished() {
		activity.runOnUiThread( new Thread() {
			public void run() {
				try {	    				    				   
					// Both flags must hold, so a download whose dialog was dismissed is discarded
					// even if it reached 100 percent. running is cleared here first, so the
					// dismiss listener that fires below finds it already false.
					if  ( running && complete ) {
						running = false;
						complete = false;
						activity.loadDictionaryFile( dictionaryName + ".trie", dictionaryId );
						applyLanguage ( dictionaryName );
					}
					else {
						if ( downloadFile != null ) {
							downloadFile.delete();
						}
					}	    				    				
					progressDialog.dismiss();
					progressDialog 	= null;
					downloadFile	= null;
				} 
				catch ( Exception e ) {
					MainActivity.logException( e );
					if ( progressDialog != null ) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					downloadFile = null;
				}
			} 
		} );
	}
	
	private void updateProgress ( final int progress ) {				
		activity.runOnUiThread( new Thread() {
			public void run() {
				try {	    				    				   
					if ( running  ) {
						progressDialog.setProgress ( progress );
						if ( progress == 100 ){
							complete = true;
						}
					}
				} 
				catch ( Exception e ) {
				}
			} 
		} );
	}

	private void applyLanguage ( String lang ) {
		// Only "Italian", in any letter case, switches the dictionary mode; any other name keeps
		// the current mode.
		if ( lang.equalsIgnoreCase( "Italian" ) ) {
			activity.appStorage.setDictionaryMode( GameConstants.DictionaryType.DICTIONARY_IT );
		}
	}

	@Override
	protected String doInBackground(String... fileUrl) {
		int byteCount   = 0;
		InputStream 	input	= null;
		OutputStream 	output	= null;
		
		try {
			URL url 				= new URL(fileUrl[0]);
			URLConnection connection= url.openConnection(); 
			connection.connect(); 
			int length 				= connection.getContentLength();
			// A content length of zero, or -1 when the server gives none, skips the copy.
			if ( length > 0 ) {
				downloadFile = new File( activity.getFilesDir().toString(), dictionaryName + ".trie" );
				downloadFile.createNewFile();
				// input stream to read file
				input = new BufferedInputStream(url.openStream()); 
				// The body is read through url.openStream(), a second connection; the first one
				// only supplies the length.
				output = new FileOutputStream( downloadFile );
				byte data[] = new byte[1024]; 
				long total = 0;
				// Example: with length 2048, two full reads report 50 and then 100; clearing
				// running stops the loop between chunks.
				while ((byteCount = input.read(data)) != -1 && running ) {
					total += byteCount;
					output.write(data, 0, byteCount);
					updateProgress ( (int)((total * 100) / length ) );
				}
			}
			output.flush();
			output.close();
			input.close();
		}
		catch ( Exception e ) {
			// Any failure clears running, so notifyFinished deletes the file instead of loading
			// it.
			running = false;
		}
		finally {
			StreamUtils.closeQuietly( output );
			StreamUtils.closeQuietly( input );
		}
		notifyFinished ();		
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}
		
	public void showProgressDialog () {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.downloading_file));
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle ( ProgressDialog.STYLE_HORIZONTAL ); 
		progressDialog.setCancelable( true );
		progressDialog.setCanceledOnTouchOutside( false );
		progressDialog.setOnDismissListener ( 
				new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface arg0) {
						running = false;					
					}
				} );
	}
}
