/*
 * Shows one customer order in a dialog: branch and customer details, delivery address, item rows
 * with their options and instructions, tax rows, totals and the order's confirmation status.
 * onCreateView first finds the views in init, then fills them in setData, which builds the item
 * and tax rows in code. While an order awaits confirmation, its status is fetched again by a
 * 45-second polling thread, by a delayed one-off fetch for recent orders, and by swipe-to-refresh.
 * Each fetch replaces customerOrder and reruns setStatus. The reorder button loads the branch
 * menu, checks the ordered products against it and opens a basket dialog, flagged when anything
 * differs.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.CustomerOrderAddress;
import com.selnenix.core.model.CustomerOrderAddressField;
import com.selnenix.core.model.CustomerOrderTax;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.service.MenuService;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;
import com.squareup.picasso.Picasso;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.listener.ChangeStatusListener;
import evnelia.com.evnelia.util.Util;

/**
 * Uses non-default constructors, which is why MainActivity keeps the system from recreating its
 * dialogs.
 */
@SuppressLint("ValidFragment")
public class OrderHistoryDetailDialog extends DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Pull-to-refresh wrapper; this dialog is its listener, and setData also drives its spinner
     * for the automatic first fetch.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Host activity cast in onCreateView. Every later method reads the customer, company, basket
     * and fragment manager through it, so it must be set before init and setData run.
     */
    private MainActivity activity;
    private TextView tvName, tvOrderDate, tvOrderHour, tvPriceTotal, tvStatus,
            tvDeliveryFrom, tvDeliveryTo, tvPhone, tvAddress1, tvAddress2,
            tvPostCode, tvCustomerPhone, tvTransId, tvAddressBranch,
            tvCityCountry, tvSpecial, tvSubTotal, tvDeliveryCharge,
            tvOrderDiscount, tvStringTime, tvTotal, tvEstimateTime,
            tvAllergy, tvPaymentMethod, tvOrderTime, tvSurCharge;
    private Button btnContactSupport, btnReorder, btnLiveChat;
    private LinearLayout lnContainer, lnAddressStore, lnSurCharge,
            lnContainerParent;

    /**
     * Running price of the item row being built in setData. It starts at the product price for
     * each item and grows with each option, so it holds a per-row value, not an order total.
     */
    private double price = 0;
    
    private ImageView imgBack, imgBike, imgLogo, imgProcessed;
    private Branch branch;
    /**
     * Set by setStatus when an order first seen as PENDING turns ACCEPTED or REJECTED. The back
     * button reads it to notify ChangeStatusListener.
     */
    private boolean isChangeStatus = false;
    /**
     * statusFirst holds the status seen when the dialog opened and is only assigned when the
     * branch uses order confirmation, so it stays empty otherwise. locationWebLogoUrl caches the
     * branch logo address for setData.
     */
    private String statusFirst = "", locationWebLogoUrl;

    /**
     * Only the four-argument constructor sets this. It is passed back to OrderHistoryDialog when
     * the back button closes a dialog opened right after sending an order.
     */
    private Customer customer;
    /**
     * Replaced wholesale by changeCustomerOrder after each status fetch, so later reads, such as
     * the trans id for the next fetch or the items for reorder, see the latest server copy.
     */
    private CustomerOrder customerOrder;
    private FrameLayout frTitle;
    /**
     * True when the dialog is shown right after placing the order: it hides the reorder button,
     * clears the basket in onCreateView and makes the back button reopen the order history.
     */
    private boolean isSendOrder = false;
    /**
     * Blocking progress dialog shown by getMenu and cancelled in each branch of its result
     * handler.
     */
    private ProgressDialog mProgressBar;
    /**
     * Polling thread started by loopCheckStatus and interrupted in onDestroy; it stays null when
     * the order was not pending at first display.
     */
    private Thread statusThread;

    /**
     * Opens an existing order from history: customer stays null and isSendOrder false, so the
     * reorder button shows and back just dismisses.
     */
    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
    }

    /**
     * Used after an order has been sent; customer and the send flag drive the back navigation and
     * basket clearing.
     */
    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder, Customer customer, boolean isSendOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
        this.customer = customer;
        this.isSendOrder = isSendOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog window is built, for DialogStyle to
        // take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the status polling loop: interrupting either breaks its sleep or ends the while
        // test, so no fetch is posted after the dialog is gone.
        if (statusThread != null) statusThread.interrupt();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is shown as an embedded view rather than as a
        // dialog, so the animation is only applied to a real window.
        if (getDialog() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast ties this dialog to MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
		// The chat SDK is initialised each time the view is created, before visitor details are
		// set, so the live chat button opens a session already labelled with the signed-in
		// customer.
		ZopimChat.init(getString(R.string.zopim_key));

        // Visitor details come from the activity's signed-in customer, not from the customer
        // passed to the constructor, so they are present even for the two-argument constructor.
        VisitorInfo visitorData = new VisitorInfo.Builder()
                .name(activity.customer.getFirstName() + " " + activity.customer.getLastName())
                .email(activity.customer.getEmail())
                .phoneNumber(activity.customer.getPhone())
                .build();
        ZopimChat.setVisitorInfo(visitorData);
        View view = inflater.inflate(R.layout.dialog_history_order_details, container, false);

        // init must run first: setData writes into the views that init finds and reads
        // isSendOrder-driven visibility already set there.
        init(view);
        setData();

        // The basket is cleared only after setData has built the screen from customerOrder, so the
        // sent order's items still show while the activity's basket is emptied and its listener
        // refreshed.
        if (isSendOrder) {
            activity.orderItems.clear();
            AddItemListener.getIntance().setBasket();
        }
        return view;
    }


    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBike = (ImageView) view.findViewById(R.id.img_bike);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgLogo = (ImageView) view.findViewById(R.id.img_picture);
        imgProcessed = (ImageView) view.findViewById(R.id.img_processed);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvOrderDate = (TextView) view.findViewById(R.id.tv_time_order);
        tvOrderHour = (TextView) view.findViewById(R.id.tv_hour_order);
        tvPriceTotal = (TextView) view.findViewById(R.id.tv_price_total);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        tvDeliveryFrom = (TextView) view.findViewById(R.id.tv_from);
        tvDeliveryTo = (TextView) view.findViewById(R.id.tv_to);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvAddress1 = (TextView) view.findViewById(R.id.tv_address1);
        tvAddress2 = (TextView) view.findViewById(R.id.tv_address2);
        tvAddressBranch = (TextView) view.findViewById(R.id.tv_address_branch);
        tvCityCountry = (TextView) view.findViewById(R.id.tv_city_country);
        tvSpecial = (TextView) view.findViewById(R.id.tv_special);
        tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
        tvCustomerPhone = (TextView) view.findViewById(R.id.tv_customer_phone);
        tvTransId = (TextView) view.findViewById(R.id.tv_trans_id);
        lnContainerParent = (LinearLayout) view.findViewById(R.id.ln_container_parent);
        lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
        lnAddressStore = (LinearLayout) view.findViewById(R.id.ln_address_store);
        tvSubTotal = (TextView) view.findViewById(R.id.tv_sub_total);
        tvDeliveryCharge = (TextView) view.findViewById(R.id.tv_dilivery_charge);
        tvOrderDiscount = (TextView) view.findViewById(R.id.tv_order_discount);
        tvStringTime = (TextView) view.findViewById(R.id.tv_string_time);
        tvEstimateTime = (TextView) view.findViewById(R.id.tv_estimated_time);
        tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);
        tvPaymentMethod = (TextView) view.findViewById(R.id.tv_payment_method);
        tvOrderTime = (TextView) view.findViewById(R.id.tv_order_time);
        tvTotal = (TextView) view.findViewById(R.id.tv_total);
        tvSurCharge = (TextView) view.findViewById(R.id.tv_sur_charge);
        lnSurCharge = (LinearLayout) view.findViewById(R.id.ln_sur_charge);
        btnContactSupport = (Button) view.findViewById(R.id.btn_contact_support);
        btnLiveChat = (Button) view.findViewById(R.id.btn_chat);
        btnReorder = (Button) view.findViewById(R.id.btn_reorder);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Swipe gestures call onRefresh, which fetches the order again after a delay.
        swipeRefreshLayout.setOnRefreshListener(this);

        if (isSendOrder) {
            btnReorder.setVisibility(View.GONE);
        } else {
            btnReorder.setVisibility(View.VISIBLE);
        }

        // PORTAL builds get a generic support call label and the live chat button; other builds
        // call the restaurant and hide chat.
        if (Constants.COMPANY_TYPE.equals("PORTAL")) {
            btnContactSupport.setText("Call Support");
            btnLiveChat.setVisibility(View.VISIBLE);
        } else {
            btnContactSupport.setText(getString(R.string.call_restaurant));
            btnLiveChat.setVisibility(View.GONE);
        }

        if ("HARBOR HOUSE".equals("CEDAR BAKERY")) {
            btnContactSupport.setText(getString(R.string.call_restaurant));
            lnAddressStore.setVisibility(View.GONE);

            Util.overrideFonts(activity, view);
        }

        imgBack.setOnClickListener(this);
        btnContactSupport.setOnClickListener(this);
        btnLiveChat.setOnClickListener(this);
        btnReorder.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void setData() {
        // The logo is only loaded for a non-empty URL. Picasso shows the launcher icon while
        // loading and on failure; with no URL the layout's own image stays.
        locationWebLogoUrl = branch.getLocationWebLogoUrl();
        if (locationWebLogoUrl != null && !locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
            Picasso.with(activity)
                    .load(locationWebLogoUrl)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(imgLogo);
        }
        
        Collection<OrderItem> orderItems = customerOrder.getOrderItems();
        int countItem = 0;

        for (OrderItem orderItem : orderItems) {
            countItem = countItem + orderItem.getQuantity();
        }

        tvName.setText(branch.getName().toString());
        // Status display and polling apply only to branches using order confirmation. Other
        // branches hide the status text and show the processed image at once.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            statusFirst = customerOrder.getOrderConfirmationStatus().toString();
            setStatus();
            // Polling starts only when the order was PENDING on opening; an order already decided
            // never starts the thread, so onDestroy has nothing to stop.
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                loopCheckStatus();
            }

        } else {
            tvStatus.setVisibility(View.GONE);
            imgProcessed.setVisibility(View.VISIBLE);
        }

        // If either parse fails, its Date stays at the current time, so the screen then shows
        // today's date and time instead of the order's.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        Date dateTime = new Date();
        try {
            // SimpleDateFormat.parse reads from the start of the text and ignores characters left
            // after the pattern, so the date-only format accepts the full timestamp and keeps just
            // the day.
            date = dateFormat.parse(customerOrder.getOrderDate().toString());
            dateTime = dateTimeFormat.parse(customerOrder.getOrderDate().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvOrderDate.setText(dateFormat.format(date).toString());
        // Hours and minutes are zero-padded: 9 and 5 give "09:05".
        tvOrderHour.setText(String.format("%02d", dateTime.getHours()) + ":" + String.format("%02d", dateTime.getMinutes()));
        tvDeliveryFrom.setText(branch.getName().toString());
        tvDeliveryTo.setText(customerOrder.getCustomerFirstName() + " " + customerOrder.getCustomerLastName());
        tvPhone.setText(customerOrder.getCustomerPhone());
        tvTransId.setText("Order Ref No: " + customerOrder.getTransId());
        tvEstimateTime.setText(customerOrder.getOrderTime());
        // Collection orders have no delivery address, so the two address lines and the bike icon
        // are hidden instead.
        if (!customerOrder.getOrderType().equals("COLLECTION")) {

            CustomerOrderAddress address = customerOrder.getCustomerOrderAddress();


            Collection<CustomerOrderAddressField> addressFields = address.getCustomerOrderAddressFields();

            String title = "";
            String subTitle = "";
            // The first two address values, in the collection's iteration order, are joined into
            // the first line and the rest into the second. Fields A, B, C, D give "A, B" and "C,
            // D"; with only one field the second line is empty.
            for (int i = 0; i < addressFields.size(); i++) {

                CustomerOrderAddressField addressField = (CustomerOrderAddressField) addressFields.toArray()[i];


                if (i == 0 || i == 1) {
                    if (title.equals("")) {
                        title = addressField.getFieldValue();
                    } else {
                        title = title + ", " + addressField.getFieldValue();
                    }

                } else {
                    if (subTitle.equals("")) {
                        subTitle = addressField.getFieldValue();
                    } else {
                        subTitle = subTitle + ", " + addressField.getFieldValue();
                    }
                }

            }

            tvAddress1.setText(title);
            tvAddress2.setText(subTitle);

        } else {
            tvAddress1.setVisibility(View.GONE);
            tvAddress2.setVisibility(View.GONE);
            imgBike.setVisibility(View.GONE);
        }

        // Branch address, city and post code fill the store block; init may hide that block, but
        // it is filled either way.
        tvAddressBranch.setText(branch.getAddressLine1());
        tvCityCountry.setText(branch.getCity() + " - " + branch.getCountry());
        tvPostCode.setText(branch.getPostCode());

        tvCustomerPhone.setText("" + branch.getPhone());
        tvPaymentMethod.setText(customerOrder.getPaymentType());
        tvOrderTime.setText(customerOrder.getOrderTime());

        // Without instructions the view keeps its layout text; only a non-empty value replaces it.
        if (!customerOrder.getSpecialInstructions().equals("")) {
            tvSpecial.setText(customerOrder.getSpecialInstructions());
        }

        // Each order item adds three children to the parent container, in order: the
        // quantity/name/price row, its option list, then an optional instruction block.
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem orderItem = (OrderItem) orderItems.toArray()[i];
            // Resets the running price to the item's own product price; the option loop below adds
            // to it.
            price = orderItem.getProduct().getPrice().doubleValue();

            LinearLayout.LayoutParams layoutParamsLinear = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsLinear.setMargins(10, 0, 10, 0);

            // Weights 0.5, 3.6 and 1.5 split the row width: the name takes 3.6/5.6, about 64%, and
            // the price about 27%.
            LinearLayout.LayoutParams layoutParamsTvQuantity = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 0.5f);

            LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 3.6f);

            LinearLayout.LayoutParams layoutParamsTvPrice = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT, 1.5f);
            layoutParamsTvName.setMargins(10, 0, 10, 0);

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(layoutParamsLinear);

            LinearLayout linearLayoutSub = new LinearLayout(activity);
            linearLayoutSub.setOrientation(LinearLayout.VERTICAL);

            TextView tvQuantity = new TextView(activity);
            tvQuantity.setLayoutParams(layoutParamsTvQuantity);
            tvQuantity.setText(orderItem.getQuantity() + "x");
            tvQuantity.setTextSize(14);
            tvQuantity.setTextColor(getResources().getColor(R.color.green));

            TextView tvName = new TextView(activity);
            tvName.setLayoutParams(layoutParamsTvName);
            tvName.setText(orderItem.getProduct().getName());
            tvName.setTextSize(14);
            tvName.setTextColor(getResources().getColor(R.color.black));
            // When the default locale's display language equals the name given here, the product
            // name is aligned to the end of its cell.
            if (Locale.getDefault().getDisplayLanguage().equals("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")) {
                tvName.setGravity(Gravity.END);
            }

            TextView tvPrice = new TextView(activity);
            tvPrice.setLayoutParams(layoutParamsTvPrice);
            tvPrice.setTextSize(14);
            tvPrice.setTextColor(getResources().getColor(R.color.green));
            // Starts with the bare product price; the option loop may overwrite it with the
            // running total.
            tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, orderItem.getProduct().getPrice().doubleValue()));

            LinearLayout.LayoutParams layoutParamsLinearOptions = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsLinearOptions.setMargins(10, 5, 0, 0);

            LinearLayout linearOptions = new LinearLayout(activity);
            linearOptions.setOrientation(LinearLayout.VERTICAL);
            linearOptions.setLayoutParams(layoutParamsLinearOptions);

            Collection<OrderItemOption> orderItemOptions = orderItem.getOrderItemOptions();

            for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                OrderItemOption orderItemOption = (OrderItemOption) orderItemOptions.toArray()[j];

                LinearLayout.LayoutParams layoutParamsTvOption = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsTvOption.setMargins(30, 0, 0, 0);

                TextView tvOption = new TextView(activity);
                tvOption.setLayoutParams(layoutParamsTvOption);

                // A line whose option is missing is added but hidden. Top-level options get a
                // dash, and options under a parent option get a deeper indent and a plus sign.
                if (orderItemOption.getOption() == null) {
                    tvOption.setVisibility(View.GONE);
                } else if (orderItemOption.getParentOption() == null) {
                    tvOption.setText(" - " + orderItemOption.getOption().getName().toString());
                } else {
                    tvOption.setText("     + " + orderItemOption.getOption().getName().toString());
                }

                tvOption.setTextSize(12);
                tvOption.setTextColor(getResources().getColor(R.color.black));

                linearOptions.addView(tvOption);

                // A non-null option adds its price to the running total, and the price text is
                // rewritten on every pass. For a product at 5.00 with options at 1.00 and 0.50,
                // the row ends at 6.50. A line without an option shows the price so far.
                if (orderItemOption.getOption() != null) {
                    price = price + orderItemOption.getOption().getPrice().doubleValue();
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, price));
                } else if (!String.valueOf(orderItem.getProduct().getPrice()).equals("0.00") && orderItem.getProduct().getPrice() != null) {
                    tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, price));
                }
            }

            // Instruction text is shown in black, with a bold label, in the block added under the
            // item's options; items without it leave that block empty.
            if (orderItem.getInstructions() != null && orderItem.getInstructions().length() > 0) {
                LinearLayout.LayoutParams layoutParamsTvNameSub = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsTvNameSub.setMargins(10, 0, 10, 0);
                TextView tvInstruction = new TextView(activity);
                tvInstruction.setText(Html
                        .fromHtml("<b><font color='black'>Instruction: </font></b>"
                                + "<font color='black'>"
                                + orderItem.getInstructions()
                                + "</font>"));
                linearLayoutSub.addView(tvInstruction);
            }
            linearLayout.addView(tvQuantity);
            linearLayout.addView(tvName);
            linearLayout.addView(tvPrice);
            lnContainerParent.addView(linearLayout);
            lnContainerParent.addView(linearOptions);
            lnContainerParent.addView(linearLayoutSub);
        }

        // The discount line shows the order discount plus the promo code discount with a leading
        // minus: 2.00 and 1.50 give "-" and the formatted 3.50.
        tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
        tvDeliveryCharge.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getDeliveryCharge().doubleValue()));
        tvOrderDiscount.setText("-" + Util.convertStringCurrencyFomatter(activity.company, customerOrder.getOrderDiscount().doubleValue() + customerOrder.getPromoCodeDiscount().doubleValue()));
        // The card surcharge row is only shown for payment type CARD; other payment types hide it.
        if (customerOrder.getPaymentType().equals("CARD")) {
            lnSurCharge.setVisibility(View.VISIBLE);
            tvSurCharge.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSurCharge().doubleValue()));
        } else {
            lnSurCharge.setVisibility(View.GONE);
        }

        double subTotal = 0;
        double firstOrderDiscount = 0;
        if (customerOrder.isFirstCustomerOrder() && ("HARBOR HOUSE".equals("SUNNY GARDEN") || "HARBOR HOUSE".equals("GOLDEN DRAGON"))) {
            System.out.println("FISRTCUSTOMERORDER");
            firstOrderDiscount = (subTotal * 0.15);
        }
        double promocodediscount = customerOrder.getPromoCodeDiscount().doubleValue();
        double deliveryCharge = customerOrder.getDeliveryCharge().doubleValue();
        double orderDiscount = customerOrder.getOrderDiscount().doubleValue();
        double cardSurcharge = customerOrder.getSurCharge().doubleValue();
        // Each charge and discount is subtracted and then added back, so for an order amount of
        // 20.00 the value passed to getTaxes is 20.00 plus firstOrderDiscount.
        double totalPrice = customerOrder.getAmount().doubleValue() - deliveryCharge + orderDiscount - cardSurcharge + promocodediscount + firstOrderDiscount + deliveryCharge - orderDiscount + cardSurcharge - promocodediscount;
        // Appends one row per tax matching the order type to lnContainer; the total labels below
        // are set from the order itself.
        getTaxes(totalPrice);


        // Replaces the subtotal text set above with the order amount. Both total labels show the
        // order's subtotal value.
        tvSubTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getAmount().doubleValue()));
        tvTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));
        tvPriceTotal.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrder.getSubTotal().doubleValue()));

        // Calendar.getTime returns the same instant whatever the time zone, so the age below is
        // the plain elapsed time since the parsed order time.
        Date now = Calendar.getInstance(TimeZone.getTimeZone(branch.getTimeZone())).getTime();
        // The automatic refresh only fires while the order is at most three whole hours old and
        // still PENDING. toHours truncates, so an order 3h59m old still counts as 3 and qualifies.
        // dateTime holds the parsed order time, or the current time if parsing failed.
        if (TimeUnit.MILLISECONDS.toHours(now.getTime() - dateTime.getTime()) <= 3 && "PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            // The spinner shows until the delayed task starts the fetch. It is hidden right after
            // the background request starts, not when the response arrives.
            swipeRefreshLayout.setRefreshing(true);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findCustomerOrderByTransId();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 2500);

        }
    }

    /**
     * Maps the current confirmation status to a label, colour and icon, then sets the time caption
     * and the waiting notice. Statuses other than the five handled leave the status view as it
     * was.
     */
    private void setStatus() {
        System.out.println("LOOP");
        if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            tvStatus.setText("PENDING");
            tvStatus.setTextColor(activity.getResources().getColor(R.color.orange));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending, 0, 0, 0);
        } else if ("ACCEPTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            // Only a change out of the initial PENDING counts, so an order opened already accepted
            // never triggers the listener on back.
            if (statusFirst.equals("PENDING")) {
                isChangeStatus = true;
            }

            tvStatus.setText("ACCEPTED");
            tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
        } else if ("REJECTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            if (statusFirst.equals("PENDING")) {
                isChangeStatus = true;
            }

            // Rejected orders append the server's status message in brackets, for example
            // "REJECTED (Closed)".
            tvStatus.setText("REJECTED (" + customerOrder.getOrderConfirmationStatusMessage().toString() + ")");
            tvStatus.setTextColor(activity.getResources().getColor(R.color.red));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reject, 0, 0, 0);
        } else if ("SUBMITTED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            tvStatus.setText("SUBMITTED");
            tvStatus.setTextColor(activity.getResources().getColor(R.color.green));
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
        } else if ("AUTOCONFIRMED".equals(customerOrder.getOrderConfirmationStatus().toString())) {
            // Auto-confirmed orders replace the text label with the processed image, matching
            // branches that do not use confirmation.
            tvStatus.setVisibility(View.GONE);
            imgProcessed.setVisibility(View.VISIBLE);
        }
        // Delivery and collection orders get matching captions. While PENDING the time is labelled
        // as requested and a waiting notice is shown; any other status hides the notice.
        if (!customerOrder.getOrderType().equals("COLLECTION")) {
            tvStringTime.setText("Estimated Delivery Time");
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                tvStringTime.setText("Requested Delivery Time");
                tvAllergy.setVisibility(View.VISIBLE);
                tvAllergy.setText("Your order has been received by the restaurant and is awaiting confirmation of delivery time soon…");
            } else {
                tvAllergy.setVisibility(View.GONE);
            }
        } else {
            tvStringTime.setText("Estimated Collection Time");
            if ("PENDING".equals(customerOrder.getOrderConfirmationStatus().toString())) {
                tvStringTime.setText("Requested Collection Time");
                tvAllergy.setVisibility(View.VISIBLE);
                tvAllergy
                        .setText("Your order has been received by the restaurant and is awaiting confirmation of collection time soon…");
            } else {
                tvAllergy.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts a background thread that polls the order every 45 seconds, posting each fetch to the
     * UI thread. The loop ends when onDestroy interrupts the thread.
     */
    private void loopCheckStatus() {
        statusThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Thread.interrupted clears the flag it reads; an interrupt during sleep instead
                // arrives as InterruptedException, and both paths end the loop.
                while (!Thread.interrupted()) {
                    try {
                        Thread.sleep(45000);
                        // The fetch is posted to the UI thread because it creates and executes an
                        // AsyncTask, which the platform requires from the main thread, and its
                        // result updates views.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                findCustomerOrderByTransId();
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        statusThread.start();
    }

    private void findCustomerOrderByTransId() {
        // A new service and RestTemplate are created for every fetch; the request uses the trans
        // id of the order currently held.
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, CustomerOrder>() {
            @Override
            protected CustomerOrder doInBackground(Void... params) {
                return customerOrderService.findByTransId(customerOrder.getTransId());
            }

            @Override
            protected void onPostExecute(CustomerOrder customerOrder) {
                // A null response keeps the previous order and status unchanged. The parameter
                // shadows the field, and only changeCustomerOrder copies it over.
                if (customerOrder != null) {
                    changeCustomerOrder(customerOrder);
                }
            }
        }.execute();
    }

    /**
     * Only the status area is redrawn; items, address and totals keep the values from the first
     * setData.
     */
    private void changeCustomerOrder(CustomerOrder customerOrder) {
        this.customerOrder = customerOrder;
        setStatus();
    }

    private double getTaxes(double totalPrice) {
        // Only taxes whose order type equals the order's type get a row, appended to lnContainer
        // in collection order. Each one shown is subtracted from the running value, which is
        // returned.
        Collection<CustomerOrderTax> customerOrderTaxes = customerOrder.getCustomerOrderTaxes();
        for (CustomerOrderTax customerOrderTax : customerOrderTaxes) {
            if (customerOrder.getOrderType().equals(customerOrderTax.getOrderType())) {
                LinearLayout.LayoutParams layoutParamsLiner = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParamsLiner.setMargins(20, 0, 20, 0);
                LinearLayout linear = new LinearLayout(activity);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setLayoutParams(layoutParamsLiner);
                LinearLayout.LayoutParams layoutParamsTvName = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsTvName.setMargins(10, 0, 0, 0);
                TextView tvName = new TextView(activity);
                tvName.setLayoutParams(layoutParamsTvName);
                tvName.setTextSize(14);
                tvName.setTextColor(activity.getResources().getColor(R.color.bg_edittext));
                // Charge mode 2 shows the rate as a rounded percent: a rate of 0.2 gives
                // round(20.0) = 20, so "Tax (20%):". Other modes show just the label.
                if (customerOrderTax.getChargeMode() == 2) {
                    tvName.setText(customerOrderTax.getTaxLabel() + " (" + Math.round(customerOrderTax.getRate().floatValue() * 100) + "%):");
                } else {
                    tvName.setText(customerOrderTax.getTaxLabel() + ":");
                }

                LinearLayout.LayoutParams layoutParamsTvPrice = new LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 1f);
                layoutParamsTvPrice.setMargins(0, 0, 10, 0);
                TextView tvPrice = new TextView(activity);
                tvPrice.setLayoutParams(layoutParamsTvPrice);
                tvPrice.setGravity(Gravity.END);
                tvPrice.setTextSize(14);
                tvPrice.setTextColor(activity.getResources().getColor(R.color.bg_edittext));

                tvPrice.setText(Util.convertStringCurrencyFomatter(activity.company, customerOrderTax.getTaxAmount().doubleValue()));
                totalPrice = totalPrice - customerOrderTax.getTaxAmount().doubleValue();
                linear.addView(tvName);
                linear.addView(tvPrice);

                lnContainer.addView(linear);
            }
        }
        return totalPrice;
    }

    @Override
    public void onClick(View v) {
        // Back always dismisses first. After a send it reopens the order history for the stored
        // customer; otherwise a status change seen here is reported through ChangeStatusListener.
        // The send case wins when both apply.
        if (v == imgBack) {
            dismiss();
            if (isSendOrder){
                new OrderHistoryDialog(customer, true).show(activity.getSupportFragmentManager(), "order_history");
            }else if (isChangeStatus) {
                ChangeStatusListener.getIntance().changeStatus();
            }
        } else if (v == btnContactSupport) {
            // The call action, and any permission handling it needs, is left to the activity with
            // the branch to call.
            activity.checkPerCallSuport(branch);
        } else if (v == btnLiveChat) {
            // Opens the chat screen; the visitor details were set in onCreateView.
            startActivity(new Intent(activity, ZopimChatActivity.class));
        } else if (v == btnReorder) {
            getMenu();
        }
    }

    private void getMenu() {
        // Not cancelable, so the user cannot leave the dialog until the menu request returns and
        // the handler cancels it.
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(Void... params) {
                return menuService.findMenuByBranchId(branch.getId());
            }

            @Override
            protected void onPostExecute(Collection<Menu> menus) {
                // Only the first menu returned is checked. An empty result closes the progress
                // dialog and shows an error toast instead.
                if (menus.size() > 0) {
                    Menu menu = (Menu) menus.toArray()[0];
                    Collection<OrderItem> orderItems = customerOrder.getOrderItems();
                    boolean ischange = false;
                    int found = 0;

                    for (Category category : menu.getCategories()) {

                        for (Product product : category.getProducts()) {

                            // Each ordered item is compared with the menu's product of the same id.
                            // The reorder is marked as changed when the stored name or the price
                            // text differs from the menu's product.
                            for (OrderItem orderItem : orderItems) {
                                if (orderItem.getProduct().getId().toString().equals(product.getId().toString())) {
                                    found++;
                                    if (!orderItem.getProduct().getName().equals(product.getName()) ||
                                            !orderItem.getProduct().getPrice().toString().equals(product.getPrice().toString())) {
                                        ischange = true;
                                    }
                                }
                            }
                        }
                    }
                    // An ordered product no longer on the menu also counts as a change. If none of
                    // them is on the menu, the progress dialog just closes and no basket is shown.
                    if (found < orderItems.size()) {
                        ischange = true;
                    }
                    mProgressBar.cancel();
                    if (found > 0) {
                        // The basket dialog gets the ordered items and the change flag, so it can
                        // tell the user the reorder differs from the current menu.
                        new BasketDialog(customerOrder.getOrderItems(), branch, true, ischange).show(getChildFragmentManager(), "");
                    }
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        // Waits 2.5 seconds, then starts the fetch and stops the spinner. The result arrives later
        // and only updates the status through changeCustomerOrder.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findCustomerOrderByTransId();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2500);
    }
}
