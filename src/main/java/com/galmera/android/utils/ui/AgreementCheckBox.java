/*
 * Shows a check box whose starting state is the stored boolean "agreement_checkbox_selected", read
 * on construction with false as the default; the class only reads that value and never writes it.
 */
package com.galmera.android.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galmera.android.utils.SharedPreferencesUtil;

public class AgreementCheckBox extends CheckBox {

    public AgreementCheckBox(Context context) {
        super(context);

        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initState(context);
    }

    /**
     * Every constructor calls this, so inflated and code-created boxes start alike.
     */
    private void initState(Context context) {
        boolean selected = SharedPreferencesUtil.getSharedPreferencesValue(context, "agreement_checkbox_selected", false);
        setChecked(selected);
    }
}
