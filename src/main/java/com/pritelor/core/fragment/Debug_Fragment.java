/*
 * Builds a debug screen entirely in code: switches bound to debug preferences, a report-bug
 * button, date and time buttons for a stored debug date-time, and a read-only block of device,
 * app, database and push details. Every switch writes its new state straight to Prefs when
 * toggled, so nothing waits for the screen to close. The pickers are DialogFragments that merge
 * the chosen fields into the stored debug date-time and then dispatch a message to a handler
 * holding this fragment, which refreshes the button labels through updateDateAndTime. Pickers
 * recreated with the activity get a new handler in onActivityCreated.
 */
package com.pritelor.core.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.view.BarLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.PushServiceAdapter;
import com.pritelor.core.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Really basic debug screen showing the app config and debugging preferences
 */
public class Debug_Fragment extends AzimovFragmentImpl {

  /**
   * Assigned in onCreateView and relabelled by updateDateAndTime, so no update can run before the
   * view is built.
   */
  private Button mDateButton;
  private Button mTimeButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    registerForBus();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context context = getActivity();

    ScrollView scrollView = new ScrollView(context);
    {
      // 8dp is converted to pixels so the padding scales with screen density.
      int margin = Util.dpToPixel(8);
      scrollView.setPadding(margin, margin, margin, margin);
    }
    LinearLayout layout = new LinearLayout(context);
    {
      layout.setOrientation(LinearLayout.VERTICAL);
      scrollView.addView(layout);
    }

