/*
 * Lists a customer's past orders, one row per order, each showing its branch's name and logo, the
 * order date, a status, the subtotal and the total unit count. Rows pair customerOrders with
 * branches by position: the branch at index i is taken as the branch of order i, both in getView
 * and when reordering. Tapping a row's reorder text calls getMenu, which fetches that branch's
 * menu off the UI thread and compares the old order's products with it. If any ordered product is
 * still on the menu, it then opens a BasketDialog with a flag telling whether anything changed.
 * The context must be a FragmentActivity for that dialog to be shown.
 */
package evnelia.com.evnelia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Category;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.Menu;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.MenuService;
import com.selnenix.evnelia.util.Constants;
import com.google.gson.Gson;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.util.Util;

public class OrderHistoryAdapter extends BaseAdapter {

    private Context context;
    private Collection<Branch> branches;
    private Company company;
    private Collection<CustomerOrder> customerOrders;
    /**
     * Holds the logo URL of the row bound most recently; each getView call overwrites it.
     */
    private String locationWebLogoUrl;

    public OrderHistoryAdapter(Context context, Collection<CustomerOrder>
            customerOrders, Collection<Branch> branches,Company company) {
        this.context = context;
        this.customerOrders = customerOrders;
        this.branches = branches;
        this.company = company;
    }

    @Override
    public int getCount() {
        // A null order collection shows an empty list instead of failing.
        return customerOrders == null ? 0 : customerOrders.size();
    }

