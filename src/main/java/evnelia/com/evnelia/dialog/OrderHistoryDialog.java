/*
 * Shows the logged-in customer's past orders in a full-screen dialog. Orders load one page of
 * LIMIT at a time, and each order's branch is fetched before the list is redrawn. getOrder waits
 * briefly on a timer, shows a blocking progress dialog and requests the next page on a background
 * task. getBranches appends that page and starts one branch lookup per order; only when the branch
 * count reaches the order count does it advance the offset and mark data as returned. Scrolling to
 * the bottom, pull-to-refresh and changeStatus all re-enter getOrder, and the last two set
 * isRefreshing so the collected lists are cleared first.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerOrderService;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.OrderHistoryAdapter;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class OrderHistoryDialog extends DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Customer customer;
    /**
     * The adapter and the item click handler read these two collections by position, so the branch
     * at index i is taken as belonging to the order at index i.
     */
    private Collection<Branch> branches = new LinkedList<>();
    private Collection<CustomerOrder> customerOrders = new LinkedList<>();
    private FrameLayout frTitle;
    private ListView listView;
    private Button btnLogin;
    private ImageView imgBack;
    private LinearLayout lnNoOrder;
    private LinearLayout lnNotLogin;
    private ProgressDialog mProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private OrderHistoryAdapter adapter;
    /**
     * offset is the number of orders already requested and is sent as the start of the next page;
     * it grows by LIMIT only after every branch of a page has arrived.
     */
    private int offset, LIMIT = 10;
    /**
     * isDataReturned is false while a request is in flight and keeps repeated scroll events from
     * starting another one. isLoadedAll stops paging, isRefreshing makes the next getBranches
     * clear both lists, and isSendOrder only affects the window animation.
     */
    private boolean isDataReturned = false, isLoadedAll = false, isRefreshing = false, isSendOrder = false;

    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    /**
     * Each instance is added in onCreate and removed in both onDetach and onDestroy; removing an
     * instance that is already gone just returns false.
     */
    private static List<OrderHistoryDialog> instances = new ArrayList<>();
    public OrderHistoryDialog(Customer customer, boolean isSendOrder) {
        this.customer = customer;
        this.isSendOrder = isSendOrder;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        instances.add(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);

    }
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // When isSendOrder is true, the empty branch leaves the window's default animation in
            // place instead of the fade.
            if(isSendOrder){}
            else getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_history_order, container, false);
        init(view);
        // When the customer is logged out, only the login prompt is shown and nothing is fetched.
        if (activity.isLogin) {
            lnNotLogin.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The first request of a freshly created view always asks for offset 0.
            offset = 0;
            isDataReturned = false;
            // If the connectivity check fails, a toast is the only effect; the list stays empty
            // until a later pull-to-refresh calls getOrder.
            if(checkConnectInternet.checkMobileInternetConnect())
                getOrder();
            else{
                Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
            }
        } else {
            lnNotLogin.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        lnNotLogin = (LinearLayout) view.findViewById(R.id.ln_not_login);
        lnNoOrder = (LinearLayout) view.findViewById(R.id.ln_no_order);
        listView = (ListView) view.findViewById(R.id.list_view);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is given the same collection objects this dialog fills, so
        // notifyDataSetChanged is enough to show each new page.
        adapter = new OrderHistoryAdapter(activity, customerOrders, branches, activity.company);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toArray is called on both linked lists on every click to index them by the
                // tapped row.
                new OrderHistoryDetailDialog(
                        (Branch) branches.toArray()[position], (CustomerOrder) customerOrders.toArray()[position])
                        .show(activity.getSupportFragmentManager(), "");

                // Disabling the list for 2500 ms keeps a quick second tap from opening a second
                // detail dialog.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setEnabled(true);
                    }
                }, 2500);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when first + visible equals total, for example 0 + 10 ==
                // 10 after a 10-order page. onScroll fires many times, so the isDataReturned check
                // limits loading to one page at a time.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && isDataReturned) {
                    if (!isLoadedAll) getOrder();
                }
                // Pull-to-refresh is enabled only when the first row is shown and its top edge is
                // not above the list, so a downward swipe in mid-list scrolls instead of
                // refreshing.
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                swipeRefreshLayout.setEnabled((firstVisibleItem == 0 && topRowVerticalPosition >= 0) ? true : false);
            }
        });

        imgBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        if ("ALPHA KITCHEN".equals("BRAVO BAKERY")) {
            Util.overrideFonts(activity, view);
        }
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        if (!"ALPHA KITCHEN".equals("CHARLIE EATS") && !"ALPHA KITCHEN".equals("DELTA GRILL") && !"ALPHA KITCHEN".equals("ECHO NOODLES") && !"ALPHA KITCHEN".equals("FOXTROT DELI") && !"ALPHA KITCHEN".equals("GOLF DINER")) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        }

    private void getOrder() {
        // Cleared before anything else so scroll events can't queue a second page while this one
        // is loading.
        isDataReturned = false;
        swipeRefreshLayout.setRefreshing(true);
        // With a 300 ms total and a 1000 ms interval, onTick does nothing useful and the work
        // starts in onFinish about 300 ms later.
        new CountDownTimer(300, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                mProgressBar = new ProgressDialog(activity);
                mProgressBar.setCancelable(false);
                mProgressBar.setMessage("Waiting ...");
                mProgressBar.show();

                final CustomerOrderService customerOrderService = new CustomerOrderService();
                customerOrderService.setRestTemplate(new RestTemplate());

                new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
                    @Override
                    protected Collection<CustomerOrder> doInBackground(Void... params) {
                        return customerOrderService.findCustomerOrdersByCustomerIdGetRequest(
                                customer.getId(), offset, LIMIT);
                    }
                    @Override
                    protected void onPostExecute(Collection<CustomerOrder> customerOrders) {
                        // On a null page the progress dialog closes, but isDataReturned stays
                        // false, so scrolling won't request again until a refresh or changeStatus.
                        if (customerOrders != null) {
                            getBranches(customerOrders);

                        } else {
                            mProgressBar.cancel();
                            Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        }.start();
    }
    /**
     * After the page is appended there are three outcomes. An empty total swaps the list for the
     * no-order panel. An empty page after earlier ones just stops the spinners and leaves
     * isDataReturned false, so paging stops. Otherwise one lookup starts per order on the page.
     */
    private void getBranches(Collection<CustomerOrder> customerOrders) {
        if (isRefreshing) {
            this.customerOrders.clear();
            branches.clear();
        }
        this.customerOrders.addAll(customerOrders);
        // This is the size of the whole list, not the page. For example, a second page of 7 after
        // 10 earlier orders gives 17, and the last branch callback fires when branches reaches 17.
        final int sizeCustomerOrder = this.customerOrders.size();
        if (sizeCustomerOrder == 0) {
            mProgressBar.cancel();
            listView.setVisibility(View.GONE);
            lnNoOrder.setVisibility(View.VISIBLE);
            isDataReturned = true;
        } else if (customerOrders.isEmpty()) {
            mProgressBar.cancel();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            for (final CustomerOrder customerOrder : customerOrders) {
                final BranchService branchService = new BranchService();
                branchService.setRestTemplate(new RestTemplate());
                new AsyncTask<Void, Void, Branch>() {
                    @Override
                    protected Branch doInBackground(Void... params) {
                        return branchService.findById(customerOrder.getBranchId());
                    }
                    @Override
                    protected void onPostExecute(Branch branch) {
                        if (branch != null) {
                            branches.add(branch);
                            // Branches for all loaded orders received
                            if (branches.size() == sizeCustomerOrder) {
                                mProgressBar.cancel();
                                adapter.notifyDataSetChanged();
                                offset += LIMIT;
                                // customerOrders here is the page, not the field. In the example
                                // above, 7 < 10 marks everything as loaded.
                                isLoadedAll = (customerOrders.size() < LIMIT);
                                isDataReturned = true;
                                isRefreshing = false;
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // A missing branch leaves offset unchanged but sets isDataReturned, so
                            // reaching the bottom again requests the same offset.
                            mProgressBar.cancel();
                            Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                            isDataReturned = true;
                        }
                    }
                }.execute();
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnLogin) {
            dismiss();
            activity.openLogin();
        }
    }
    /**
     * Disabling the swipe layout during the reload stops a second pull from starting an
     * overlapping request.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;
        getOrder();
    }
    /**
     * Returns the live static list itself, not a copy.
     */
    public static List<OrderHistoryDialog> getInstances() {
        return instances;
    }
    /**
     * Repeats onRefresh's reset and reload for callers that reach this dialog through
     * getInstances.
     */
    public void changeStatus() {
        swipeRefreshLayout.setEnabled(false);
        isRefreshing = true;
        swipeRefreshLayout.setRefreshing(true);
        isLoadedAll = false;
        offset = 0;
        getOrder();
    }
}
