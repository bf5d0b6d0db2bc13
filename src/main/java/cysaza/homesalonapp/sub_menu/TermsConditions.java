package cysaza.homesalonapp.sub_menu;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cysaza.homesalonapp.R;

/**
 * A plain page with the terms and conditions of booking; Up goes back to the screen that opened
 * it.
 */
public class TermsConditions extends ActionBarActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_conditions);

        // Creating Toolbar object
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Setting toolbar
        setSupportActionBar(toolbar);
        // The support action bar exists only after setSupportActionBar, so these calls must follow
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Terms & Conditions");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        if (item.getItemId() == android.R.id.home) {
            // Back returns to whichever screen opened this page, not to a fixed parent.
            super.onBackPressed();
            flag = true;
        } else {
            // Other items get the default handling.
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
