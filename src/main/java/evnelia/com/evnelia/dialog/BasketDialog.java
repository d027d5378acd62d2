/*
 * Shows the current basket as a list with its formatted total, an empty-state panel when there are
 * no items, and a popup menu to clear the basket or switch the list into delete mode. Checkout
 * needs at least one item and an open branch, then opens CheckOutDialog for a logged-in user or
 * LoginDialog otherwise. In reorder mode the branch comes from the constructor, rows cannot be
 * tapped to edit, and an alert about the changed basket appears shortly after opening. Otherwise
 * the branch comes from the activity and tapping a row opens UpdateBasketDialog. A static list
 * tracks open dialogs so other code can reach them and call updateCart.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.ShoppingCart;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.BasketAdapter;
import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

/**
 * The host must be a MainActivity; its orderItems, company, branch, customer and isLogin fields
 * are read, and orderItems is also written.
 */
public class BasketDialog extends DialogFragment implements OnClickListener {

    private ListView listView;
    private BasketAdapter adapter;
    private Branch branch;
    private Collection<OrderItem> orderItems;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private ImageView imgMenu;
    private TextView tvTotalPrice;
    private TextView tvAllergy;
    private MainActivity activity;
    private Button btnProceedCheckout;
    private Button btnStartShopping;
    private LinearLayout lnBasket;
    private LinearLayout lnBasketNoItem;

    /**
     * Passed to BasketAdapter; only deleteItem sets it, to true, and nothing resets it on this
     * instance.
     */
    private boolean isDelete = false;
    private boolean isReOrder = false;
    private boolean isChange = false;
    private ProgressDialog mProgressBar;

    /**
     * Shared by all instances: entries are added in onCreate and removed in both onDetach and
     * onDestroy, and removing an absent entry does nothing, so the second removal has no effect.
     */
    private static List<BasketDialog> instances = new ArrayList<BasketDialog>();

    /**
     * Leaves branch null and isReOrder false, so onCreateView takes the branch from the activity.
     */
    public BasketDialog(Collection<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public BasketDialog(Collection<OrderItem> orderItems, Branch branch,
                        boolean isReOrder, boolean isChange) {
        this.orderItems = orderItems;
        this.isReOrder = isReOrder;
        this.branch = branch;
        this.isChange = isChange;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // runs in onCreate.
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
    }

    private void showDialogChangeOrderItem() {
        String message;
        if (isChange) {
            message = getResources().getString(R.string.basket_changed);
        } else
            message = getResources().getString(R.string.basket_changed);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // A branch passed to the constructor is kept only in reorder mode.
        if (!isReOrder)
            branch = activity.branch;
        final View view = inflater.inflate(R.layout.dialog_basket, container,
                false);

        if (isReOrder) {

            // The 500 ms delay is shorter than the 1000 ms tick interval, so only onFinish does
            // anything. This shows the alert after the dialog is on screen instead of while it is
            // still being built, and not at all if the dialog was closed by then.
            new CountDownTimer(500, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (isAdded()) {
                        showDialogChangeOrderItem();
                    }
                }
            }.start();
        }
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter gets the same orderItems collection this dialog holds, so in-place changes
        // such as clearAllCart appear after notifyDataSetChanged.
        adapter = new BasketAdapter(getActivity(), orderItems, activity.company,
                isDelete);
        listView.setAdapter(adapter);

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);
        tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        tvAllergy = (TextView) view.findViewById(R.id.tv_allergy);
        btnProceedCheckout = (Button) view
                .findViewById(R.id.btn_proceed_checkout);
        lnBasket = (LinearLayout) view.findViewById(R.id.ln_basket);
        lnBasketNoItem = (LinearLayout) view
                .findViewById(R.id.ln_basket_no_item);
        btnStartShopping = (Button) view.findViewById(R.id.btn_start_shopping);

