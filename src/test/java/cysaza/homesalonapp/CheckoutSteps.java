package cysaza.homesalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.payUMoney.sdk.PayUmoneyStandInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cysaza.homesalonapp.book_order.CalendarActivity;
import cysaza.homesalonapp.sub_menu.HistoryActivity;

/** Steps shared by the tests of the two checkout screens (AddtoCartNext and BookCartNext), through their views. */
public final class CheckoutSteps {

    public static final String PHONE = "9876543210";   // customer@example.com's mobile, prefilled from the profile

    private CheckoutSteps() {
    }

    /** Waits until the tax, the profile and the cities have come in. */
    public static void waitLoaded(Activity checkout) {
        Spinner city = (Spinner) checkout.findViewById(R.id.spinner_input_city);
        // Tax, profile and cities come from separate responses in any order. Waits for all three.
        Backend.waitFor(() -> Screens.text(checkout, R.id.getServiceTax).length() > 0
                && Screens.text(checkout, R.id.input_mobile).length() > 0 && city.getAdapter() != null);
    }

    /** Opens the calendar from the date block, taps the last day it offers on screen and confirms. */
    public static void pickLastDay(Activity checkout) {
        checkout.findViewById(R.id.relative_get_date).performClick();
        // The checkout starts the calendar for a result. Building it from the same intent and
        // handing its result back with receiveResult replays the round trip.
        Intent open = shadowOf(checkout).getNextStartedActivityForResult().intent;
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
        CheckedTextView last = null;
        for (CheckedTextView day : days(calendar.findViewById(R.id.calendarView), new java.util.ArrayList<>())) {
            // Only enabled cells that are actually on screen count, and the last one in tree order
            // wins. If none qualifies, last stays null and the click below throws.
            if (day.isEnabled() && day.getGlobalVisibleRect(new Rect())) last = day;
        }
        last.performClick();
        // The calendar repeats the tapped day in its header before it is confirmed.
        assertEquals(last.getText().toString(), Screens.text(calendar, R.id.current_day1));
        calendar.findViewById(R.id.circle_button).performClick();
        shadowOf(checkout).receiveResult(open, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    /**
     * Depth-first walk that appends every CheckedTextView under view to out and returns out.
     */
    private static java.util.List<CheckedTextView> days(View view, java.util.List<CheckedTextView> out) {
        if (view instanceof CheckedTextView) out.add((CheckedTextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) days(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Opens the time picker from the clock and sets a time. */
    public static void pickTime(Activity checkout, int hour, int minute) {
        checkout.findViewById(R.id.img_select_time).performClick();
        // The picker dialog is shown through the main looper. Idling first makes getLatestDialog
        // return it.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A later day at 12:30 PM (or 11:59 PM when the calendar's last day is today), an order name, the terms ticked. */
    public static void fillForm(Activity checkout, String orderName) {
        pickLastDay(checkout);
        // If the last day offered is today's day of the month, 12:30 may already be past, so 23:59
        // is picked instead.
        boolean today = Screens.text(checkout, R.id.current_day1).equals(String.valueOf(java.time.LocalDate.now().getDayOfMonth()));
        pickTime(checkout, today ? 23 : 12, today ? 59 : 30);
        // The time is shown in 12-hour form with " : " between its parts: 23:59 gives "11 : 59
        // PM", and 12:30 gives "12 : 30 PM".
        assertEquals(today ? "11 : 59 PM" : "12 : 30 PM", Screens.text(checkout, R.id.select_time));
        ((EditText) checkout.findViewById(R.id.order_name)).setText(orderName);
        ((CheckBox) checkout.findViewById(R.id.checkbox_terms_conditions)).setChecked(true);
    }

    /** Books with cash on service: the OTP dialog refuses a wrong code, then takes the one sent to the phone. */
    public static void bookWithCash(Activity checkout) {
        checkout.findViewById(R.id.cash_on_service).performClick();
        checkout.findViewById(R.id.btn_book_order).performClick();
        // The OTP dialog opens only after the server answers. Waits for a dialog holding the OTP
        // field, not just any dialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.inputOtp) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.inputOtp)).setText("000000");
        otp.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("Enter Correct OTP", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.inputOtp)).setText(Backend.server().lastOtp(PHONE));
        otp.findViewById(R.id.btn_verify_otp).performClick();
    }

    /** Chooses PayUmoney, confirms the PayU dialog, waits for the payment screen and lets the PayUmoney stand-in answer. */
    public static void payWithPayUmoney(Activity checkout) {
        checkout.findViewById(R.id.pay_u_money).performClick();
        checkout.findViewById(R.id.btn_book_order).performClick();
        assertEquals("Pay with PayUmoney", dialogTitle());
        while (shadowOf(checkout).getNextStartedActivityForResult() != null) ;   // what the earlier steps started
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Nothing is started right after the tap. The payment intent needs the hash from the
        // server's answer, so it appears only during the wait.
        assertNull("the payment waits for the server's hash", shadowOf(checkout).peekNextStartedActivityForResult());
        Backend.waitFor(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // The payment activity is only created, not started. Its result code and intent are handed
        // back as they stand after create.
        Activity payu = Robolectric.buildActivity(PayUmoneyStandInActivity.class, pay).create().get();
        shadowOf(checkout).receiveResult(pay, shadowOf(payu).getResultCode(), shadowOf(payu).getResultIntent());
    }

    /** Waits for a dialog with this title (the payment result dialogs) and returns it. */
    public static Dialog waitForDialog(String title) {
        Backend.waitFor(() -> title.equals(dialogTitle()));
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or its title view is not a TextView. Callers therefore
        // compare with title.equals(...).
        View t = d == null ? null : d.findViewById(android.R.id.title);
        return t instanceof TextView ? ((TextView) t).getText().toString() : null;
    }

    /** OK on a result dialog opens My Orders: returns the texts of the order row with this name. */
    public static String myOrdersRow(Activity checkout, Dialog result, String orderName) {
        // button1 is the positive (OK) button.
        result.findViewById(android.R.id.button1).performClick();
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), next.getComponent().getClassName());
        HistoryActivity orders = Robolectric.buildActivity(HistoryActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) orders.findViewById(R.id.recyclerView_order_customer);
        // Orders are loaded from the server, so this waits for at least one row before searching
        // by name.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return Screens.texts(Screens.row(list, orderName));
    }
}
