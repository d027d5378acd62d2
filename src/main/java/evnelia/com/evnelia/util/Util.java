/*
 * Static helpers used across the app's screens: currency formatting in the locale from Constants,
 * basket totals, dropping sub-options from option dialogs, a branch-open check over its services,
 * dp-to-pixel conversion, a recursive font reset, bitmap download, reading a stream into a string,
 * and sizing a ListView to its rows. They keep no state of their own.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.Service;
import com.selnenix.core.service.OpeningTimeService;
import com.selnenix.evnelia.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class Util {

    /**
     * Returns Constants.LOCALE for every company; the company argument is not read.
     */
    public static Locale getCompanyLocale(Company company) {
        return Constants.LOCALE;
    }

    public static String convertStringCurrencyFomatter(Company company, double value) {
        // Formats the value as a currency amount in that locale, currency symbol included.
        return NumberFormat.getCurrencyInstance(getCompanyLocale(company)).format(value);
    }

    /**
     * The same sum as MainActivity.setBasket: each product price and each option price times the
     * quantity, and the product price again for an option line without an option, rounded to
     * pence.
     */
    public static double getTotalPrice(Collection<OrderItem> orderItems) {
        // Example: a product at 5.00 with quantity 2, one option at 1.50 and one option line with
        // no option adds 10.00 + 3.00 + 10.00 = 23.00.
        double totalPrice = 0;
        for (OrderItem orderItem : orderItems) {
            totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
            for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
                if (orderItemOption.getOption() != null) {
                    totalPrice += orderItemOption.getOption().getPrice() * orderItem.getQuantity();
                } else {
                    totalPrice += orderItem.getProduct().getPrice() * orderItem.getQuantity();
                }
            }
        }
        // Rounds to two decimals: 12.3456 becomes Math.round(1234.56) = 1235, then 12.35. An empty
        // collection gives 0.0.
        return Math.round(totalPrice * 100) / 100.0;
    }

    /**
     * Drops the sub-options (options with a parent option) held for the previous radio choice of
     * AddItemDialog or UpdateBasketDialog and empties their panel.
     */
    public static void clearSubOptions(Collection<OrderItemOption> orderItemOptions, ViewGroup panel) {
        // The iterator's own remove lets entries go during the walk; removing through the
        // collection inside a for-each would throw ConcurrentModificationException on the standard
        // collections. Options with no parent option are kept.
        Iterator<OrderItemOption> iterator = orderItemOptions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getParentOption() != null) {
                iterator.remove();
            }
        }
        // The panel is emptied and hidden even when no option was removed.
        panel.removeAllViews();
        panel.setVisibility(View.GONE);
    }

    public static boolean checkBranchOpen(Branch branch) {
        // Returns true at the first active service for which OpeningTimeService reports the branch
        // open, given that service's minutes before close and order type. It returns false when
        // there are no services or none of them qualifies.
        for (Service service : branch.getServices()) {
            if (!service.isActive()) {
                continue;
            }
            if (new OpeningTimeService().isBranchOpen(branch, service.getMinsBeforeClose(), service.getOrderType())) {
                return true;
            }
        }
        return false;
    }

    public static int dpAsPixels(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void overrideFonts(Context context, View view) {
        // ViewGroups are walked recursively. A leaf TextView, including subclasses such as
        // EditText and Button, gets Typeface.DEFAULT, and other leaf views are left alone.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                overrideFonts(context, viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(Typeface.DEFAULT);
        }
    }

    public static Bitmap getBitmapFromURL(String src) {
        try {
            // This is blocking network I/O, which Android refuses on the main thread. Any failure,
            // such as a bad URL or an HTTP or network error, is printed and yields null. A stream
            // that is not an image also decodes to null, so callers must handle null.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String StreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Copies in 4096-byte chunks until read returns -1; the stream is not closed here, so the
        // caller still owns it.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        // The whole buffer is decoded as UTF-8 only once, so a multi-byte character split across
        // two chunks still decodes correctly.
        return out.toString("UTF-8");
    }

    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it was.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View item = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            // getView with a null convertView inflates a fresh row for each position.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