    // One params object is shared by every child of the vertical layout: full width, natural
    // height.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    {
      Switch debugModeSwitch = new Switch(context);
      {
        debugModeSwitch.setText("Debug Mode");
        // Initial state comes from Prefs; the listener writes each toggle back immediately.
        debugModeSwitch.setChecked(Prefs.sharedInstance().debugMode());
        debugModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Prefs.sharedInstance().setDebugMode(isChecked);
          }
        });
      }
      layout.addView(debugModeSwitch, layoutParams);

      Switch debugShowComingSoonPidsView = new Switch(context);
      {
        debugShowComingSoonPidsView.setText("Show Coming Soon PIDs");
        debugShowComingSoonPidsView.setChecked(Prefs.sharedInstance().debugShowComingSoonPids());
        debugShowComingSoonPidsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Prefs.sharedInstance().setDebugShowComingSoonPids(isChecked);
          }
        });
      }
      layout.addView(debugShowComingSoonPidsView, layoutParams);

      Switch debugDisableSslPinningView = new Switch(context);
      {
        debugDisableSslPinningView.setText("Disable SSL Pinning");
        debugDisableSslPinningView.setChecked(Prefs.sharedInstance().debugDisableSslPinning());
        debugDisableSslPinningView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Prefs.sharedInstance().setDebugDisableSslPinning(isChecked);
          }
        });
      }
      layout.addView(debugDisableSslPinningView, layoutParams);

      Button reportBugView = new Button(context);
      {
        reportBugView.setText("Report Bug");
        reportBugView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Navigation goes through the shared Controller by path instead of this fragment
            // opening a screen itself.
            Controller.sharedInstance().handleNav(new Nav("/report_bug"));
          }
        });
      }
      layout.addView(reportBugView, layoutParams);

      TextView dateAndTimeLabel = new TextView(context);
      {
        dateAndTimeLabel.setText("Date and Time");
      }
      layout.addView(dateAndTimeLabel, layoutParams);

      // Horizontal holder for the date, time and clear buttons added below.
      BarLayout dateAndTimeView = new BarLayout(context);
      layout.addView(dateAndTimeView, layoutParams);

      // No text is set here; updateDateAndTime at the end of onCreateView fills in both labels.
      mDateButton = new Button(context);
      {
        mDateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            pickDate();
          }
        });
      }
      dateAndTimeView.addView(mDateButton);

      mTimeButton = new Button(context);
      {
        mTimeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            pickTime();
          }
        });
      }
      dateAndTimeView.addView(mTimeButton);

      Button clearDateButton = new Button(context);
      {
        clearDateButton.setText("Clear");
        clearDateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Storing null makes both buttons read "Not set" and makes the pickers treat the next
            // choice as having no earlier value.
            Prefs.sharedInstance().setDebugDatetime(null);
            updateDateAndTime();
          }
        });
      }
      dateAndTimeView.addView(clearDateButton);

      TextView configLabel = new TextView(context);
      {
        configLabel.setText("Configuration");
      }
      layout.addView(configLabel, layoutParams);

      TextView configView = new TextView(context);
      {
        StringBuilder builder = new StringBuilder();
        builder.append("Device: ").append(Build.BRAND).append(" ").append(Build.DEVICE).append(" ").append(Build.MODEL).append("\n");
        builder.append("OS: ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("PID: ").append(Model.sharedInstance().selectedPid()).append("\n");
        builder.append("Eventbase Product Version: ").append(context.getString(R.string.product_version)).append("\n");
        builder.append("App Version: ").append(Util.version(context)).append("\n");

        String branch = ConfigReader.branch();
        // The branch line is left out when the config has no branch or an empty one.
        if (branch != null && branch.length() > 0) {
          builder.append("Branch: ").append(branch).append("\n");
        }

        // Schedule DB
        {
          SqliteDB scheduleDb = Model.sharedInstance().scheduleDb();
          // With no open schedule database the version falls back to the int that Database reports
          // for this context; an empty result skips the line.
          String scheduleDbVersion = (scheduleDb == null) ? Integer.toString(Database.getDatabaseVersion(context)) : scheduleDb.version();
          if (scheduleDbVersion != null && scheduleDbVersion.length() > 0) {
            // Prefix is S when the config points at the staging schedule domain, otherwise L.
            String domain = (ConfigReader.isStagingScheduleDBDomain()) ? "S " : "L ";
            builder.append("Schedule DB Version: ").append(domain).append(scheduleDbVersion).append("\n");
          }
        }

        // Attendee DB
        {
          SqliteDB attendeeDb = Model.sharedInstance().attendeeDb();
          // Same fallback pattern as the schedule block, using the attendee service's stored
          // version string.
          String attendeeDbVersion = (attendeeDb == null) ? AttendeeApi.getInstance().getCurrentDBVersion(context) : attendeeDb.version();
          if (attendeeDbVersion != null && attendeeDbVersion.length() > 0) {
            // The attendee line reuses the schedule domain flag for its S/L prefix.
            String domain = (ConfigReader.isStagingScheduleDBDomain()) ? "S " : "L ";
            builder.append("Attendee DB Version: ").append(domain).append(attendeeDbVersion).append("\n");
          }
        }

        // Push device token
        {
          // The push ID is only shown when one exists, so a device not yet registered has no token
          // line.
          String apid = PushServiceAdapter.getInstance().getDevicePushId();
          if (apid != null && apid.length() > 0) {
            builder.append("UA Device Token: ").append(apid).append("\n");
          }
        }

        configView.setText(builder.toString());
        int margin = Util.dpToPixel(4);
        configView.setPadding(margin, margin, margin, margin);
      }
      layout.addView(configView, layoutParams);
    }

    // Runs once the buttons exist so they show the stored debug date-time straight away.
    updateDateAndTime();

    return scrollView;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A picker recreated with the activity gets its handler back from the recreated fragment.
    DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
    // A missing picker is simply skipped, which is the usual case when no dialog was open.
    if (datePicker != null) {
      datePicker.mDismissHandler = new DateTimeDialogDismissHandler(this);
    }
    TimePickerFragment timePicker = (TimePickerFragment) getFragmentManager().findFragmentByTag("timePicker");
    if (timePicker != null) {
      timePicker.mDismissHandler = new DateTimeDialogDismissHandler(this);
    }
  }

  private void updateDateAndTime() {
    // Null means no override is stored.
    Date date = Prefs.sharedInstance().debugDateTime();

    // Date and time are formatted separately with the default locale's styles, so one stored Date
    // shows its date on the first button and its clock time on the second.
    mDateButton.setText((date == null) ? "Not set" : SimpleDateFormat.getDateInstance().format(date));
    mTimeButton.setText((date == null) ? "Not set" : SimpleDateFormat.getTimeInstance().format(date));
  }

  private void pickDate() {
    DatePickerFragment picker = new DatePickerFragment();
    // The handler must be attached before showing, because onDateSet dispatches to it directly.
    picker.mDismissHandler = new DateTimeDialogDismissHandler(this);
    // The tag must match the one looked up in onActivityCreated.
    picker.show(this.getActivity().getSupportFragmentManager(), "datePicker");
  }

  private void pickTime() {
    TimePickerFragment picker = new TimePickerFragment();
    picker.mDismissHandler = new DateTimeDialogDismissHandler(this);
    // Uses the "timePicker" tag, which onActivityCreated looks up the same way.
    picker.show(this.getActivity().getSupportFragmentManager(), "timePicker");
  }

  public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Package-private so the enclosing fragment can attach it; it is not kept in saved state,
     * hence the reattachment in onActivityCreated.
     */
    Handler mDismissHandler;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // This fragment is passed as the listener, so the dialog's result arrives in onDateSet.
      return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
      final Calendar c = Calendar.getInstance();
      Date prevDateTime = Prefs.sharedInstance().debugDateTime();
      // An earlier stored value keeps its time of day; otherwise the time defaults to noon, e.g.
      // picking a date with nothing stored gives that date at 12:00 with the current seconds.
      if (prevDateTime != null) {
        c.setTime(prevDateTime);
      } else {
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
      }

      // Only the date fields are replaced, so a previously chosen time survives.
      c.set(Calendar.YEAR, year);
      c.set(Calendar.MONTH, month);
      c.set(Calendar.DAY_OF_MONTH, day);

      // Persisted before the refresh so updateDateAndTime reads the new value.
      Prefs.sharedInstance().setDebugDatetime(c.getTime());

      // Notify the fragment to update the debug date and time display
      mDismissHandler.dispatchMessage(new Message());
    }


  }

  public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Same role as in DatePickerFragment: attached by the enclosing fragment, not saved with the
     * dialog.
     */
    Handler mDismissHandler;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the current time as the default values for the picker
      final Calendar c = Calendar.getInstance();
      int hour = c.get(Calendar.HOUR_OF_DAY);
      int minute = c.get(Calendar.MINUTE);

      // Defaults to the current time and follows the device's 12 or 24 hour setting.
      return new TimePickerDialog(getActivity(), this, hour, minute,
        DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      final Calendar c = Calendar.getInstance();
      Date prevDateTime = Prefs.sharedInstance().debugDateTime();
      // With nothing stored, the calendar stays on today, e.g. choosing 09:30 gives today at 09:30
      // with the current seconds.
      if (prevDateTime != null) {
        c.setTime(prevDateTime);
      }

      // Only hour and minute change, so a previously chosen date survives.
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, minute);

      Prefs.sharedInstance().setDebugDatetime(c.getTime());

      // Same synchronous refresh as in onDateSet.
      mDismissHandler.dispatchMessage(new Message());

    }
  }

  /**
   * Calling dispatchMessage on a Handler with no callback runs handleMessage at once on the
   * calling thread instead of queueing, so the labels update before the picker callback returns.
   */
  private static class DateTimeDialogDismissHandler extends Handler {
    /**
     * Holds the fragment it was built for; a fresh handler is made per picker so it points at the
     * current fragment.
     */
    final Debug_Fragment mFragment;

    DateTimeDialogDismissHandler(Debug_Fragment fragment) {
      mFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // The message content is ignored; any message just triggers a label refresh.
      mFragment.updateDateAndTime();
    }
  }
}
