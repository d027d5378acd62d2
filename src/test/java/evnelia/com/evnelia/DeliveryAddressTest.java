/*
 * Checks the delivery address screen opened from the navigation drawer: listing, adding, editing
 * and deleting a logged-in customer's addresses. It also covers the form's validation messages and
 * the city and area form used when the zone type is CITYAREA. Each test starts MainActivity, logs
 * in through openAddresses and compares the rows on screen with what stored(customerId) reads from
 * the backend. Lists, forms and pickers all open in the activity's fragment manager, so
 * newest(Class) there finds the current one, and edit() waits for the delayed opening of the edit
 * form.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;
import evnelia.com.evnelia.dialog.SelectAreaDialog;
import evnelia.com.evnelia.dialog.SelectCityDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeliveryAddressTest extends AppTestBase {

    private MainActivity activity;

    @Test
    public void listAddEditDelete() {
        DeliveryAddressDialog list = openAddresses("anna@example.com", "secret1");
        // The first part of each row comes from tv_post_code and holds the address lines; the
        // second comes from tv_address_name and holds the postcode.
        assertEquals("[5 Canal Row | N1 9GU]", rows(list).toString());

        list.getView().findViewById(R.id.btn_add_new_address).performClick();
        settle();
        AddNewAddressDialog add = newest(AddNewAddressDialog.class);
        type(add, R.id.edt_address_line1, "7 Wharf Road");
        type(add, R.id.edt_post_code, "N1 0PE");
        add.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("[5 Canal Row | N1 9GU, 7 Wharf Road | N1 0PE]", rows(list).toString());
        assertEquals("[5 Canal Row, , N1 9GU][7 Wharf Road, , N1 0PE]", stored(1));

        EditAddressDialog edit = edit(list, 1);
        assertEquals("7 Wharf Road", text(edit, R.id.edt_address_line1));
        assertEquals("N1 0PE", text(edit, R.id.edt_post_code));
        type(edit, R.id.edt_address_line2, "Flat 3");
        edit.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        // Submitting the edit replaces the list dialog, so the newest one is fetched again.
        list = newest(DeliveryAddressDialog.class);
        assertEquals("[5 Canal Row | N1 9GU, 7 Wharf Road, Flat 3 | N1 0PE]", rows(list).toString());
        assertEquals("[5 Canal Row, , N1 9GU][7 Wharf Road, Flat 3, N1 0PE]", stored(1));

        listView(list).getChildAt(0).findViewById(R.id.img_delete_address).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation first, with the delete_address string as its message.
        assertEquals(activity.getString(R.string.delete_address), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After row 0 is deleted, only the edited address remains on screen and in the backend.
        assertEquals("[7 Wharf Road, Flat 3 | N1 0PE]", rows(list).toString());
        assertEquals("[7 Wharf Road, Flat 3, N1 0PE]", stored(1));
    }

    @Test
    public void addressFormMessages() {
        DeliveryAddressDialog list = openAddresses("anna@example.com", "secret1");
        list.getView().findViewById(R.id.btn_add_new_address).performClick();
        settle();
        AddNewAddressDialog add = newest(AddNewAddressDialog.class);
        // Errors are read from the two TextInputLayouts, and null means that field has no error.
        assertEquals("[Address line 1 is Empty, null]", submit(add, "", "N1 0PE"));
        assertEquals("[null, Postcode is Empty]", submit(add, "7 Wharf Road", ""));
        // An outward-only postcode and a full but unknown one are refused by toast, not by a field
        // error.
        submit(add, "7 Wharf Road", "N1");
        assertEquals("Please enter Full Postcode", ShadowToast.getTextOfLatestToast());
        submit(add, "7 Wharf Road", "N1 9ZZ");
        assertEquals("PostCode is not Valid", ShadowToast.getTextOfLatestToast());
        add.getView().findViewById(R.id.img_back).performClick();
        settle();

        EditAddressDialog edit = edit(list, 0);
        assertEquals("[Address line 1 is Empty, null]", submit(edit, " ", "N1 9GU"));
        assertEquals("[null, Postcode is Empty]", submit(edit, "5 Canal Row", ""));
        submit(edit, "5 Canal Row", "N1");
        assertEquals("Please enter Full Postcode", ShadowToast.getTextOfLatestToast());
        submit(edit, "5 Canal Row", "E1 9ZZ");
        assertEquals("PostCode is not Valid", ShadowToast.getTextOfLatestToast());
        // None of the refused edits reached the stored address.
        assertEquals("[5 Canal Row, , N1 9GU]", stored(1));
        edit.getView().findViewById(R.id.img_back).performClick();
    }

    @Test
    public void cityAreaAddAndEdit() {
        backend.setZoneType("CITYAREA");
        DeliveryAddressDialog list = openAddresses("ben@example.com", "secret2");
        // In CITYAREA mode the second part of each row shows city and area instead of a postcode.
        assertEquals("[8 Mill Lane, Flat 2 | London, Islington]", rows(list).toString());
        list.getView().findViewById(R.id.btn_add_new_address).performClick();
        settle();
        AddNewAddressDialog add = newest(AddNewAddressDialog.class);
        // Choosing an area before a city is refused with a toast.
        add.getView().findViewById(R.id.tv_area).performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_address_line1, "2 Bank Street");
        add.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Area", ShadowToast.getTextOfLatestToast());
        pick(add, R.id.tv_city, SelectCityDialog.class, "Manchester");
        pick(add, R.id.tv_area, SelectAreaDialog.class, "Ancoats");
        assertEquals("Manchester Ancoats", text(add, R.id.tv_city) + " " + text(add, R.id.tv_area));
        add.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("[8 Mill Lane, Flat 2 | London, Islington, 2 Bank Street | Manchester, Ancoats]", rows(list).toString());
        assertEquals("[8 Mill Lane, Flat 2, London, Islington][2 Bank Street, , Manchester, Ancoats]", stored(2));

        EditAddressDialog edit = edit(list, 0);
        // The edit form is filled from the stored address, including its city and area.
        assertEquals("8 Mill Lane London Islington", text(edit, R.id.edt_address_line1) + " "
                + text(edit, R.id.tv_city) + " " + text(edit, R.id.tv_area));
        type(edit, R.id.edt_address_line2, "Flat 4");
        edit.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("[8 Mill Lane, Flat 4 | London, Islington, 2 Bank Street | Manchester, Ancoats]",
                rows(newest(DeliveryAddressDialog.class)).toString());
        assertEquals("[8 Mill Lane, Flat 4, London, Islington][2 Bank Street, , Manchester, Ancoats]", stored(2));
    }

    @Test
    public void cityAreaEditWhenStoredCityIsNotInTheList() {
        backend.setZoneType("CITYAREA");
        ((AddressField) backend.addresses().get(1).getAddressFields().toArray()[2]).setFieldValue("london");
        EditAddressDialog edit = edit(openAddresses("ben@example.com", "secret2"), 0);
        // After the form opens, the latest dialog must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pick(edit, R.id.tv_city, SelectCityDialog.class, "London");
        pick(edit, R.id.tv_area, SelectAreaDialog.class, "Camden");
        edit.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("[8 Mill Lane, Flat 2, London, Camden]", stored(2));
    }

    @Test
    public void leavingTheScreenRightAfterTappingAnAddress() {
        DeliveryAddressDialog list = openAddresses("anna@example.com", "secret1");
        // A row is tapped and the activity recreated before the delayed edit form opens; after the
        // delay the new activity must hold no fragments.
        listView(list).performItemClick(listView(list).getChildAt(0), 0, 0);
        settle();
        activity = recreate(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        settle();
        assertNull(activity.getSupportFragmentManager().getFragments());
    }

    /**
     * Clicks every row whose name equals name; if none matches, nothing is clicked and the field
     * keeps its value.
     */
    private void pick(Fragment form, int field, Class<? extends Fragment> picker, String name) {
        form.getView().findViewById(field).performClick();
        settle();
        ListView listView = listView(newest(picker));
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (((TextView) listView.getChildAt(i).findViewById(R.id.tv_city_area_name)).getText().equals(name)) {
                listView.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /**
     * Types both fields, submits and returns the two field errors as "[line1Error,
     * postcodeError]".
     */
    private String submit(Fragment form, String line1, String postcode) {
        type(form, R.id.edt_address_line1, line1);
        type(form, R.id.edt_post_code, postcode);
        form.getView().findViewById(R.id.btn_submit).performClick();
        settle();
        return "[" + ((TextInputLayout) form.getView().findViewById(R.id.text_input_address_line1)).getError() + ", "
                + ((TextInputLayout) form.getView().findViewById(R.id.text_input_post_code)).getError() + "]";
    }

    /**
     * Row is passed as both position and id, and the main looper is moved on 2.5 seconds because
     * the edit form opens after a delay.
     */
    private EditAddressDialog edit(DeliveryAddressDialog list, int row) {
        ListView listView = listView(list);
        listView.performItemClick(listView.getChildAt(row), row, row);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        settle();
        return newest(EditAddressDialog.class);
    }

    private String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private DeliveryAddressDialog openAddresses(String email, String password) {
        activity = startMain();
        logIn(activity, email, password);
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_delivery_address));
        settle();
        return newest(DeliveryAddressDialog.class);
    }

    private ListView listView(Fragment dialog) {
        ListView listView = (ListView) dialog.getView().findViewById(R.id.list_view);
        // Measuring and laying out the list at 1000 by 2000 pixels makes it create the row views
        // that getChildAt reads; without this it may have no children.
        listView.measure(0, 0);
        listView.layout(0, 0, 1000, 2000);
        return listView;
    }

    private List<String> rows(DeliveryAddressDialog dialog) {
        ListView listView = listView(dialog);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(((TextView) listView.getChildAt(i).findViewById(R.id.tv_post_code)).getText() + " | "
                    + ((TextView) listView.getChildAt(i).findViewById(R.id.tv_address_name)).getText());
        }
        return rows;
    }

    /**
     * Appends one bracketed list of field values for each address of the customer, in backend
     * order.
     */
    private String stored(int customerId) {
        StringBuilder text = new StringBuilder();
        for (Address address : backend.addresses()) {
            if (address.getCustomerId() == customerId) {
                List<String> values = new ArrayList<>();
                for (AddressField field : address.getAddressFields()) {
                    values.add(field.getFieldValue());
                }
                text.append(values);
            }
        }
        return text.toString();
    }

    private void type(Fragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    /**
     * Looks only in the activity's support fragment manager, not in the child managers of dialogs.
     */
    private <T extends Fragment> T newest(Class<T> type) {
        return newest(activity.getSupportFragmentManager(), type);
    }
}
