/*
 * Collects a new delivery address from the customer, validates it, saves it through AddressService
 * and then stores the updated customer on the device. The company's delivery zone type, read in
 * setUI, decides which form is shown and which checks run. "CITYAREA" uses a picked city and area
 * plus address lines, and any other value uses address lines plus a postcode checked by
 * PostCodeAnywhereService. Submitting validates the input, shows a progress dialog and, in the
 * postcode case, runs two background lookups one after the other before newAddress does the
 * insert. A successful insert adds the address to the activity's customer, saves that customer as
 * JSON, reports the new position through ChooseAddressListener and closes the dialog.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Address;
import com.selnenix.core.model.AddressField;
import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.AddressService;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

public class AddNewAddressDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Static and shared by every instance: a dialog is added in onCreate and removed in onDestroy
     * or onDetach, and getInstances returns this same list rather than a copy, so callers see, and
     * can change, the live registry.
     */
    private static List<AddNewAddressDialog> instances = new ArrayList<AddNewAddressDialog>();
    private MainActivity activity;
    private TextView tvCity, tvArea, tvAddressType;
    private EditText edtAddressLine1, edtAddressLine2, edtPostcode,
            edtStreet, edtBuildingName, edtFloor, edtNo, edtDirection;
    private Button btnSubmit;
    private ImageView imgBack;
    private FrameLayout frTitle;
    /**
     * Selected area, which setCity resets to null; in city/area mode submitAddress will not
     * continue while it is null.
     */
    private Area area;
    /**
     * Selected city, null until setCity runs; the area picker can only be opened once it is set,
     * because the area list is looked up by the city's id.
     */
    private City city;
    /**
     * One progress dialog is shared by the whole submit flow: it is created in submitAddress or
     * checkisFullPostCode and cancelled by whichever async step ends the flow, successfully or
     * not.
     */
    private ProgressDialog mProgressBar;
    private Spinner spinAddressType;
    private LinearLayout lnCountry9, lnAddressType;
    private TextInputLayout tilStreet, tilBuildingName, tilFloor;
    private TextInputLayout tilAddressLine1, tilAddressLine2,
            tilPostCode, tilDirection;
    private TextInputLayout tilNo ;

    private LinearLayout lnAddress;
    private LinearLayout lnCityArea;
    private LinearLayout lnZipcode;
    /**
     * Copied from the company in setUI, so it stays empty until onCreateView has run;
     * submitAddress and newAddress both branch on whether it equals "CITYAREA".
     */
    private String deliveryZoneType = "";
    private String[] strAddressTypes = {"Apartment", "Home", "Office"};
    private String addressType = "";

    public AddNewAddressDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if it is called before the dialog is created, which is
        // why it runs here and not in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);

        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is removed on both onDestroy and onDetach; List.remove returns false for an
        // element that is no longer present, so the second removal does nothing.
        instances.remove(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        instances.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not being shown as a dialog, so the window
        // animation is only set when a dialog window exists.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws; its company and customer fields
        // are read later by setUI, newAddress and setAddress.
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_add_new_address, container, false);
        this.frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        this.lnZipcode = (LinearLayout) view.findViewById(R.id.ln_zipcode);
        this.lnCityArea = (LinearLayout) view.findViewById(R.id.ln_city_area);
        this.lnAddress = (LinearLayout) view.findViewById(R.id.ln_container_address);
        this.lnCountry9 = (LinearLayout) view.findViewById(R.id.ln_country9);
        this.lnAddressType = (LinearLayout) view.findViewById(R.id.ln_address_type);

        this.tilAddressLine1 = (TextInputLayout) view.findViewById(R.id.text_input_address_line1);
        this.tilAddressLine2 = (TextInputLayout) view.findViewById(R.id.text_input_address_line2);
        this.tilPostCode = (TextInputLayout) view.findViewById(R.id.text_input_post_code);
        this.tilStreet = (TextInputLayout) view.findViewById(R.id.text_input_street);
        this.tilBuildingName = (TextInputLayout) view.findViewById(R.id.text_input_building_name);
        this.tilFloor = (TextInputLayout) view.findViewById(R.id.text_input_floor);
        tilNo = (TextInputLayout) view.findViewById(R.id.text_input_no);
        this.tilDirection = (TextInputLayout) view.findViewById(R.id.text_input_directions);

        this.edtAddressLine1 = (EditText) view.findViewById(R.id.edt_address_line1);
        this.edtAddressLine2 = (EditText) view.findViewById(R.id.edt_address_line2);
        this.edtPostcode = (EditText) view.findViewById(R.id.edt_post_code);

        this.spinAddressType = (Spinner) view.findViewById(R.id.spin_address_type);
        this.tvAddressType = (TextView) view.findViewById(R.id.edt_address_type);
        this.edtStreet = (EditText) view.findViewById(R.id.edt_street);
        this.edtBuildingName = (EditText) view.findViewById(R.id.edt_building_name);
        this.edtFloor = (EditText) view.findViewById(R.id.edt_floor);
        this.edtNo = (EditText) view.findViewById(R.id.edt_no);
        this.edtDirection = (EditText) view.findViewById(R.id.edt_directions);

        this.tvCity = (TextView) view.findViewById(R.id.tv_city);
        this.tvArea = (TextView) view.findViewById(R.id.tv_area);

        this.imgBack = (ImageView) view.findViewById(R.id.img_back);

        this.btnSubmit = (Button) view.findViewById(R.id.btn_submit);

        if ("SAMPLE SHOP".equals("DEMO BAKERY")) {
            Util.overrideFonts(activity, view);
        }
        // setUI toggles the visibility of the containers found above, so it must run after every
        // findViewById.
        setUI();
        // Every clickable view reports to this fragment's onClick, which tells them apart by
        // comparing references.
        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        lnAddressType.setOnClickListener(this);
        return view;
    }

    /**
     * Shows the city/area block and hides the postcode row when the company works by "CITYAREA";
     * any other zone type does the reverse and leaves the address container and lnCountry9 as the
     * layout defines them.
     */
    private void setUI() {
        Company company = activity.company;
        this.deliveryZoneType = company.getDeliveryZoneType();
        if (deliveryZoneType.equals("CITYAREA")) {
            this.lnCityArea.setVisibility(View.VISIBLE);
            this.lnZipcode.setVisibility(View.GONE);
            this.lnAddress.setVisibility(View.VISIBLE);
            this.lnCountry9.setVisibility(View.GONE);
        } else {
            this.lnCityArea.setVisibility(View.GONE);
            this.lnZipcode.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in onCreateView, so a view that is
        // not one of these five is ignored.
        if (v == imgBack) {
            dismiss();
        } else if (v == tvCity) {
            new SelectCityDialog(true).show(getFragmentManager(), "");
        } else if (v == tvArea) {
            // Areas are fetched per city id, so without a chosen city only a toast is shown and no
            // picker opens.
            if (city != null)
                new SelectAreaDialog(city.getId(), true).show(getFragmentManager(), "");
            else
                Toast.makeText(activity, "Please Select City", Toast.LENGTH_LONG).show();

        } else if (v == btnSubmit) {
            submitAddress();
        } else if (v == lnAddressType) {
            // Clicking the row opens the spinner's dropdown, so the whole row acts as the tap
            // target for the address type.
            spinAddressType.performClick();
        }
    }

    private void chooseAddressType() {
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strAddressTypes);
        spinAddressType.setAdapter(adapterCustom);
        spinAddressType.setOnItemSelectedListener(new eventSpinAddressType());
    }

    public class eventSpinAddressType implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            addressType = strAddressTypes[position];
            tvAddressType.setText(addressType);
            if (addressType.equals("Apartment")) {
                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);

                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);

                tilNo.setHint("Apartment No.");

            } else if (addressType.equals("Home")) {

                tilBuildingName.setVisibility(View.GONE);
                edtBuildingName.setVisibility(View.GONE);

                tilFloor.setVisibility(View.GONE);
                edtFloor.setVisibility(View.GONE);

                tilNo.setHint("Home No.");

            } else if (addressType.equals("Office")) {

                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);

                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);

                tilNo.setHint("Office No.");

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Entry point of the submit button. City/area mode validates and inserts right away; postcode
     * mode validates locally and then passes the postcode through two remote checks before
     * inserting.
     */
    private void submitAddress() {
        // Errors left over from an earlier attempt are cleared first, so only the problems found
        // in this attempt are shown.
        resetTil();
        if (deliveryZoneType.equals("CITYAREA")) {
            if (checkValidateCityArea()) {
                // checkValidateCityArea does not look at the area, so a missing area is caught
                // here; since setCity clears the area, choosing a new city means the area must be
                // picked again.
                if (area != null) {
                    // The progress dialog must exist before newAddress starts, because
                    // newAddress's onPostExecute calls cancel on it in both outcomes.
                    mProgressBar = new ProgressDialog(activity);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage("Waiting ...");
                    mProgressBar.show();

                    newAddress();
                } else {
                    Toast.makeText(activity, "Please Select Area", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (checkValidate()) {
                // The progress dialog and the insert follow asynchronously from here, so
                // submitAddress returns before any network result is known.
                checkisFullPostCode();
            }
        }
    }

    /**
     * Turns off the error state on all eight input layouts, which also removes the space reserved
     * for error text.
     */
    private void resetTil() {
        tilAddressLine1.setErrorEnabled(false);
        tilAddressLine2.setErrorEnabled(false);
        tilPostCode.setErrorEnabled(false);
        tilStreet.setErrorEnabled(false);
        tilBuildingName.setErrorEnabled(false);
        tilFloor.setErrorEnabled(false);
        tilNo.setErrorEnabled(false);
        tilDirection.setErrorEnabled(false);
    }

    private boolean checkValidateCompany9() {
        boolean check = false;
        if (tvAddressType.getText().toString().equals("") ||
                tvAddressType.getText().toString().replaceAll("\\s+", "").equals("")) {
            Toast.makeText(activity, "Please Select Address Type", Toast.LENGTH_LONG).show();

        } else {
            if (edtStreet.getText().toString().equals("") ||
                    edtStreet.getText().toString().replaceAll("\\s+", "").equals("")) {
                tilStreet.setErrorEnabled(true);
                tilStreet.setError("Please enter Street");
            } else {
                if ((edtBuildingName.getText().toString().equals("") ||
                        edtBuildingName.getText().toString().replaceAll("\\s+", "").equals(""))
                        && edtBuildingName.getVisibility() == View.VISIBLE) {
                    tilBuildingName.setErrorEnabled(true);
                    tilBuildingName.setError("Please enter Building Name");
                } else {
                    if ((edtFloor.getText().toString().equals("") ||
                            edtFloor.getText().toString().replaceAll("\\s+", "").equals(""))
                            && edtFloor.getVisibility() == View.VISIBLE) {
                        tilFloor.setErrorEnabled(true);
                        tilFloor.setError("Please enter Floor");
                    } else {
                        if (edtNo.getText().toString().equals("") ||
                                edtNo.getText().toString().replaceAll("\\s+", "").equals("")) {
                            tilNo.setErrorEnabled(true);
                            tilNo.setError("Please enter " + edtNo.getHint());
                        } else {
                            check = true;
                        }
                    }
                }
            }
        }
        return check;
    }

    private boolean checkValidateCityArea() {
        boolean flag = true;
        if (edtAddressLine1.getText().toString().equals("") ||
                edtAddressLine1.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError("Address line 1 is Empty");
            flag = false;
        }
        return flag;
    }

    private boolean checkValidate() {
        boolean check = false;
        if (edtAddressLine1.getText().toString().equals("") ||
                edtAddressLine1.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError("Address line 1 is Empty");
        } else {
            if (edtPostcode.getText().toString().equals("")) {
                tilPostCode.setErrorEnabled(true);
                tilPostCode.setError("Postcode is Empty");
            } else {
                check = true;
            }
        }
        return check;
    }

    private void newAddressCountry9() {
        final Address address = new Address();
        Collection<AddressField> addressFields = new LinkedList<>();

        AddressField addressField = new AddressField();
        addressField.setFieldName("city");
        addressField.setLabel("city");
        addressField.setFieldValue(this.city.getCity());

        AddressField addressField2 = new AddressField();
        addressField2.setFieldName("area");
        addressField2.setLabel("area");
        addressField2.setFieldValue(this.area.getArea());

        AddressField addressField3 = new AddressField();
        addressField3.setFieldName("addressType");
        addressField3.setLabel("addresstype");
        addressField3.setFieldValue(addressType);

        AddressField addressField4 = new AddressField();
        addressField4.setFieldName(addressType.toLowerCase());
        addressField4.setLabel(addressType.toLowerCase());
        addressField4.setFieldValue("");

        AddressField addressField5 = new AddressField();
        addressField5.setFieldName("street");
        addressField5.setLabel("street");
        addressField5.setFieldValue(edtStreet.getText().toString());

        AddressField addressField6 = new AddressField();
        addressField6.setFieldName("buildingName");
        addressField6.setLabel("buildingname");
        addressField6.setFieldValue(edtBuildingName.getText().toString());

        AddressField addressField7 = new AddressField();
        addressField7.setFieldName("floor");
        addressField7.setLabel("floor");
        addressField7.setFieldValue(edtFloor.getText().toString());

        AddressField addressField8 = new AddressField();
        addressField8.setFieldName(addressType.toLowerCase() + "No.");
        addressField8.setLabel(addressType.toLowerCase() + "number");
        addressField8.setFieldValue(edtNo.getText().toString());

        AddressField addressField9 = new AddressField();
        addressField9.setFieldName("additionalDirections");
        addressField9.setLabel("additionaldirections");
        addressField9.setFieldValue(edtDirection.getText().toString());

        addressFields.add(addressField);
        addressFields.add(addressField2);
        addressFields.add(addressField3);
        addressFields.add(addressField4);
        addressFields.add(addressField5);

        if (!addressType.equals("Home")) {
            addressFields.add(addressField6);
            addressFields.add(addressField7);
        }
        addressFields.add(addressField8);
        addressFields.add(addressField9);
        address.setAddressFields(addressFields);


        address.setArchive(false);
        address.setIsDefault(false);
        address.setCustomerId(activity.customer.getId());

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                return addressService.insert(address);
            }

            @Override
            protected void onPostExecute(Address savedAddress) {
                if (savedAddress != null) {
                    mProgressBar.cancel();
                    setAddress(savedAddress);
                    Toast.makeText(activity, "Add address Success", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private void newAddress() {
        final Address address = new Address();
        Collection<AddressField> addressFields = new LinkedList<>();
        AddressField addressField = new AddressField();
        addressField.setFieldName("addressLine1");
        addressField.setLabel("addressline1");
        addressField.setFieldValue(edtAddressLine1.getText().toString());

        AddressField addressField2 = new AddressField();
        addressField2.setFieldName("addressLine2");
        addressField2.setLabel("addressline2");
        addressField2.setFieldValue(edtAddressLine2.getText().toString());

        // City/area mode sends four fields (addressLine1, addressLine2, city, area) in that order;
        // postcode mode sends three (addressLine1, addressLine2, postCode). The city and area
        // values are dereferenced here, which holds because submitAddress only reaches this point
        // with an area set, and an area can only be picked after a city.
        if (deliveryZoneType.equals("CITYAREA")) {
            AddressField addressField3 = new AddressField();
            addressField3.setFieldName("city");
            addressField3.setLabel("city");
            addressField3.setFieldValue(this.city.getCity());

            AddressField addressField4 = new AddressField();
            addressField4.setFieldName("area");
            addressField4.setLabel("area");
            addressField4.setFieldValue(this.area.getArea());

            addressFields.add(addressField);
            addressFields.add(addressField2);
            addressFields.add(addressField3);
            addressFields.add(addressField4);
        } else {
            AddressField addressField3 = new AddressField();
            addressField3.setFieldName("postCode");
            addressField3.setLabel("postcode");
            addressField3.setFieldValue(edtPostcode.getText().toString());
            addressFields.add(addressField);
            addressFields.add(addressField2);
            addressFields.add(addressField3);
        }
        address.setAddressFields(addressFields);
        // A new address is created unarchived and not default, and is linked to the customer held
        // by the activity.
        address.setArchive(false);
        address.setIsDefault(false);
        address.setCustomerId(activity.customer.getId());
        // A new service with its own RestTemplate is built for each insert; nothing is kept
        // between submits.
        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        // The insert runs on a background thread in doInBackground, and onPostExecute runs back on
        // the main thread, where the progress dialog, the toasts and setAddress may touch the UI.
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                return addressService.insert(address);
            }

            @Override
            protected void onPostExecute(Address savedAddress) {
                // A null result counts as a failed insert. Both branches cancel the progress
                // dialog, so the user is never left waiting on it.
                if (savedAddress != null) {
                    mProgressBar.cancel();
                    setAddress(savedAddress);
                    Toast.makeText(activity, "Add address Success", Toast.LENGTH_SHORT).show();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * First of the two remote postcode checks. It shows the shared progress dialog, which stays
     * visible through checkPostCodeValid and newAddress until one of them cancels it.
     */
    private void checkisFullPostCode() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        // The text is read on the main thread and captured as a final local, because the
        // background task must not read the EditText itself.
        final String postcode = edtPostcode.getText().toString();
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The lookup is made with the locale derived from the activity's company, so the
                // same postcode text can be judged differently for different companies.
                return postCodeAnywhereService.isFullPostCode(
                        Util.getCompanyLocale(activity.company), postcode);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a full postcode moves on to the validity check; otherwise the flow stops
                // here with a toast and the progress dialog is cancelled.
                if (result)
                    checkPostCodeValid(postcode);
                else {
                    Toast.makeText(activity, "Please enter Full Postcode", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Second remote check, reached only when the postcode is full; the progress dialog from
     * checkisFullPostCode is still showing and is passed on untouched.
     */
    private void checkPostCodeValid(final String postcode) {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return postCodeAnywhereService.isPostCodeValid(
                        Util.getCompanyLocale(activity.company), postcode, "PostalCodes");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On success, newAddress does the insert, and its own onPostExecute cancels the
                // shared progress dialog; on failure it is cancelled here.
                if (result)
                    newAddress();
                else {
                    Toast.makeText(activity, "PostCode is not Valid", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Adds the saved address to the customer in memory and on the device, then tells the listener
     * which position to select and closes the dialog.
     */
    private void setAddress(Address savedAddress) {
        Collection<Address> addresses = new LinkedList<>();
        // When the customer already has addresses, that same collection object is extended rather
        // than copied; otherwise a new LinkedList replaces the null.
        if (activity.customer.getAddresses() != null)
            addresses = activity.customer.getAddresses();
        addresses.add(savedAddress);
        activity.customer.setAddresses(addresses);
        saveSharedPreferences(activity.customer);
        // The new address is the last element, so its index is size minus one: with two stored
        // addresses, the new one is at index 2.
        ChooseAddressListener.getIntance().chooseAddress(addresses.size() - 1);
        dismiss();
    }

    /**
     * Serializes the whole customer, including the new address, with Gson and saves it under the
     * key "customer". commit writes synchronously and returns whether the write succeeded, unlike
     * apply.
     */
    private void saveSharedPreferences(Customer customer) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }

    /**
     * Returns the live static list rather than a copy, so it reflects the dialogs that currently
     * exist.
     */
    public static List<AddNewAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Updates tvCity, so it is only usable after onCreateView. The area is cleared and its label
     * goes back to the placeholder string and colour, because an area picked for the previous city
     * no longer applies.
     */
    public void setCity(City city) {
        this.city = city;
        this.area = null;
        tvCity.setText(city.getCity());
        tvCity.setTextColor(activity.getResources().getColor(R.color.black));

        tvArea.setText(getResources().getString(R.string.select_area));
        tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));
    }

    /**
     * Stores the chosen area and shows its name in normal black text; submitAddress checks this
     * field, not the label.
     */
    public void setArea(Area area) {
        this.area = area;
        tvArea.setText(area.getArea());
        tvArea.setTextColor(activity.getResources().getColor(R.color.black));
    }
}
