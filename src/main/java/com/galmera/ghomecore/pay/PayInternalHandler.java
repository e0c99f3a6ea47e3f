/*
 * Guards against more than one payment at a time. canPayStart admits a request only when no
 * payment is in progress and remembers that caller's handler. handleResult clears the busy flag
 * and then forwards the result, while payEndAsync only clears the flag.
 */
package com.galmera.ghomecore.pay;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;

import java.util.Map;

public class PayInternalHandler{
	static final String TAG = "GHCore-PayInternalHandler";
	public boolean canPayStart(GHCApi.ResultHandler handler){
		Log.debug(TAG, "canPayStart");
		if (!payStartAsync(handler)) {
			if (handler != null) {
				// The rejection passes a null extra, not an empty map.
				handler.handleResult(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS, ErrorCode.getErrMsg(ErrorCode.ERROR_PAY_OPERATION_INPROGRESS), null);
			}
			return false;
		}
		return true;
	}

	public void handleResult(int code, String errMsg, Map<String, String> extra){
		// The flag is cleared before forwarding, so the caller may start a new payment from inside
		// its callback.
		payEndAsync();
		if(myHandler != null)
			myHandler.handleResult(code, errMsg, extra);
	}

	GHCApi.ResultHandler myHandler = null;

	public boolean mAsyncInProgress = false;

	boolean payStartAsync(GHCApi.ResultHandler handler)
	{
		Log.debug(TAG, "payStartAsync");
		if (mAsyncInProgress)
			return false;
		// The handler is replaced only when the request is admitted, so a rejected request leaves
		// the running payment's handler in place.
		myHandler = handler;
		mAsyncInProgress = true;
		return true;
	}

	public void payEndAsync()
	{
		Log.debug(TAG, "payEndAsync");
		mAsyncInProgress = false;
	}
}
