/*
 * Drives the service picker screen through Robolectric: it opens the screen with a given intent,
 * taps rows of its list, reads the summary text and checks what the Done button hands back. Three
 * runs in one test cover three cases: toggling a row on and off, the cap on how many rows can be
 * chosen together with an empty result, and a selection passed in through the intent being kept
 * and added to.
 */
package cysaza.homesalonapp.profileFrag.add_package.full_list_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.R;

@RunWith(RobolectricTestRunner.class)
public class ServiceCategoryTest {

    /**
     * Waits for more than ten rows because the second run taps positions 0 to 10, which needs
     * eleven rows.
     */
    private static ServiceCategory open(Intent intent) {
        ServiceCategory picker = Robolectric.buildActivity(ServiceCategory.class, intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView_exCategory);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 10);
        return picker;
    }

    /**
     * RecyclerView binds only rows that are laid out, so the row is scrolled into view and its
     * holder is awaited before the click.
     */
    private static void tap(ServiceCategory picker, int position) {
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView_exCategory);
        list.scrollToPosition(position);
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickerReturnsTheChosenServices() {
        Backend.logIn("salon@example.com");
        ServiceCategory picker = open(new Intent());
        tap(picker, 0);
        tap(picker, 1);
        tap(picker, 2);
        // Tapping position 1 a second time unselects it, so only positions 0 and 2 (ids 501 and
        // 503) remain, in the order they were tapped.
        tap(picker, 1);
        assertEquals("[Women's Haircut, Kids' Haircut]", ((TextView) picker.findViewById(R.id.exCategory_name)).getText().toString());
        picker.findViewById(R.id.btn_exCategory_done).performClick();
        assertEquals(101, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("501", "503"), result.getStringArrayListExtra("list_serCat_id"));
        assertEquals(Arrays.asList("Women's Haircut", "Kids' Haircut"), result.getStringArrayListExtra("list_serCat_name"));

        picker = open(new Intent());
        for (int i = 0; i <= 10; i++) tap(picker, i);
        // Eleven taps: the first ten rows are chosen and the eleventh is refused with this toast.
        assertEquals("No More Select", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) tap(picker, i);
        picker.findViewById(R.id.btn_exCategory_done).performClick();
        // The second loop taps the ten chosen rows again and unselects all of them; with nothing
        // chosen, the result intent carries no id list.
        assertNull(shadowOf(picker).getResultIntent().getStringArrayListExtra("list_serCat_id"));

        // a selection handed in is kept, and a tap adds to it
        picker = open(new Intent().putParcelableArrayListExtra(ServiceCategory.INTENT_EXTRA_SELECTED_ITEMS,
                new ArrayList<>(Arrays.asList(new Services("502", "Men's Haircut")))));
        tap(picker, 0);
        assertEquals("[Men's Haircut, Women's Haircut]", ((TextView) picker.findViewById(R.id.exCategory_name)).getText().toString());
        picker.findViewById(R.id.btn_exCategory_done).performClick();
        assertEquals(Arrays.asList("502", "501"), shadowOf(picker).getResultIntent().getStringArrayListExtra("list_serCat_id"));
    }
}
