/*
 * Shows restaurant branches for a postcode, city and area, split into open and closed lists, with
 * a basket summary bar and a search by name. onCreateView builds the views, fills the basket bar
 * from the activity's order items, and shortly afterwards starts a background fetch. The result
 * goes first through splitBranches, which sorts each branch with checkBranchOpen into branchesOpen
 * or branchesClosed, and then through getStores, which builds one adapter per list. A name search,
 * or a call to updateBranches, resets both lists before running the same two steps. Live dialogs
 * are tracked in a static list that getInstances exposes.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.OpeningTimeService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.SelectStoreAdapter;
import evnelia.com.evnelia.util.Util;

public class SelectStoreDialog extends DialogFragment implements View.OnClickListener {

    private ProgressDialog mProgressBar;
    private MainActivity activity;

    private String postCodeSearch;
    private String strCity = "";
    private String strArea = "";

    private ImageView imgBack;
    private TextView tvSearchAgain;
    private TextView tvOpen;
    private TextView tvClose;

    private LinearLayout lnBasket;
    private TextView tvAmountBasket;
    private TextView tvBasket;

    private ListView listView;
    private ListView listView2;
    private SelectStoreAdapter adapter;
    private SelectStoreAdapter adapter2;
    private ImageView imgFilters;
    private ImageView imgSearch;
    private Collection<Branch> branchesAll = new LinkedList<Branch>();
    /**
     * Holds the last non-null result of the postcode fetch; name searches leave it unchanged, and
     * it is what the filters dialog receives.
     */
    private Collection<Branch> branchesFilters = new LinkedList<Branch>();
    /**
     * Filled only by splitBranches and reset only by updateBranches; the postcode fetch appends to
     * these lists and relies on the contains checks to skip branches already present.
     */
    private Collection<Branch> branchesOpen = new LinkedList<Branch>();
    private Collection<Branch> branchesClosed = new LinkedList<Branch>();

    private FrameLayout frTitle;
    private LinearLayout lnSearchBar;

    private EditText edtSearch;
    private LinearLayout lnNoStores;
    private ScrollView scrStore;
    private TextView tvNoStore;


    /**
     * Static, so it outlives any one dialog; each instance adds itself in onCreate and removes
     * itself in both onDestroy and onDetach, and the second removal is harmless because
     * List.remove on an absent element just returns false.
     */
    private static List<SelectStoreDialog> instances = new ArrayList<SelectStoreDialog>();

    /**
     * Takes its search values through a constructor rather than arguments, which is why MainActivity
     * keeps the system from recreating its dialogs.
     */
    public SelectStoreDialog(String postCodeSearch, String strCity, String strArea) {
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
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
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; its orderItems and company fields are
        // read throughout the dialog.
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_select_store, container, false);

        init(view);
        setBasket();



        // Runs getBranches once, about 300 ms later, on the main thread; because the 1000 ms
        // interval is longer than the duration, onTick is never called.
        new CountDownTimer(300, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                getBranches();
            }

        }.start();


        return view;
    }

    /**
     * An empty collection changes nothing; otherwise each branch goes to exactly one of the two
     * lists, and the contains checks stop a branch that is already listed from being added again
     * when the lists have not been reset since an earlier split.
     */
    private void splitBranches(Collection<Branch> branches) {
        if (branches.size() > 0) {
            branchesAll = branches;
        for (Branch branch : branches) {
            if (checkBranchOpen(branch) == true) {
                if (!branchesOpen.contains(branch)) {
                    branchesOpen.add(branch);
                }
            } else {
                if (!branchesClosed.contains(branch)) {
                    branchesClosed.add(branch);
                }
            }
        }
        }
    }

    /**
     * A branch counts as open when any of its active services is open for that service's order
     * type and minutes-before-close value; inactive services are skipped, so a branch with no
     * services or only inactive ones counts as closed, and the loop stops at the first open
     * service.
     */
    private boolean checkBranchOpen(Branch branch) {
        boolean isOpen = false;
        for (Service thisService : branch.getServices()) {

            if (!thisService.isActive()) {
                continue;
            }

            OpeningTimeService openingTimeService = new OpeningTimeService();

            boolean isBranchOpen = openingTimeService.isBranchOpen(branch, thisService.getMinsBeforeClose(), thisService.getOrderType());

            if (isBranchOpen) {
                isOpen = true;
                break;
            }
        }

        return isOpen;
    }

    /**
     * Must run after activity is set in onCreateView, because the search handlers and the chat
     * button use it.
     */
    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);

        lnNoStores = (LinearLayout) view.findViewById(R.id.ln_no_stores);
        scrStore = (ScrollView) view.findViewById(R.id.scr_store);
        tvOpen = (TextView) view.findViewById(R.id.tv_open);
        tvClose = (TextView) view.findViewById(R.id.tv_close);
        listView = (ListView) view.findViewById(R.id.list_view);
        listView2 = (ListView) view.findViewById(R.id.list_view2);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvSearchAgain = (TextView) view.findViewById(R.id.tv_search_again);
        tvBasket = (TextView) view.findViewById(R.id.tv_basket);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnSearchBar = (LinearLayout) view.findViewById(R.id.search_bar);
        tvAmountBasket = (TextView) view.findViewById(R.id.tv_amount_basket);
        tvNoStore = (TextView) view.findViewById(R.id.tv_no_stores);
        edtSearch = (EditText) view.findViewById(R.id.edt_search);
        imgFilters = (ImageView) view.findViewById(R.id.img_filters);
        imgSearch = (ImageView) view.findViewById(R.id.img_search);

        if("STORE ALPHA".equals("STORE BRAVO")){
            Util.overrideFonts(activity , view );
        }

        if("STORE ALPHA".equals("STORE CHARLIE") || "STORE ALPHA".equals("STORE DELTA") || "STORE ALPHA".equals("STORE BRAVO") ){
            lnSearchBar.setVisibility(View.GONE);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if("STORE ALPHA".equals("STORE ECHO") || "STORE ALPHA".equals("STORE CHARLIE") || "STORE ALPHA".equals("STORE FOXTROT") || "STORE ALPHA".equals("STORE GOLF") || "STORE ALPHA".equals("STORE HOTEL")) {

        }else{fab.setVisibility(View.GONE);}

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });

        // Both headers start hidden; getStores shows each one only when its list has entries.
        tvOpen.setVisibility(View.GONE);
        tvClose.setVisibility(View.GONE);

        imgBack.setOnClickListener(this);
        tvSearchAgain.setOnClickListener(this);
        lnBasket.setOnClickListener(this);
        imgFilters.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; any other action returns false so
                // the default handling applies, and blank input shows a toast instead of sending a
                // request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (edtSearch.getText().toString().length() > 0) {
                        getBranches(edtSearch.getText().toString());
                    }else{
                        Toast.makeText(activity, "Please enter restaurant name", Toast.LENGTH_LONG).show();
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Hides the basket bar when the activity has no order items; otherwise shows the unit count
     * and the formatted total, where each item adds its product price times quantity and each
     * option adds its price times the same quantity: price 5, quantity 2 and one option priced 1
     * give 5×2 + 1×2 = 12.
     */
    public void setBasket() {
        if (activity.orderItems.size() > 0) {
            lnBasket.setVisibility(View.VISIBLE);


            double totalPrice = 0;
            for (int i = 0; i < activity.orderItems.size(); i++) {
                // Items are picked by index from a fresh toArray on each pass, so the order is the
                // collection's iteration order.
                OrderItem orderItem = (OrderItem) activity.orderItems.toArray()[i];
                totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
                for (int j = 0; j < orderItem.getOrderItemOptions().size(); j++) {
                    OrderItemOption orderItemOption = (OrderItemOption) orderItem.getOrderItemOptions().toArray()[j];
                    if(orderItemOption.getOption() != null){
                        if(orderItemOption.getOption().getOptionGroups() != null && orderItemOption.getOption().getOptionGroups().size() > 0 ){
                            totalPrice += (orderItemOption.getOption().getPrice()) * orderItem.getQuantity();
                        }else{
                            totalPrice += orderItemOption.getOption().getPrice() * orderItem.getQuantity();
                        }
                    }else{
                        totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
                    }
                }
            }



            // The badge counts units, not lines: items with quantities 2 and 3 show 5.
            int countItem = 0;
            for (OrderItem orderItem : activity.orderItems) {
                countItem += orderItem.getQuantity();
            }

            tvAmountBasket.setText(""+countItem);
            tvBasket.setText(Util.convertStringCurrencyFomatter(activity.company,totalPrice));
        } else {
            lnBasket.setVisibility(View.GONE);
        }
    }

    /**
     * Loads branches for the stored postcode, city and area. The non-cancelable progress dialog is
     * closed in getStores, or here on a null result.
     */
    private void getBranches() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                // postCodeSearch fills two parameters of the request; this runs off the main
                // thread, while onPostExecute touches the views back on it.
                return branchService.getBranchesWithDeliveryZoneType(
                        activity.company.getDeliveryZoneType(),
                        postCodeSearch,
                        postCodeSearch,
                        strCity,
                        strArea,Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {
                // A null result only closes the progress dialog and leaves whatever lists are
                // already shown.
                if (branches != null) {
                    // The full result is kept for the filters dialog before it is split.
                    branchesFilters = branches;
                    splitBranches(branches);
                    getStores(branches);
                } else {
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Expects branchesOpen and branchesClosed to have already been filled from the same collection
     * by splitBranches. It shows the lists or the empty state and closes the progress dialog on
     * both paths.
     */
    private void getStores(Collection<Branch> branches){
        if (branches.size() > 0) {
            scrStore.setVisibility(View.VISIBLE);
            lnNoStores.setVisibility(View.GONE);

            // Get Open restuarant
            if (branchesOpen.size() > 0) {
                tvOpen.setVisibility(View.VISIBLE);
                tvOpen.setFocusable(true);
                tvOpen.setText("Restaurant Open");

                // Each adapter receives the search values and its own ListView along with its
                // branches.
                adapter = new SelectStoreAdapter(getActivity(), branchesOpen, activity.company, postCodeSearch, strCity, strArea, activity, listView);
                listView.setAdapter(adapter);
                Util.setListViewHeightBasedOnItems(listView);
            } else {
                tvOpen.setVisibility(View.GONE);
            }

            // Get Closed restuarant
            if(branchesClosed.size() > 0) {
                tvClose.setVisibility(View.VISIBLE);
                tvClose.setText("Restaurant Closed");
                adapter2 = new SelectStoreAdapter(getActivity(), branchesClosed, activity.company, postCodeSearch, strCity, strArea, activity, listView2);
                listView2.setAdapter(adapter2);
                listView2.setFocusable(false);
                Util.setListViewHeightBasedOnItems(listView2);
            } else {
                tvClose.setVisibility(View.GONE);
            }
            // Scrolls back to the top so the rebuilt open list is seen first.
            scrStore.smoothScrollTo(0, 0);
            mProgressBar.cancel();
        }else {
            scrStore.setVisibility(View.GONE);
            lnNoStores.setVisibility(View.VISIBLE);
            tvNoStore.setText("No Restaurant for name entered");
            mProgressBar.cancel();
        }
    }

    /**
     * Searches branches by name for the company; a non-empty result replaces both lists through
     * updateBranches, while a null or empty one only shows a toast and keeps the current lists.
     * branchesFilters is not changed, so the filters dialog still gets the last postcode result.
     */
    private void getBranches(final String name) {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Branch>>() {

            @Override
            protected Collection<Branch> doInBackground(Void... voids) {
                return branchService.getBranchesWithName(Constants.COMPANY_ID,name);
            }

            @Override
            protected void onPostExecute(Collection<Branch> branches) {

                if (branches != null && branches.size() > 0) {
                    updateBranches(branches);
                    mProgressBar.cancel();
                } else {
                    Toast.makeText(activity, "No Restaurant for name entered", Toast.LENGTH_SHORT).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }


    /**
     * Back and search-again both just close the dialog; the basket and filters dialogs open in
     * this dialog's child fragment manager.
     */
    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }  else if (v == tvSearchAgain) {
            dismiss();
        } else if (v == lnBasket ) {
            new BasketDialog(activity.orderItems).show(getChildFragmentManager(), "");
        }else if (v == imgFilters ) {
            new FiltersCuisinesDialog(branchesFilters).show(getChildFragmentManager(), "");
        } else if (v == imgSearch) {

            // Same blank-input check as the keyboard search action.
            if (edtSearch.getText().toString().length() > 0) {
                getBranches(edtSearch.getText().toString());
            } else {
                Toast.makeText(activity, "Please enter restaurant name", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Returns the static list itself, not a copy, so callers see and can change the live set.
     */
    public static List<SelectStoreDialog> getInstances(){
        return instances;
    }

    /**
     * Resets both lists before splitting so branches from an earlier result do not linger, and
     * clears both adapters so a list with no entries in the new result shows nothing. getStores
     * then cancels mProgressBar, so one of the getBranches methods must have run before this is
     * called.
     */
    public void updateBranches(Collection<Branch> branches){
        branchesOpen = new LinkedList<Branch>();
        branchesClosed = new LinkedList<Branch>();
        listView.setAdapter(null);
        listView2.setAdapter(null);
        splitBranches(branches);
        getStores(branches);
    }
}
