/*
 * Drives the app under Robolectric from a postcode search and the store menu into the checkout
 * dialog, then checks what checkout shows and what the test backend records. Each test gets a
 * fresh MainActivity through openCheckout, which logs in, searches a postcode, adds menu products
 * and proceeds from the basket. Helpers click views, call settle() after each click and read the
 * text back. Both summary and placeOrder start from checkout's continue button, and the activity
 * field is shared by every helper that needs the activity's fragment manager.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.norlarex.R;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.CustomerOrder;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.dialog.AddNewAddressDialog;
import evnelia.com.evnelia.dialog.AddressBookDialog;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.CheckOutDialog;
import evnelia.com.evnelia.dialog.EditAddressDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.OrderSummaryDialog;
import evnelia.com.evnelia.dialog.PayByCardDialog;
import evnelia.com.evnelia.dialog.StoreDialog;
import evnelia.com.evnelia.fragment.FragmentMenuStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout, a cash order and a card payment, from a basket filled through the store. */
public class CheckoutTest extends AppTestBase {

    /**
     * Set by openCheckout and replaced by recreate; helpers that use the activity's support
     * fragment manager read it, so openCheckout must run before them.
     */
    private MainActivity activity;

    @Test
    public void checkoutShowsContactAddressChoicesAndSummary() {
        // Products are two-digit codes decoded in openCheckout; this basket comes to a £16.65 sub
        // total, as the summary below asserts.
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        View view = checkout.getView();
        // Contact details come from the logged-in customer, and the address shown is the
        // customer's saved one before any choice is made.
        assertEquals("Anna Lee anna@example.com 07700900001", text(view, R.id.tv_name) + " " + text(view, R.id.tv_email) + " " + text(view, R.id.tv_phone));
        assertEquals("5 Canal Row N1 9GU", text(view, R.id.tv_address) + " " + text(view, R.id.tv_post_code));
        // The defaults are delivery, ASAP with a 45-minute estimate, and cash.
        assertTrue(text(view, R.id.tv_order_type).endsWith("DELIVERY"));
        assertTrue(text(view, R.id.tv_order_time).endsWith("ASAP, around 45 minutes"));
        assertTrue(text(view, R.id.tv_payment_method).endsWith("CASH"));

        // A newly added address becomes checkout's choice at once, and the backend then holds
        // three addresses across all customers.
        addAddress(checkout, "1 Wharf Road", "N1 0PE");
        assertEquals("1 Wharf Road N1 0PE", text(view, R.id.tv_address) + " " + text(view, R.id.tv_post_code));
        assertEquals(3, backend.addresses().size());
        // Picking row 0 of the address book brings back the original address.
        view.findViewById(R.id.ln_delivery_address).performClick();
        settle();
        ListView book = (ListView) newest(checkout.getChildFragmentManager(), AddressBookDialog.class).getView().findViewById(R.id.list_view);
        book.getAdapter().getView(0, null, book).findViewById(R.id.ln_container).performClick();
        settle();
        assertEquals("N1 9GU", text(view, R.id.tv_post_code));

        // £16.65 sub total plus £2.50 delivery, with no surcharge or discount, gives £19.15.
        assertEquals("Sub total: £16.65 Delivery charge: £2.50 Surcharge: £0.00 Discount: £0.00 Total: £19.15", summary(checkout));

        // an address edited in the book, then one added there: the checkout keeps the customer's one list
        view.findViewById(R.id.ln_delivery_address).performClick();
        settle();
        book = (ListView) newest(checkout.getChildFragmentManager(), AddressBookDialog.class).getView().findViewById(R.id.list_view);
        book.getAdapter().getView(0, null, book).findViewById(R.id.img_edit_address).performClick();
        // The edit tap opens its form only after a delayed post, so the main looper's clock is
        // moved on a second before the form is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // The edit form is in the activity's fragment manager, not checkout's, and is submitted
        // without changes.
        newest(activity.getSupportFragmentManager(), EditAddressDialog.class).getView().findViewById(R.id.btn_submit).performClick();
        settle();
        newest(checkout.getChildFragmentManager(), AddressBookDialog.class).getView().findViewById(R.id.tv_add_new_address).performClick();
        settle();
        View form = newest(activity.getSupportFragmentManager(), AddNewAddressDialog.class).getView();
        ((EditText) form.findViewById(R.id.edt_address_line1)).setText("2 Wharf Road");
        ((EditText) form.findViewById(R.id.edt_post_code)).setText("N1 0PE");
        form.findViewById(R.id.btn_submit).performClick();
        settle();
        // Checkout shows the address just added after the edit, so it reads the same list the book
        // changed.
        assertEquals("2 Wharf Road N1 0PE", text(view, R.id.tv_address) + " " + text(view, R.id.tv_post_code));
    }

