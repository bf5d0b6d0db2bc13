/*
 * Time-picker dialog for a same-day booking that opens two hours after the current time and writes
 * the chosen time as 12-hour text into the host activity's select_time TextView. onTimeSet accepts
 * the time only if it lies at least two hours after now on today's date; otherwise it shows a red
 * error in the same view. The host layout must therefore contain R.id.select_time.
 */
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

public class TodayTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    /**
     * Captured when the fragment object is built; onCreateDialog reads its hour and minute for the
     * starting value.
     */
    final Calendar c = Calendar.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // For example, at 14:20 the dialog opens at 16:20.
        int hour = c.get(Calendar.HOUR_OF_DAY)+2;
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it

        return new TimePickerDialog(
                getActivity(),
                this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


        TextView select_time = (TextView) getActivity().findViewById(R.id.select_time);

        Calendar datetime = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // Moving the picked hour back by two and comparing with now tests the two-hour lead: at
        // 10:30, picking 12:45 gives 10:45 and is accepted, while 12:15 gives 10:15 and is
        // rejected.
        datetime.set(Calendar.HOUR_OF_DAY, hourOfDay-2);
        datetime.set(Calendar.MINUTE, minute);
        if (datetime.getTimeInMillis() >= c.getTimeInMillis()) {
            // picked time is at least two hours from now
            String aMpM = "AM";
            if (hourOfDay > 11) {
                aMpM = "PM";
            }
            int currentHour;

            // Noon and midnight show as 12, for example 12:05 shows "12 : 05 PM" and 00:05 shows
            // "12 : 05 AM".
            if (hourOfDay > 12) {
                currentHour = hourOfDay - 12;
            } else {
                currentHour = hourOfDay == 0 ? 12 : hourOfDay;
            }
            select_time.setText(pad(currentHour) +" : "+ pad(minute) + " " + aMpM);
            select_time.setTextColor(Color.parseColor("#222222"));
        } else {
            // picked time is too early
            select_time.setText("Can't set previous time");
            select_time.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    private static String pad(int c) {
        // Pads 0 to 9 with one leading zero, so 5 becomes "05".
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
}