    @Override
    public CustomerOrder getItem(int position) {
        // Orders are picked by index from toArray(), so row order follows the collection's
        // iteration order.
        return (CustomerOrder) customerOrders.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder tag; a
        // recycled row reads them back, so the values set below overwrite what the previous order
        // left.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_history_order, parent,
                    false);
            holder.imgLogo = (ImageView) view.findViewById(R.id.img_picture);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvOrderDate = (TextView) view.findViewById(R.id
                    .tv_order_date);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.tvReOrder = (TextView) view.findViewById(R.id.tv_reorder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The branch is taken at the same index as the order, so branches must hold one branch per
        // order, in the same order.
        final Branch branch = (Branch) branches.toArray()[position];
        holder.tvName.setText(branch.getName().toString());
        locationWebLogoUrl = branch.getLocationWebLogoUrl();
        // Only a non-empty logo URL starts a Picasso load, with no_image shown while loading and
        // on failure.
        if (!locationWebLogoUrl.isEmpty() && locationWebLogoUrl.length() > 0) {
            Picasso.with(context)
                    .load(locationWebLogoUrl)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(holder.imgLogo);
        }
        // The order date is parsed from its string form with the yyyy-MM-dd pattern and formatted
        // back with the same pattern, so only the date part is shown. If parsing fails, the stack
        // trace is printed and date keeps the current time, so today's date is displayed.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            date = dateFormat.parse(getItem(position).getOrderDate().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvOrderDate.setText(dateFormat.format(date));
        // The plain order status in green is the default text, which the block below may replace.
        holder.tvStatus.setText(getItem(position).getOrderStatus().toString());
        holder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));

        // Confirmation wording and color replace the plain order status only for branches using
        // ORDERCONFIRMATION; AUTOCONFIRMED is shown as PROCESSED. An unlisted status keeps the
        // plain text in the layout's green.
        if (branch.getOrderConfirmationSetting().equals("ORDERCONFIRMATION")) {
            if ("PENDING".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText("PENDING");
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.orange));
            } else if ("ACCEPTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText("ACCEPTED");
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            } else if ("REJECTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText("REJECTED");
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.red));
            } else if ("SUBMITTED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText("SUBMITTED");
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            }  else if ("AUTOCONFIRMED".equals(getItem(position).getOrderConfirmationStatus().toString())) {
                holder.tvStatus.setText("PROCESSED");
                holder.tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            }
        }


        double subTotal = getItem(position).getSubTotal().doubleValue();
        double deliveryCharge = getItem(position).getDeliveryCharge().doubleValue();
        double orderDiscount = getItem(position).getOrderDiscount().doubleValue();
        double cardSurcharge = getItem(position).getSurCharge().doubleValue();
        // total is computed but never used; the price row shows only subTotal.
        double total = subTotal + deliveryCharge+orderDiscount+ cardSurcharge;

        Collection<OrderItem> orderItems = getItem(position).getOrderItems();
        // The item count is the sum of quantities, not the number of lines: lines with quantities
        // 2 and 3 show "(5 items)".
        int countItem = 0;
        for (OrderItem orderItem : orderItems) {
            countItem +=orderItem.getQuantity();
        }

        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, subTotal) +" ("+ countItem+" items)");
        // The listener captures this row's position, so tapping reorder acts on the order bound
        // here.
        holder.tvReOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMenu(position);
            }
        });
        if ("KIOSK ALPHA".equals("KIOSK GAMMA")) {
            Util.overrideFonts(context, view);
        }
        return view;
    }

    private void getMenu(final int position) {
        final Branch branch = (Branch) branches.toArray()[position];
        // The progress dialog cannot be cancelled by the user; onPostExecute closes it on both the
        // success and the error path.
        final ProgressDialog mProgressBar = new ProgressDialog(context);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();
        // A MenuService with a new RestTemplate is created on each reorder tap; the network call
        // itself runs in doInBackground, off the UI thread.
        final MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        AsyncTask<Void, Void, Menu> asyncTaskMenu = new AsyncTask<Void, Void, Menu>() {
            @Override
            protected Menu doInBackground(Void... params) {
                return menuService.findMenuByBranchId(branch.getId(), Constants
                        .MENU_ACTIVE, Constants.MENU_ARCHIVE);
            }

            @Override
            protected void onPostExecute(Menu menu) {
                // A null menu is treated as a failed request: the dialog closes and a toast is
                // shown.
                if (menu != null) {
                    boolean ischange = false;
                    int found = 0;
                    Collection<OrderItem> orderItems = getItem(position).getOrderItems();
                    Gson gson = new Gson();
                    // found counts id matches between the order's items and menu products; an item
                    // whose id appears in several categories counts once per match. A match whose
                    // name or price differs marks the order as changed.
                    for (Category category : menu.getCategories()) {
                        for (Product product : category.getProducts()) {
                            // Each ordered item is compared with the menu's product of the same id
                            for (OrderItem orderItem : orderItems) {
                                if (orderItem.getProduct().getId().toString().equals(product.getId().toString())) {
                                    // Both option groups are printed as JSON to standard output;
                                    // the comparison below does not use them.
                                    System.out.println("AAA: " + gson.toJson(orderItem.getProduct().getOptionGroups()));
                                    System.out.println("AAAA: " + gson.toJson(product.getOptionGroups()));
                                    found++;
                                    // Prices are compared as strings, so the two values must print
                                    // identically to count as unchanged.
                                    if (!orderItem.getProduct().getName().equals(product.getName()) || !orderItem.getProduct().getPrice().toString().equals(product.getPrice().toString())) {
                                        ischange = true;
                                    }
                                }
                            }
                        }
                    }
                    // An ordered product no longer on the menu also counts as a change. If none of
                    // them is on the menu, the dialog just closes and no basket is shown.
                    if (found < orderItems.size()) {
                        ischange = true;
                    }
                    // Example: three ordered items with two on the menu give found = 2, so
                    // ischange is true and the basket opens with all three original order items,
                    // the branch at the same position, true as the third argument and the change
                    // flag.
                    if (found > 0) {
                        // This cast requires the adapter's context to be a FragmentActivity.
                        FragmentActivity activity = (FragmentActivity) context;
                        FragmentManager fm = activity.getSupportFragmentManager();
                        BasketDialog basketDialog = new BasketDialog(getItem(position).getOrderItems(), (Branch) branches.toArray()[position], true, ischange);
                        basketDialog.show(fm, "basket_dialog");
                    }
                    // The progress dialog is closed after the basket dialog, if any, has been
                    // shown.
                    mProgressBar.cancel();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(context, "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTaskMenu.execute();
    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView imgLogo;
        TextView tvName, tvOrderDate,tvPrice, tvStatus,tvReOrder;
    }

}
