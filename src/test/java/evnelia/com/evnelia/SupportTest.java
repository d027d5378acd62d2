/*
 * Under Robolectric, starts MainActivity through startMain from AppTestBase. It then checks that
 * every dialog shown so far is a ProgressDialog. Last, it checks that choosing the contact-support
 * entry of the navigation drawer starts ZopimChatActivity.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.design.widget.NavigationView;

import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import evnelia.com.evnelia.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SupportTest extends AppTestBase {

    @Test
    public void updateCheckStaysQuietOfflineAndContactSupportOpensChat() {
        MainActivity activity = startMain();
        // ShadowDialog keeps each dialog shown so far, so any other kind, such as an alert, fails
        // the test; with none shown the loop passes.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof ProgressDialog);
        }

        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_contact_support));
        assertEquals(ZopimChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