        if (!isReOrder) {
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The tapped item is found by array index in the collection's iteration order,
                    // and the update dialog is shown as a child fragment of this one.
                    UpdateBasketDialog dialog = new UpdateBasketDialog(
                            (OrderItem) orderItems.toArray()[position], position);
                    dialog.show(getChildFragmentManager(), "");
                    // Briefly disable the list to avoid opening the dialog twice
                    listView.setEnabled(false);
                    // The list is enabled again after 2.5 seconds, whether or not the update
                    // dialog is still open.
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.setEnabled(true);

                        }
                    }, 2500);
                }
            });
        }

        // Exactly one of the basket panel and the empty-basket panel is visible.
        if (orderItems.size() > 0) {
            lnBasket.setVisibility(View.VISIBLE);
            lnBasketNoItem.setVisibility(View.GONE);
        } else {
            lnBasket.setVisibility(View.GONE);
            lnBasketNoItem.setVisibility(View.VISIBLE);
        }

        // Util.getTotalPrice sums the items and the result is formatted with the company's
        // currency settings.
        String strTotalPrice = Util.convertStringCurrencyFomatter(
                activity.company, Util.getTotalPrice(orderItems));
        tvTotalPrice.setText(strTotalPrice);

        imgBack.setOnClickListener(this);
        tvAllergy.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        btnProceedCheckout.setOnClickListener(this);
        btnStartShopping.setOnClickListener(this);

        if ("CLIENT ALPHA".equals("CLIENT BETA")) {
            Util.overrideFonts(activity, view);
        }

        // The chat button is hidden, so its listener only matters if something later makes it
        // visible.
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in onCreateView.
        if (v == imgBack) {
            BasketDialog.this.dismiss();
        } else if (v == imgMenu) {
            PopupMenu popup = new PopupMenu(activity, imgMenu);
            popup.getMenuInflater().inflate(R.menu.popup_menu,
                    popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.itemClear:
                            clearAllCart();
                            break;
                        case R.id.itemDelete:
                            deleteItem(orderItems);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });

            popup.show();
        } else if (v == btnProceedCheckout) {
            // Checkout needs a non-empty basket and Util.checkBranchOpen to pass for the branch;
            // each failure shows its own toast.
            if (orderItems.size() > 0) {
                if (Util.checkBranchOpen(branch)) {
                    proceedCheckout();
                } else {
                    Toast.makeText(activity, "Shop is closed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Please Add Item", Toast.LENGTH_SHORT).show();
            }
        } else if (v == btnStartShopping) {
            BasketDialog.this.dismiss();
        } else if (v == tvAllergy) {
            showAllergy();
        }
    }

    private void showAllergy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(
                getResources().getString(R.string.allergy))
                .setTitle(getResources().getString(R.string.alert_title))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();

    }

    /**
     * Publishes the given collection as the activity's basket and replaces the adapter with one
     * built in delete mode; the popup menu passes this dialog's own orderItems.
     */
    public void deleteItem(Collection<OrderItem> orderItems) {

        activity.orderItems = orderItems;

        isDelete = true;
        adapter = new BasketAdapter(getActivity(), orderItems, activity.company,
                isDelete);
        listView.setAdapter(adapter);
    }

    /**
     * Logged-in users get CheckOutDialog as a child of this dialog with the branch, customer, cart
     * and reorder flag. Others get LoginDialog on the activity's fragment manager.
     */
    private void proceedCheckout() {
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setItems(orderItems);
        if (activity.isLogin) {
            CheckOutDialog dialog = new CheckOutDialog(branch, activity.customer, shoppingCart, isReOrder);
            dialog.show(getChildFragmentManager(), "checkout_dialog");
        } else {
            //Show Dialog
            LoginDialog dialog = new LoginDialog(true);
            dialog.show(activity.getSupportFragmentManager(), "login");
        }
    }

    /**
     * Clears the collection in place, so the adapter and the activity, which hold the same object,
     * both see an empty basket; the add-item listener is then told to refresh, and the total is
     * set to zero.
     */
    private void clearAllCart() {
        orderItems.clear();
        activity.orderItems = orderItems;
        adapter.notifyDataSetChanged();
        AddItemListener.getIntance().setBasket();
        tvTotalPrice.setText(Util.convertStringCurrencyFomatter(activity.company, 0.0));
        lnBasket.setVisibility(View.GONE);
        lnBasketNoItem.setVisibility(View.VISIBLE);

        Toast.makeText(activity,
                getResources().getString(R.string.basket_clear_success),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the activity's orderItems into this dialog and recomputes the total from it; the
     * adapter keeps the collection it was built with and redraws from that.
     */
    public void updateCart() {
        orderItems = activity.orderItems;
        adapter.notifyDataSetChanged();
        String strTotalPrice = Util.convertStringCurrencyFomatter(
                activity.company, Util.getTotalPrice(orderItems));
        tvTotalPrice.setText(strTotalPrice);
    }

    /**
     * Returns the live static list itself, not a copy.
     */
    public static List<BasketDialog> getInstances() {
        return instances;
    }

}
