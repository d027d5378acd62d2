/*
 * Spinner adapter over a fixed string array that builds a new black TextView for each row rather
 * than reusing convertView. The closed spinner shows centred 16sp text with an anchor drawable on
 * its right, and the open list shows vertically centred 18sp text.
 */
package evnelia.com.evnelia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.norlarex.R;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private final Context context;
	private String items[];

	public CustomSpinnerAdapter(Context context, String[] items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int i) {
		return items[i];
	}

	@Override
	public long getItemId(int i) {
		// The position is also the id, so ids run from 0 to count minus 1.
		return i;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView txt = new TextView(context);
		// setPadding takes raw pixels, while setTextSize takes scaled pixels.
		txt.setPadding(16, 16, 16, 16);
		txt.setTextSize(18);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setText(items[position]);
		txt.setTextColor(Color.parseColor("#000000"));
		return txt;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		TextView txt = new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setPadding(16, 16, 16, 16);
		txt.setTextSize(16);
		txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_spinner_anchor, 0);

		txt.setText(items[i]);
		txt.setTextColor(Color.parseColor("#000000"));
		return txt;
	}
}
