/*
 * Wraps one IGPay channel. initial saves the context, creates the PayInternalHandler guard and
 * delegates init to GModePayImpl. pay admits a request only while the guard is idle, then passes
 * the guard itself as the result handler to GModePayImpl.pay. The final outcome therefore reaches
 * the caller through the guard, which frees it. onActivityResult forwards only
 * REQUEST_CODE_PLAY_PAY results to the IGPay, and destrory tears down and drops the guard.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.RequestCode;

import java.util.Map;

public class GModePay {
	private static final String TAG = "GHCore-GModePay";

	private GModePayImpl mGModePayImpl = new GModePayImpl();
	private PayInternalHandler mPayHandler = null;

	private Map<String, String> mResumeData;

	/**
	 * Set only by initial, and used by onActivityResult.
	 */
	private Activity context;
	private GHCApi.IGPay mGPay = null;

	public GModePay(final GHCApi.IGPay gpay){
		mGPay = gpay;
	}

	public void initial(final Activity context, final GHCApi.ResultHandler handler){
		Log.debug(TAG,"initial");
		this.context = context;
		// The guard is created lazily here and in pay, so pay still works without initial or after
		// destrory.
		if(mPayHandler == null) {
			mPayHandler = new PayInternalHandler();
		}
		mGModePayImpl.initial(context, mGPay,new GHCApi.ResultHandler(){
			@Override
			public void handleResult(int code, String errMsg, Map<String, String> extra) {
				Log.debug(TAG,"init code " + code);
				if(handler != null)
					handler.handleResult(code, errMsg, extra);
			}
		});
	}

	public void afterLoginResumePay(final Activity context,final GHCApi.ResultHandler handler){
		Log.debug(TAG, "pay");
		mGPay.afterLoginQuery(context,handler);
	}

	public void pay(final Activity context, final  String traceNo, final  String areaId, final String productId, final int orderType, final String ext, final GHCApi.ResultHandler handler){
		Log.debug(TAG, "pay");
		if(mPayHandler == null) {
			mPayHandler = new PayInternalHandler();
		}
		// A rejected request has already been answered with ERROR_PAY_OPERATION_INPROGRESS by
		// canPayStart.
		if(!mPayHandler.canPayStart(handler)){
			return;
		}
		mGModePayImpl.pay(context, traceNo, areaId, productId, orderType, ext, mGPay, mPayHandler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.debug(TAG, "onActivityResult");
		if (requestCode == RequestCode.REQUEST_CODE_PLAY_PAY) {
			// Uses the context saved in initial, not a fresh one; it is null if initial never ran.
			return mGPay.onActivityResult(context,requestCode, resultCode, data);
		}else {
			return false;
		}
	}

	public void destrory(Activity context,GHCApi.ResultHandler handler){
		Log.debug(TAG, "destory");
		// Channel teardown is skipped when context or handler is null, but the guard below is
		// still reset.
		if( mGModePayImpl!=null && context != null && handler !=null) {
			mGModePayImpl.destrory(context, mGPay, handler);
		}
		if(mPayHandler != null) {
			// The busy flag is cleared before the guard is dropped, so the next pay starts with a
			// new, idle guard.
			mPayHandler.mAsyncInProgress = false;
			mPayHandler = null;
		}
	}
}
