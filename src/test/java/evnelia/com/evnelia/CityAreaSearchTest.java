/*
 * Exercises the city and area pickers that the main screen uses when the backend's zone type is
 * CITYAREA. Each picker opens as the newest fragment of the activity and lists names in rows. It
 * filters them from a search box on a background looper and writes the chosen name back to the
 * main screen. Tests check the listed names, filtering, the messages for missing choices, the
 * store opened for a chosen area, and filtering with no network.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.StoreDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CityAreaSearchTest extends AppTestBase {

    private MainActivity activity;

    /**
     * The zone type is set before the activity starts so that its first screen offers city and
     * area.
     */
    @Before
    public void startCityArea() {
        backend.setZoneType("CITYAREA");
        activity = startMain();
    }

    @Test
    public void aPickedCityAndAreaShowTheStoreOfTheBranchThatDeliversThere() {
        tap(R.id.ln_city);
        assertEquals(Arrays.asList("London", "Manchester"), rows());
        // Search ignores case: man keeps only Manchester.
        search("man");
        assertEquals(Arrays.asList("Manchester"), rows());
        search("lon");
        pick("London");
        assertEquals("London", text(R.id.tv_city));
        // Choosing a city resets the area label to its prompt.
        assertEquals(activity.getString(R.string.select_your_area), text(R.id.tv_area));

        tap(R.id.ln_area);
        assertEquals(Arrays.asList("Islington", "Camden", "Southwark", "Elephant & Castle", "Hackney"), rows());
        pick("Elephant & Castle");
        assertEquals("Elephant & Castle", text(R.id.tv_area));
        tap(R.id.btn_show_restaurants);

        // Elephant & Castle is served by the Bankside branch, whose store dialog opens.
        StoreDialog store = (StoreDialog) activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
        assertEquals("Golden Lantern Bankside", ((TextView) store.getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void missingChoicesAndAnAreaNoBranchCoversGetTheirMessages() {
        tap(R.id.ln_area);
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
        tap(R.id.btn_show_restaurants);
        assertEquals(activity.getString(R.string.city_area_required), ShadowToast.getTextOfLatestToast());
        tap(R.id.ln_city);
        pick("London");
        tap(R.id.btn_show_restaurants);
        assertEquals(activity.getString(R.string.area_required), ShadowToast.getTextOfLatestToast());
        tap(R.id.ln_area);
        pick("Hackney");
        tap(R.id.btn_show_restaurants);
        // Hackney is listed, but no branch delivers there, so a toast shows and no store dialog
        // opens.
        assertEquals("No restaurants for cuisines entered", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("store_dialog"));
    }

    @Test
    public void offlineThePickersSearchTheCitiesAndAreasOfTheLastFetch() {
        tap(R.id.ln_city);
        pick("London");
        tap(R.id.ln_area);
        pick("Camden");
        // With no active network the pickers must still filter the names fetched while online.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tap(R.id.ln_city);
        search("man");
        assertEquals(Arrays.asList("Manchester"), rows());
        // An empty search restores the full list before picking.
        search("");
        pick("London");
        tap(R.id.ln_area);
        search("isl");
        assertEquals(Arrays.asList("Islington"), rows());
        search("");
        assertEquals(Arrays.asList("Islington", "Camden", "Southwark", "Elephant & Castle", "Hackney"), rows());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View picker() {
        // The picker is taken to be the last fragment the activity's manager holds.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Only the rows the ListView has created as child views are read, in display order.
     */
    private List<String> rows() {
        ListView list = (ListView) picker().findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_city_area_name)).getText().toString());
        }
        return names;
    }

    /** Types into the picker's search box and waits for its filter thread. */
    private void search(String text) {
        ((EditText) picker().findViewById(R.id.edt_search)).setText(text);
        // Every looper except the main one is idled, so the filter's work finishes before settle.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        settle();
    }

    private void pick(String name) {
        ListView list = (ListView) picker().findViewById(R.id.list_view);
        // If the name is not shown, indexOf gives -1, getChildAt returns null and performClick
        // throws.
        list.getChildAt(rows().indexOf(name)).performClick();
        settle();
    }
}