    @Test
    public void deletingAnAddressAboveTheChosenOneKeepsItChosen() {
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        addAddress(checkout, "1 Wharf Road", "N1 0PE");
        checkout.getView().findViewById(R.id.ln_delivery_address).performClick();
        settle();
        AddressBookDialog dialog = newest(checkout.getChildFragmentManager(), AddressBookDialog.class);
        ListView book = (ListView) dialog.getView().findViewById(R.id.list_view);
        // Row 0 is the original address, which sits above the newly chosen one; the delete tap
        // raises an AlertDialog that is confirmed with its positive button.
        book.getAdapter().getView(0, null, book).findViewById(R.id.img_delete_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Once the row above is gone, the chosen address moves up to row 0 and must still be the
        // checked radio.
        assertTrue(((RadioButton) book.getAdapter().getView(0, null, book).findViewById(R.id.radio)).isChecked());
        // Back closes the book; reopening it must show the same choice, so checkout kept it after
        // the delete.
        dialog.getDialog().onBackPressed();
        settle();
        checkout.getView().findViewById(R.id.ln_delivery_address).performClick();
        settle();
        book = (ListView) newest(checkout.getChildFragmentManager(), AddressBookDialog.class).getView().findViewById(R.id.list_view);
        assertTrue(((RadioButton) book.getAdapter().getView(0, null, book).findViewById(R.id.radio)).isChecked());
    }

    @Test
    public void zoneAndMinimumMessages() {
        // Products 11 and 31 keep the order under the £10.00 minimum, so continue shows a toast
        // and opens no summary.
        CheckOutDialog checkout = openCheckout(11, 31);
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        assertEquals("The minimum food order value for delivery is £10.00", ShadowToast.getTextOfLatestToast());
        // The store does not deliver to this postcode, so continue stops again with a toast.
        addAddress(checkout, "2 Mare Street", "E8 1DY");
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        assertEquals("Sorry, this store does not deliver to the Post Code entered", ShadowToast.getTextOfLatestToast());
        assertNull(newest(checkout.getChildFragmentManager(), OrderSummaryDialog.class));
        // the minimum told is that of the address's zone (N1 0), not of the searched postcode's
        addAddress(checkout, "1 Wharf Road", "N1 0PE");
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        assertEquals("The minimum food order value for delivery is £15.00", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedOutwardOnlyPostcodeIsNotDeliveredTo() {
        ((AddressField) backend.addresses().get(0).getAddressFields().toArray()[2]).setFieldValue("N1");
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        assertEquals("Sorry, this store does not deliver to the Post Code entered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipcodeZoneIsFoundByTheAddressPostcode() {
        // With zones keyed by postcode, the address's N1 9AA must resolve to a zone with the same
        // £2.50 delivery charge and £19.15 total.
        backend.setZoneType("ZIPCODE");
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        addAddress(checkout, "12 Lantern Street", "N1 9AA");
        assertEquals("Sub total: £16.65 Delivery charge: £2.50 Surcharge: £0.00 Discount: £0.00 Total: £19.15", summary(checkout));
    }

    @Test
    public void collectionDiscountAndPromoCode() {
        // Products 22, 22 and 12 come to £21.35; spinner position 1 is collection, which hides the
        // delivery address row and shortens the estimate to 20 minutes.
        CheckOutDialog checkout = openCheckout(22, 22, 12);
        ((Spinner) checkout.getView().findViewById(R.id.spin_order_type)).setSelection(1);
        settle();
        assertTrue(text(checkout.getView(), R.id.tv_order_time).endsWith("ASAP, around 20 minutes"));
        assertEquals(View.GONE, checkout.getView().findViewById(R.id.ln_delivery_address).getVisibility());
        ((EditText) checkout.getView().findViewById(R.id.edt_promotional_code)).setText("NOPE");
        // An unknown code still leaves a £2.00 discount, and collection has no delivery charge:
        // £21.35 − £2.00 = £19.35.
        assertEquals("Sub total: £21.35 Delivery charge: £0.00 Surcharge: £0.00 Discount: £2.00 Total: £19.35", summary(checkout));
        ((EditText) checkout.getView().findViewById(R.id.edt_promotional_code)).setText("lantern 15");
        // The code is accepted in lower case and with a space, and the discount rises to £5.20:
        // £21.35 − £5.20 = £16.15.
        assertEquals("Sub total: £21.35 Delivery charge: £0.00 Surcharge: £0.00 Discount: £5.20 Total: £16.15", summary(checkout));
    }

    @Test
    public void cashOrderIsPlacedAndReceiptShown() {
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        // Standard output is captured while the order is placed and restored in finally, so a
        // failing click cannot leave System.out redirected for later tests.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            placeOrder(checkout);
        } finally {
            System.setOut(console);
        }
        // Placing the order must not print the customer's phone number.
        assertFalse(printed.toString().contains("07700900001"));
        View receipt = newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class).getView();
        CustomerOrder order = backend.orders().get(0);
        // The stored order is processed, paid in cash and has three items, and its sub total field
        // holds 19.15, the figure the receipt gives as total.
        assertEquals("PROCESSED CASH 3 19.15", order.getOrderStatus() + " " + order.getPaymentType() + " " + order.getOrderItems().size() + " " + order.getSubTotal());
        assertEquals("Order Ref No: " + order.getTransId(), text(receipt, R.id.tv_trans_id));
        // The first receipt row is product 11, the first item added, once at £3.50.
        assertEquals("1x|Spring Rolls|£3.50", text(((ViewGroup) receipt.findViewById(R.id.ln_container_parent)).getChildAt(0)));
        assertEquals(9, ((ViewGroup) receipt.findViewById(R.id.ln_container_parent)).getChildCount());
        // VAT at 20% is taken from the £19.15 total: 19.15 × 0.2 = 3.83.
        assertEquals("£16.65 £2.50 -£0.00 VAT (20%):|£3.83 £19.15", text(receipt, R.id.tv_sub_total) + " " + text(receipt, R.id.tv_dilivery_charge) + " "
                + text(receipt, R.id.tv_order_discount) + " " + text(receipt.findViewById(R.id.ln_container)) + " " + text(receipt, R.id.tv_total));
        // A placed order empties the activity's basket list.
        assertTrue(activity.orderItems.isEmpty());
    }

    @Test
    public void recreatedActivityStartsOverWithoutTheOpenDialogs() {
        CheckOutDialog checkout = openCheckout(11, 12, 22);
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        // Recreating while checkout and summary are open must drop them both: the new activity's
        // fragment manager reports null and the postcode search is visible again.
        activity = recreate(activity);
        assertNull(activity.getSupportFragmentManager().getFragments());
        assertTrue(activity.findViewById(R.id.edt_post_code).isShown());
    }

    @Test
    public void acceptedCardPaysAndPlacesTheOrder() throws Exception {
        PayByCardDialog card = payByCard("4111111111111111");
        // getDialog() is null once the card dialog has been dismissed after payment.
        assertNull(card.getDialog());
        CustomerOrder order = backend.orders().get(0);
        // One charge of 2115 is recorded, the receipt's £21.15 in pence, and the order is marked
        // as card.
        assertEquals("[2115] CARD", backend.charges() + " " + order.getPaymentType());
        View receipt = newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class).getView();
        // Card payment adds a £0.50 surcharge to the total.
        assertEquals("£0.50 £21.15", text(receipt, R.id.tv_sur_charge) + " " + text(receipt, R.id.tv_total));
    }

    @Test
    public void declinedCardPlacesNoOrder() throws Exception {
        // The backend declines this card, so a toast reports it and no order or receipt is
        // created.
        payByCard("4012888888881881");
        assertEquals("Card is declined", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.orders().isEmpty());
        assertNull(newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class));
    }

