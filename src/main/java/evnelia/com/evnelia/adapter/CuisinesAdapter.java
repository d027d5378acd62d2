/*
 * Shows cuisine types as rows with a name, a count in brackets and a checkbox, and keeps the
 * ticked row positions in listPosition so they survive view recycling. Ticking a row, by its box
 * or by tapping the row, goes through the box's listener, which records the change in
 * listPosition. Any ticked row also unchecks the external ckAll box. Callers read the result
 * through getListPosition.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnenix.core.model.CuisineType;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;

import java.util.Collection;
import java.util.LinkedList;

import evnelia.com.evnelia.util.Util;

public class CuisinesAdapter extends BaseAdapter {

	private Context context;
	private Collection<CuisineType> cuisineTypes;
	private Collection<Integer> listPosition;
	private CheckBox ckAll;
	private int mSelectedPosition = -1;

	public CuisinesAdapter(Context context, Collection<CuisineType> cuisineTypes, CheckBox ckAll, Collection<Integer> listPosition) {
		this.context = context;
		this.cuisineTypes = cuisineTypes;
		this.ckAll = ckAll;
		// The given positions are copied, so later ticks change this adapter's list and not the
		// caller's.
		this.listPosition = new LinkedList<Integer>(listPosition);
	}

	/** The positions ticked in the list, rows scrolled off screen included. */
	public Collection<Integer> getListPosition() {
		return listPosition;
	}

	@Override
	public int getCount() {
		return cuisineTypes == null ? 0 : cuisineTypes.size();
	}

	@Override
	public CuisineType getItem(int position) {
		return (CuisineType) cuisineTypes.toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.item_cuisines, parent, false);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The old listener must be detached before setChecked. Otherwise restoring a recycled
		// row's state would fire it with the position that view last showed and alter
		// listPosition.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(listPosition.contains(position));
		// Drawing a ticked row unchecks ckAll, even when the row was ticked earlier and has only
		// scrolled back into view.
		if (listPosition.contains(position)) {
			ckAll.setChecked(false);
		}
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listPosition.remove(position);
				if (isChecked) {
					listPosition.add(position);
				}
			}
		});
		if(Constants.APP_NAME.equals("SUGAR HOUSE")){
			Util.overrideFonts(context,view);
		}
		holder.tvName.setText(getItem(position).getName() + " (" + getItem(position).getNumber() + ")");

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// performClick toggles the box and fires its listener, so a tap anywhere on the
				// row records the change the same way as a tap on the box.
				holder.checkBox.performClick();
				ckAll.setChecked(false);
			}
		});

		return view;
	}

	class ViewHolder {
		TextView tvName;
		CheckBox checkBox;
	}

}
