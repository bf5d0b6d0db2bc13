/*
 * Lets a logged-in user pick a date from today through the last day of the current year and
 * returns it to the caller as three strings under the keys day1, month1 and year. onCreate checks
 * the session, configures the toolbar and calendar, preselects today and fills three labels;
 * onDateSelected rewrites the labels on each new pick. The round button copies the label text into
 * an Intent, returns it with result code 103 and finishes. Paging months updates the toolbar
 * title, and the Up arrow acts as Back.
 */
package cysaza.homesalonapp.profileFrag.add_package;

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

public class StartCalendarActivity extends ActionBarActivity implements OnDateSelectedListener,OnMonthChangedListener {
    /**
     * Locale-default date format used only for the toolbar title when the visible month changes.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();
    MaterialCalendarView materialCalendarView;
    TextView current_day1,current_month1,current_year;
    CircleButton circleButton;
    private SQLiteHandler db;

    private SessionManager session;
    private SQLiteCartHandler db_cart;
    private Toolbar toolbar;
    /**
     * "d" formats the fifth as "5" with no padding, while "MM" formats March as "03"; these are
     * the exact strings sent back.
     */
    private static final DateFormat DAY1_FORMATTER = new SimpleDateFormat("d");
    private static final DateFormat MONTH1_FORMATTER = new SimpleDateFormat("MM");
    private static final DateFormat YEAR_FORMATTER = new SimpleDateFormat("yyyy");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calender_activity);

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // SqLite database handler
        db_cart = new SQLiteCartHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // With no active session, logoutUser wipes the stored user and cart, starts the login
        // activity and finishes this one.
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
        current_month1= (TextView) findViewById(R.id.current_month1);
        current_year= (TextView) findViewById(R.id.current_year);


        materialCalendarView.setOnDateChangedListener(this);
        materialCalendarView.setOnMonthChangedListener(this);

        materialCalendarView.setShowOtherDates(MaterialCalendarView.SHOW_OUT_OF_RANGE);



        // The same moment, now, is the selected day and the lower bound, so past days are
        // disabled; the upper bound is December 31 of this year at the current time of day.
        Calendar calendar = Calendar.getInstance();
        materialCalendarView.setSelectedDate(calendar.getTime());

        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        materialCalendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(c.getTime())
                .commit();

        // Filling the labels here makes them show the preselected day at start-up, before any
        // date-selected callback.
        current_day1.setText(getSelectedDayNumberString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());


        circleButton = (CircleButton) findViewById(R.id.circle_button);

        circleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Values are read from the labels, so with no selection each extra carries "No
                // Selection".
                final Intent intent = new Intent();
                String day1 = current_day1.getText().toString();
                String month1 = current_month1.getText().toString();
                String year = current_year.getText().toString();
                intent.putExtra("day1", day1);
                intent.putExtra("month1",month1);
                intent.putExtra("year",year);
                // Code 103 marks this result as the start date; EndCalendarActivity returns the
                // same keys with 102.
                setResult(103, intent);
                finish();
            }

        });

    }
    /**
     * Every getter reads the calendar's selection independently and returns "No Selection" when it
     * is null, so all three labels change together.
     */
    private String getSelectedDayNumberString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return DAY1_FORMATTER.format(date.getDate());
    }
    private String getSelectedMonth1String() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return MONTH1_FORMATTER.format(date.getDate());
    }

    private String getSelectedYearString() {
        CalendarDay date = materialCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return YEAR_FORMATTER.format(date.getDate());
    }

    /**
     * Ignores the day argument and refreshes all three labels from the calendar's current
     * selection.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
        current_day1.setText(getSelectedDayNumberString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {

        // Shows the newly visible month in the toolbar instead of the initial "Select Date" title.
        getSupportActionBar().setTitle(FORMATTER.format(calendarDay.getDate()));
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences and clears the user and cart data from sqlite
     */
    private void logoutUser() {
        // Order matters: the login flag and local user and cart data are cleared first, then login
        // is launched and this activity finished so Back cannot return to it.
        session.setLogin(false);

        db.deleteUsers();
        db_cart.deleteAllProducts();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The Up arrow closes the picker like Back, without setResult, so the caller gets no date;
        // other menu items use the default handling.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
            handled = true;
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
