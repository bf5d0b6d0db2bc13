package cysaza.homesalonapp.book_order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import cysaza.homesalonapp.R;

/**
 * Time picker for a booking on a later day: any time is accepted and written as a 12-hour text
 * into the host activity's select_time view (today's bookings use TodayTimePickerFragment).
 */
public class NormalTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    /**
     * The Calendar is captured once, when the fragment is created. The dialog's default is that
     * moment, not when the dialog opens.
     */
    final Calendar c = Calendar.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Default is the current time
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return new TimePickerDialog(
                getActivity(),
                this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // The host activity must contain a select_time view, or this call returns null.
        TextView select_time = (TextView) getActivity().findViewById(R.id.select_time);

        // same text as TodayTimePickerFragment
        String aMpM = "AM";
        // Conversion examples: 0 becomes 12 AM, 12 becomes 12 PM, and 23:05 is shown as "11 : 05
        // PM".
        if (hourOfDay > 11) {
            aMpM = "PM";
        }
        int currentHour;
        if (hourOfDay > 12) {
            currentHour = hourOfDay - 12;
        } else {
            currentHour = hourOfDay == 0 ? 12 : hourOfDay;
        }
        select_time.setText(pad(currentHour) + " : " + pad(minute) + " " + aMpM);
        select_time.setTextColor(Color.parseColor("#222222"));
    }

    /**
     * Left-pads values 0 to 9 to two digits, for example 7 becomes "07".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
}
