/*
 * Expires two secure token cookies for four fixed HTTPS hosts in the WebView cookie store. Below
 * Lollipop the change is synced through CookieSyncManager; from Lollipop on it is written out with
 * flush.
 */
package com.zalvovan.sknightsjp;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class DeleteSecureCookie 
{
	public static void delete(Context context) 
	{
		clearSecureCookie(context, "https://service-a.example");
		clearSecureCookie(context, "https://.service-a.example");
		clearSecureCookie(context, "https://service-b.example");
		clearSecureCookie(context, "https://.service-b.example");
	}
	
	/**
	 * Each cookie is overwritten with an empty value and a past expiry, so the store drops it.
	 * Accepting cookies is switched on first so that setCookie is stored. Errors are only printed;
	 * on older platforms the sync is started before and forced after.
	 */
	@SuppressWarnings("deprecation")
	private static void clearSecureCookie(Context context, String domain)
	{
		if(context == null)
		{
			return;
		}
		
		//API Level 21 버전 미만 처리
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			CookieSyncManager.createInstance(context).startSync();
		}
		
		final CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		try
		{

			cookieManager.setCookie(domain, "SecureToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC; Secure;");
			cookieManager.setCookie(domain, "NM_SecureToken=;expires=Sat, 1 Jan 2000 00:00:01 UTC; Secure;");
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				cookieManager.removeExpiredCookie();
			}
			else
			{
				cookieManager.flush();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		//API Level 21 버전 미만 처리
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			CookieSyncManager.getInstance().sync();
		}
	}
}
