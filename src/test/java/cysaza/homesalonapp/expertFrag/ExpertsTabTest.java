/*
 * Robolectric tests for the experts tab of the main screen and the list screens it opens. The
 * static Screens helpers open the main activity for an account, switch tabs, wait for a
 * RecyclerView to reach a row count, find rows by text and follow started activities, so each
 * assertion runs after the backend reply has filled the list. The tests walk from the all, male
 * and female lists to one expert's packages and to one package's details. They also check that
 * switching tabs drops the rows and late replies of the tab left behind, and that the female list
 * without a session finishes without a dialog.
 */
package cysaza.homesalonapp.expertFrag;

import static cysaza.homesalonapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;
import cysaza.homesalonapp.StartMainActivity;
import cysaza.homesalonapp.packagesFrag.AllExpertPackagesDetails;

@RunWith(RobolectricTestRunner.class)
public class ExpertsTabTest {

    @Test
    public void allMaleAndFemaleExpertsTheirPackagesAndDetails() {
        // Tab index 2 is the experts tab, whose all-experts list loads ten rows.
        StartMainActivity main = tab(main("new@example.com"), 2);
        RecyclerView experts = rows(main, R.id.recyclerView_expert, 10);
        assertEquals(10, experts.getAdapter().getItemCount());
        main.findViewById(R.id.allExpert_see_more).performClick();
        assertEquals("All Experts", next(main, AllExperts.class).getSupportActionBar().getTitle());

        // see more is refused while fewer than five experts are loaded (here: none yet)
        main.findViewById(R.id.relative_for_male).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.maleExpert_see_more).getVisibility());
        main.findViewById(R.id.maleExpert_see_more).performClick();
        assertEquals("Sorry! No More Data", ShadowToast.getTextOfLatestToast());
        // The refused tap shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        experts = rows(main, R.id.recyclerView_expert, 6);
        assertEquals(6, experts.getAdapter().getItemCount());
        // Work time reads Open or Closed for each expert; the row is looked up by the expert id
        // shown in it.
        assertEquals("Closed", text(row(experts, find(experts, R.id.es_user_id, "212")), R.id.es_user_work_time));
        assertEquals("Closed", text(row(experts, find(experts, R.id.es_user_id, "210")), R.id.es_user_work_time)); // no hours: " To "
        assertEquals("Open", text(row(experts, find(experts, R.id.es_user_id, "202")), R.id.es_user_work_time));
        main.findViewById(R.id.maleExpert_see_more).performClick();
        assertEquals("Male Experts", next(main, MaleExperts.class).getSupportActionBar().getTitle());

        main.findViewById(R.id.relative_for_female).performClick();
        experts = rows(main, R.id.recyclerView_expert, 6);
        main.findViewById(R.id.femaleExpert_see_more).performClick();
        FemaleExperts female = next(main, FemaleExperts.class);
        RecyclerView list = rows(female, R.id.recyclerView_by_expert_list, 6);

        // Priya Sharma (201): her packages, then one package's details
        tapRow(list, find(list, R.id.es_user_id, "201"));
        // Tapping an expert's row opens that expert's packages, titled with the expert's name.
        ExpertPackages packages = next(female, ExpertPackages.class);
        assertEquals("Packages Of Priya Sharma", packages.getSupportActionBar().getTitle());
        RecyclerView own = rows(packages, R.id.recyclerView_by_all_packages, 2);
        assertEquals(2, own.getAdapter().getItemCount());
        tapRow(own, find(own, R.id.package_name, "Priya's Party Makeup"));
        AllExpertPackagesDetails details = next(packages, AllExpertPackagesDetails.class);
        // The package details screen lists two services for this package.
        assertEquals(2, rows(details, R.id.recyclerView_user_services, 2).getAdapter().getItemCount());
        View screen = details.getWindow().getDecorView();
        assertEquals("By Priya Sharma", text(screen, R.id.user_name));
        assertEquals("\u20B9 3000", text(screen, R.id.package_price));
        assertEquals("\u20B9 2500", text(screen, R.id.package_discount_price));
    }

    @Test
    public void femaleExpertsSendsNothingWithoutASessionAndItsDialogGoesWithTheScreen() {
        // Without a login the screen finishes during setup and shows no progress dialog.
        FemaleExperts out = Robolectric.setupActivity(FemaleExperts.class);
        assertTrue(out.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        Backend.logIn("new@example.com");
        // With the backend held, the progress dialog is still showing when the activity is
        // destroyed, and destroying it must dismiss the dialog.
        Backend.cutOff(true, () -> { // the request stays pending while the screen goes
            ActivityController<FemaleExperts> female = Robolectric.buildActivity(FemaleExperts.class).setup();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            female.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            return null;
        });
    }

    @Test
    public void aTabSwitchDropsTheRowsAndTheAnswerOfTheTabBefore() {
        StartMainActivity main = tab(main("new@example.com"), 2);
        RecyclerView experts = rows(main, R.id.recyclerView_expert, 10);
        main.findViewById(R.id.relative_for_male).performClick();
        // Forcing a layout pass lets the RecyclerView drop the rows of the all list; zero children
        // shows that the old rows went at the switch.
        layout(main);
        assertEquals(0, experts.getChildCount());

        // female before the male answer has come: only the six women are listed
        main.findViewById(R.id.relative_for_female).performClick();
        rows(main, R.id.recyclerView_expert, 6);
        // Waiting one more second gives the late male reply time to arrive. The count staying at 6
        // shows that the reply was dropped rather than put in place of the female rows.
        long settled = System.currentTimeMillis() + 1000;
        Backend.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(6, experts.getAdapter().getItemCount());
    }
}
