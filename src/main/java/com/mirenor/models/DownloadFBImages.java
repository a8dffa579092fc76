/*
 * Background task that downloads profile pictures and caches each one as a PNG named FB<userId> in
 * the app's files directory. doInBackground first fetches the user's own picture. It then walks
 * either the play, view and archive game lists, skipping email games, or the playing and invite
 * friend lists, and stops early once cancelled. writeImageFile downloads only when the shared
 * image map lacks the key or holds it without a drawable; it then writes the file and tells the
 * holder to load it.
 */
package com.mirenor.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mirenor.Mirenor.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadFBImages extends AsyncTask<String, Void , Void> {
				
	private boolean isForGamelist = true;
	private MainActivity mBase = null;
	/**
	 * Cleared by onCancelled; each loop checks it before starting the next user.
	 */
	private boolean isRunning = true;
	private FileOutputStream out = null;
	private Bitmap mBitmap = null;
	
	/**
	 * Downloads and stores one user's picture inside the constructor, on whichever thread builds
	 * the object.
	 */
	public DownloadFBImages(MainActivity ob , String fbid) {
		mBase = ob;
		writeImageFile(fbid);
	}
	
	public DownloadFBImages(MainActivity ob, boolean isForGamelist) {
		this.isForGamelist = isForGamelist;	
		mBase = ob;
	}
	
	@Override
	protected void onCancelled() {
		isRunning = false;
		super.onCancelled();
	}
	
	@Override
	protected Void doInBackground(String... args) {
		try {
			writeImageFile(mBase.mSettings.getFBUserId());
			if(isForGamelist) {
				GLDataStore mGLDataStore = mBase.app.getGLDataStore();
				for(int i=0 ; i < mGLDataStore.getGameList_play().size() && isRunning ;i++) {
					GLGameProperty mGLGameProperty = mGLDataStore.getGameList_play().get(i);
					if(!mGLGameProperty.isEmailGame()) {
						writeImageFile(mGLGameProperty.getOpponent().getUserID());
					}
				}
				for(int i=0 ; i < mGLDataStore.getGameList_view().size() && isRunning ;i++) {
					GLGameProperty mGLGameProperty = mGLDataStore.getGameList_view().get(i);
					if(!mGLGameProperty.isEmailGame()) {
						writeImageFile(mGLGameProperty.getOpponent().getUserID());
					}
				}
				for(int i=0 ; i < mGLDataStore.getGameList_archive().size() && isRunning ;i++) {
					GLGameProperty mGLGameProperty = mGLDataStore.getGameList_archive().get(i);
					if(!mGLGameProperty.isEmailGame()) {
						writeImageFile(mGLGameProperty.getOpponent().getUserID());
					}			
				}
			} else {
				for(int i=0 ; i < mBase.app.getFBFriendList_Playing().size() && isRunning ;i++) 
					writeImageFile(mBase.app.getFBFriendList_Playing().get(i).getUserID());
				
				for(int i=0 ; i < mBase.app.getFBFriendList_Invite().size() && isRunning ;i++) 
					writeImageFile(mBase.app.getFBFriendList_Invite().get(i).getUserID());
				
			}
			
		} catch(Exception e) {}
		return null;
	}
	@SuppressWarnings("deprecation")
	private void writeImageFile(String userId) {
		try {
			if(userId != null) {
				String key = "FB"+userId;
				String path = mBase.getFilesDir().toString();
				File dest = new File(path , key+".png");
				// The picture address is built from the user id and asks for the square size.
				String userImageUrl = "http://graph.facebook.com/"+userId+"/picture?type=square";
				// Recycles any bitmap left over from an earlier call, for example one that an
				// exception interrupted before it was written.
				if(mBitmap !=null){
					mBitmap.recycle();
					mBitmap = null;
				}
				// A key whose holder already has a drawable is skipped; one without a drawable is
				// downloaded again, rewritten and reloaded with loadImages.
				if(mBase.app.getFBImage().containsKey(key)) {
					if((mBase.app.getFBImage().get(key)).mDrawable == null) {
					   		mBitmap = BitmapFactory.decodeStream((InputStream)new URL(userImageUrl).getContent());
					   		if(mBitmap != null) {
					   			out = new FileOutputStream(dest);
					   			// PNG is lossless, so Android ignores the quality value of 90.
					   			mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					   			out.flush();
					   			out.close();
					   			mBitmap.recycle();
					   			mBitmap = null;
					   			mBase.app.getFBImage().get(key).loadImages();
				   			}
					   	}
				}
				else {
					mBitmap = BitmapFactory.decodeStream((InputStream)new URL(userImageUrl).getContent());
				    // The key is checked again after the download; a new holder is put into the
				    // shared map only then, and filled with loadImageContent after the file is
				    // written.
				    if(mBitmap != null && !mBase.app.getFBImage().containsKey(key)) {
				    	mBase.app.getFBImage().put(key, new FBImageHolder(mBase , key));
					    out = new FileOutputStream(dest);
					    mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					    out.flush();
					    out.close();
					    mBitmap.recycle();
					    mBitmap = null;
					    mBase.app.getFBImage().get(key).loadImageContent();
					}
				}
			}
		} catch(Exception e) {
		}
		
	}
}
