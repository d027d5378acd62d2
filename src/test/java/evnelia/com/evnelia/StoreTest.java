/*
 * Drives the store screen of MainActivity. search() finds a postcode and returns the newest
 * StoreDialog, and tapProduct() opens the add-item dialog of one menu entry. openBasket() and
 * tapLine() reach the basket and its update dialog. Each dialog sits in the child fragment manager
 * of the screen that opened it, so the helpers walk from store to menu fragment to add dialog, or
 * from store to basket to update dialog. The tests check the store header, menu and info, option
 * rules and totals, closed branches, switching stores, basket editing and checkout with login.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norlarex.R;
import com.selnenix.core.model.OrderItem;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.dialog.UpdateBasketDialog;
import evnelia.com.evnelia.fragment.FragmentInfoStore;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The store screen, adding items, the basket. */
public class StoreTest extends AppTestBase {

    /**
     * Started by the first search() of a test and reused by later searches, so one basket carries
     * across a whole test.
     */
    private MainActivity activity;

    @Test
    public void storeShowsHeaderMenuAndInfo() {
        StoreDialog store = search("EC1V 2NX");
        View view = store.getView();
        // The header fee and minimum order, £2.00 and £15.00, match the EC1V entry of the delivery
        // zones asserted below.
        assertEquals("Golden Lantern Islington|OPEN|£2.00|£15.00", text(view.findViewById(R.id.tv_name)) + "|"
                + text(view.findViewById(R.id.tv_is_open)) + "|" + text(view.findViewById(R.id.tv_delivery_fee)) + "|" + text(view.findViewById(R.id.tv_min_order)));
        assertEquals("10% OFF when you spend £30.00 DELIVERY and CASH|£2.00 OFF when you spend £20.00 COLLECTION and CASH",
                text(view.findViewById(R.id.ln_off)));
        assertNotNull(((ImageView) view.findViewById(R.id.img_basket)).getDrawable());
        // The view with id textView must be at least 48 pixels tall.
        assertTrue(view.findViewById(R.id.textView).getHeight() >= 48);

        // Each child row is prefixed with its group name, in adapter order.
        ExpandableListAdapter menu = menuList(store).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                rows.add(menu.getGroup(g) + ": " + text(menu.getChildView(g, c, false, null, null)));
            }
        }
        assertEquals("[Starters: Spring Rolls|Four crispy vegetable rolls|£3.50, Starters: Salt and Pepper Wings|Six wings with chilli|£4.95,"
                + " Mains: Sweet and Sour Chicken|With peppers and pineapple|£7.50, Mains: Beef in Black Bean Sauce|With onions and peppers|£8.20,"
                + " Drinks: Jasmine Tea|A pot for one|£1.80]", rows.toString());

        // The info tab is a child fragment of the store dialog.
        Fragment info = newest(store.getChildFragmentManager(), FragmentInfoStore.class);
        View infoView = info.getView();
        assertEquals("Golden Lantern Islington|12 Lantern Street|N1 9AA", text(infoView.findViewById(R.id.tv_name)) + "|"
                + text(infoView.findViewById(R.id.tv_address_line)) + "|" + text(infoView.findViewById(R.id.tv_post_code)));
        // Monday and Sunday both show open all day.
        assertEquals("0:00 - 24:00|0:00 - 24:00", text(infoView.findViewById(R.id.tv_open_time_monday)) + "|" + text(infoView.findViewById(R.id.tv_open_time_sunday)));
        assertEquals(" - CASH| - CARD", text(infoView.findViewById(R.id.ln_payment_type)));
        // The delivery zones are flattened in display order; each entry reads area or blank, then
        // fee, then minimum.
        assertEquals("N1|£0.00|£10.00|N1|£1.50|£15.00|EC1V|£2.00|£15.00|£0.00|£12.00|£2.50|£15.00", text(infoView.findViewById(R.id.ln_delivery_zones)));
    }

    @Test
    public void addItemUpdatesBadgeAndMenu() {
        StoreDialog store = search("N1 9GU");
        // Group 0, product 0 is Spring Rolls at £3.50.
        View add = tapProduct(store, 0, 0).getView();
        assertEquals("SPRING ROLLS|£3.50", text(add.findViewById(R.id.tv_name)) + "|" + text(add.findViewById(R.id.tv_price)));
        // Quantity starts at 1, and plus, plus, minus leaves 2, priced 2 × £3.50 = £7.00.
        add.findViewById(R.id.img_plus).performClick();
        add.findViewById(R.id.img_plus).performClick();
        add.findViewById(R.id.img_minus).performClick();
        ((EditText) add.findViewById(R.id.edt_instruction)).setText("Extra crispy");
        assertEquals("2|£7.00", text(add.findViewById(R.id.tv_quantity)) + "|" + text(add.findViewById(R.id.tv_price)));
        add.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("Add Complete", ShadowToast.getTextOfLatestToast());
        // The badge reads item count and basket total, and the menu row shows the quantity in the
        // basket.
        assertEquals("2|£7.00|2x", badge(store) + "|" + quantityOnMenu(store, 0, 0));

        // Adding the same product again at the default quantity of one merges into the existing
        // line: 2 + 1 = 3 at £10.50.
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("3|£10.50|3x", badge(store) + "|" + quantityOnMenu(store, 0, 0));
        OrderItem line = activity.orderItems.iterator().next();
        // There is still one basket line, and it keeps the instruction from the first addition.
        assertEquals("1 Spring Rolls 3 Extra crispy", activity.orderItems.size() + " " + line.getProduct().getName() + " " + line.getQuantity() + " " + line.getInstructions());
    }

    @Test
    public void optionRulesMessagesAndTotals() {
        StoreDialog store = search("N1 9GU");
        // Group 1, product 0 is Sweet and Sour Chicken at £7.50.
        AddItemDialog add = tapProduct(store, 1, 0);
        View view = add.getView();
        // The required side group is checked before anything is added.
        view.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please choose Choose your side", ShadowToast.getTextOfLatestToast());
        // Choosing Noodles shows its own nested group of noodle styles.
        tap(view, "Noodles");
        assertEquals("choose Noodle style|Soft|£0.00|Crispy|£0.50", text(view.findViewById(R.id.ln_container2)));
        tap(view, "Crispy");
        // Choosing another side replaces Noodles and removes the nested group.
        tap(view, "Egg Fried Rice");
        assertEquals("", text(view.findViewById(R.id.ln_container2)));
        tap(view, "Extra Sauce");
        // The £7.50 base plus side and sauce reaches £9.00; later totals put the side at £1.00 and
        // the sauce at £0.50.
        assertEquals("£9.00", text(view.findViewById(R.id.tv_price)));
        tap(view, "Fried Egg");
        // Sauce, egg and crackers make three extras, one over the limit.
        tap(view, "Prawn Crackers");
        view.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("You can add max 2 Extras", ShadowToast.getTextOfLatestToast());
        // Tapping the chosen side again keeps it chosen, so the add is still refused for the
        // extras and nothing is added.
        tap(view, "Egg Fried Rice");
        view.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("You can add max 2 Extras|0", ShadowToast.getTextOfLatestToast() + "|" + activity.orderItems.size());
        tap(view, "Fried Egg");
        // Dropping the egg leaves side, sauce and crackers: 7.50 + 1.00 + 0.50 + 1.20 = £10.20.
        assertEquals("£10.20", text(view.findViewById(R.id.tv_price)));
        view.findViewById(R.id.img_plus).performClick();
        // Quantity 2 doubles it to £20.40.
        assertEquals("£20.40", text(view.findViewById(R.id.tv_price)));
        view.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("2|£20.40", badge(store));

        BasketDialog basket = openBasket(store);
        // The row shows the unit price and each chosen option.
        assertEquals("[2x Sweet and Sour Chicken £10.20  - Egg Fried Rice| - Extra Sauce| - Prawn Crackers]", rows(basket).toString());
        View update = tapLine(basket, 0).getView();
        // The update dialog opens with the line's quantity and total, and with no nested group
        // shown.
        assertEquals("2|£20.40|", text(update.findViewById(R.id.tv_quantity)) + "|"
                + text(update.findViewById(R.id.tv_price)) + "|" + text(update.findViewById(R.id.ln_container2)));
        update.findViewById(R.id.img_minus).performClick();
        assertEquals("£10.20", text(update.findViewById(R.id.tv_price)));
        // Swapping the side to Noodles brings the nested group back.
        tap(update, "Noodles");
        assertEquals("choose Noodle style|Soft|£0.00|Crispy|£0.50", text(update.findViewById(R.id.ln_container2)));
        tap(update, "Crispy");
        tap(update, "Extra Sauce");
        // The £7.50 base, Noodles £1.50, Crispy £0.50 and crackers £1.20 give £10.70; tapping the
        // chosen sauce removed it.
        assertEquals("£10.70", text(update.findViewById(R.id.tv_price)));
        tap(update, "Fried Egg");
        tap(update, "Extra Sauce");
        // Going back to the side removes the nested group; egg, sauce and crackers make three
        // extras again.
        tap(update, "Egg Fried Rice");
        update.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("You can add max 2 Extras", ShadowToast.getTextOfLatestToast());
        tap(update, "Fried Egg");
        tap(update, "Extra Sauce");
        // Side and crackers only: 7.50 + 1.00 + 1.20 = £9.70 for one.
        assertEquals("£9.70|", text(update.findViewById(R.id.tv_price)) + "|" + text(update.findViewById(R.id.ln_container2)));
        update.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        // The updated line replaces the old one, and the basket total follows it.
        assertEquals("[1x Sweet and Sour Chicken £9.70  - Egg Fried Rice| - Prawn Crackers]|£9.70", rows(basket) + "|" + text(basket.getView().findViewById(R.id.tv_total_price)));
    }

    @Test
    public void checkboxGroupMinimum() {
        // Gives branch 2 the opening times of branch 1, after which branch 2 accepts items.
        backend.copyOpeningTimes(1, 2);
        StoreDialog store = search("SE1 9SG");
        // Group 1, product 0 of branch 2, which has a Toppings group.
        View view = tapProduct(store, 1, 0).getView();
        tap(view, "Lychee Jelly");
        view.findViewById(R.id.btn_add_to_cart).performClick();
        // One topping is below the group's minimum.
        assertEquals("Please choose Toppings", ShadowToast.getTextOfLatestToast());
        tap(view, "Aloe Vera");
        // Two toppings pass.
        view.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("Add Complete", ShadowToast.getTextOfLatestToast());

        View update = tapLine(openBasket(store), 0).getView();
        // Dropping one topping in the update dialog brings the same refusal.
        tap(update, "Aloe Vera");
        update.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("Please choose Toppings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedShopAndAnotherStoresMenu() {
        // Without copied opening times branch 2 is closed and shows no offers.
        StoreDialog store = search("SE1 9SG");
        View view = store.getView();
        assertEquals("Closed|£2.00|£12.00|", text(view.findViewById(R.id.tv_is_open)) + "|" + text(view.findViewById(R.id.tv_delivery_fee)) + "|"
                + text(view.findViewById(R.id.tv_min_order)) + "|" + text(view.findViewById(R.id.ln_off)));
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        // Nothing is added while the shop is closed.
        assertEquals("Shop is closed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.orderItems.size());
        view.findViewById(R.id.img_back).performClick();

        // One item from branch 1 puts that branch's line in the basket.
        store = search("N1 9GU");
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        store.getView().findViewById(R.id.img_back).performClick();

        store = search("SE1 9SG");
        View add = tapProduct(store, 0, 0).getView();
        add.findViewById(R.id.btn_add_to_cart).performClick();
        // Adding from another branch asks whether to change store.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.change_store), text(prompt.findViewById(android.R.id.message)));
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Declining keeps the branch-1 line.
        assertEquals(1, activity.orderItems.size());
        add.findViewById(R.id.btn_add_to_cart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Accepting empties the basket, and the closed shop still refuses the item, so the basket
        // stays empty.
        assertEquals("Shop is closed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.orderItems.size());
        store.getView().findViewById(R.id.img_back).performClick();

        store = search("N1 9GU");
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        store.getView().findViewById(R.id.img_back).performClick();
        // Branch 2 is opened before the switch, so the switch can complete.
        backend.copyOpeningTimes(1, 2);
        store = search("SE1 9SG");
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After accepting, only the branch-2 line remains, and its menu row shows the quantity.
        assertEquals("1|Kung Pao Chicken|1x", activity.orderItems.size() + "|" + activity.orderItems.iterator().next().getProduct().getName() + "|" + quantityOnMenu(store, 0, 0));
    }

    @Test
    public void basketUpdateRemoveDeleteAndClear() {
        StoreDialog store = search("N1 9GU");
        // Three items, in this order: Spring Rolls £3.50, Jasmine Tea £1.80, Salt and Pepper Wings
        // £4.95.
        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        tapProduct(store, 2, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        tapProduct(store, 0, 1).getView().findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        BasketDialog basket = openBasket(store);
        // Lines keep the order they were added in, and the total is 3.50 + 1.80 + 4.95 = £10.25.
        assertEquals("[1x Spring Rolls £3.50 , 1x Jasmine Tea £1.80 , 1x Salt and Pepper Wings £4.95 ]", rows(basket).toString());
        assertEquals("£10.25", text(basket.getView().findViewById(R.id.tv_total_price)));

        View update = tapLine(basket, 0).getView();
        assertEquals("Update basket", text(update.findViewById(R.id.tv_title)));
        // One more Spring Rolls makes 2 × £3.50 = £7.00.
        update.findViewById(R.id.img_plus).performClick();
        assertEquals("£7.00", text(update.findViewById(R.id.tv_price)));
        update.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("Update Success", ShadowToast.getTextOfLatestToast());

        update = tapLine(basket, 1).getView();
        // Taking Jasmine Tea down to zero removes its line on update.
        update.findViewById(R.id.img_minus).performClick();
        update.findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        assertEquals("[2x Spring Rolls £3.50 , 1x Salt and Pepper Wings £4.95 ]", rows(basket).toString());
        // 7.00 + 4.95 = £11.95 over three items, and the menu row for the tea shows no quantity.
        assertEquals("£11.95|3|£11.95|", text(basket.getView().findViewById(R.id.tv_total_price)) + "|" + badge(store) + "|" + quantityOnMenu(store, 2, 0));

        // The delete menu entry switches the rows into delete mode, which shows a delete control
        // on each row.
        popup(basket, R.id.itemDelete);
        ListView list = (ListView) basket.getView().findViewById(R.id.list_view);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ln_delete).getVisibility());
        // Deletes the wings, leaving £7.00.
        row.findViewById(R.id.ln_delete).performClick();
        settle();
        assertEquals("[2x Spring Rolls £3.50 ]|£7.00|2|£7.00", rows(basket) + "|" + text(basket.getView().findViewById(R.id.tv_total_price)) + "|" + badge(store));

        popup(basket, R.id.itemClear);
        assertEquals("Basket cleared", ShadowToast.getTextOfLatestToast());
        // Clearing empties the list, zeroes the badge and shows the no-item panel.
        assertEquals("[]|0|£0.00|" + View.VISIBLE, rows(basket) + "|" + badge(store) + "|" + basket.getView().findViewById(R.id.ln_basket_no_item).getVisibility());
    }

    @Test
    public void allergyNoticeAndProceedToCheckout() {
        StoreDialog store = search("N1 9GU");
        BasketDialog basket = openBasket(store);
        // The allergy link shows the allergy text in an alert.
        basket.getView().findViewById(R.id.tv_allergy).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.allergy), text(notice.findViewById(android.R.id.message)));
        // Checkout with an empty basket is refused with a toast.
        basket.getView().findViewById(R.id.btn_proceed_checkout).performClick();
        assertEquals("Please Add Item", ShadowToast.getTextOfLatestToast());
        basket.getView().findViewById(R.id.btn_start_shopping).performClick();

        tapProduct(store, 0, 0).getView().findViewById(R.id.btn_add_to_cart).performClick();
        settle();
        // Not logged in, checkout first opens the login dialog under its tag.
        openBasket(store).getView().findViewById(R.id.btn_proceed_checkout).performClick();
        settle();
        View login = activity.getSupportFragmentManager().findFragmentByTag("login").getView();
        ((EditText) login.findViewById(R.id.edt_username)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        // After login the checkout dialog opens.
        assertNotNull(newest(activity.getSupportFragmentManager(), CheckOutDialog.class));
    }

    private StoreDialog search(String postcode) {
        // Only the first search of a test starts the activity.
        if (activity == null) {
            activity = startMain();
        }
        ((EditText) activity.findViewById(R.id.edt_post_code)).setText(postcode);
        activity.findViewById(R.id.btn_find).performClick();
        settle();
        // Returns the newest store dialog, because each search adds another.
        return newest(activity.getSupportFragmentManager(), StoreDialog.class);
    }

    private ExpandableListView menuList(StoreDialog store) {
        return (ExpandableListView) newest(store.getChildFragmentManager(), FragmentMenuStore.class).getView().findViewById(R.id.menu_list);
    }

    private AddItemDialog tapProduct(StoreDialog store, int group, int child) {
        ExpandableListView list = menuList(store);
        // The group must be expanded so that its child has a flat list position.
        list.expandGroup(group);
        // Turns group and child into the list's flat position and clicks there, as a tap on that
        // row would.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        settle();
        // The add dialog belongs to the menu fragment's child manager.
        return newest(newest(store.getChildFragmentManager(), FragmentMenuStore.class).getChildFragmentManager(), AddItemDialog.class);
    }

    private String quantityOnMenu(StoreDialog store, int group, int child) {
        View row = menuList(store).getExpandableListAdapter().getChildView(group, child, false, null, null);
        View quantity = row.findViewById(R.id.tv_quantity);
        // Returns an empty string when the quantity view is hidden.
        return quantity.getVisibility() == View.VISIBLE ? text(quantity) : "";
    }

    private String badge(StoreDialog store) {
        // Joins item count and basket total with a bar, e.g. "2|£7.00".
        return text(store.getView().findViewById(R.id.tv_amount_basket)) + "|" + text(store.getView().findViewById(R.id.tv_basket));
    }

    private BasketDialog openBasket(StoreDialog store) {
        // The basket opens from the store's basket bar into the store's child manager.
        store.getView().findViewById(R.id.ln_basket).performClick();
        settle();
        return newest(store.getChildFragmentManager(), BasketDialog.class);
    }

    private UpdateBasketDialog tapLine(BasketDialog basket, int position) {
        ((ListView) basket.getView().findViewById(R.id.list_view)).performItemClick(null, position, position);
        settle();
        return newest(basket.getChildFragmentManager(), UpdateBasketDialog.class);
    }

    private List<String> rows(BasketDialog basket) {
        ListView list = (ListView) basket.getView().findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Reads each row as quantity, name, unit price and options, e.g. "1x Spring Rolls
            // £3.50 ", where empty options leave a trailing space.
            rows.add(text(row.findViewById(R.id.tv_quantity)) + " " + text(row.findViewById(R.id.tv_name_option_group)) + " "
                    + text(row.findViewById(R.id.tv_price)) + " " + text(row.findViewById(R.id.ln_container)));
        }
        return rows;
    }

    private void popup(BasketDialog basket, int item) {
        basket.getView().findViewById(R.id.img_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly, as choosing that entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        settle();
    }

    /** Taps the row of the option with this name, as a person taps an option line. */
    private void tap(View root, String name) {
        // The click goes to the label's parent row, not to the label itself. The name must exist,
        // because find() returns null otherwise.
        View label = find(root, name);
        ((View) label.getParent()).performClick();
    }

    private static View find(View view, String name) {
        // Searches depth-first: a TextView whose text equals the name matches, otherwise children
        // are searched in order and the first match wins. Returns null if nothing matches.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
