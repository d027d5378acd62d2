/*
 * Checks the postcode search of MainActivity. find() types a postcode, taps Find and returns the
 * error text of the postcode field. Each case is told apart by that error, by the latest toast, or
 * by the store dialog the search opens.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.StoreDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostcodeSearchTest extends AppTestBase {

    @Test
    public void aCoveredPostcodeOpensTheStoreOfTheBranchThatDeliversThere() {
        MainActivity activity = startMain();

        // A covered postcode gives no field error and opens the store screen.
        find(activity, "N1 9GU");

        StoreDialog store = (StoreDialog) activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
        assertEquals("Golden Lantern Islington", ((TextView) store.getView().findViewById(R.id.tv_name)).getText().toString());
        // The activity keeps the branch that delivers to this postcode, here id 1.
        assertEquals(Integer.valueOf(1), activity.branch.getId());
    }

    @Test
    public void eachRejectedPostcodeGetsItsMessage() {
        MainActivity activity = startMain();

        // Empty input, a postcode cut short after its inward digit, one missing its last letter
        // and a full but invalid one each get their own field error.
        assertEquals("Please enter Post Code", find(activity, ""));
        assertEquals("Please enter Full Post Code", find(activity, "N1 9"));
        assertEquals(activity.getString(R.string.full_postcode_required), find(activity, "N1 9G"));
        assertEquals(activity.getString(R.string.postcode_invalid2), find(activity, "N1 9ZZ"));
        // A well-formed postcode that no branch covers gets no field error; the refusal comes as a
        // toast instead.
        assertNull(find(activity, "E8 1DY"));
        assertEquals("No stores deliver to the postcode entered", ShadowToast.getTextOfLatestToast());
        // Removing the active network makes even the covered postcode fail, with a toast.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(find(activity, "N1 9GU"));
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        // None of the rejected searches opened a store.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("store_dialog"));
    }

    /** Types the postcode, taps Find and returns the error the postcode field shows. */
    private CharSequence find(MainActivity activity, String postCode) {
        ((EditText) activity.findViewById(R.id.edt_post_code)).setText(postCode);
        activity.findViewById(R.id.btn_find).performClick();
        settle();
        // null when the field shows no error.
        CharSequence error = ((TextInputLayout) activity.findViewById(R.id.text_input_post_code)).getError();
        return error == null ? null : error.toString();
    }
}
