/*
 * Lets a logged-in user pick a date from today through the last day of the current year and hands
 * it back to the calling activity as three strings. onCreate checks the session, sets up the
 * toolbar and calendar, selects today, and fills three labels from the selected date;
 * onDateSelected refreshes the same labels whenever the user picks another day. The round button
 * reads the labels back, not the calendar, and returns them with result code 102 before finishing.
 * While the user pages through months the toolbar title shows the month, and the Up arrow behaves
 * like Back.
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

public class EndCalendarActivity extends ActionBarActivity implements OnDateSelectedListener,OnMonthChangedListener {
    /**
     * Locale-default date format, used only to turn the month-change date into the toolbar title.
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
     * The pattern "d" gives no leading zero, so the ninth becomes "9", while "MM" pads, so
     * September becomes "09"; the caller receives these strings exactly as formatted.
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

        // Without a session, logoutUser clears the stored user and cart data, opens the login
        // screen and finishes this activity.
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



        // Today is both the preselected day and the minimum date, so earlier days cannot be
        // chosen; the maximum keeps the current year, sets December 31 and keeps the current time
        // of day.
        Calendar calendar = Calendar.getInstance();
        materialCalendarView.setSelectedDate(calendar.getTime());

        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 31);

        materialCalendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(c.getTime())
                .commit();

        // The labels are filled here from the preselected day so they already show today before
        // the user touches the calendar.
        current_day1.setText(getSelectedDayNumberString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());


        circleButton = (CircleButton) findViewById(R.id.circle_button);

        circleButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The extras come from the label text, so if no day is selected all three values
                // are "No Selection" rather than numbers.
                final Intent intent = new Intent();
                String day1 = current_day1.getText().toString();
                String month1 = current_month1.getText().toString();
                String year = current_year.getText().toString();
                intent.putExtra("day1", day1);
                intent.putExtra("month1",month1);
                intent.putExtra("year",year);
                // Result code 102 tells the caller this result came from this picker;
                // StartCalendarActivity uses the same extra keys with code 103.
                setResult(102, intent);
                finish();
            }

        });

    }
    /**
     * Each getter reads the calendar's current selection on its own and falls back to "No
     * Selection" when nothing is selected, so the three labels stay consistent with one another.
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
     * The day passed in is not used; the labels are rebuilt from the calendar's current selection
     * through the three getters.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean selected) {
        current_day1.setText(getSelectedDayNumberString());
        current_month1.setText(getSelectedMonth1String());
        current_year.setText(getSelectedYearString());
    }

    @Override
    public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {

        // The title follows the visible month, replacing the "Select Date" text set in onCreate.
        getSupportActionBar().setTitle(FORMATTER.format(calendarDay.getDate()));
    }

    /**
     * Logging out the user. Will set isLoggedIn flag to false in shared
     * preferences and clears the user and cart data from sqlite
     */
    private void logoutUser() {
        // Clears the login flag, deletes user rows and cart products, then starts the login
        // activity and finishes this one so Back does not return here.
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

        // The toolbar Up arrow is treated as Back, which closes the picker without calling
        // setResult; all other items fall through to the default handling.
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
