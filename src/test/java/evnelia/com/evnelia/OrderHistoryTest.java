/*
 * Drives the order-history screens of MainActivity from start to finish. The helper order() builds
 * customer orders and stores them through CustomerOrderService. loggedIn() or an explicit login
 * makes the history list available, and openHistory() opens it through the navigation drawer
 * handler. The tests check paging of the list, the detail screen and its status refresh,
 * reordering into the basket from a row and from the detail screen, and the permission flow of the
 * support call. Most steps end with pass(), which runs the app's delayed work forward, or with
 * settle() from the base class.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norlarex.R;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.ProductService;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDetailDialog;
import evnelia.com.evnelia.dialog.OrderHistoryDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.springframework.web.client.RestTemplate;

public class OrderHistoryTest extends AppTestBase {

    /**
     * Set by startMain() in each test or in loggedIn(). openHistory() reads it, so it must be set
     * before any history helper runs.
     */
    private MainActivity activity;

    @Test
    public void historyPagesAndShowsDetailWithLiveStatus() throws Exception {
        // The first stored order is a branch-1 cash delivery with two of product 11 and one of
        // product 31. Its total is asserted later as 2 × £3.50 + £1.80 = £8.80 over 3 items.
        order(1, "DELIVERY", "CASH", "2024-05-01 18:30", 11, 2, 31, 1);
        // Eleven branch-2 collection orders, one per day, make twelve orders in all, which is more
        // than the first page of ten rows.
        for (int day = 10; day < 21; day++) {
            order(2, "COLLECTION", "CARD", "2024-05-" + day + " 12:00", 41, 1);
        }
        // an option line without its option
        backend.orders().get(0).getOrderItems().iterator().next().getOrderItemOptions().add(new OrderItemOption());
        activity = startMain();
        OrderHistoryDialog history = openHistory();
        // Before login the history screen shows the not-logged-in panel instead of the list.
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.ln_not_login).getVisibility());
        history.getView().findViewById(R.id.btn_login).performClick();
        settle();
        // The login button opens a LoginDialog on the activity's fragment manager, and newest()
        // picks the latest one of that type.
        View login = newest(activity.getSupportFragmentManager(), LoginDialog.class).getView();
        ((EditText) login.findViewById(R.id.edt_username)).setText("anna@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        settle();

        // The history is opened again after login so that the list appears.
        history = openHistory();
        ListView list = (ListView) history.getView().findViewById(R.id.list_view);
        // At first only the first page of ten rows is loaded.
        assertEquals(10, list.getAdapter().getCount());
        // Row 0 is the newest order. A branch-2 order, stored as AUTOCONFIRMED, shows the order
        // status PROCESSED and one item at £7.90.
        assertEquals("Golden Lantern Bankside|2024-05-20|£7.90 (1 items)|PROCESSED|Reorder", text(row(list, 0)));
        // Selecting position 9, the last loaded row, asks for the next page, and pass() lets the
        // delayed load run.
        list.setSelection(9);
        pass();
        // The second page holds the remaining two orders, so the list has 10 + 2 = 12 rows. Row 11
        // is the oldest order, the branch-1 one, which is still PENDING.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Golden Lantern Islington|2024-05-01|£8.80 (3 items)|PENDING|Reorder", text(row(list, 11)));
        // Dialog count before the list end is reached, so a further page request would show up
        // here as a new progress dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        list.setSelection(11);
        pass();
        assertEquals(12, list.getAdapter().getCount());
        // the short second page was the last: no third page is asked for
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No progress dialog may still be showing once loading has stopped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // Opening row 11 shows the detail screen of the branch-1 delivery order.
        list.performItemClick(row(list, 11), 11, 11);
        pass();
        OrderHistoryDetailDialog detail = newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class);
        View view = detail.getView();
        assertEquals("Golden Lantern Islington", text(view, R.id.tv_name));
        assertEquals("PENDING", text(view, R.id.tv_status));
        // The two address views are joined; the empty second address line adds nothing.
        assertEquals("5 Canal Row, N1 9GU", text(view, R.id.tv_address1) + text(view, R.id.tv_address2));
        // Only the two real item lines appear; the option line added above without its option adds
        // no text.
        assertEquals("2x|Spring Rolls|£3.50|1x|Jasmine Tea|£1.80", text(view.findViewById(R.id.ln_container_parent)));
        // The tax line is 20% of £8.80, which is £1.76, as order() stored it.
        assertEquals("VAT (20%):|£1.76", text(view.findViewById(R.id.ln_container)));
        // Sub total, total and price total are all £8.80, because delivery charge, surcharge and
        // discounts are zero and the tax is not added on top.
        assertEquals("£8.80 £8.80 £8.80", text(view, R.id.tv_sub_total) + " " + text(view, R.id.tv_total) + " " + text(view, R.id.tv_price_total));

        // The status changes only in the backend, so the detail must fetch it again to show it.
        backend.orders().get(0).setOrderConfirmationStatus("ACCEPTED");
        detail.onRefresh();
        pass();
        assertEquals("ACCEPTED", text(view, R.id.tv_status));
        view.findViewById(R.id.img_back).performClick();
        pass();
        // After the detail closes, the history row of the same order shows the refreshed status.
        assertEquals("Golden Lantern Islington|2024-05-01|£8.80 (3 items)|ACCEPTED|Reorder", text(row(list, 11)));
        // the status polling of the pending order ends with its screen
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any thread still running code of the detail dialog must finish within a second of
            // the detail closing.
            if (Arrays.toString(thread.getStackTrace()).contains(OrderHistoryDetailDialog.class.getName())) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void reorderFromRowAndFromDetailFillsBasket() throws Exception {
        // an older order whose product is no longer on its branch's menu
        order(2, "COLLECTION", "CARD", "2024-04-20 12:00", 11, 1);
        // loggedIn() then stores two newer orders. Newest first, row 0 is the branch-2 order, row
        // 1 the branch-1 order and row 2 the older order stored above.
        loggedIn();
        ListView list = history();
        // Reorders from the row of the branch-1 order; the basket opens on the activity's fragment
        // manager under its tag.
        row(list, 1).findViewById(R.id.tv_reorder).performClick();
        settle();
        BasketDialog basket = (BasketDialog) activity.getSupportFragmentManager().findFragmentByTag("basket_dialog");
        // Two Spring Rolls at £3.50 and one Jasmine Tea at £1.80 give £8.80, the same lines and
        // total as the stored order.
        assertEquals("2 Spring Rolls 1 Jasmine Tea £8.80", basketText(basket));
        // closed before its "basket changed" notice is due
        basket.getView().findViewById(R.id.img_back).performClick();
        pass();

        // The same order, this time reordered from its detail screen.
        list.performItemClick(row(list, 1), 1, 1);
        pass();
        OrderHistoryDetailDialog detail = newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class);
        detail.getView().findViewById(R.id.btn_reorder).performClick();
        pass();
        // From the detail screen the basket opens in the detail's own child fragment manager, with
        // the same lines.
        assertEquals("2 Spring Rolls 1 Jasmine Tea £8.80", basketText(newest(detail.getChildFragmentManager(), BasketDialog.class)));

        // Row 2 is the older order, whose product is not on its branch's menu.
        list.performItemClick(row(list, 2), 2, 2);
        pass();
        detail = newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class);
        detail.getView().findViewById(R.id.btn_reorder).performClick();
        pass();
        // the wait ends, and no basket opens after it
        Dialog latest = ShadowDialog.getLatestDialog();
        // The latest dialog is the dismissed progress dialog, so nothing else opened after the
        // wait.
        assertTrue(latest instanceof ProgressDialog && !latest.isShowing());
    }

    @Test
    public void callRestaurantAsksPermissionThenDialsOrdersBranch() throws Exception {
        loggedIn();
        ((EditText) activity.findViewById(R.id.edt_post_code)).setText("N1 9GU");
        // A covered postcode selects branch 1, which is not the branch of the order called below.
        activity.findViewById(R.id.btn_find).performClick();
        pass();
        ListView list = history();
        // Row 0 is the newest order, which comes from branch 2.
        list.performItemClick(row(list, 0), 0, 0);
        pass();
        // While the permission is not yet granted, the support button only requests CALL_PHONE.
        newest(activity.getSupportFragmentManager(), OrderHistoryDetailDialog.class).getView().findViewById(R.id.btn_contact_support).performClick();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Drops every activity started so far, so the next one read is the one launched after the
        // grant.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the grant by hand with the request code MainActivity uses, as the system would
        // after the user accepts.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CALL, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled tel: URI is the number of the order's branch, not of the branch chosen by
        // the postcode search.
        assertEquals("tel:020 7946 0002", call.getData().toString());
    }

    /** Anna's two orders (Islington, then Bankside) stored, and Anna logged in. */
    private void loggedIn() throws Exception {
        // A branch-1 delivery order of £8.80, then a later branch-2 collection order of £7.90, so
        // the branch-2 order is the newest row.
        order(1, "DELIVERY", "CASH", "2024-05-01 18:30", 11, 2, 31, 1);
        order(2, "COLLECTION", "CARD", "2024-05-02 12:00", 41, 1);
        // The activity starts only after the orders are stored, then logs in through the
        // base-class helper.
        activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
    }

    /**
     * Opens the history and returns its list view, for tests that are already logged in.
     */
    private ListView history() {
        return (ListView) openHistory().getView().findViewById(R.id.list_view);
    }

    private OrderHistoryDialog openHistory() {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        // Goes through the same handler a drawer tap uses, then lets the delayed list load run.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_history_order));
        pass();
        // Looks the dialog up by the tag it is added under.
        return (OrderHistoryDialog) activity.getSupportFragmentManager().findFragmentByTag("order_history");
    }

    /** Stores an order for Anna through the app's own call, built as CheckOutDialog and OrderSummaryDialog build it. */
    private void order(int branchId, String type, String payment, String date, int... productsAndQuantities) throws Exception {
        // Each call uses fresh service objects with a new RestTemplate, so products are fetched
        // and the order is stored over the same service calls the app uses.
        ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        List<OrderItem> items = new ArrayList<>();
        // A running total kept in double: each product's price times its quantity, e.g. 3.50 × 2 +
        // 1.80 × 1 = 8.80.
        double amount = 0;
        // The varargs are read in pairs, product id then quantity, so they must come in an even
        // count.
        for (int i = 0; i < productsAndQuantities.length; i += 2) {
            OrderItem item = new OrderItem();
            item.setProduct(productService.findProductByProductId(productsAndQuantities[i]));
            item.setQuantity(productsAndQuantities[i + 1]);
            // Each item gets its own empty LinkedList of options, so options can be added later,
            // as the first test does.
            item.setOrderItemOptions(new LinkedList<OrderItemOption>());
            item.setInstructions("");
            items.add(item);
            amount += item.getProduct().getPrice() * item.getQuantity();
        }
        CustomerOrder order = new CustomerOrder();
        // Only delivery orders carry an address; collection orders leave it unset.
        if (type.equals("DELIVERY")) {
            CustomerOrderAddress address = new CustomerOrderAddress();
            // Three address fields, with the second line empty.
            address.setCustomerOrderAddressFields(Arrays.asList(field("addressLine1", "5 Canal Row"), field("addressLine2", ""), field("postcode", "N1 9GU")));
            order.setCustomerOrderAddress(address);
        }
        order.setCustomerId(1);
        order.setBranchId(branchId);
        order.setAmount(BigDecimal.valueOf(amount));
        order.setSubTotal(BigDecimal.valueOf(amount));
        // The transaction id is the date-time with every non-digit removed, so orders with
        // different dates get different ids.
        order.setTransId(date.replaceAll("\\D", ""));
        order.setCustomerFirstName("Anna");
        order.setCustomerLastName("Lee");
        order.setCustomerPhone("07700900001");
        order.setSpecialInstructions("");
        order.setOrderType(type);
        order.setPaymentType(payment);
        order.setOrderTime("19:15");
        order.setPromoCode("");
        order.setPromoCodeDiscount(BigDecimal.ZERO);
        order.setDeliveryCharge(BigDecimal.ZERO);
        order.setSurCharge(BigDecimal.ZERO);
        order.setOrderDiscount(BigDecimal.ZERO);
        CustomerOrderTax tax = new CustomerOrderTax();
        tax.setOrderType(type);
        tax.setTaxRule("APPLY_ON_FOOD");
        tax.setTaxLabel("VAT");
        tax.setRate(new BigDecimal("0.2"));
        // Tax is 20% of the food amount, e.g. 8.80 × 0.2 = 1.76.
        tax.setTaxAmount(BigDecimal.valueOf(amount * 0.2));
        tax.setChargeMode(2);
        order.setCustomerOrderTaxes(Arrays.asList(tax));
        order.setOrderItems(items);
        order.setOrderStatus("PROCESSED");
        order.setOrderDate(date);
        // Branch-1 orders start PENDING and all others AUTOCONFIRMED, which the history rows and
        // the detail status assert.
        order.setOrderConfirmationStatus(branchId == 1 ? "PENDING" : "AUTOCONFIRMED");
        CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());
        customerOrderService.createCustomerOrder(order);
    }

    /**
     * Builds one address field whose label is its name in lower case.
     */
    private static CustomerOrderAddressField field(String name, String value) {
        CustomerOrderAddressField field = new CustomerOrderAddressField();
        field.setFieldName(name);
        field.setLabel(name.toLowerCase());
        field.setFieldValue(value);
        return field;
    }

    /** Lets the app's timers (list load delay, detail refresh delay, list re-enable) run out, with the work they start. */
    private void pass() {
        // Three rounds of three seconds move the main looper clock nine seconds in all, with
        // settle() after each. A delay started by work in one round can still run out in the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so a row can be read whether
     * or not it is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Lists the basket lines as "quantity name " pairs followed by the total, e.g. "2 Spring Rolls
     * 1 Jasmine Tea £8.80".
     */
    private String basketText(BasketDialog basket) {
        ListView lines = (ListView) basket.getView().findViewById(R.id.list_view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            OrderItem item = (OrderItem) lines.getAdapter().getItem(i);
            text.append(item.getQuantity()).append(' ').append(item.getProduct().getName()).append(' ');
        }
        return text + text(basket.getView(), R.id.tv_total_price);
    }
}
