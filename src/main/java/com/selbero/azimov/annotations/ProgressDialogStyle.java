package com.selbero.azimov.annotations;

import android.app.ProgressDialog;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only the spinner and horizontal styles are accepted, and the check is made at compile time only.
 */
@IntDef({ProgressDialog.STYLE_SPINNER, ProgressDialog.STYLE_HORIZONTAL})
@Retention(RetentionPolicy.SOURCE)
public @interface ProgressDialogStyle {

}
