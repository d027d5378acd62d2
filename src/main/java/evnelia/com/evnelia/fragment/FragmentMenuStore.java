/*
 * Shows one branch's menu as an expandable list of categories and their products, loaded over REST
 * when the view is created or when the refresh text is tapped. getMenu fetches the branch's menus
 * on a background task, takes the first one and hands it to createGroupList, which builds the
 * group names and the per-category product map for the adapter. Tapping a product looks up its
 * category and product by position in the stored menu, fetches the full product with
 * getProductMenu and opens an AddItemDialog. Live instances are kept in a static list so
 * AddItemListener can ask each one to redraw its list after the basket changes.
 */
package evnelia.com.evnelia.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.MenuService;
import com.selnenix.core.service.ProductService;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.ExpandableListAdapter;
import evnelia.com.evnelia.dialog.AddItemDialog;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

public class FragmentMenuStore extends Fragment implements View.OnClickListener {

    private MainActivity activity;
        private ExpandableListView expListView;
    private List<String> groupList;
    private List<String> childList;
    private Map<String, Collection<Product>> productMap;
    private ExpandableListAdapter expListAdapter;
    /**
     * Category of the last tapped row, set in onChildClick and read again when the fetched
     * product's AddItemDialog is built.
     */
    private Category category;
    /**
     * Menu shown in the list; its category order drives both the group rows and the position
     * lookups in onChildClick.
     */
    private Menu menu;
    private Product product;
    private OrderItem orderItem = new OrderItem();
    private Branch branch;
    private Company company;
    private int quantity = 1;
    private LinearLayout lnNoMenus;
    private TextView tvRefresh;
    /**
     * Shared by getMenu and getProductMenu; each call replaces it with a new dialog, and each
     * task's callback cancels whichever dialog the field holds when it finishes.
     */
    private ProgressDialog mProgressBar;
    /**
     * Registry of fragments walked by AddItemListener.setBasket to refresh their adapters after
     * basket changes.
     */
    private static List<FragmentMenuStore> instances = new ArrayList<>();

    /**
     * branch supplies the id for the menu request, and company is passed only to the list adapter.
     */
    public FragmentMenuStore(Branch branch, Company company) {
        this.branch = branch;
        this.company = company;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the registry here and leaves it on both destroy and detach; the second removal
        // finds nothing and leaves the list unchanged.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_menu_store, container, false);
        lnNoMenus = (LinearLayout) view.findViewById(R.id.ln_no_menus);
        tvRefresh = (TextView) view.findViewById(R.id.tv_refresh);
        tvRefresh.setOnClickListener(this);
        expListView = (ExpandableListView) view.findViewById(R.id.menu_list);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions map back to objects only because createGroupList adds
                // groups in the same iteration order of menu.getCategories(), and the adapter
                // lists each category's products in getProducts() order.
                category = (Category) menu.getCategories().toArray()[groupPosition];
                product = (Product) category.getProducts().toArray()[childPosition];
                getProductMenu(product.getId(),groupPosition,childPosition);
                // Block repeated taps while the product is being loaded
                expListView.setEnabled(false);
                // The list comes back after 2500 ms whether or not the product request has
                // finished.
                expListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expListView.setEnabled(true);
                    }
                }, 2500);
                // Returning true marks the child click as handled.
                return true;
            }
        });
        // The menu is requested each time a view is created, so returning to this fragment fetches
        // it again.
        getMenu();
        if ("SAMPLE STORE".equals("DEMO SHOP")) {
            Util.overrideFonts(getActivity(), view);
        }
        return view;
    }

    /**
     * Fetches the full product by id off the main thread behind a non-cancelable progress dialog,
     * then opens AddItemDialog with the menu, the tapped positions, the stored category and the
     * fetched product, or shows a toast when the service returns null.
     */
    private void getProductMenu(final int  productId,final int groupPosition,final int childPosition) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();
        final ProductService productService = new ProductService();
        productService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Product>() {
            @Override
            protected Product doInBackground(final Void... params) {
                return productService.findProductByProductId(productId);
            }

            @Override
            protected void onPostExecute(final Product product) {
                // Both branches dismiss the progress dialog before showing their result; the
                // dialog is hosted by this fragment's child fragment manager.
                if (product != null) {
                    mProgressBar.cancel();
                    new AddItemDialog(menu,groupPosition,childPosition, category, product).show(getChildFragmentManager(), "");
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void addBasket() {
        orderItem = new OrderItem();
        activity.menuId = menu.getId();
        orderItem.setOrderItemId(generateRandomString());
        orderItem.setProduct(product);
        orderItem.setForWho("");
        orderItem.setInstructions("");
        orderItem.setQuantity(quantity);
        orderItem.setOrderItemOptions(new LinkedList<>());
        activity.addBasket(orderItem);
        AddItemListener.getIntance().setBasket();
    }

    private void showDialogChangeStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getResources().getString(R.string.change_store))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.clearAllBasket();
                        if (Util.checkBranchOpen(activity.branch)) {
                            addBasket();
                        } else {
                            Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
    }

    private String generateRandomString() {
        String strRandom = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(8);

        for (int i = 0; i < 8; i++) {
            sb.append(strRandom.charAt(random.nextInt(strRandom.length())));
        }

        return sb.toString();
    }

    /**
     * Builds parallel structures keyed by category name: categories "Drinks" then "Pizza" give
     * groupList [Drinks, Pizza] and a LinkedHashMap {Drinks: its products, Pizza: its products},
     * whose insertion order matches the group rows.
     */
    private void createGroupList(final Menu menu) {
        this.menu = menu;
        groupList = new ArrayList<>();
        Collection<Category> categories = menu.getCategories();
        groupList = new ArrayList<>();
        productMap = new LinkedHashMap<>();
        for (Category category : categories) {
            groupList.add(category.getName());
            // Two categories with the same name add two group rows but share one map key, so both
            // show the later category's products.
            productMap.put(category.getName(), category.getProducts());
        }
        // The adapter gets the activity's orderItems collection, so updateAdapter can redraw
        // basket state without rebuilding the list.
        expListAdapter = new ExpandableListAdapter(getActivity(), groupList, productMap, company, activity.orderItems);
        expListView.setAdapter(expListAdapter);
    }

    /**
     * Requests all menus of the branch in the background; a non-empty result hides the "no menus"
     * panel and shows the first menu, and an empty one shows that panel instead.
     */
    private void getMenu() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Menu>>() {
            @Override
            protected Collection<Menu> doInBackground(final Void... params) {
                return menuService.findMenuByBranchId(branch.getId());
            }

            @Override
            protected void onPostExecute(final Collection<Menu> menus) {
                // Only the first menu in the returned collection's order is displayed.
                if (menus.size() > 0) {
                    mProgressBar.cancel();
                    lnNoMenus.setVisibility(View.GONE);
                    createGroupList((Menu) menus.toArray()[0]);
                } else {
                    mProgressBar.cancel();
                    lnNoMenus.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    public static List<FragmentMenuStore> getInstances() {
        return instances;
    }

    /**
     * Needs createGroupList to have run first, because before a menu loads expListAdapter is still
     * null.
     */
    public void updateAdapter() {
        expListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The refresh text is the only view that registers this fragment as its click listener, so
        // this is the only case handled.
        if (v == tvRefresh) {
            getMenu();
        }
    }
}
