/*
 * Shows the lines of an order as a summary list: quantity, product name, a price that adds the
 * chosen options' prices to the product price, optional instructions, and the option names listed
 * beneath. Rows are recycled through a ViewHolder, so each getView call resets visibility, text
 * and the option container for its item. The price field is shared between calls and is reset to
 * the product price at the start of each row's calculation.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.norlarex.R;

import java.util.Collection;

import evnelia.com.evnelia.util.Util;

public class OrderSummaryAdapter extends BaseAdapter {

    /**
     * Running price of the row being bound; it is shared across getView calls, so its value holds
     * only within one call.
     */
    private double price = 0;
    private Context context;
    private Collection<OrderItem> orderItems;
    private Company company;

    public OrderSummaryAdapter(Context context,Collection<OrderItem>
            orderItems, Company company) {
        this.context = context;
        this.orderItems = orderItems;
        this.company = company;
    }

    @Override
    public int getCount() {
        // A null item collection shows an empty list.
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        // Items are picked by index from toArray(), so rows follow the collection's iteration
        // order.
        return (OrderItem) orderItems.toArray()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if(view == null)
        {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.item_basket, parent,
                    false);
            holder.lnInstruction = (LinearLayout) view.findViewById(R.id.ln_instruction);
            holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name_option_group);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
            holder.tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
            holder.tvInstruction = (TextView) view.findViewById(R.id
                    .tv_instruction);
            view.setTag(holder);
        }else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Instructions show only when non-empty; an empty string hides the whole instruction
        // block.
        if (getItem(position).getInstructions().length() > 0) {
            holder.lnInstruction.setVisibility(View.VISIBLE);
            holder.tvInstruction.setText(""+getItem(position).getInstructions());
        } else {
            holder.lnInstruction.setVisibility(View.GONE);
        }

        // Quantity gets an x suffix, e.g. 2 shows as "2x".
        holder.tvQuantity.setText(getItem(position).getQuantity()+"x");
        holder.tvName.setText(""+getItem(position).getProduct().getName());

        // The price starts at the product price and each option adds its own: a product at 5.00
        // with options at 1.00 and 0.50 shows 5.00, then 6.00, then 6.50, and the last text set
        // stays.
        price = getItem(position).getProduct().getPrice().doubleValue();
        holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, getItem(position).getProduct().getPrice().doubleValue()));
        // Options are read by index from toArray(), so they follow their collection's iteration
        // order; lines with a null option add nothing to price.
        for (int i = 0; i< getItem(position).getOrderItemOptions().size(); i++) {

            OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if(orderItemOption.getOption()!=null){
                price += orderItemOption.getOption().getPrice().doubleValue();
                holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, price));
            }else {
                // A line without an option shows the price so far, unless the product price prints
                // as "0.00". The null check comes after String.valueOf, so it does not guard that
                // comparison.
                if (!(String.valueOf(getItem(position).getProduct().getPrice()).equals("0.00")) && getItem(position).getProduct().getPrice()!=null) {
                    holder.tvPrice.setText(Util.convertStringCurrencyFomatter(company, price));
                }
            }
        }

        // Both containers share one set of params: full width, wrapped height, and 10 px left and
        // 5 px top margins, since setMargins takes pixels.
        LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsLiner.setMargins(10, 5, 0, 0);

        final LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setLayoutParams(layoutParamsLiner);

        // linear2 gets no children and is added empty after the option list.
        LinearLayout linear2 = new LinearLayout(context);
        linear2.setOrientation(LinearLayout.VERTICAL);
        linear2.setLayoutParams(layoutParamsLiner);

        // Clearing the container first stops a recycled row from keeping the options of the item
        // it showed before.
        holder.lnContainer.removeAllViews();
        for (int i = 0; i< getItem(position).getOrderItemOptions().size(); i++) {
            OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
            if(orderItemOption.getOption()!=null){
                LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvName = new TextView(context);
                tvName.setLayoutParams(layoutParamsTvName);

                // Options without a parent option are listed as " - name"; options under a parent
                // get a deeper indent and a plus, as "     + name", so nested choices read as
                // sub-items.
                if(orderItemOption.getParentOption()==null) {
                    tvName.setText(" - "+orderItemOption.getOption().getName().toString());
                }else {
                    tvName.setText("     + "+orderItemOption.getOption().getName().toString());
                }
                // Text size 14 is in scaled pixels, the unit setTextSize(float) uses.
                tvName.setTextSize(14);
                tvName.setTextColor(context.getResources().getColor(R.color.black));
                linear.addView(tvName);
            }
        }

        holder.lnContainer.addView(linear);
        holder.lnContainer.addView(linear2);

        if ("KIOSK ALPHA".equals("KIOSK GAMMA")) {
            Util.overrideFonts(context, view);
        }
        return view;
    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView tvName, tvPrice, tvQuantity,tvInstruction;
        LinearLayout lnInstruction,lnContainer;
    }
}
