package cysaza.homesalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cysaza.homesalonapp.login_register.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyLoginFormMarksItsFields() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.btn_login).performClick();

        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInSessionGoesStraightToTheMainScreen() {
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
