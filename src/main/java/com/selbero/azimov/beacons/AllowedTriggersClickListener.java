package com.selbero.azimov.beacons;

import android.view.View;
import android.widget.EditText;

/**
 * Holds the fragment and the two input fields whose values are applied on click.
 */
class AllowedTriggersClickListener implements View.OnClickListener {
    /**
     * Listener class for the allowed trigger button click
     */
    
    final BeaconDebug_Fragment fragment;
    final EditText allowedTriggersCountET;
    final EditText allowedTriggersPeriodET;

    AllowedTriggersClickListener(BeaconDebug_Fragment fragment, EditText countEditText, EditText periodEditText)
    {
        this.fragment = fragment;
        allowedTriggersCountET = countEditText;
        allowedTriggersPeriodET = periodEditText;
    }

    @Override
    public void onClick(View v) {
        // Writes straight into static BeaconService fields, so the new values affect every later
        // trigger check.
        try {
            BeaconService.sAllowedTriggersCount = Long
                    .parseLong(allowedTriggersCountET.getText().toString());
            BeaconService.sAllowedTriggersPeriodSec = Long
                    .parseLong(allowedTriggersPeriodET.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric text is not taken: the limit keeps its value.
        }
    }
}
