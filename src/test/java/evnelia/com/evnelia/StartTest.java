/*
 * Checks what MainActivity does at start. The company loads behind a progress dialog, and its
 * delivery zone type selects the postcode screen or the city-area screen. The drawer items differ
 * for logged-out and logged-in users, and a login outlives the activity. The tests also cover the
 * failure paths for no connection and an unknown company. Backend settings change before
 * startMain() so the start-up load sees them, and assertDrawer() checks the whole drawer menu in
 * one place.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

    @Test
    public void startLoadsTheCompanyAndShowsThePostcodeScreenAndLoggedOutDrawer() {
        MainActivity activity = startMain();

        // The latest dialog after start is the progress dialog of the company load, already
        // dismissed once the load is done.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waiting ...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // The loaded company has zone type ZIPCODE2, which shows the postcode screen and hides the
        // city-area one.
        assertEquals("ZIPCODE2", activity.company.getDeliveryZoneType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scr_zipcode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scr_city_area).getVisibility());
        assertDrawer(activity, false);
    }

    @Test
    public void cityAreaCompanyShowsTheCityAreaScreenAndARestartKeepsTheLogin() {
        // Must be set before the first activity starts, because the company loads at start.
        backend.setZoneType("CITYAREA");
        // A separate controller, so that the first instance can be run through its full teardown.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        logIn(first.get(), "ben@example.com", "secret2");
        // The first instance is destroyed, so the login the second instance sees comes from state
        // outside that instance.
        first.pause().stop().saveInstanceState(new Bundle()).destroy();

        MainActivity activity = startMain();

        assertEquals(View.GONE, activity.findViewById(R.id.scr_zipcode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scr_city_area).getVisibility());
        // The restarted activity is logged in without a new login.
        assertDrawer(activity, true);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ben Hart", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ben@example.com", ((TextView) header.findViewById(R.id.tv_mail)).getText().toString());
        // The logged-in customer's id is 2.
        assertEquals(Integer.valueOf(2), activity.branchCustomer.getId());
    }

    @Test
    public void withoutConnectionTheNoInternetAlertClosesTheApp() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = startMain();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_internet), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Without a connection the company is never loaded.
        assertNull(activity.company);
        // Confirming the alert finishes the activity.
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCompanyTheServerDoesNotFindToastsResponseError() {
        // A company id the backend does not know.
        backend.setCompanyId("87");

        MainActivity activity = startMain();

        assertEquals("RESPONSE ERROR", ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed even though the load failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.company);
    }

    /**
     * Login and create-account show only when logged out, and the five account items only when
     * logged in. Order and contact support show in both states.
     */
    private void assertDrawer(MainActivity activity, boolean loggedIn) {
        android.view.Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(!loggedIn, menu.findItem(R.id.nav_log_in).isVisible());
        assertEquals(!loggedIn, menu.findItem(R.id.nav_create_account).isVisible());
        for (int id : new int[] {R.id.nav_history_order, R.id.nav_delivery_address, R.id.nav_user_info, R.id.nav_update_password, R.id.nav_log_out}) {
            assertEquals(loggedIn, menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.nav_order).isVisible());
        assertTrue(menu.findItem(R.id.nav_contact_support).isVisible());
    }
}
