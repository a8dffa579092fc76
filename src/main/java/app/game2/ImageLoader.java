/*
 * Fetches images by name into ImageViews on a pool of five worker threads. load records a target
 * size and submits a FetchTask. The task holds a per-name lock shared by every loader, takes the
 * cached file or downloads it from one of two hosts into the cache, and decodes it subsampled
 * toward that size. It then posts a DisplayTask to the handler, which caps the result at 640 px
 * per side and sets it on the view. The size passes from the shared targetSize field into each
 * request at submit time, and then into a thread-local that decoding reads.
 */
package app.game2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.mirenor.Mirenor.MainActivity;
import com.mirenor.Mirenor.R;

import app.common.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
	private MainActivity activity = null;
	private CacheDirectory cache = null;
	private ExecutorService executor = null;
	private Handler handler = null;	
	private int targetSize = 0;
	private boolean useChatHost = true;
	/**
	 * Carries the request size from FetchTask.run to decodeSampledBitmap on the same worker. A
	 * pool thread keeps its last value until the next task sets it.
	 */
	private final ThreadLocal<Integer> currentSize = new ThreadLocal<Integer>();
	/**
	 * Static, so loaders for either host wait on the same lock for a given name. Entries are only
	 * added, never removed.
	 */
	private static final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();
	
	/**
	 * putIfAbsent lets two threads that ask for a new name at the same moment agree on one object:
	 * the thread that loses the race gets the stored lock back instead of its own fresh one.
	 */
	private Object lockFor(String name)
	{
		Object lock = new Object();
		Object existing = fileLocks.putIfAbsent(name, lock);
		return existing != null ? existing : lock;
	}
			
	public ImageLoader(MainActivity activity, boolean useChatHost)
	{
		this.activity = activity;
		this.cache = new CacheDirectory(activity, false);
		this.executor = Executors.newFixedThreadPool(5);
		this.useChatHost = useChatHost;		
		this.handler = new Handler();
	}
	
	private Bitmap decodeSampledBitmap(File f)
	{
		try
		{
			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;
																																		
			FileInputStream stream1 = new FileInputStream(f);
			
			BitmapFactory.decodeStream(stream1, null, o);
			
			stream1.close();								
	
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// The target is twice the scaled request size. Suppose scaleWidthPx turns 100 into
			// 150: the target is 300. For a 2000x1000 file the loop goes 1000>=300 to scale 2,
			// then 500>=300 to scale 4, then 250 and 125 fall short, so the bitmap decodes at
			// 500x250.
			int biggestSide = currentSize.get();
            biggestSide = activity.scaleWidthPx(biggestSide);
            biggestSide *= 2;
                
			if( width_tmp/2 >= biggestSide || height_tmp/2 >= biggestSide )
			{
				while( width_tmp/2/scale >= biggestSide || height_tmp/2/scale >= biggestSide )
					scale *= 2;
			}
			
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			
			o2.inSampleSize = scale;
			
			o2.inDither = false;
			
			FileInputStream stream2 = new FileInputStream(f);
			
			Bitmap bitmap;
			try
			{
				bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			}
			finally
			{
				stream2.close();
			}
	
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		return null;
	}
	
	/**
	 * Prefers the cached file. If that file is missing or fails to decode, the image is downloaded
	 * over it and decoded from disk. Any failure along the way deletes the file, so a later call
	 * downloads again, and the result is null.
	 */
	private Bitmap loadBitmap(String name)
	{
		File f = cache.fileFor(name);
		
		if((f != null) && f.isFile())
		{
			Bitmap existing = decodeSampledBitmap(f);
										
			if(existing != null)
				return existing;
		}
		
		try
		{
			URL url =  null;
			
			if(useChatHost)
				url = new URL("https://images-a.example/lex_chat_image/" + name);
			else
				url = new URL("https://images-b.example/fblex_chat_image/" + name);
			
			HttpURLConnection conn= (HttpURLConnection)url.openConnection();		
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);				
			
			InputStream is = null;
			try
			{
				is = conn.getInputStream();
				
				OutputStream os = new FileOutputStream(f);
				try
				{
					StreamUtils.copy(is, os);
				}
				finally
				{
					os.close();
				}
			}
			finally
			{
				if(is != null)
					is.close();
				conn.disconnect();
			}
			
			return decodeSampledBitmap(f);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(f != null)
				f.delete();
		}
		return null;
	}
		
	/**
	 * size is copied from targetSize when the request is submitted, so a later load call with
	 * another size does not change a request already queued.
	 */
	private class ImageRequest
	{
		public String url = null;
		public ImageView view = null;
		public int size = 0;
		
		public ImageRequest(String url, ImageView view)
		{
			this.url = url;
			this.view = view;
		}
	}
	
	class DisplayTask implements Runnable
	{
		Bitmap bitmap;
		ImageRequest request;
		
		public DisplayTask(Bitmap bitmap, ImageRequest request)
		{
			this.bitmap = bitmap;
			this.request = request;
		}
	   	
		/**
		 * Runs on the handler's thread. A null bitmap leaves the view as it was. Otherwise a side
		 * over 640 px is scaled down keeping the ratio: 1280x960 gives ratio 0.5 and becomes
		 * 640x480, while 800x1600 becomes 320x640.
		 */
		@Override
		public void run()
		{   
		    try
		    {
		    	Bitmap scaled = bitmap;
		    	
		    	if(scaled != null)
		    	{
                    final int Thumbnail_Size_Limit = 640;
    		    	if (scaled.getWidth () >Thumbnail_Size_Limit  || scaled.getHeight ()>Thumbnail_Size_Limit ) 
    		        {
    		            if (scaled.getWidth ()>scaled.getHeight ()) 
    		            { 
    		                float ratio = (float) Thumbnail_Size_Limit / (float) scaled.getWidth ();
    		                float hight= ratio*(float) scaled.getHeight ();
    		                scaled = Bitmap.createScaledBitmap(scaled, Thumbnail_Size_Limit, (int)hight, true);
    		            } 
    		            else 
    		            {            
    		                float ratio = (float) Thumbnail_Size_Limit / (float) scaled.getHeight ();
    		                float Width= ratio*(float) scaled.getWidth ();
    		                scaled = Bitmap.createScaledBitmap(scaled, (int)Width, Thumbnail_Size_Limit , true);
    		            }
    		        }
    		    	request.view.setImageBitmap(scaled);		    					    												    		
		    	}		    	
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();		    	
		    }
		}
	};
		
	class FetchTask implements Runnable
	{
		ImageRequest request;
		
		FetchTask(ImageRequest request)
		{
			this.request = request;
		}
		
		@Override
		public void run()
		{
		    try
		    {
	    		// Must be set before loadBitmap runs, because decoding reads this thread-local
	    		// instead of taking the size as an argument.
	    		currentSize.set(request.size);
	    		Bitmap valid;
	    		// One name at a time across loaders, so no load reads or writes a cache file that
	    		// another is writing.
	    		synchronized(lockFor(request.url))
	    		{
	    			valid = loadBitmap(request.url);
	    		}
		    	
		    	DisplayTask dp = new DisplayTask(valid, request);
				
				handler.post(dp);
		    }
		    catch(Throwable t)
		    {
		    	t.printStackTrace();
		    }
		}

	};		
	
	private void enqueue(String url, ImageView view)
	{
		ImageRequest request = new ImageRequest(url, view);
		request.size = targetSize;
		
		executor.submit(new FetchTask(request));
	}
	
	final int placeholderResId = R.drawable.a1;
	
	/**
	 * The size goes into the shared targetSize field, and enqueue copies it into the request
	 * within this same call.
	 */
	public void load(String url, ImageView imageView, Integer size, boolean fillSpace)
	{		
		this.targetSize = size;
		
		enqueue(url, imageView);
	}
}
