/*
 * Date-picking screen that lets the user choose a day between today and December 31 of the current
 * year. onCreate selects today, limits the range and fills five header TextViews with parts of the
 * selection. onDateSelected refills them on each tap, and onMonthChanged puts the shown month in
 * the toolbar title. The round button copies the header texts into an Intent and returns them as
 * this activity's result, so the caller gets exactly what the header shows. Without a logged-in
 * session the screen logs out first.
 */
package cysaza.homesalonapp.book_order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;

public class CalendarActivity extends ActionBarActivity implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Locale-default date format in the default style, used only for the toolbar title when the
     * month page changes.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    MaterialCalendarView materialCalendarView;
    TextView current_day1, current_day2, current_month,current_month1, current_year;
    /**
     * The five formatters below split one date into header parts using the device's default
     * locale; in English, for day 5 of a March that falls on a Monday, they give "5", "Mon",
     * "March", "03" and the four-digit year.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DAY1_FORMATTER = new SimpleDateFormat("d");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat DAY2_FORMATTER = new SimpleDateFormat("EEE");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat MONTH_FORMATTER = new SimpleDateFormat("MMMM");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat MONTH1_FORMATTER = new SimpleDateFormat("MM");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat YEAR_FORMATTER = new SimpleDateFormat("yyyy");
    CircleButton circleButton;
    private Toolbar toolbar;
    private SessionManager session;
    private SQLiteHandler db;
    private SQLiteCartHandler db_cart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calender_activity);

        db = new SQLiteHandler(getApplicationContext());
        db_cart = new SQLiteCartHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        // Without a logged-in session, logoutUser clears stored user and cart data and opens the
        // login screen.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Select Date");

        materialCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        current_day1 = (TextView) findViewById(R.id.current_day1);
        current_day2 = (TextView) findViewById(R.id.current_day2);
        current_month = (TextView) findViewById(R.id.current_month);
        current_month1 = (TextView) findViewById(R.id.current_month1);
        current_year = (TextView) findViewById(R.id.current_year);


        // Registering this activity as both listeners sends taps to onDateSelected and page swipes
        // to onMonthChanged.
        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);

        // Days outside the allowed range are still drawn.
        materialCalendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);

        Calendar today = Calendar.getInstance();
        // Selecting today first makes the getters below return real date parts instead of "No
        // Selection".
        materialCalendarView.setSelectedDate(today.getTime());

        Calendar lastDayOfYear = Calendar.getInstance();
        // The upper limit is December 31 of the current year, as in StartCalendarActivity and
        // EndCalendarActivity.
        lastDayOfYear.set(lastDayOfYear.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        // Selectable range: today up to the last day of the year
        materialCalendarView.state().edit()
                .setMinimumDate(today.getTime())
                .setMaximumDate(lastDayOfYear.getTime())
                .commit();

        // Initial header fill; onDateSelected repeats the same five calls after every new
        // selection.
        current_day1.setText(getSelectedDayNumberString());
        current_day2.setText(getSelectedDayString());
        current_month.setText(getSelectedMonthString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());

        circleButton=(CircleButton)findViewById(R.id.circle_button);
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are read from the TextViews, so if nothing is selected the caller
                // receives "No Selection" in every field.
                Intent i =new Intent();
                String day1 = current_day1.getText().toString();
                String day2 = current_day2.getText().toString();
                String month = current_month.getText().toString();
                String month1 = current_month1.getText().toString();
                String year = current_year.getText().toString();

                i.putExtra("day1", day1);
                i.putExtra("day2", day2);
                i.putExtra("month", month);
                i.putExtra("month1", month1);
                i.putExtra("year", year);
                // The caller must check for result code 103 before reading the day1, day2, month,
                // month1 and year extras.
                setResult(103, i);
                finish();
            }
        });
    }

    /**
     * Each of these getters re-reads the current selection and formats it with its own pattern,
     * returning "No Selection" when the calendar has none.
     */
    private String getSelectedDayNumberString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        return date == null ? "No Selection" : DAY1_FORMATTER.format(date.getDate());
    }

    private String getSelectedDayString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        return date == null ? "No Selection" : DAY2_FORMATTER.format(date.getDate());
    }

    private String getSelectedMonthString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        return date == null ? "No Selection" : MONTH_FORMATTER.format(date.getDate());
    }

    private String getSelectedMonth1String() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        return date == null ? "No Selection" : MONTH1_FORMATTER.format(date.getDate());
    }

    private String getSelectedYearString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        return date == null ? "No Selection" : YEAR_FORMATTER.format(date.getDate());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        current_day1.setText(getSelectedDayNumberString());
        current_day2.setText(getSelectedDayString());
        current_month.setText(getSelectedMonthString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Replaces the "Select Date" title with the date passed for the month now shown, formatted
        // by FORMATTER.
        getSupportActionBar().setTitle(FORMATTER.format(date.getDate()));
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences Clears the user data from sqlite users table
     * */
    private void logoutUser() {
        // Same sequence as in BookOrder: clear the login flag, delete users and cart products,
        // then open LoginActivity and finish.
        session.setLogin(false);
        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(CalendarActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {
            // The up arrow behaves as the back key; other items go to the superclass.
            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
