// Stand-in for the ads SDK, which no registry here serves: no network, nothing shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
	public static void initialize(Context context, String applicationId)
	{
		// The stand-in has no service to connect to.
	}
}
