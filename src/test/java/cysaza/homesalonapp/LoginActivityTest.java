/*
 * Drives the login screen under Robolectric against the salon API that Backend runs in the test
 * JVM as the app's proxy, then checks the next screen started, whether the activity finishes, and
 * what is stored afterwards. Most tests log in through Backend.logIn, which fills the form with
 * the shared password, clicks login, waits until SessionManager reports a login and returns the
 * intent the screen started. The session flag, the SQLite user table, the SQLite cart table and
 * the static cartList are the shared state the assertions read back. That state is also what the
 * tests must reset between logins.
 */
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
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.add_to_cart.AddToCart;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;
import cysaza.homesalonapp.add_to_cart.model.AddProduct;
import cysaza.homesalonapp.add_to_cart.model.CartProduct;
import cysaza.homesalonapp.login_register.SQLiteHandler;
import cysaza.homesalonapp.login_register.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyLoginFormMarksItsFields() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // No server is started here: a click with both fields empty must flag each field with an
        // error and leave the screen open.
        activity.findViewById(R.id.btn_login).performClick();

        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loggedInSessionGoesStraightToTheMainScreen() {
        // The flag is set before setupActivity, so the screen sees a logged-in session from its
        // first lifecycle step and must forward to the main screen and finish.
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachKindOfAccountLogsInWithItsClientType() {
        // Each pair is a seeded email and the clientType the user table must hold after logging in
        // with it.
        String[][] accounts = {{"customer@example.com", "customer"}, {"expert@example.com", "expert"},
                {"salon@example.com", "service_provider"}};
        SQLiteHandler db = new SQLiteHandler(RuntimeEnvironment.getApplication());
        for (String[] account : accounts) {
            Intent next = Backend.logIn(account[0]);
            assertEquals(StartMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(account[1], db.getUserDetails().get("clientType"));
            assertEquals(account[0], db.getUserDetails().get("email"));
            assertNotNull(db.getUserDetails().get("post"));
            // Clearing the flag matters for the next turn: Backend.logIn waits on
            // session.isLoggedIn, which would already be true and return before the next login had
            // finished.
            new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The form is filled by hand here, so the server, and with it the proxy settings, must
        // exist before the click sends the request.
        Backend.server();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_email)).setText("customer@example.com");
        ((EditText) activity.findViewById(R.id.login_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();

        // Wait for any toast, then check its text; a refused login must leave the session flag
        // false and the screen open.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect Email ID or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutFromTheMenuEmptiesUserAndCartThenLoginWorksAgain() {
        Backend.logIn("customer@example.com");
        SQLiteCartHandler cart = new SQLiteCartHandler(RuntimeEnvironment.getApplication());
        // One stored cart row, plus an entry in the static list below, so the logout can be shown
        // to empty both.
        cart.addAllProduct(new AddProduct("501", "Women's Haircut", "500", "", "service", "", 1, 500f));
        AddToCart.cartList.add(new CartProduct()); // as the cart screen loads it, for the badge
        StartMainActivity main = Robolectric.setupActivity(StartMainActivity.class);

        // Logout goes through the main screen's options menu, as a user would trigger it.
        shadowOf(main).clickMenuItem(R.id.action_logout);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(new SessionManager(main).isLoggedIn());
        assertTrue(new SQLiteHandler(main).getUserDetails().isEmpty());
        assertEquals(0, cart.getAllProducts().size());
        assertTrue(AddToCart.cartList.isEmpty());
        // A second login with another account shows that the cleared state does not block logging
        // in again.
        assertEquals(StartMainActivity.class.getName(), Backend.logIn("expert@example.com").getComponent().getClassName());
    }

    @Test
    public void aSessionLoggedOutElsewhereOpensTheLoginScreenBackOnTheHomeTab() {
        // The main screen is opened on the Profile tab, and the login flag is cleared behind its
        // back; moving to tab 0, Home, must then start the login screen.
        StartMainActivity main = Screens.mainOnTab("customer@example.com", "Profile");
        new SessionManager(RuntimeEnvironment.getApplication()).setLogin(false);
        Screens.tab(main, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
