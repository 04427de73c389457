package com.selbero.azimov.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Only the values 0 and 1 are accepted, and the check is made at compile time only.
 */
@IntDef({0, 1})
@Retention(RetentionPolicy.SOURCE)
public @interface ProgressDialogStyle {

}