    /** Card payment up to the card page, then the page's part: the gateway's token, showProgress and processPaymentMethodTokenPOST. */
    private PayByCardDialog payByCard(String number) throws Exception {
        // Products 12, 22 and 22 with the promo code and card payment give the £21.15 total that
        // the page must show.
        CheckOutDialog checkout = openCheckout(12, 22, 22);
        ((Spinner) checkout.getView().findViewById(R.id.spin_payment_method)).setSelection(1);
        settle();
        ((EditText) checkout.getView().findViewById(R.id.edt_promotional_code)).setText("LANTERN15");
        placeOrder(checkout);
        PayByCardDialog card = newest(activity.getSupportFragmentManager(), PayByCardDialog.class);
        WebView page = (WebView) card.getView().findViewById(R.id.web_wiew);
        // The card page is loaded as HTML data rather than from a URL; it must carry the store
        // name, the amount and the store's environment key.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Golden Lantern Islington") && html.contains("£21.15") && html.contains("environment_key=ENVKEY-ISLINGTON"));
        // The page's bridge object is registered under the name activity, and the test calls it
        // directly instead of through script.
        final PayByCardDialog.MyJavaScriptInterface js = (PayByCardDialog.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("activity");
        // The backend supplies the gateway token for this card number.
        final String token = backend.cardToken(number);
        // the WebView calls the page's interface on a thread of its own
        Thread bridge = new Thread(() -> {
            try {
                js.showProgress();
                js.processPaymentMethodTokenPOST(token);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // join waits for both bridge calls to return, so settle then runs any main-thread work
        // they posted.
        bridge.start();
        bridge.join();
        settle();
        return card;
    }

    /**
     * Continue opens the summary as a child of checkout; place order then shows the receipt for
     * cash or the card page for card.
     */
    private void placeOrder(CheckOutDialog checkout) {
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        newest(checkout.getChildFragmentManager(), OrderSummaryDialog.class).getView().findViewById(R.id.btn_place_order).performClick();
        settle();
    }

    /**
     * Logs in and searches N1 9AA so that the store dialog tagged store_dialog exists, then adds
     * each product through its AddItemDialog, so a repeated code adds the item again.
     */
    private CheckOutDialog openCheckout(int... products) {
        activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        ((EditText) activity.findViewById(R.id.edt_post_code)).setText("N1 9AA");
        activity.findViewById(R.id.btn_find).performClick();
        settle();
        StoreDialog store = (StoreDialog) activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
        FragmentMenuStore menu = newest(store.getChildFragmentManager(), FragmentMenuStore.class);
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        for (int product : products) {
            // Tens pick the menu group and units the child, both counted from 1: for 22 this
            // expands group 1 and clicks child 1.
            list.expandGroup(product / 10 - 1);
            list.setEnabled(true);
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(product / 10 - 1, product % 10 - 1)), 0);
            settle();
            newest(menu.getChildFragmentManager(), AddItemDialog.class).getView().findViewById(R.id.btn_add_to_cart).performClick();
            settle();
        }
        store.getView().findViewById(R.id.ln_basket).performClick();
        settle();
        BasketDialog basket = newest(store.getChildFragmentManager(), BasketDialog.class);
        basket.getView().findViewById(R.id.btn_proceed_checkout).performClick();
        settle();
        // Checkout is a child of the basket dialog under the tag checkout_dialog.
        return (CheckOutDialog) basket.getChildFragmentManager().findFragmentByTag("checkout_dialog");
    }

    /**
     * Adds through the address book's add link; the form opens in the activity's fragment manager,
     * and once it is submitted the new address becomes checkout's choice.
     */
    private void addAddress(CheckOutDialog checkout, String line1, String postCode) {
        checkout.getView().findViewById(R.id.ln_delivery_address).performClick();
        settle();
        newest(checkout.getChildFragmentManager(), AddressBookDialog.class).getView().findViewById(R.id.tv_add_new_address).performClick();
        settle();
        View form = newest(activity.getSupportFragmentManager(), AddNewAddressDialog.class).getView();
        ((EditText) form.findViewById(R.id.edt_address_line1)).setText(line1);
        ((EditText) form.findViewById(R.id.edt_post_code)).setText(postCode);
        form.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    /** Continue, then the totals OrderSummaryDialog shows (closed again afterwards). */
    private String summary(CheckOutDialog checkout) {
        checkout.getView().findViewById(R.id.btn_continue).performClick();
        settle();
        OrderSummaryDialog dialog = newest(checkout.getChildFragmentManager(), OrderSummaryDialog.class);
        View view = dialog.getView();
        String totals = text(view, R.id.tv_sub_total) + " " + text(view, R.id.tv_delivery_charge) + " " + text(view, R.id.tv_sur_charge)
                + " " + text(view, R.id.tv_discount) + " " + text(view, R.id.tv_total);
        // Closing the summary leaves checkout ready for the next continue.
        view.findViewById(R.id.img_back).performClick();
        settle();
        return totals;
    }
}
