/*
 * Shows a two-level menu list: each group row is a category name from categoryNames, and its
 * children are the products stored under that name in productMap. Child rows show a product's
 * photo, name, description and price in the company's currency format. For products without option
 * groups, a child row also shows the quantity already chosen, found by scanning orderItems. Group
 * and child lookups both go through categoryNames by position, so every name in that list must be
 * a key of productMap with a non-null collection.
 */
package evnelia.com.evnelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.norlarex.R;
import com.squareup.picasso.Picasso;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import evnelia.com.evnelia.util.Util;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    /**
     * Products per category name; the iteration order of each collection decides the child order,
     * since rows are picked by index from toArray().
     */
    private Map<String, Collection<Product>> productMap;
    private List<String> categoryNames;
    private Company company;
    /**
     * Items of the order in progress, read only to show how many of a product are already chosen.
     */
    private Collection<OrderItem> orderItems;

    public ExpandableListAdapter(Activity context, List<String> categoryNames,
                                 Map<String, Collection<Product>> productMap, Company company, Collection<OrderItem> orderItems) {
        this.context = context;
        this.productMap = productMap;
        this.categoryNames = categoryNames;
        this.company = company;
        this.orderItems = orderItems;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return productMap.get(categoryNames.get(groupPosition));
    }

    /**
     * Child ids are the child's index within its group, so they are unique only inside one group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no text or
        // visibility from an earlier product carries into this row.
        View view = context.getLayoutInflater().inflate(R.layout.item_product, null);
        ImageView imgProduct = (ImageView) view.findViewById(R.id.img_product);
        TextView itemName = (TextView) view.findViewById(R.id.tv_name);
        TextView itemPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView itemDescription = (TextView) view.findViewById(R.id.tv_description);
        TextView itemQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        // Build-specific styling
        if ("KIOSK ALPHA".equals("KIOSK BETA")) {
            itemDescription.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        final Collection<Product> products = productMap.get(categoryNames.get
                (groupPosition));

        // The product is picked by position in the collection's iteration order, matching the
        // count getChildrenCount reports from the same collection.
        final Product product = (Product) products.toArray()[childPosition];

        String productPhotoUrl = product.getProductPhotoUrl();
        // A null or empty photo URL hides the image; otherwise Picasso loads it, showing no_image
        // while loading and if the load fails.
        if (productPhotoUrl != null) {
            if (!productPhotoUrl.isEmpty() && productPhotoUrl.length() > 0) {
                Picasso.with(context)
                        .load(productPhotoUrl)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .into(imgProduct);
            } else {
                imgProduct.setVisibility(View.GONE);
            }
        } else {
            imgProduct.setVisibility(View.GONE);
        }

        itemName.setText(product.getName());
        // An empty description hides its text view so the row closes up.
        if (!product.getDescription().equals("")) {
            itemDescription.setVisibility(View.VISIBLE);
            itemDescription.setText(product.getDescription());
        } else {
            itemDescription.setVisibility(View.GONE);
        }

        // Only a price whose string form is exactly "0.00" hides the price; a zero that prints
        // another way, such as "0", is still shown formatted.
        if (String.valueOf(product.getPrice()).equals("0.00")) {
            itemPrice.setVisibility(View.GONE);
        } else {
            itemPrice.setVisibility(View.VISIBLE);

            itemPrice.setText(Util.convertStringCurrencyFomatter(company, product.getPrice().doubleValue()));
        }
        // For a product without option groups, the quantity comes from the order item with the
        // same name and category id; ids are compared through String.valueOf, so two null ids also
        // match. If several items match, the last one's quantity is shown, e.g. 3 as "3x"; if none
        // match, the view keeps its layout visibility. Products with option groups hide the
        // quantity but keep its space, since INVISIBLE still takes room.
        if (product.getOptionGroups().size() == 0) {
            for (OrderItem orderItem : orderItems) {
                if (orderItem.getProduct().getName().equals(product.getName()) && String.valueOf(orderItem.getProduct().getCategoryId()).equals(String.valueOf(product.getCategoryId()))) {
                    itemQuantity.setText(orderItem.getQuantity() + "x");
                    itemQuantity.setVisibility(View.VISIBLE);
                }
            }
        } else {
            itemQuantity.setVisibility(View.INVISIBLE);
        }
        if ("KIOSK ALPHA".equals("KIOSK GAMMA")) {
            Util.overrideFonts(context, view);
        }
        return view;
    }

    /**
     * Child count is the size of the category's collection, the same collection getChildView
     * indexes into.
     */
    public int getChildrenCount(int groupPosition) {
        return productMap.get(categoryNames.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return categoryNames.get(groupPosition);
    }

    public int getGroupCount() {
        return categoryNames.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows show the category name in bold and, like child rows, are inflated fresh on each
     * call.
     */
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String categoryName = (String) getGroup(groupPosition);
        View view = ((LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_menu,
                null);
        TextView item = (TextView) view.findViewById(R.id.tv_name);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(categoryName);
        if ("KIOSK ALPHA".equals("KIOSK GAMMA")) {
            Util.overrideFonts(context, view);
        }
        return view;
    }

    /**
     * Ids are the positions returned by getGroupId and getChildId.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
