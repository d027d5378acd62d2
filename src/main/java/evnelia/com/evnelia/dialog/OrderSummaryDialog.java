/*
 * Shows the cart's lines and the order's money figures, then places a non-card order through two
 * chained background calls. For a non-card payment, a blocking progress dialog appears and the
 * server is asked whether this customer has ordered before. The order's flags, status, date and
 * confirmation fields are then filled in before it is posted. Both calls run in AsyncTasks that
 * continue in onPostExecute, so the order is created only after the first-order check returns on
 * the main thread. On success the checkout dialogs are dismissed and the order detail opens; on
 * failure a toast appears.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderSummaryAdapter;
import evnelia.com.evnelia.util.Util;

/**
 * The last step of checkout. A card payment goes on to PayByCardDialog; any other payment places
 * the order here, as PayByCardDialog does after the card is charged.
 */
public class OrderSummaryDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;
    private Button btnPlaceOrder;
    /**
     * Non-cancelable progress shown from place order until the create call returns; the second
     * task's onPostExecute cancels it on both outcomes.
     */
    private ProgressDialog mProgressBar;
    private ShoppingCart shoppingCart;
    private Branch branch;
    private Customer customer;
    /**
     * Supplies every amount shown here; createCustomerOrder changes this same object, so the
     * caller's reference also sees the new status fields.
     */
    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;

    /**
     * Arguments are only stored; the view and the place-order path read them later, so none may be
     * null by the time onCreateView runs.
     */
    public OrderSummaryDialog(ShoppingCart shoppingCart, Branch branch, Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod) {
        this.shoppingCart = shoppingCart;
        this.branch = branch;
        this.customer = customer;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // animation is set only when a window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity, whose company field drives the currency
        // formatting for the list and every total.
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_summary, container, false);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnPlaceOrder = (Button) view.findViewById(R.id.btn_place_order);
        imgBack.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);

        ((ListView) view.findViewById(R.id.list_view)).setAdapter(new OrderSummaryAdapter(activity, shoppingCart.getItems(), activity.company));
        setTotal(view, R.id.tv_sub_total, "Sub total", customerOrder.getAmount().doubleValue());
        setTotal(view, R.id.tv_delivery_charge, "Delivery charge", customerOrder.getDeliveryCharge().doubleValue());
        setTotal(view, R.id.tv_sur_charge, "Surcharge", customerOrder.getSurCharge().doubleValue());
        // The Discount line is the order discount plus the promo code discount; for example, 2.00
        // and 1.50 display as one 3.50 figure.
        setTotal(view, R.id.tv_discount, "Discount", customerOrder.getOrderDiscount().doubleValue() + customerOrder.getPromoCodeDiscount().doubleValue());
        // Sub total shows getAmount() and Total shows getSubTotal(); the same getSubTotal() value
        // is what the card dialog receives as the amount to pay.
        setTotal(view, R.id.tv_total, "Total", customerOrder.getSubTotal().doubleValue());
        return view;
    }

    /**
     * Writes "label: amount" into the TextView with this id, with the amount formatted by Util for
     * the company's currency.
     */
    private void setTotal(View view, int id, String label, double value) {
        ((TextView) view.findViewById(id)).setText(label + ": " + Util.convertStringCurrencyFomatter(activity.company, value));
    }

    @Override
    public void onClick(View v) {
        // The identity comparisons work because both views are the fields captured in
        // onCreateView.
        if (v == imgBack) {
            dismiss();
        } else if (v == btnPlaceOrder) {
            // The payment type is compared with the card string resource, so the order's payment
            // type must hold exactly that text to take the card path.
            if (customerOrder.getPaymentType().equals(getString(R.string.card))) {
                // The card dialog gets the formatted total as text plus the order itself; this
                // dialog is not dismissed and stays beneath it.
                new PayByCardDialog(shoppingCart, customer, paymentMethod, branch,
                        Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()),
                        customerOrder).show(activity.getSupportFragmentManager(), "");
            } else {
                // The progress dialog is not cancelable, so the user stays on it until the create
                // task's callback cancels it.
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage("Submitting Order...");
                mProgressBar.show();
                hasPlacedCustomerOrder();
            }
        }
    }

    /**
     * First of two chained tasks: on a background thread it asks the server whether this customer
     * has placed an order before, then hands the answer to createCustomerOrder on the main thread.
     */
    private void hasPlacedCustomerOrder() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        // Each call builds its own service and RestTemplate, so the two tasks share nothing.
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return customerOrderService.hasPlacedCustomerOrder(customer.getId());
            }

            @Override
            protected void onPostExecute(Boolean hasPlacedCustomerOrder) {
                createCustomerOrder(hasPlacedCustomerOrder);
            }
        }.execute();
    }

    private void createCustomerOrder(Boolean hasPlacedCustomerOrder) {
        // A false answer from the server sets the first-order flag to true, and a true answer sets
        // it to false.
        customerOrder.setFirstCustomerOrder(!hasPlacedCustomerOrder);
        customerOrder.setOrderItems(shoppingCart.getItems());
        // These fixed values mark the order as a processed member order placed from the Android
        // app.
        customerOrder.setOrderStatus("PROCESSED");
        // The order date is the branch's local time as yyyy-MM-dd HH:mm, not the device's time.
        customerOrder.setOrderDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customerOrder.setSitePreference("Android");
        customerOrder.setCustomerType("MEMBER");
        // Only the exact setting ORDERCONFIRMATION leaves the order pending, and any other value
        // auto-confirms it; the setting must be non-null because equals is called on it.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Success means the service returned a non-null result; any exception is
                    // logged and counted as failure, so onPostExecute still runs.
                    return customerOrderService.createCustomerOrder(customerOrder) != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean completed) {
                // The progress dialog is cancelled first, whatever the outcome.
                mProgressBar.cancel();
                if (completed) {
                    dismiss();
                    // After this dialog goes, each earlier checkout dialog still attached under
                    // these tags is dismissed; a tag with no fragment is skipped.
                    for (String tag : new String[]{"select_store_dialog", "store_dialog", "checkout_dialog"}) {
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment != null) {
                            ((DialogFragment) fragment).dismiss();
                        }
                    }
                    // The detail dialog opens with the same branch, order and customer once the
                    // checkout dialogs are gone.
                    new OrderHistoryDetailDialog(branch, customerOrder, customer, true).show(activity.getSupportFragmentManager(), "");
                } else {
                    // On failure every dialog stays open; pressing place order again reruns both
                    // tasks and sets the order's fields afresh.
                    Toast.makeText(activity, "Cannot complete the order", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
