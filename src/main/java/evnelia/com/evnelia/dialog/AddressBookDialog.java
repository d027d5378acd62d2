/*
 * Shows the customer's saved addresses in a full-screen list. Tapping a row or its radio button
 * reports that row's index through ChooseAddressListener and closes the dialog. AddressBookAdapter
 * builds each row from the address fields that match the company's address field rules: the first
 * two rules form the postcode line and the rest form the street line. Delete asks for
 * confirmation, deletes through AddressService on a background task, updates and saves the
 * activity's customer and shifts the selected index. The add-new-address text closes this dialog
 * and hands over to the activity.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.rule.AddressFieldRule;
import com.selnenix.core.service.AddressService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

/**
 * The host must be a MainActivity, since onCreateView casts getActivity() to it and later code
 * reads its company and customer fields.
 */
public class AddressBookDialog extends DialogFragment implements
        OnClickListener {
    private AddressBookAdapter adapter;
    private ListView listView;
    private Collection<Address> addresses;
    private MainActivity activity;
    private TextView tvAddNewAddress;
    private ImageView imgBack;
    /**
     * Index of the address chosen before the dialog opened; its row is shown checked and the value
     * is adjusted when a row is deleted.
     */
    private int positionSelect;
    private ProgressDialog mProgressBar;

    /**
     * The collection is kept by reference, so the adapter shows whatever it holds each time the
     * list redraws.
     */
    public AddressBookDialog(Collection<Address> addresses, int positionSelect) {
        this.addresses = addresses;
        this.positionSelect = positionSelect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The window resizes for the keyboard, drops its title bar, gets a transparent background
        // and fills the screen; the title feature is requested here, before the returned view
        // becomes the dialog content.
        this.getDialog().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().getWindow()
                .setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity = (MainActivity) getActivity();

        View view = inflater
                .inflate(R.layout.dialog_address_book, container, false);
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new AddressBookAdapter();
        listView.setAdapter(adapter);
        tvAddNewAddress = (TextView) view.findViewById(R.id.tv_add_new_address);
        tvAddNewAddress.setOnClickListener(this);
        Util.setListViewHeightBasedOnItems(listView);
        if ("CLIENT ALPHA".equals("CLIENT BETA")) {
            Util.overrideFonts(activity, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity opens the new-address screen, so the two are
        // not shown together.
        if (v == tvAddNewAddress) {
            AddressBookDialog.this.dismiss();
            activity.openAddNewAddress();
        }
    }

    /**
     * Inner class, so it reads the dialog's addresses, activity and positionSelect directly;
     * getCount returns 0 when addresses is null, which gives an empty list.
     */
    public class AddressBookAdapter extends BaseAdapter {

        /**
         * Radio button and position the user last tapped in this adapter, -1 meaning none yet;
         * used to uncheck the old row on a new tap.
         */
        private RadioButton mSelectedRB;
        private int mSelectedPosition = -1;

        @Override
        public int getCount() {
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Address getItem(int position) {
            // A Collection has no index access, so the item is found by converting to an array on
            // each call; positions follow the collection's iteration order.
            return (Address) addresses.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView imgDelete;
            ImageView imgEdit;
            TextView tvName;
            TextView tvPostCode;
            RadioButton radio;
            LinearLayout lnContainer;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: a new row inflates item_address and caches its child views in the
            // tag, and a recycled row reads them back, so every shown value below must be set
            // again for the new position.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                view = layoutInflater.inflate(R.layout.item_address, parent, false);
                holder.lnContainer = (LinearLayout) view
                        .findViewById(R.id.ln_container);
                holder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
                holder.tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
                holder.radio = (RadioButton) view.findViewById(R.id.radio);
                holder.imgDelete = (ImageView) view
                        .findViewById(R.id.img_delete_address);
                holder.imgEdit = (ImageView) view.findViewById(R.id.img_edit_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (position == positionSelect) {
                holder.radio.setChecked(true);
            }

            if (addresses.size() > 0) {
                final Address item = getItem(position);
                // Rules are read in their collection order, and the index decides the line: rules
                // 0 and 1 feed the postcode line and every later rule feeds the street line.
                Collection<AddressFieldRule> addressFieldRules = activity.company
                        .getAddressFieldRules();
                String streetAdress = "";
                String postCode = "";
                for (int i = 0; i < addressFieldRules.size(); i++) {
                    AddressFieldRule addressFieldRule = (AddressFieldRule) addressFieldRules
                            .toArray()[i];
                    // For each rule only the first field whose name matches ignoring case is used
                    // because of the break; a null or empty value adds nothing but still ends the
                    // search for that rule.
                    for (AddressField addressField : item.getAddressFields()) {

                        if (addressField.getFieldName().toLowerCase()
                                .equals(addressFieldRule.getFieldName().toLowerCase())) {

                            if (addressField.getFieldValue() != null
                                    && !addressField.getFieldValue().equals("")) {
                                // Example: for rules postcode, city, street, area with values AB1,
                                // Town, 1 High St and empty, postCode becomes "AB1, Town" and
                                // streetAdress becomes "1 High St".
                                if (i == 0 || i == 1) {
                                    if (postCode.equals("")) {
                                        postCode = addressField.getFieldValue();
                                    } else {
                                        postCode += ", " + addressField.getFieldValue();
                                    }
                                } else {
                                    if (streetAdress.equals("")) {
                                        streetAdress = addressField.getFieldValue();
                                    } else {
                                        streetAdress += ", " + addressField.getFieldValue();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                holder.tvName.setText(streetAdress);
                holder.tvPostCode.setText(postCode);

            }

            // Tapping the radio unchecks the previously tapped radio if it belongs to another row,
            // records this one, reports the index and closes the dialog.
            holder.radio.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;
                    mSelectedRB = (RadioButton) v;
                    ChooseAddressListener.getIntance().chooseAddress(position);
                    AddressBookDialog.this.dismiss();

                }
            });
            // Tapping the row body does the same but records no radio button, since the tapped
            // view is the container.
            holder.lnContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position != mSelectedPosition && mSelectedRB != null) {
                        mSelectedRB.setChecked(false);
                    }
                    mSelectedPosition = position;

                    ChooseAddressListener.getIntance().chooseAddress(position);
                    AddressBookDialog.this.dismiss();
                }
            });

            // Because views are recycled, every row gets its radio set explicitly: checked for the
            // row tapped in this adapter or the row chosen on entry, otherwise unchecked. When a
            // checked row lands in another recycled view, mSelectedRB moves to that view's radio
            // so the next tap unchecks the visible one.
            if (mSelectedPosition != position && position != positionSelect) {
                holder.radio.setChecked(false);
            } else {
                holder.radio.setChecked(true);
                if (mSelectedRB != null && holder.radio != mSelectedRB) {
                    mSelectedRB = holder.radio;
                }
            }

            // The confirmation alert cannot be cancelled; YES deletes this row's address by its
            // position and NO only closes the alert.
            holder.imgDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getResources().getString(R.string.delete_address))
                            .setCancelable(false)
                            .setPositiveButton("YES",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            deleteAddress(getItem(position), position);
                                        }
                                    })
                            .setNegativeButton("NO",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                        }
                                    }).create().show();
                }
            });

            // Passes this row's address, this dialog's adapter and the current selection index to
            // EditAddressDialog.
            holder.imgEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditAddressDialog editAressDialog = new EditAddressDialog(
                            getItem(position), AddressBookDialog.this.adapter, positionSelect, true);
                    editAressDialog.show(activity.getSupportFragmentManager(), "");
                }
            });
            return view;
        }

    }

    /**
     * The progress dialog cannot be cancelled; the delete call runs on a background thread and the
     * result is handled on the main thread, where the progress dialog is cancelled on both success
     * and failure.
     */
    private void deleteAddress(final Address item, final int position) {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Deleting ...");
        mProgressBar.show();
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return addressService.delete(item.getId());
            }

            @Override
            protected void onPostExecute(Boolean isDelete) {

                if (isDelete) {
                    // The address is removed from the customer's collection and set back on the
                    // customer before saving, so the stored JSON no longer contains it.
                    Collection<Address> addresses = activity.customer
                            .getAddresses();
                    addresses.remove(item);
                    activity.customer.setAddresses(addresses);
                    // The adapter redraws from the addresses field given to the constructor.
                    adapter.notifyDataSetChanged();
                    saveSharedPreferences(activity.customer);

                    // If the chosen address was deleted, the selection falls back to index 0; a row
                    // deleted above it moves the chosen address up one index.
                    if (position == positionSelect) {
                        positionSelect = 0;
                        ChooseAddressListener.getIntance().chooseAddress(0);
                    } else if (position < positionSelect) {
                        positionSelect--;
                        ChooseAddressListener.getIntance().chooseAddress(positionSelect);
                    }
                    Toast.makeText(activity, "Deleted", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                } else {
                    Toast.makeText(activity, "REPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }

            }

        }.execute();
    }

    /**
     * Serialises the whole customer with Gson under the "customer" key in the default shared
     * preferences; commit writes synchronously on the calling thread.
     */
    private void saveSharedPreferences(Customer customer) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }
}
