package cysaza.homesalonapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the launcher does, under Robolectric (its host here), against the salon API
 * stand-in, and prints the screen it shows: `mvn test -Dtest=StartApp` (see the README). With
 * `-Demail=<a seeded account>` it logs in and prints the main screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.server();
        String email = System.getProperty("email");
        // Without the email property the login screen is shown. With it, the app logs in first and
        // opens the main screen from the intent the login started.
        Activity activity = email == null ? Robolectric.setupActivity(LoginActivity.class)
                : Robolectric.buildActivity(StartMainActivity.class, Backend.logIn(email)).setup().get();
        // One idle lets responses already received reach the screen before it is printed.
        Backend.waitFor(() -> true);
        System.out.println("Started " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint, and a view with neither text nor hint prints
            // nothing. Output is not indented by depth.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null) System.out.println(indent + view.getClass().getSimpleName() + " \"" + shown + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
