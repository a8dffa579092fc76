/*
 * Reports whether the active network uses a cellular, Wi-Fi, Ethernet, VPN or Wi-Fi Aware
 * transport, looking up the connectivity service again on each call.
 */
package app.game2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.mirenor.Mirenor.MainActivity;

public class NetworkChecker
{
	private ConnectivityManager connectivityManager;
	public boolean connected = false;

	public NetworkChecker()
	{
		super();
	}

	public boolean isOnline(MainActivity activity)
	{
		try
		{
			connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivityManager)
			{
				NetworkCapabilities activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
				if (null != activeNetwork)
				{
					if(activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
					{
						return true;
					}
					if(activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
					{
						return true;
					}
					if(activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
					{
						return true;
					}
					if(activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
					{
						return true;
					}
					if(activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
					{
						return true;
					}
				}
			}
		}
		catch(Exception e)
		{
			MainActivity.logException(e);
		}
		// Reached when there is no active network, no listed transport matched, or a lookup threw.
		// The result is then the public connected field, which stays false unless a caller sets
		// it.
		return connected;
	}
}
