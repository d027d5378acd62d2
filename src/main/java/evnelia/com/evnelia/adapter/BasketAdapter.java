/*
 * Shows the basket's order items one row each, with quantity, product name, optional instructions,
 * a price and an indented list of chosen options. The row price starts from the product price and
 * adds each chosen option's price, working in the shared price field. When isDelete is true, each
 * row shows a delete control. That control removes the item from the same collection the caller
 * passed in, then hands that collection to the AddItemListener singleton and calls its setBasket.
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
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;

import java.util.Collection;

import evnelia.com.evnelia.listener.AddItemListener;
import evnelia.com.evnelia.util.Util;

@SuppressWarnings("unchecked")
public class BasketAdapter extends BaseAdapter {
	private Context context;
	private Collection<OrderItem> orderItems;
	private Company company;
	private boolean isDelete;
	/**
	 * Scratch total for the row being drawn; getView resets it from the product price each time,
	 * so its value between calls carries no meaning.
	 */
	private double price = 0;

	public BasketAdapter(Context context,
						 Collection<OrderItem> orderItems,
						 Company company, boolean isDelete) {
		this.context = context;
		this.orderItems = orderItems;
		this.company = company;
		this.isDelete = isDelete;
	}

	@Override
	public int getCount() {
		return orderItems == null ? 0 : orderItems.size();
	}

	@Override
	public OrderItem getItem(int position) {
		return (OrderItem) orderItems.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.item_basket, parent, false);
			holder.lnInstruction = (LinearLayout) view.findViewById(R.id.ln_instruction);
			holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);
			holder.lnDelete = (LinearLayout) view.findViewById(R.id.ln_delete);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name_option_group);
			holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			holder.tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
			holder.tvInstruction = (TextView) view.findViewById(R.id.tv_instruction);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// getInstructions must not return null, because its length is read directly; an empty
		// string hides the instruction block.
		if (getItem(position).getInstructions().length() > 0) {
			holder.lnInstruction.setVisibility(View.VISIBLE);
			holder.tvInstruction.setText("" + getItem(position).getInstructions());
		} else {
			holder.lnInstruction.setVisibility(View.GONE);
		}
		holder.tvQuantity.setText(getItem(position).getQuantity() + "x");
		holder.tvName.setText("" + getItem(position).getProduct().getName());

		// Example: a product at 5.00 with options at 1.50 and 0.50 sets the label to 5.00, then
		// 6.50, then 7.00, and the last value set is the one shown.
		price = getItem(position).getProduct().getPrice().doubleValue();
		holder.tvPrice.setText(Util.convertStringCurrencyFomatter(this.company, getItem(position).getProduct().getPrice().doubleValue()));

		// add the option prices to the product price
		for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {
			OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
			// An order item option with no option attached adds nothing to the price.
			if (orderItemOption.getOption() != null) {
				double optionPrice = orderItemOption.getOption().getPrice().doubleValue();
				price += optionPrice;
				holder.tvPrice.setText(Util.convertStringCurrencyFomatter(this.company, price));
			} else {
				if (!String.valueOf(getItem(position).getProduct().getPrice()).equals("0.00")) {
					if (getItem(position).getProduct().getPrice() != null) {
						holder.tvPrice.setText(Util.convertStringCurrencyFomatter(this.company, getItem(position).getProduct().getPrice().doubleValue()));
					}
				}
			}
		}

		// One params object is shared by both inner layouts, giving each a 10 px left margin and a
		// 5 px top margin.
		LinearLayout.LayoutParams layoutParamsLiner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsLiner.setMargins(10, 5, 0, 0);

		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setLayoutParams(layoutParamsLiner);

		LinearLayout linear2 = new LinearLayout(context);
		linear2.setOrientation(LinearLayout.VERTICAL);
		linear2.setLayoutParams(layoutParamsLiner);

		// A recycled row still holds the option views of the item it last showed, so these are
		// cleared before the new ones are added.
		holder.lnContainer.removeAllViews();
		for (int i = 0; i < getItem(position).getOrderItemOptions().size(); i++) {
			OrderItemOption orderItemOption = (OrderItemOption) getItem(position).getOrderItemOptions().toArray()[i];
			if (orderItemOption.getOption() != null) {
				LinearLayout.LayoutParams layoutParamsTvName = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tvName = new TextView(context);
				tvName.setLayoutParams(layoutParamsTvName);
				// Top-level options get a dash, while options with a parent option are indented
				// and marked with a plus, so the choices read as a tree.
				if (orderItemOption.getParentOption() == null) {					
					tvName.setText(" - " + orderItemOption.getOption().getName().toString());
				} else {
					tvName.setText("     + " + orderItemOption.getOption().getName().toString());
				}
				tvName.setTextSize(14);
				tvName.setTextColor(context.getResources().getColor(R.color.black));
				linear.addView(tvName);
			}
		}
		holder.lnContainer.addView(linear);
		holder.lnContainer.addView(linear2);
		if (isDelete) {
			holder.lnDelete.setVisibility(view.VISIBLE);
		} else {
			holder.lnDelete.setVisibility(view.GONE);
		}
		// The item is removed by equality on the object at this position, from the caller's own
		// collection, so the basket owner sees the change before the listener is told.
		holder.lnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderItems.remove(getItem(position));
				AddItemListener.getIntance().deleteItem(orderItems);
				AddItemListener.getIntance().setBasket();
			}
		});
		// Fonts are overridden only when the app name constant matches one specific storefront.
		if(Constants.APP_NAME.equals("SUGAR HOUSE")){
			Util.overrideFonts(context,view);
		}

		return view;
	}

	class ViewHolder {
		LinearLayout lnInstruction;
		LinearLayout lnContainer;
		LinearLayout lnDelete;
		TextView tvName;
		TextView tvPrice;
		TextView tvQuantity;
		TextView tvInstruction;
	}
}
