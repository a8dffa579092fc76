/*
 * Queues ImageViews that should show the image stored as key.png in the app's files directory,
 * then fills every queued view on the UI thread and empties the queue.
 */
package com.mirenor.models;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mirenor.Mirenor.MainActivity;

import java.io.File;
import java.util.Vector;

public class FBImageHolder {
	
	private MainActivity mBaseActivity = null;
	private Vector<ImageView> holder = new Vector<ImageView>();
	private String __key = null;
	public Drawable mDrawable = null;
	
	public FBImageHolder(MainActivity baseObj, String key){
		mBaseActivity = baseObj;
		__key = key;
	}
	
	public void addOnQueue(ImageView mImageView){
		holder.add(mImageView);
	}
	
	public void loadImages(){
		if(holder.size() > 0){
	    	// runOnUiThread only calls run on the UI thread; the Thread object serves as a
	    	// Runnable and is never started.
	    	mBaseActivity.runOnUiThread(new Thread() {
	    		public void run() {
	    			for(int i = 0; i< holder.size(); i++){
	    				((ImageView) holder.get(i)).setImageDrawable(getImageContent());
	    			}
	    			holder.removeAllElements();
	    		}
	    	});
		}
	}
	
	/**
	 * Reads the file again on each call; if the file is missing or loading throws, the last loaded
	 * drawable, possibly null, is returned.
	 */
	public Drawable getImageContent(){
		try{
			File filePath = new File(mBaseActivity.getFilesDir().toString(), 
					__key + ".png");
			if(filePath.exists()){
				mDrawable = Drawable.createFromPath(filePath.toString());
			}
		}catch(Exception e){}
		return mDrawable;
	}
	
	public void loadImageContent(){
		try{
			File filePath = new File(mBaseActivity.getFilesDir().toString(), 
					__key + ".png");
			if(filePath.exists()){
				mDrawable = Drawable.createFromPath(filePath.toString());
			}
		}catch(Exception e){}
	}
	
	/**
	 * Clears the cached drawable and deletes the file, so later loads give null until the file
	 * exists again.
	 */
	public void resetImageContent(){
		mDrawable = null;
		File filePath = new File(mBaseActivity.getFilesDir().toString(), 
				__key + ".png");
		if(filePath.exists()){
			filePath.delete();
		}
	}
}
