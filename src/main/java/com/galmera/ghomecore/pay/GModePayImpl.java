/*
 * Runs one purchase in three asynchronous steps. IGPay.payPrepare runs first. A secured POST to
 * the server's payprepare then fills a PayPrepareResponse. Last, IGPay.pay runs with the order id
 * the server returned. Every failure and the final verify result go to PayInternalHandler, which
 * frees its busy flag and reports to the caller. initial runs IGPay init at most once until
 * destrory, and pay counts attempts per pay type in shared preferences.
 */
package com.galmera.ghomecore.pay;

import android.app.Activity;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.google.dialog.SupplementDialog;

import java.util.HashMap;
import java.util.Map;

public class GModePayImpl {

	private static final String TAG = "GHCore-GModePayImpl";
	
	/**
	 * Set only after a successful IGPay init and cleared by destrory; while it is true, initial
	 * answers success without calling IGPay.
	 */
	private boolean mInitGModePay = false;
	private String payOrderId = "";
	private GHCApi.ResultHandler _handler;

	public void initial(Activity context, GHCApi.IGPay gpay,GHCApi.ResultHandler handler)
	{
		Log.debug(TAG, "initial");
		if(mInitGModePay) {
			if(handler != null)
				handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
			return;
		}
		// The callback reads this field when init completes, so it reports to whichever handler
		// the latest initial call stored.
		_handler = handler;
		gpay.initial(context, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String errMsg, Map<String, String> extra) {
				Log.debug(TAG, "initial handResult,code = "+code);
				if(code == 0) {
					mInitGModePay = true;
				}
				_handler.handleResult(code, errMsg, extra);
			}
		});
	}

	public void destrory(final Activity context, final GHCApi.IGPay gpay, final GHCApi.ResultHandler handler){
		Log.debug(TAG,"destrory");
		// Cleared first, so the next initial runs IGPay init again.
		mInitGModePay = false;
		if (gpay != null)
		{
			gpay.destroy(context,handler);
		} else if (handler != null) {
			handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
		}
	}

	public void pay(final Activity context, final String traceNo, final String areaId, final String productId, final int orderType, final String ext,final GHCApi.IGPay gpay,final PayInternalHandler handler) {
		Log.debug(TAG, "pay");

		// For a pay type "X" the key is "PayCore_X", and the counter is kept under
		// "PayCore_X_seq".
		String payCoreKey = "PayCore_"+gpay.GetPayType();

		Environment.getValue("appId", "0");
		Environment.getValue("mid", "");

		// Final step: a non-zero code is passed on with its extra, and 0 is reported as plain
		// success with an empty map; either way PayInternalHandler frees the busy flag.
		GHCApi.ResultHandler MyVerifyHandler = new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String errMsg, Map<String, String> extra) {
				Log.debug(TAG,"MyVerifyHandler,"+code + " " + errMsg+" "+extra );
				if (code != 0) {
					if(handler != null) {
						handler.handleResult(code, errMsg, extra);
					}
				}
				else{
					handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
				}
			}
		};

		// Passed to PostSecurity and read in MyPayPrepareHandler for the result code and order id.
		final PayPrepareResponse prepare = new PayPrepareResponse();
		GHCApi.ResultHandler MyPayPrepareHandler = new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String errMsg, Map<String, String> extra) {
				Log.debug(TAG,code + " " + errMsg+" "+extra );
				if (code != 0) {
					Log.debug(TAG, "pay prepare code " + code + "," + errMsg);
					if(handler != null) {
						handler.handleResult(code, errMsg, new HashMap<String, String>());
					}
				} else {
					// Here the guard is freed without calling the caller's handler, and the
					// supplement dialog is shown with the handler passed in.
					if (prepare.getResultCode() == ErrorCode.ERROR_HAVE_PAYPREPARE){
						handler.payEndAsync();
						new SupplementDialog(context,Domain.SUPPLEMENT_URL_DEFAULT+"/refund",handler,false).show();
					}else {
						// The order id is kept in the field as well as used for IGPay.pay.
						payOrderId = prepare.getOrderId();
						Log.debug(TAG,payOrderId);
						try {
							gpay.pay(context, areaId, payOrderId, productId, MyVerifyHandler);
						} catch (Exception e) {
							e.printStackTrace();
							Log.debug(TAG, "gpay error" + e.getMessage());
							handler.handleResult(ErrorCode.ERROR_PAY_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_FAILED), new HashMap<String, String>());
						}
					}
				}
			}
		};


		// The counter goes up before any step runs, so it counts failed attempts too. For example,
		// a stored "4" becomes "5"; a non-numeric stored value makes parseInt throw.
		int tmpPaySeq = Integer.parseInt(SharedPreferencesUtil.getSharedPreferencesValue(context,payCoreKey +"_seq","0"));
		++tmpPaySeq;
		SharedPreferencesUtil.setSharedPreferences(context,payCoreKey + "_seq",""+tmpPaySeq);

		// First step: only a code of 0 from the channel leads to the server prepare request.
		gpay.payPrepare(context, new GHCApi.ResultHandler() {
			@Override
			public void handleResult(int code, String errMsg, Map<String, String> extra) {
				if (code != 0) {
					if(handler != null)
						handler.handleResult(code, errMsg, extra);
				} else {
					// Appending "" turns a null device id into the text "null".
					String deviceId = SystemInfo.getDeviceIdAndroidId(context) + "";
					Log.info(TAG, "deviceid = " + deviceId);
					Map<String, String> data = new HashMap<>();
					data.put("productId", productId);
					data.put("ordertype", String.valueOf(orderType));
					data.put("deviceid",deviceId);
					data.put("areaId",areaId);
					data.put("traceNo", traceNo);
					data.put("ext",ext);
					data.put("client_ext", Config.clientExt);
					GHomeRequest.PostSecurity(context,Domain.HOST_PAY+"/pay/payprepare", data, prepare, MyPayPrepareHandler, true);
				}
			}
		});
	}

}
