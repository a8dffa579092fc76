/*
 * Callback set reporting a completed request, a service error, or an Error.
 */
package com.mirenor.facebook;

import android.os.Bundle;

public interface ServiceListener {
	public void onComplete(Bundle values);
	public void onFacebookError(FacebookError e);
	public void onError(Error e);
}
