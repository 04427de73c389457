package com.selbero.azimov.annotations;

import android.support.annotation.IntDef;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Restricting view #setVisibility with the following:
 */
@IntDef({ View.VISIBLE, View.INVISIBLE, View.GONE })
@Retention(RetentionPolicy.SOURCE)
public @interface ViewVisibility {

}
