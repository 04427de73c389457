/*
 * Builds a vertical form in code: two number fields filled with BeaconService's static trigger
 * count and period, and a button whose AllowedTriggersClickListener receives this fragment and
 * both fields. The fields read the statics only when the view is created, so a later change to
 * them is not shown until the view is built again.
 */
package com.selbero.azimov.beacons;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;

/**
 * The beacon debug screen (/beacon_debug): how many beacon triggers may fire in how many seconds.
 */
public class BeaconDebug_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText count = new EditText(getActivity());
        // The ids let findViewById reach the fields and let Android restore typed text when the
        // view is recreated.
        count.setId(R.id.beacon_allowed_triggers_count);
        count.setHint(R.string.beacon_allowed_triggers_count);
        // TYPE_CLASS_NUMBER without the signed or decimal flags brings up a keyboard for whole,
        // non-negative numbers.
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        // With BeaconService's defaults the fields start as 3 and 3600.
        count.setText(Long.toString(BeaconService.sAllowedTriggersCount));
        layout.addView(count);
        EditText period = new EditText(getActivity());
        period.setId(R.id.beacon_allowed_triggers_period);
        period.setHint(R.string.beacon_allowed_triggers_period);
        period.setInputType(InputType.TYPE_CLASS_NUMBER);
        period.setText(Long.toString(BeaconService.sAllowedTriggersPeriodSec));
        layout.addView(period);
        Button apply = new Button(getActivity());
        apply.setText(R.string.beacon_allowed_triggers_apply);
        apply.setOnClickListener(new AllowedTriggersClickListener(this, count, period));
        layout.addView(apply);
        return layout;
    }
}
