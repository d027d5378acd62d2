/*
 * Lists a customer's saved addresses as rows with two text lines and a radio button for picking
 * one. Each row's text comes from walking the company's address field rules in order and taking,
 * for each rule, the first address field whose name matches it ignoring case. The single selection
 * lives in mSelectedPosition and mSelectedRB, which the click handler and getView update together.
 * The address field holds the selected row's address as of the last time that row was drawn.
 */
package evnelia.com.evnelia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Company;
import com.selnenix.core.rule.AddressFieldRule;
import com.norlarex.R;

import java.util.Collection;

public class AddressBookAdapter extends BaseAdapter {

	private Context context;
	private Collection<Address> addresses;
	private Address address;
	/**
	 * Index of the chosen row, or -1 before any row has been chosen.
	 */
	private int mSelectedPosition = -1;
	private Company company;
	private RadioButton mSelectedRB;

	public AddressBookAdapter(Context context,
			Dialog dialogBasket, Collection<Address> addresses, Company company) {
		this.context = context;
		this.addresses = addresses;
		this.company = company;
		
	}

	@Override
	public int getCount() {
		return addresses == null ? 0 : addresses.size();
	}

	@Override
	public Address getItem(int position) {
		// Copies the collection to an array on each call so it can be indexed by position; row
		// order is the collection's iteration order.
		return (Address) addresses.toArray()[position];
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
			view = layoutInflater.inflate(R.layout.item_address, parent, false);

			holder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
			holder.tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
			holder.radio = (RadioButton) view.findViewById(R.id.radio);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (addresses.size() > 0) {
			Address address = getItem(position);
			Collection<AddressFieldRule> addressFieldRules = company.getAddressFieldRules();
			String addName = "", addPostCode = "";
			// Example: with rules street, town and postcode, the street and town values join into
			// addName and the postcode value goes into addPostCode. Null or empty values are
			// skipped, and the break stops at the first field whose name matches, even if its
			// value was empty.
			for (int i = 0; i < addressFieldRules.size(); i++) {
				AddressFieldRule addressFieldRule = (AddressFieldRule) addressFieldRules.toArray()[i];
				for (AddressField addressField : address.getAddressFields()) {
					if (!addressField.getFieldName().toLowerCase().equals(addressFieldRule.getFieldName().toLowerCase())) {
						continue;
					}
					if(addressField.getFieldValue() != null && !addressField.getFieldValue().equals("")) {
						// the first two rule fields go to one line, the rest to the other
						if(i == 0 || i ==1){
							if (addName.equals("")) {
								addName = addressField.getFieldValue();
							} else {
								addName += ", " + addressField.getFieldValue();
							}
						} else{
							if (addPostCode.equals("")) {
								addPostCode = addressField.getFieldValue();
							} else {
								addPostCode += ", " + addressField.getFieldValue();
							}
						}
					}
					break;
				}
			}
			holder.tvName.setText(addPostCode);
			holder.tvPostCode.setText(addName);
		}

		// with no selection made, the first row is the default one
		if (position == 0 && mSelectedPosition == -1) {
			mSelectedPosition = 0;
			mSelectedRB = holder.radio;
		}

		holder.radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons in different rows do not clear each other, so the previously chosen one
				// is unchecked by hand before the new row is recorded.
				if (position != mSelectedPosition && mSelectedRB != null) {
					mSelectedRB.setChecked(false);
				}
				mSelectedPosition = position;
				mSelectedRB = (RadioButton) v;

			}
		});

		// Recycled views keep the checked state of the row they last showed, so every row resets
		// it here. The chosen row also moves mSelectedRB to the button now showing it, so a later
		// click unchecks the visible one.
		if (mSelectedPosition != position) {
			holder.radio.setChecked(false);
		} else {
			address = (Address) addresses.toArray()[position];
			holder.radio.setChecked(true);
			if (mSelectedRB != null && holder.radio != mSelectedRB) {
				mSelectedRB = holder.radio;
			}

		}

		return view;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvPostCode;
		RadioButton radio;

	}

}
