// Stand-in for the ads SDK, which no registry here serves: the banner keeps the request it was
// given and draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	private AdRequest request;

	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		this.request = request;
	}

	public void setAdSize(AdSize adSize)
	{
		// Nothing is drawn, so the size is not kept.
	}

	public void setAdUnitId(String adUnitId)
	{
		// Nothing is fetched, so the unit id is not kept.
	}
}
