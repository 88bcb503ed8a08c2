/*
 * Holds a Context so callers can fetch ReferralReceiver's stored referrer without passing one.
 */
package com.jalnonex.casino;

import android.content.Context;

public class RefChecker {
	private Context _context;
	
	public RefChecker(Context context)
	{
		this._context = context;
	}
	
	public String getReferrer()
	{ 
		return ReferralReceiver.retrieveReferrer(this._context);
		
	}
}
