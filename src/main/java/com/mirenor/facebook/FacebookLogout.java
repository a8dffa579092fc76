/*
 * Logs out of Facebook off the main thread. logout starts a thread that calls the shared Facebook
 * object's logout and routes the outcome to a RequestListener. Each IO failure goes to its
 * matching callback. The default listener ignores a successful response.
 */
package com.mirenor.facebook;

import android.content.Context;

import com.mirenor.Mirenor.MainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookLogout {

	private MainActivity mBaseActivity = null;
	private Facebook fb = null;

	public FacebookLogout(MainActivity baseObj) {
		mBaseActivity = baseObj;
		fb = baseObj.app.getFacebookObject();
	}

	public void logout() {
		logout(mBaseActivity, new LogoutRequestListener(), null);
	}

	/**
	 * context, listener and state are final so the background thread can capture them. state is
	 * passed unchanged to whichever callback fires.
	 */
	private void logout(final Context context, final RequestListener listener, final Object state) {

		new Thread() {

			@Override
			public void run() {

				try {
					String response = fb.logout(context);
					// An empty body or the literal text false is reported as a FacebookError
					// rather than a completion.
					if (response.length() == 0 || response.equals("false")) {
						listener.onFacebookError(new FacebookError("auth.expireSession failed"), state);						
					} else {
						listener.onComplete(response, state);						
					}
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	private class LogoutRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {


		}
	}

}
