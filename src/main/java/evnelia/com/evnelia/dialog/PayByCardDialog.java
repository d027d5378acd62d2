/*
 * Shows a card payment page in a WebView, built from a bundled HTML asset whose placeholder words
 * are replaced with the branch's gateway environment key, the total and the branch name. The
 * page's JavaScript calls back through MyJavaScriptInterface, registered under the name
 * "activity". showProgress puts up a blocking progress dialog, and processPaymentMethodTokenPOST
 * sends the card token to the gateway's purchase endpoint with Basic authentication. Only a
 * transaction reported as succeeded moves on to hasPlacedCustomerOrder, which asks the server
 * whether the customer has ordered before and hands the answer to createCustomerOrder.
 * createCustomerOrder fills in the order and saves it, then closes the checkout dialogs and opens
 * the order detail. On failure the progress dialog is cancelled and a toast explains.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.paymentgateway.Spreedly;
import com.selnenix.core.service.CustomerOrderService;
import com.selnenix.core.util.DateUtil;
import com.norlarex.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Collections;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

public class PayByCardDialog extends DialogFragment implements View.OnClickListener{
    private MainActivity activity;
    private FrameLayout frTitle;
    private TextView tvContent;
    private WebView htmlWebView;
    private ImageView imgBack;
    private ProgressDialog mProgressBar;
    private ShoppingCart shoppingCart;
    private Customer customer;
    private Branch branch;
    private String totalPrice;
    private CustomerOrder customerOrder;
    private PaymentMethod paymentMethod;

    /**
     * totalPrice is only text placed into the page; the amount sent to the gateway is computed
     * from customerOrder's subtotal instead.
     */
    public PayByCardDialog(ShoppingCart shoppingCart, Customer customer,PaymentMethod paymentMethod,Branch branch, String totalPrice, CustomerOrder customerOrder) {
        this.shoppingCart = shoppingCart;
        this.customer = customer;
        this.branch = branch;
        this.totalPrice = totalPrice;
        this.customerOrder = customerOrder;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Applies the fade animation whenever the dialog has a window.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_pay_by_card, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = view.findViewById(R.id.fr_title);
        imgBack = view.findViewById(R.id.img_back);
        htmlWebView = (WebView) view.findViewById(R.id.web_wiew);
        imgBack.setOnClickListener(this);
        if ("ALPHA KITCHEN".equals("BRAVO BAKERY")) {
            Util.overrideFonts(activity, view);
        }
        // init runs from onCreateView after activity is set, which loadData needs for the asset
        // manager and the JavaScript bridge.
        loadData();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }


    public void loadData(){
        WebSettings webSetting = htmlWebView.getSettings();
        // JavaScript must be on because the page's scripts collect the card and call back into
        // this class.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        String htmlFilename = "paybycard.html";
        AssetManager assets = activity.getBaseContext().getAssets();
        InputStream in;
        String htmlContentInStringFormat = "";
        try {
            in = assets.open(htmlFilename, AssetManager.ACCESS_BUFFER);

            htmlContentInStringFormat = Util.StreamToString(in);

            // String.replace swaps every occurrence of each literal placeholder. For a branch
            // without gateway settings, the key placeholder is blanked out rather than left in
            // place.
            htmlContentInStringFormat = htmlContentInStringFormat.replace("EnvironmentKey", branch.getSpreedly() == null?"": branch.getSpreedly().getEnvironmentKey());
            htmlContentInStringFormat = htmlContentInStringFormat.replace("AmountTotal", totalPrice);
            htmlContentInStringFormat = htmlContentInStringFormat.replace("CompanyName", branch.getName());
            in.close();

            MyJavaScriptInterface myJavaScriptInterface
                    = new MyJavaScriptInterface(activity);

            htmlWebView.getSettings().setJavaScriptEnabled(true);
            // The page reaches showProgress and processPaymentMethodTokenPOST through this global
            // name. Only methods marked @JavascriptInterface are visible to it.
            htmlWebView.addJavascriptInterface(myJavaScriptInterface, "activity");
            htmlWebView.loadDataWithBaseURL(null, htmlContentInStringFormat, "text/html", "utf-8", null);

        } catch (IOException e) {
            // If reading the asset fails, the error is only logged and the WebView shows nothing.
            e.printStackTrace();
        }

    }


    // Methods called from the card payment page's JavaScript, on the WebView's own thread, so what
    // they show goes to the UI thread
    public class MyJavaScriptInterface {

        Context mContext;

        MyJavaScriptInterface(Context context) {
            mContext = context;
        }

        /**
         * The progress dialog created here is the one cancelled by both the error path and
         * createCustomerOrder. The page therefore has to call this before posting the token, or
         * those cancel calls have no dialog to act on.
         */
        @JavascriptInterface
        public void showProgress() throws Exception {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar = new ProgressDialog(activity);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage("Submitting Order...");
                    mProgressBar.show();
                }
            });
        }

        @JavascriptInterface
        public void processPaymentMethodTokenPOST(String token) throws Exception {
            Spreedly spreedly = branch.getSpreedly();
            String errorMessage = null;
            JSONObject showTransactionRequest = new JSONObject();
            JSONObject purchaseTransactionRequest = new JSONObject();
            showTransactionRequest.put("payment_method_token",token);
            // The amount is sent in minor units, rounded half up. For example, a subtotal of
            // 12.345 becomes 1234.5 and then 1235.
            showTransactionRequest.put("amount",String.valueOf(customerOrder.getSubTotal().multiply(new BigDecimal("100")).setScale(0, RoundingMode.HALF_UP).intValue()));
            showTransactionRequest.put("currency_code","GBP");
            showTransactionRequest.put("order_id",customerOrder.getTransId());
            showTransactionRequest.put("email",customer.getEmail());
            // The gateway expects the fields nested under a "transaction" object.
            purchaseTransactionRequest.put("transaction",showTransactionRequest);

            HttpHeaders requestHeaders = createHeaders(spreedly.getEnvironmentKey(), spreedly.getAccessSecret());
            requestHeaders.setAccept(Collections.singletonList(
                    new MediaType("application", "json")));
            requestHeaders.setContentType(new MediaType("application", "json"));

            HttpEntity<String> httpRequest = new HttpEntity<>(purchaseTransactionRequest.toString(), requestHeaders);
            try {
                final RestTemplate restTemplate = new RestTemplate();
                // Each branch's own gateway token selects the gateway in the URL path.
                String url = "https://core.spreedly.com/v1/gateways/" + spreedly.getPaymentGatewayToken() + "/purchase.json";
                ResponseEntity<String> response = restTemplate.postForEntity(url, httpRequest, String.class);
                if (response != null) {
                    String result = response.getBody();
                    boolean succeeded = false;
                    // A body that can't be parsed, or lacks the expected fields, leaves succeeded
                    // false and is reported as an unprocessed card.
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject transaction = json.getJSONObject("transaction");
                        succeeded = transaction.getBoolean("succeeded");
                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + result + "\"");
                    }
                    // On success no error is set, so the dialog stays open with its progress
                    // dialog until createCustomerOrder finishes.
                    if (succeeded) {
                        errorMessage = null;
                        hasPlacedCustomerOrder();
                    } else errorMessage = "Card was not processed successfully, please check with your provider";
                } else errorMessage = "Cannot connect to payment gateway";

            } catch (HttpClientErrorException e) {
                e.printStackTrace();
                errorMessage = "Card is declined";
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            // Every error ends the same way on the UI thread: the progress dialog closes, a toast
            // shows the reason, and the payment dialog is dismissed.
            if (errorMessage != null) {
                final String message = errorMessage;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.cancel();
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                });
            }
        }
    }

    private HttpHeaders createHeaders(final String environmentKey, final String accessKey) {
        // The anonymous HttpHeaders subclass sets the header in its instance initializer. The
        // value is "Basic " followed by the Base64 of key:secret, as HTTP Basic authentication
        // requires.
        return new HttpHeaders() {{
            String auth = environmentKey  + ":" + accessKey;
            byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("UTF-8")));
            String authHeader = "Basic " + new String(encodedAuth);
            set("Authorization", authHeader);
        }};
    }

    /**
     * The server's yes or no answer is passed straight to createCustomerOrder, so the order is
     * saved only after this lookup returns.
     */
    private void hasPlacedCustomerOrder() {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return customerOrderService.hasPlacedCustomerOrder(customer.getId());
            }

            @Override
            protected void onPostExecute(Boolean hasPlacedCustomerOrder) {
                createCustomerOrder(customerOrder, hasPlacedCustomerOrder);
            }
        }.execute();
    }

    private void createCustomerOrder(final CustomerOrder customerOrder, Boolean hasPlacedCustomerOrder) {
        // The order is flagged as the customer's first when the server reports no earlier order.
        customerOrder.setFirstCustomerOrder(!hasPlacedCustomerOrder);
        customerOrder.setOrderItems(this.shoppingCart.getItems());
        customerOrder.setOrderStatus("PROCESSED");
        customerOrder.setOrderDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customerOrder.setSitePreference("Android");
        customerOrder.setPaymentGateway("Spreedly");
        customerOrder.setCustomerType("MEMBER");
        // A branch whose setting is "ORDERCONFIRMATION" leaves the order pending; any other value
        // marks it auto-confirmed.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            customerOrder.setOrderConfirmationStatus("PENDING");
        } else customerOrder.setOrderConfirmationStatus("AUTOCONFIRMED");

        final CustomerOrderService customerOrderService = new CustomerOrderService();
        customerOrderService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean completed;
                try {
                    // The order counts as saved when the service returns any non-null result; any
                    // exception counts as not saved.
                    completed = customerOrderService.createCustomerOrder(customerOrder) != null;
                } catch (Exception e) {
                    mProgressBar.cancel();
                    e.printStackTrace();
                    System.out.println("==========================================");
                    System.out.println("\nERROR: " + e.getMessage());
                    completed = false;
                }
                return completed;
            }

            @Override
            protected void onPostExecute(Boolean completed) {
                if (completed) {
                    // The three earlier dialogs are found by tag and dismissed only if present.
                    // This dialog and its progress dialog then close, and the detail dialog for
                    // the new order opens.
                    Fragment slstore = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
                    Fragment store = activity.getSupportFragmentManager().findFragmentByTag("store_dialog");
                    Fragment checkout = activity.getSupportFragmentManager().findFragmentByTag("checkout_dialog");
                    if (slstore != null) {
                        ((DialogFragment) slstore).dismiss();
                    }
                    if (store != null) {
                        ((DialogFragment) store).dismiss();
                    }
                    if (checkout != null) {
                        ((DialogFragment) checkout).dismiss();
                    }
                    dismiss();
                    mProgressBar.cancel();
                    new OrderHistoryDetailDialog(branch, customerOrder, customer, true).show(activity.getSupportFragmentManager(), "");

                } else {
                    // On failure the payment dialog stays open behind the toast.
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Cannot complete the order", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }
}
