/*
 * Fetches square profile pictures by user id and stores each as a PhotoEntry in the activity's
 * item map under "FB" plus the id. downloadBitmap first decodes the CacheDirectory file for the
 * URL and uses the network only when that file is missing or undecodable. In the background the
 * task loads the signed-in user's picture first. Depending on the source type, it then loads the
 * next player's picture for each inactive game in the active, other and archived lists, or the
 * picture for each open game's guid. Cancellation clears running, which stops those loops between
 * photos.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.common.GameConstants.FacebookRequestType;
import app.common.StreamUtils;
import app.dialog.GameSummary;

import com.mirenor.Mirenor.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FacebookPhotoTask extends AsyncTask<String, Void, Void> 
{
	private FacebookRequestType	sourceType	= FacebookRequestType.FB_NULL;
	private MainActivity 		activity 	= null;

	private boolean				running		= true;
	private CacheDirectory 		storage     = null;
	private String 				currentId 	= null;
	private String 				currentUrl 	= null;
	
	public FacebookPhotoTask( MainActivity activity, FacebookRequestType source ) {		
		sourceType		= source;
		this.activity	= activity;
		this.storage	= new CacheDirectory( activity, true );
	}


	/**
	 * Loads the photo for id at once, on the calling thread, before any execute.
	 */
	public FacebookPhotoTask( MainActivity activity, String id) {		
		sourceType		= FacebookRequestType.FB_SESSIONS;
		this.activity	= activity;
		this.storage	= new CacheDirectory( activity, true );
		loadPhoto( id, null );
	}


	private void loadPhoto( String id, String url ) {

		Bitmap bitmap 	   = null;

		try 
		{
			if ( id != null ) 
			{
				if ( activity.appStorage != null && activity.appStorage.getItemMap() != null ) 
				{					
					// Example: id "42" is stored under "FB42"; currentId and currentUrl are reset
					// to null in finally.
					currentId = "FB" + id;

					if ( url != null && url.length() > 0 ) 
					{
						currentUrl = url;
					}
					else 
					{
						// Without an explicit URL, the picture URL is built from the id and the
						// current session key.
						currentUrl = "https://graph.facebook.com/v8.0/" + id + "/picture?type=square&access_token=" + SessionManager.getInstance( activity ).getUser().getSessionKey();
					}

					// An existing entry is downloaded for only while its bitmap is null; setBitmap
					// then hands the image to the views waiting on it.
					if ( activity.appStorage.getItemMap().containsKey( currentId ) ) 
					{					
						if ( activity.appStorage.getItemMap().get( currentId ).getBitmap() == null ) 
						{
							bitmap = downloadBitmap( currentId, currentUrl );

							if ( bitmap != null && activity.appStorage != null && activity.appStorage.getItemMap() != null) 
							{
								activity.appStorage.getItemMap().get( currentId ).setBitmap( bitmap );		    							
							}			    						
						}
					}
					else 
					{
						bitmap = downloadBitmap( currentId, currentUrl );

						if ( bitmap != null )
						{
							// The map is checked again after the download, so an entry that is
							// already present is not replaced.
							if ( !activity.appStorage.getItemMap().containsKey( currentId ) ) 
							{
								if ( activity.appStorage != null && activity.appStorage.getItemMap() != null ) 
								{
									activity.appStorage.getItemMap().put( 
											currentId, 
											new PhotoEntry ( activity, currentId, this.sourceType ) );
									activity.appStorage.getItemMap().get( currentId ).setBitmap( bitmap );
								}	    							
							}
						}
					}
				}
			}	    			
		}		
		catch(Exception e) 
		{			    	
		}
		finally
		{
			currentUrl 	= null;
			currentId 	= null;
		}
	}

	public Bitmap decodeFile( File f )
	{
		try 
		{
			FileInputStream input = new FileInputStream( f );
			Bitmap 	bitmap 					= BitmapFactory.decodeStream( input );
			input.close();			
			return bitmap;
		} 
		catch ( Exception e ) 
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(String... params) 
	{
		try
		{		    	
			// The signed-in user's own picture is loaded first, before the switch on the source
			// type.
			loadPhoto( SessionManager.getInstance( activity ).getUser().getUserId(), null );
			switch ( this.sourceType ) {
			case FB_SESSIONS:	
				GameRepository repo = activity.appStorage.getDataStore();
				if ( repo != null ) {
					for (int i = 0; i < repo.getActiveGames().size() && running; i++) {				
						GameData game = repo.getActiveGames().get(i);
						if ( !game.isActive() ) {
							loadPhoto( game.getNextPlayer().getId(), null );
						}			    			
					}

					for (int i = 0; i < repo.getOtherGames().size() && running; i++) {				
						GameData game = repo.getOtherGames().get(i);
						if ( !game.isActive() ) {		    			
							loadPhoto( game.getNextPlayer().getId(), null );
						}			    			
					}

					for (int i = 0; i < repo.getArchivedGames().size() && running; i++) {				
						GameData game = repo.getArchivedGames().get(i);
						if ( !game.isActive() ) {		    			
							loadPhoto( game.getNextPlayer().getId(), null );			    			
						}			    			
					}
				}					
				break;

			case FB_OTHERS :
				if ( this.activity.appStorage.getHostManager() != null ) {
					for (int i=0; i < this.activity.appStorage.getHostManager().getOpenGames().size() && this.running; i++) {
						GameSummary game = this.activity.appStorage.getHostManager().getOpenGames().get( i );
						loadPhoto ( game.getGuid(), null );
					}
				}
				break;

			default: 				
				break;    		
			}
		}
		catch ( Exception e ) 
		{
		}
		return null;
	}

	/**
	 * Sets the source type to FB_SESSIONS, so any entry this call creates carries that type, then
	 * loads on the calling thread.
	 */
	public void requestPhoto( String id, String url ) {
		this.sourceType = FacebookRequestType.FB_SESSIONS;
		loadPhoto( id, url );
	}

	public Bitmap downloadBitmap( String id, String url ) 
	{
		File 			file	= this.storage.fileFor ( url );
		if ( file != null && file.isFile() )
		{
			Bitmap bitmap	= decodeFile( file );
			// A cached file that fails to decode falls through to a new download, which writes to
			// the same file.
			if ( bitmap != null )
			{
				return bitmap; 
			}
		}

		HttpURLConnection con 			= null;
		InputStream 	input			= null;
		OutputStream 	output			= null;
		try 
		{
			URL 			link 			= new URL( url );
			con 			= (HttpURLConnection) link.openConnection();
			con.setConnectTimeout( 30000 );
			con.setReadTimeout( 30000 );
			con.setInstanceFollowRedirects( true );
			input			= con.getInputStream();
			output			= new FileOutputStream( file );

			StreamUtils.copy( input, output );
			// The file is closed before it is decoded, so every written byte is on disk.
			output.close();
			con.disconnect(); 												
			return decodeFile( file );
		}
		catch ( Exception e ) 
		{
			e.printStackTrace();
			// The file for a failed download is deleted, so a later call does not decode a partial
			// image from the cache.
			if ( file != null )
			{
				file.delete();
			}
		}
		finally
		{
			StreamUtils.closeQuietly( input );
			StreamUtils.closeQuietly( output );
			if ( con != null )
			{
				con.disconnect();
			}
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		// Clearing running ends the game loops in doInBackground before the next photo.
		this.running = false;		
		super.onCancelled();
	}
}
