/*
 * Checks that a logged-in expert and a logged-in service provider cannot book or fill a cart from
 * package detail screens. For each role, the main screen hides the fab frame, and both the cart
 * and book-now taps only show a role-specific toast with no activity started. The expert logs out
 * through the menu before the provider gets a fresh main screen, and the local cart is expected to
 * stay empty at the end.
 */
package cysaza.homesalonapp.packagesFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.add_to_cart.SQLiteCartHandler;

@RunWith(RobolectricTestRunner.class)
public class NonCustomerTest {

    /**
     * The exact toast texts, embedded newline included, that the details screens are expected to
     * show for each role.
     */
    private static final String EXPERT = "No Book,Becuase You Are Expert \n Only Customer Login Book.";
    private static final String PROVIDER = "No Book,Becuase You Are Service Provider \n Only Customer Login Book.";

    @Test
    public void expertsAndProvidersCannotBookOrFillACartAndSeeNoCardMenu() {
        StartMainActivity main = main("expert@example.com");
        assertEquals(View.GONE, main.findViewById(R.id.fab_frame_layout).getVisibility());
        tapRow(rows(tab(main, 1), R.id.recyclerView_by_admin, 6), 0);
        AllAdminPackagesDetails admin = next(main, AllAdminPackagesDetails.class);
        // The role check is tested only after the discount price is shown, so it is not confused
        // with the not-yet-loaded case that PackagesTabTest covers.
        Backend.waitFor(() -> ((TextView) admin.findViewById(R.id.discount_price)).length() > 0);
        admin.findViewById(R.id.user_book_cart).performClick();
        assertEquals(EXPERT, ShadowToast.getTextOfLatestToast());
        admin.findViewById(R.id.user_book_order).performClick();
        assertEquals(EXPERT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(admin).getNextStartedActivity());

        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = main("salon@example.com");
        assertEquals(View.GONE, main.findViewById(R.id.fab_frame_layout).getVisibility());
        // The expert segment is chosen first, so the row tapped below opens an expert package
        // rather than an admin one.
        tab(main, 1).findViewById(R.id.expert_segment).performClick();
        tapRow(rows(tab(main, 1), R.id.recyclerView_by_expert, 6), 0);
        AllExpertPackagesDetails expert = next(main, AllExpertPackagesDetails.class);
        Backend.waitFor(() -> ((TextView) expert.findViewById(R.id.discount_price)).length() > 0);
        expert.findViewById(R.id.user_book_cart).performClick();
        assertEquals(PROVIDER, ShadowToast.getTextOfLatestToast());
        expert.findViewById(R.id.user_book_order).performClick();
        assertEquals(PROVIDER, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(expert).getNextStartedActivity());
        // The cart is read through the last details activity and must hold no products after all
        // four refused taps.
        assertEquals(0, new SQLiteCartHandler(expert).getAllProducts().size());
    }
}
