/*
 * Holds the decoded profile image for one key, together with the ImageViews waiting for it. Views
 * registered with addView receive the bitmap when setBitmap supplies a non-null one. Delivery runs
 * on the UI thread and then empties the list, so each registration is served once. clearBitmap
 * drops the bitmap and deletes the file named key plus ".png" from the app files directory.
 */
package app.game2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.common.GameConstants;
import app.common.GameConstants.FacebookRequestType;

import com.mirenor.Mirenor.MainActivity;

import java.io.File;
import java.util.Vector;

public class PhotoEntry 
{
	private MainActivity 				activity		= null;
	private Vector<ImageView>			views			= new Vector<ImageView>();
	private String						key 			= null;
	private Bitmap 						bitmap 			= null;
	private File 						file           	= null;
	private GameConstants.FacebookRequestType 		source			= FacebookRequestType.FB_SESSIONS;

	public PhotoEntry ( MainActivity activity, String key, FacebookRequestType source ) 
	{
		this.source 	= source;
		this.activity 	= activity;	
		this.key 		= key;
	}

	public void addView ( ImageView view )
	{	    	    	
		this.views.add( view );	    		    		
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}
	
	public FacebookRequestType getSource () {
		return this.source;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;		
		notifyViews ();	    	
	}

	public void notifyViews () 
	{
		// With no bitmap, the waiting views are dropped without being updated.
		if ( this.views.size() > 0 ) {
			if ( this.bitmap != null )
			{
				activity.runOnUiThread( 
						new Thread () {
							@Override
							public void run()
							{
								for ( int i = 0; i < views.size(); i++ ) 
								{
									views.get( i ).setImageBitmap ( bitmap );																				
								}

								// The list is emptied inside the posted task, so views added
								// before that task runs are updated too.
								views.removeAllElements();
							}			
				} );	    	
			}
			else 
			{
				views.removeAllElements();
			}
		}
	}

	public void clearBitmap() 
	{
		try 
		{	    		
			this.bitmap = null;
			this.file = null;	    		
			this.file = new File( this.activity.getFilesDir().toString(), key + ".png" );
			if ( this.file.exists() ) 
			{
				this.file.delete();
			}	    		
		} 
		catch ( Exception e ) 
		{
			MainActivity.logException(e);
		}
		finally 
		{
			if ( this.file != null ) 
			{
				this.file = null;
			}
		}
	}

	public void setSource( FacebookRequestType source) {
		this.source 	= source;		
	}
}
