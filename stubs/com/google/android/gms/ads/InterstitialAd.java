// Stand-in for the ads SDK, which no registry here serves: loading keeps the request, and show
// uses it up and closes at once, as a player who dismisses the ad, so its listener hears of it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private AdRequest request;
	private AdListener listener;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		// Nothing is fetched, so the unit id is not kept.
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		this.request = request;
	}

	public boolean isLoaded()
	{
		return request != null;
	}

	public void show()
	{
		if (request == null)
		{
			return;
		}
		request = null;
		if (listener != null)
		{
			listener.onAdClosed();
		}
	}
}
