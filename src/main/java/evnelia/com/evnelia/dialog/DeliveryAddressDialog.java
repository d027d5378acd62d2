/*
 * Shows the customer's saved delivery addresses in a full-screen list and lets the user open one
 * for editing, hand off to the activity to add a new one, or delete one after a yes/no prompt. The
 * customer comes in through the constructor, and its address collection feeds the inner adapter,
 * which turns each address's fields into a post code line and an address line. A deletion runs the
 * service call on a background task. It then removes the address from the activity's customer,
 * gives this dialog's customer that same collection, redraws the list and stores the customer as
 * JSON in default shared preferences. Each live dialog registers itself in a static list so code
 * elsewhere can reach open dialogs through getInstances.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.AddressService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class DeliveryAddressDialog extends DialogFragment implements View.OnClickListener {
    private FrameLayout frTitle;
    private ListView listView;
    private RelativeLayout layoutLoading;
    private DeliveryAddressAdapter adapter;
    private ImageView imgBack;
    private MainActivity activity;
    private Customer customer;
    private Button btnAddNewAddress;
    private CheckConnectInternet checkConnectInternet;
    /**
     * Shared by all dialogs of this class: each adds itself in onCreate, is removed in onDestroy
     * and again in onDetach, and the second removal finds nothing and leaves the list unchanged.
     */
    private static List<DeliveryAddressDialog> instances = new ArrayList<DeliveryAddressDialog>();
    /**
     * Created for each delete request and cancelled when that request finishes, whether it
     * succeeded or not.
     */
    private ProgressDialog mProgressBar;


    /**
     * Non-default constructor: the customer passed here is not saved in the arguments Bundle, which
     * is why MainActivity keeps the system from recreating its dialogs.
     */
    public DeliveryAddressDialog(Customer customer) {
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        this.instances.add(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The null check covers the fragment being shown as an embedded view, where no dialog
            // exists.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content is set, and that happens after
        // onCreateView returns, so the title bar is removed here.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent background and a match-parent window let the inflated layout fill the
        // whole screen instead of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The cast ties this dialog to MainActivity, whose customer, company and openAddNewAddress
        // are used below.
        this.activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_delivery_address, container, false);

        this.frTitle = (FrameLayout) view.findViewById(R.id.title);
        this.listView = (ListView) view.findViewById(R.id.list_view);
        // The adapter holds whatever collection getAddresses returns at this point; a null
        // collection shows as an empty list through getCount.
        this.adapter = new DeliveryAddressAdapter(customer.getAddresses());
        listView.setAdapter(adapter);
        this.imgBack = (ImageView) view.findViewById(R.id.img_back);
        this.btnAddNewAddress = (Button) view.findViewById(R.id.btn_add_new_address);
        this.layoutLoading = (RelativeLayout) view.findViewById(R.id.layout_loading);

        this.checkConnectInternet = new CheckConnectInternet(activity);

        this.imgBack.setOnClickListener(this);
        this.btnAddNewAddress.setOnClickListener(this);

        //click list view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps to an address through the collection's iteration order, the
                // same mapping getItem uses, so the tapped row and the opened address agree while
                // both read the same collection.
                EditAddressDialog dialog = new EditAddressDialog((Address) customer.getAddresses().toArray()[position]);
                dialog.show(activity.getSupportFragmentManager(), "");

                // The list stays disabled until this dialog dismisses itself 2500 ms later, so a
                // double tap cannot open a second edit dialog. By then the screen may be gone, with
                // nothing left to dismiss, or stopped, with its state already saved.
                listView.setEnabled(false);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            listView.setEnabled(true);
                            dismissAllowingStateLoss();
                        }
                    }
                }, 2500);
            }
        });

        if ("HARBOR KITCHEN".equals("MAPLE BAKERY")) {
            Util.overrideFonts(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
          if("HARBOR KITCHEN".equals("QUICKBITE") || "HARBOR KITCHEN".equals("RIVER HOUSE") || "HARBOR KITCHEN".equals("JADE GARDEN") || "HARBOR KITCHEN".equals("METRO DELI") || "HARBOR KITCHEN".equals("OLIVE GROVE")){
        }else{
            fab.setVisibility(View.GONE);
        }
         fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the chat screen on top of the activity; this dialog is not dismissed and
                // stays underneath.
                Intent chatIntent = new Intent(activity, ZopimChatActivity.class);
                startActivity(chatIntent);
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Back closes this dialog; the add button hands off to the activity and does not dismiss
        // it.
        if (v == imgBack) {
            dismiss();
        } else if (v == btnAddNewAddress) {

            activity.openAddNewAddress();
        }
    }

    /**
     * Copies the activity customer's address collection onto this dialog's customer and asks the
     * list to redraw. It reads activity and adapter, so onCreateView must have run first,
     * otherwise both are still null.
     */
    public void addAddress(){
        Collection<Address> addresses = activity.customer.getAddresses();

        customer.setAddresses(addresses);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the static list itself, not a copy, so callers see dialogs as they register and
     * unregister.
     */
    public static List<DeliveryAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Binds each address to a row with two text lines and a delete icon. Each call resolves a
     * position by converting the collection to an array, so row order is the collection's
     * iteration order.
     */
    private class DeliveryAddressAdapter extends BaseAdapter {
        private Collection<Address> addresses;

        public DeliveryAddressAdapter(Collection<Address> addresses) {
            this.addresses = addresses;
        }

        @Override
        public int getCount() {
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Address getItem(int position) {
            return (Address) addresses.toArray()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Rows are recycled: a new view stores its holder as a tag and a reused view brings
            // that holder back, so findViewById runs only once per row view.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_delivery_address, parent, false);

                holder.lnContainer = (LinearLayout) view.findViewById(R.id.ln_container);

                holder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
                holder.tvPostCode = (TextView) view.findViewById(R.id.tv_post_code);
                holder.imgDelete = (ImageView) view.findViewById(R.id.img_delete_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if ("HARBOR KITCHEN".equals("MAPLE BAKERY")) {
                Util.overrideFonts(activity, view);
            }

            activity.company.getAddressFieldRules();

            // The first two non-empty fields form the post code line, the rest the address line
            String postCode = "";
            String name = "";
            // Only fields at positions 0 and 1 can reach the post code line. Empty or null values
            // are skipped without shifting later fields. Example: the fields "", "AB1", "12 High
            // St" and "Flat 2" give the post code "AB1" and the address "12 High St, Flat 2".
            for (int i = 0; i < getItem(position).getAddressFields().size(); ++i) {
                AddressField addressField = (AddressField) getItem(position).getAddressFields().toArray()[i];

                if(addressField.getFieldValue() != null && !addressField.getFieldValue().equals("")) {
                    if(i == 0 || i == 1) {
                        if (postCode.equals("")) {
                            postCode = addressField.getFieldValue();
                        } else {
                            postCode = postCode + ", " + addressField.getFieldValue();
                        }
                    }else{
                        if(name.equals("")){
                            name = addressField.getFieldValue();
                        }else {
                            name = name + ", " + addressField.getFieldValue();
                        }
                    }
                }

            }

            holder.tvName.setText(name);
            holder.tvPostCode.setText(postCode);

            // The listener is set again on every bind, so a recycled icon deletes the address of
            // the row it now shows, not the one it was inflated for.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The prompt is not cancellable, so it closes only through YES, which starts
                    // the delete, or NO, which does nothing else.
                    builder.setMessage(getResources().getString(R.string.delete_address))
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteAddress(getItem(position));

                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                }
            });

            return view;
        }

        class ViewHolder {
            LinearLayout lnContainer;
            TextView tvName;
            TextView tvPostCode;
            ImageView imgDelete;
        }
    }

    /**
     * Shows a blocking progress dialog, calls the service's delete off the main thread and applies
     * the result back on the main thread in onPostExecute.
     */
    private void deleteAddress(final Address item) {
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
            protected void onPostExecute(final Boolean isDelete) {
                // On success the address is removed from the activity customer's collection,
                // matched by Address equals. This dialog's customer is then given that same
                // collection so the two stay in step, and the customer is saved to shared
                // preferences.
                if (isDelete) {
                    Collection<Address> addresses = activity.customer.getAddresses();
                    addresses.remove(item);
                    activity.customer.setAddresses(addresses);

                    customer.setAddresses(addresses);
                    adapter.notifyDataSetChanged();
                    saveSharedPreferences(customer);
                    Toast.makeText(activity, "Deleted", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                } else {
                    // On failure nothing changes locally; a toast is shown and the progress dialog
                    // is closed.
                    Toast.makeText(activity, "REPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Serialises the whole customer with Gson and stores it under the key "customer", replacing
     * any earlier value. commit writes synchronously on the calling thread, which here is the main
     * thread from onPostExecute.
     */
    private void saveSharedPreferences(Customer customer) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }
}
