/*
 * Shows a modal tip over the supplement page with a stay button and a leave button. The tip's text
 * is picked by isFromLogin from two string resources. Both buttons go through NoFastClickListener,
 * so a second tap within 500 ms is ignored. The caller passes in the page this dialog guards and
 * the handler that receives the leave result.
 */
package com.galmera.google.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmera.android.utils.NoFastClickListener;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.BaseDialog;

import java.util.HashMap;

/**
 * Asks before the supplement page closes while orders are still open. Staying returns to the page;
 * leaving closes both dialogs and reports that the orders are still open to resultHandler: with
 * -4100611 when the page was opened by a login, with -10310522 when it was opened by a pay.
 */
public class SupplementTipDialog extends BaseDialog {
    private final Activity activity;
    private final SupplementDialog supplementDialog;
    private final boolean isFromLogin;
    /**
     * May be null; leaving then only closes both dialogs and reports nothing.
     */
    private final GHCApi.ResultHandler resultHandler;

    public SupplementTipDialog(Activity activity, int themeResId, SupplementDialog supplementDialog,
                               boolean isFromLogin, GHCApi.ResultHandler resultHandler) {
        super(activity, themeResId);
        this.activity = activity;
        this.supplementDialog = supplementDialog;
        this.isFromLogin = isFromLogin;
        this.resultHandler = resultHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and views are looked up by name, so each name used here must exist in the
        // app's resources; an unknown name gives id 0.
        setContentView(ResourceFinder.getLayoutId(getContext(), "gl_dialog_supplement_tip"));
        // A touch outside does not close the tip. The back key still cancels it, because
        // setCancelable is not changed, and that leaves the page open.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(ResourceFinder.getId(getContext(), "tv_supplement_tip"))).setText(
                ResourceFinder.getString(activity, isFromLogin ? "gl_supplement_tip_login" : "gl_supplement_tip_pay"));

        findViewById(ResourceFinder.getId(getContext(), "bt_supplement_tip_stay")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Staying closes only this tip; the supplement page beneath stays open and no
                // result is sent.
                dismiss();
            }
        });

        findViewById(ResourceFinder.getId(getContext(), "bt_supplement_tip_leave")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Both dialogs are dismissed before the result is sent, so the handler runs once
                // neither is requested to stay on screen.
                dismiss();
                supplementDialog.dismiss();
                if (resultHandler != null) {
                    // The map is empty, so the code and the gl_supplement_unfinished text carry
                    // the whole result.
                    resultHandler.handleResult(isFromLogin ? ErrorCode.ERROR_LOGIN_HAVE_PAYPREPARE : ErrorCode.ERROR_HAVE_PAYPREPARE,
                            ResourceFinder.getString(activity, "gl_supplement_unfinished"), new HashMap<String, String>());
                }
            }
        });
    }
}
