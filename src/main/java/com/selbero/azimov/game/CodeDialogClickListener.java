package com.selbero.azimov.game;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Add code listener, tells Azimov backend that the user has unlocked something using a code
 */
class CodeDialogClickListener implements DialogInterface.OnClickListener {
    final GameActionDetails_Fragment fragment;
    final EditText codeET;
    CodeDialogClickListener(GameActionDetails_Fragment fragment, EditText codeET) {
        this.fragment = fragment;
        this.codeET = codeET;
    }

    /**
     * The code is read as typed, with no trimming and no empty check, and sent before the dialog
     * is dismissed.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // post the action
        String code = codeET.getText().toString();
        // save the code
        fragment.addCodeByWebService(code);
        // dismiss
        dialogInterface.dismiss();
    }
}
