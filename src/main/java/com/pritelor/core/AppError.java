/*
 * Unchecked Error that carries an integer code, 0 when a constructor leaves it out, plus a static
 * helper that shows any Error's localized message as an alert on an activity.
 */
package com.pritelor.core;

import android.app.Activity;

import com.selbero.azimov.util.ViewUtil;

/**
 * Indicates the app has encountered a unrecoverable error.
 */
public class AppError extends java.lang.Error {

  private final int mCode;

  public AppError(int errorCode, String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);

    mCode = errorCode;
  }

  public AppError(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);

    mCode = 0;
  }

  public AppError(int errorCode, String detailMessage) {
    super(detailMessage);

    mCode = errorCode;
  }
  public AppError(String detailMessage) {
    super(detailMessage);

    mCode = 0;
  }

  public int getCode() {
    return mCode;
  }

  /**
   * Takes any Error, not only AppError, and displays just the message, never the code.
   */
  public static void showError(Activity activity, Error error) {
    ViewUtil.displayAlertMsgOnUI(activity, error.getLocalizedMessage());
  }

}
