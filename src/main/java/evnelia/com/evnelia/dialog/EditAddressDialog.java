/*
 * Edits a saved delivery address in a dialog and pushes the change to the server. setUI reads the
 * company's delivery zone type, which decides the layout and which validation and update path
 * submitAddress takes. setData fills the form from the address fields by position and, for
 * city/area addresses, fetches the city and area lists so the saved names become objects. A submit
 * runs a chain of background requests (optional postcode checks, then address update, then
 * customer update), with one shared progress dialog that the last step or any failure closes. The
 * customer's refreshed addresses are then saved to preferences.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.selnenix.core.service.api.v1.AreaService;
import com.selnenix.core.service.api.v1.CityService;
import com.selnenix.evnelia.util.Constants;
import com.google.gson.Gson;
import com.norlarex.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.adapter.CustomSpinnerAdapter;
import evnelia.com.evnelia.listener.ChooseAddressListener;
import evnelia.com.evnelia.util.Util;

/**
 * Fields hold views found in onCreateView plus the state the async chain shares. Child select
 * dialogs report back through the public setCity and setArea.
 */
public class EditAddressDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Static registry of live dialogs. It grows in onCreate and shrinks in onDestroy or onDetach.
     */
    private static List<EditAddressDialog> instances = new ArrayList<>();

    private LinearLayout lnZipcode;
    private LinearLayout lnCountry9;
    private LinearLayout lnCityArea;
    private LinearLayout lnAddress;
    private LinearLayout lnAddressType;

    private ImageView imgBack;
    private Button btnSubmit;

    private TextView tvCity;
    private TextView tvArea;
    private TextView tvTitle;
    private TextView tvAddressType;


    private TextInputLayout tilAddressLine1;
    private TextInputLayout tilAddressLine2;
    private TextInputLayout tilPostCode;
    private TextInputLayout tilStreet;
    private TextInputLayout tilBuildingName;
    private TextInputLayout tilFloor;
    private TextInputLayout tilNo;
    private TextInputLayout tilDirection;

    private EditText edtAddressLine1;
    private EditText edtAddressLine2;
    private EditText edtPostcode;
    private EditText edtStreet;
    private EditText edtBuildingName;
    private EditText edtFloor;
    private EditText edtNo;
    private EditText edtDirection;
    private Spinner spinAddressType;

    private MainActivity activity;

    /**
     * Set by setUI. "CITYAREA" selects the city/area layout and update path; any other value
     * selects the postcode path.
     */
    private String deliveryZoneType = "";
    /**
     * Names read from the saved address. getCity and getArea match them against the server lists
     * by exact string equality.
     */
    private String strCity = "";
    private String strArea = "";
    /**
     * Null until a name match in getCity or a pick in SelectCityDialog. submitAddress and
     * updateAddress need area non-null, and tvArea clicks need city.
     */
    private City city;
    private Area area;

    private FrameLayout frTitle;

    private ProgressDialog mProgressBar;

    /**
     * The address being edited. Its AddressField objects are changed in place before the update
     * request.
     */
    private Address address;

    /**
     * Used only when isCheckout is true, to refresh the address list shown in checkout.
     */
    private AddressBookDialog.AddressBookAdapter adapter;
    /**
     * Chooses where control goes after a successful update: back into checkout, or to the delivery
     * address screen.
     */
    private boolean isCheckout = false;
    /**
     * Position reported to ChooseAddressListener after a checkout edit.
     */
    private int positionSelect = 0;

    /**
     * Order matters: eventSpinAddressType maps spinner positions straight into this array.
     */
    private String[] strAddressTypes = {"Apartment", "Home", "Office"};
    /**
     * Currently chosen type, and the type the address had at first. updateAddressCountry9 compares
     * the two to add or drop the building and floor fields.
     */
    private String addressType = "";
    /**
     * Starts empty, so in updateAddressCountry9 it counts as not "Home" unless set elsewhere.
     */
    private String addressTypeFirst = "";

    /**
     * A non-default constructor keeps address only in a field, which is why MainActivity keeps the
     * system from recreating its dialogs.
     */
    public EditAddressDialog(Address address) {
        this.address = address;
    }

    /**
     * Used from the address book. It also keeps the adapter, the selected row index and the
     * checkout flag that updateCustomer uses after saving. The single-argument constructor leaves
     * adapter null and isCheckout false.
     */
    public EditAddressDialog(Address address, AddressBookDialog.AddressBookAdapter adapter, int index, boolean isCheckout) {
        this.address = address;
        this.adapter = adapter;
        this.isCheckout = isCheckout;
        this.positionSelect = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // Registration happens here, so the dialog is findable through getInstances from creation
        // until detach or destroy.
        instances.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is repeated in onDetach. List.remove(Object) just returns false when the entry
        // is already gone, so the second call is harmless.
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
        if (getDialog() != null) {
            // The fade animation is set on each start because the window exists only once the
            // dialog has been created.
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires hosting by MainActivity. activity.company and activity.customer are
        // read later throughout.
        activity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.dialog_add_new_address, container, false);
        frTitle = (FrameLayout)view.findViewById(R.id.fr_title);
        tvTitle = (TextView)view.findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.edit_address));
        lnZipcode = (LinearLayout)view.findViewById(R.id.ln_zipcode);
        lnCityArea = (LinearLayout)view.findViewById(R.id.ln_city_area);
        lnAddress = (LinearLayout)view.findViewById(R.id.ln_container_address);
        lnCountry9 = (LinearLayout)view.findViewById(R.id.ln_country9);
        lnAddressType = (LinearLayout)view.findViewById(R.id.ln_address_type);
        tilAddressLine1 = (TextInputLayout)view.findViewById(R.id.text_input_address_line1);
        tilAddressLine2 = (TextInputLayout)view.findViewById(R.id.text_input_address_line2);
        tilPostCode = (TextInputLayout)view.findViewById(R.id.text_input_post_code);
        edtAddressLine1 = (EditText)view.findViewById(R.id.edt_address_line1);
        edtAddressLine2 = (EditText)view.findViewById(R.id.edt_address_line2);
        edtPostcode = (EditText)view.findViewById(R.id.edt_post_code);
        tilStreet = (TextInputLayout)view.findViewById(R.id.text_input_street);
        tilBuildingName = (TextInputLayout)view.findViewById(R.id.text_input_building_name);
        tilFloor = (TextInputLayout)view.findViewById(R.id.text_input_floor);
        tilNo = (TextInputLayout)view.findViewById(R.id.text_input_no);
        tilDirection = (TextInputLayout)view.findViewById(R.id.text_input_directions);
        edtAddressLine1 = (EditText)view.findViewById(R.id.edt_address_line1);
        edtAddressLine2 = (EditText)view.findViewById(R.id.edt_address_line2);
        edtPostcode = (EditText)view.findViewById(R.id.edt_post_code);
        spinAddressType = (Spinner)view.findViewById(R.id.spin_address_type);
        tvAddressType = (TextView)view.findViewById(R.id.edt_address_type);
        edtStreet = (EditText)view.findViewById(R.id.edt_street);
        edtBuildingName = (EditText)view.findViewById(R.id.edt_building_name);
        edtFloor = (EditText)view.findViewById(R.id.edt_floor);
        edtNo = (EditText)view.findViewById(R.id.edt_no);
        edtDirection = (EditText)view.findViewById(R.id.edt_directions);
        tvCity = (TextView)view.findViewById(R.id.tv_city);
        tvArea = (TextView)view.findViewById(R.id.tv_area);
        imgBack = (ImageView)view.findViewById(R.id.img_back);
        btnSubmit = (Button)view.findViewById(R.id.btn_submit);
        btnSubmit.setText(getResources().getString(R.string.update_address));

        // Must run before setData, which reads the deliveryZoneType that setUI assigns.
        setUI();

        // onFinish calls setData about 300 ms later on the main thread, after this view has been
        // returned. The 1000 ms tick interval exceeds the total, so onTick is never called before
        // finishing.
        new CountDownTimer(300, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                setData();
            }
        }.start();

        // All clicks route to onClick, which tells the source apart by comparing the view
        // reference.
        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvArea.setOnClickListener(this);
        lnAddressType.setOnClickListener(this);

        // Build-specific check: custom fonts only for one client build
        if ("ALPHA KITCHEN".equals("BETA BAKERY")) {
            Util.overrideFonts(activity, view);
        }

        return view;
    }

    /**
     * Toggles sections only. In the non-CITYAREA branch, lnAddress and lnCountry9 keep whatever
     * visibility the layout gives them.
     */
    private void setUI() {
        Company company = activity.company;
        deliveryZoneType = company.getDeliveryZoneType();
        // equals is called on the company value, so the constant stays the argument. Any other
        // zone type, including a different case such as "cityarea", takes the postcode layout.
        if (deliveryZoneType.equals("CITYAREA")) {
            lnCityArea.setVisibility(View.VISIBLE);
            lnZipcode.setVisibility(View.GONE);
            lnAddress.setVisibility(View.VISIBLE);
            lnCountry9.setVisibility(View.GONE);
        } else {
            lnCityArea.setVisibility(View.GONE);
            lnZipcode.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {
        Collection<AddressField> addressFields = address.getAddressFields();
        if (deliveryZoneType.equals("CITYAREA")) {
            // toArray builds a fresh array on every call. Only the element order matters here.
            AddressField addressField1 = (AddressField) addressFields.toArray()[0];
            AddressField addressField2 = (AddressField) addressFields.toArray()[1];
            AddressField addressField3 = (AddressField) addressFields.toArray()[2];
            AddressField addressField4 = (AddressField) addressFields.toArray()[3];
            edtAddressLine1.setText(addressField1.getFieldValue());
            edtAddressLine2.setText(addressField2.getFieldValue());
            tvCity.setText(addressField3.getFieldValue());
            tvArea.setText(addressField4.getFieldValue());
            strCity = addressField3.getFieldValue();
            strArea = addressField4.getFieldValue();

            tvCity.setTextColor(activity.getResources().getColor(R.color.black));
            tvArea.setTextColor(activity.getResources().getColor(R.color.black));

            // Resolves strCity to a City object in the background. getArea then resolves strArea,
            // so a submit without re-picking still has area set.
            getCity();
        } else {
            // The third field is taken as the postcode for every non-CITYAREA company.
            AddressField addressField1 = (AddressField) addressFields.toArray()[0];
            AddressField addressField2 = (AddressField) addressFields.toArray()[1];
            AddressField addressField3 = (AddressField) addressFields.toArray()[2];
            edtAddressLine1.setText(addressField1.getFieldValue());
            edtAddressLine2.setText(addressField2.getFieldValue());
            edtPostcode.setText(addressField3.getFieldValue());
        }
    }

    /**
     * The progress dialog opened here is closed by getArea, or here if the list is empty or no
     * city name matches.
     */
    private void getCity() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        final CityService cityService = new CityService();
        cityService.setRestTemplate(new RestTemplate());
        // The network call runs in doInBackground off the main thread. onPostExecute runs back on
        // the main thread, where views and the progress dialog may be touched.
        new AsyncTask<Void, Void, Collection<City>>() {
            @Override
            protected Collection<City> doInBackground(Void... voids) {
                if ("ALPHA KITCHEN".equals("GAMMA GRILL")) {
                    return cityService.getCitiesFromCountry(Constants.COUNTRY_ID);
                } else {
                    return cityService.getCitiesFromCompany(Constants.COMPANY_ID);
                }
            }

            @Override
            protected void onPostExecute(Collection<City> collection) {
                // The loop stops at the first exact name match. For example, strCity "Leeds" with
                // cities ["York", "Leeds"] sets city to the second entry and starts getArea with
                // its id.
                if (collection.size() > 0) {
                    for (City city : collection) {
                        if (strCity.equals(city.getCity())) {
                            EditAddressDialog.this.city = city;
                            getArea(EditAddressDialog.this.city.getId());
                            break;
                        }
                    }
                    // No name matched: the user picks the city and area again.
                    if (EditAddressDialog.this.city == null) {
                        mProgressBar.cancel();
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Second half of the lookup started in getCity. It runs only after a city matched and owns
     * closing the progress dialog that getCity opened.
     */
    private void getArea(final int cityId) {
        final AreaService areaService = new AreaService();
        areaService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Collection<Area>>() {
            @Override
            protected Collection<Area> doInBackground(Void... voids) {
                return areaService.getAreasFromCity(cityId);
            }

            @Override
            protected void onPostExecute(Collection<Area> collection) {
                // The dialog closes before the result is examined, so it is dismissed on success,
                // on no match, and on an empty list.
                mProgressBar.cancel();
                if (collection.size() > 0) {
                    for (Area area : collection) {
                        // If no name matches, area stays null and submitAddress asks the user to
                        // select an area.
                        if (strArea.equals(area.getArea())) {
                            EditAddressDialog.this.area = area;
                            break;
                        }
                    }
                } else {
                    Toast.makeText(activity, "RESPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Branches compare view references set in onCreateView. Clicks from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        }
        else if (view == tvCity) {
            // The true argument is passed to SelectCityDialog. The picked city comes back through
            // setCity.
            new SelectCityDialog(true).show(getFragmentManager(), "");
        }
        else if (view == tvArea) {
            // Areas are listed per city id, so a city must be known first, either matched in
            // getCity or picked by the user.
            if (city != null) {
                new SelectAreaDialog(city.getId(), true).show(getFragmentManager(), "");
            } else {
                Toast.makeText(activity, "Please Select City", Toast.LENGTH_LONG).show();
            }
        }
        else if (view == btnSubmit) {
            submitAddress();
        }
        else if (view == lnAddressType) {
            // Opens the spinner's dropdown. Whatever adapter the spinner holds at that moment
            // decides the choices.
            spinAddressType.performClick();
        }
    }

    /**
     * Fills the spinner with strAddressTypes and attaches eventSpinAddressType, keeping position
     * and array index aligned.
     */
    private void chooseAddressType() {
        CustomSpinnerAdapter adapterCustom = new CustomSpinnerAdapter(activity, strAddressTypes);
        spinAddressType.setAdapter(adapterCustom);
        spinAddressType.setOnItemSelectedListener(new eventSpinAddressType());
    }

    /**
     * CITYAREA goes straight to updateAddress after local checks. Other zone types first pass two
     * server postcode checks, which also open the progress dialog.
     */
    private void submitAddress() {
        resetTil();
        if (deliveryZoneType.equals("CITYAREA")) {
            if (checkValidateCityArea()) {
                // area is non-null only after a matched or picked area. A new city pick resets it
                // through setCity.
                if (area != null) {
                    mProgressBar = new ProgressDialog(activity);
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage("Updating ...");
                    mProgressBar.show();

                    updateAddress();
                } else {
                    Toast.makeText(activity, "Please Select Area", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // These three resets repeat what resetTil already did.
            tilAddressLine1.setErrorEnabled(false);
            tilAddressLine2.setErrorEnabled(false);
            tilPostCode.setErrorEnabled(false);

            // Only a passing local check starts the server chain: checkisFullPostCode, then
            // checkPostCodeValid, then updateAddress.
            if (checkValidate()) {
                checkisFullPostCode();
            }
        }
    }

    /**
     * Clears the error state on every field so errors from a previous submit do not linger.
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

    /**
     * Checks fields in a fixed order and stops at the first failure: type, street, building name,
     * floor, number. Only that field shows an error, and the result is true only when all pass.
     */
    private boolean checkValidateCompany9() {
        boolean isCheck = false;
        if (!tvAddressType.getText().toString().equals("") &&
                !tvAddressType.getText().toString().replaceAll("\\s+","").equals("")) {
            if (!edtStreet.getText().toString().equals("") &&
                    !edtStreet.getText().toString().replaceAll("\\s+", "").equals("")) {
                // Building name and floor pass when their EditText is not VISIBLE. The "Home" type
                // hides them, so a home address needs only street and number.
                if ((!edtBuildingName.getText().toString().equals("") &&
                        !edtBuildingName.getText().toString().replaceAll("\\s+", "").equals(""))
                        || edtBuildingName.getVisibility() != View.VISIBLE) {
                    if ((!edtFloor.getText().toString().equals("") &&
                            !edtFloor.getText().toString().replaceAll("\\s+", "").equals(""))
                            || edtFloor.getVisibility() != View.VISIBLE) {
                        // A value counts as empty if it is "" or made only of whitespace. For
                        // example, "  \t" becomes "" after replaceAll and fails.
                        if (!edtNo.getText().toString().equals("") &&
                                !edtNo.getText().toString().replaceAll("\\s+", "").equals("")) {
                            isCheck = true;
                        } else {
                            tilNo.setErrorEnabled(true);
                            tilNo.setError("Please enter " + edtNo.getHint());
                        }
                    } else {
                        tilFloor.setErrorEnabled(true);
                        tilFloor.setError("Please enter Building Name");
                    }
                } else {
                    tilBuildingName.setErrorEnabled(true);
                    tilBuildingName.setError("Please enter Building Name");
                }
            } else {
                tilStreet.setErrorEnabled(true);
                tilStreet.setError("Please enter Street");
            }
        } else {
            Toast.makeText(activity, "Please Select Address Type", Toast.LENGTH_LONG).show();
        }
        return isCheck;
    }

    private boolean checkValidateCityArea() {
        boolean isCheck = true;
        if (edtAddressLine1.getText().toString().equals("")
                || edtAddressLine1.getText().toString().replaceAll("\\s+","").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError("Address line 1 is Empty");
            isCheck = false;
        }
        return isCheck;
    }

    private boolean checkValidate() {
        boolean isCheck = false;
        if (edtAddressLine1.getText().toString().equals("") ||
                edtAddressLine1.getText().toString().replaceAll("\\s+", "").equals("")) {
            tilAddressLine1.setErrorEnabled(true);
            tilAddressLine1.setError("Address line 1 is Empty");
        } else {
            if (edtPostcode.getText().toString().equals("")) {
                tilPostCode.setErrorEnabled(true);
                tilPostCode.setError("Postcode is Empty");
            } else {
                isCheck = true;
            }
        }
        return isCheck;
    }

    /**
     * Rewrites a structured address by position. Index 0 holds the city, 1 the area, 2 the type, 3
     * a field renamed after the type, and 4 the street. After that, non-Home layouts hold building
     * at 5, floor at 6, number at 7 and directions at 8, while Home layouts hold number at 5 and
     * directions at 6.
     */
    private void updateAddressCountry9() {
        Collection<AddressField> addressFields = address.getAddressFields();
        AddressField addressField1 = (AddressField) addressFields.toArray()[0];
        addressField1.setFieldValue(city.getCity());

        AddressField addressField2 = (AddressField) addressFields.toArray()[1];
        addressField2.setFieldValue(area.getArea());

        AddressField addressField3 = (AddressField) addressFields.toArray()[2];
        addressField3.setFieldValue(addressType);

        AddressField addressField4 = (AddressField) addressFields.toArray()[3];
        // Lowercases the type for name and label. For example, "Office" gives "office" here, and
        // "officeNo." and "officenumber" for the number field below.
        addressField4.setFieldName(addressType.toLowerCase());
        addressField4.setLabel(addressType.toLowerCase());

        AddressField addressField5 = (AddressField) addressFields.toArray()[4];
        addressField5.setFieldValue(edtStreet.getText().toString());

        // Which indices hold number and directions depends on the type the address had at first,
        // not on the newly chosen one.
        if (!addressTypeFirst.equals("Home")) {
            AddressField addressField6 = (AddressField) addressFields.toArray()[5];
            addressField6.setFieldValue(edtBuildingName.getText().toString());

            AddressField addressField7 = (AddressField) addressFields.toArray()[6];
            addressField7.setFieldValue(edtFloor.getText().toString());

            AddressField addressField8 = (AddressField) addressFields.toArray()[7];
            addressField8.setFieldName(addressType.toLowerCase() + "No.");
            addressField8.setLabel(addressType.toLowerCase() + "number");
            addressField8.setFieldValue(edtNo.getText().toString());


            AddressField addressField9 = (AddressField) addressFields.toArray()[8];
            addressField9.setFieldValue(edtDirection.getText().toString());
        } else {
            AddressField addressField8 = (AddressField) addressFields.toArray()[5];
            addressField8.setFieldName(addressType.toLowerCase() + "No.");
            addressField8.setLabel(addressType.toLowerCase() + "number");
            addressField8.setFieldValue(edtNo.getText().toString());

            AddressField addressField9 = (AddressField) addressFields.toArray()[6];
            addressField9.setFieldValue(edtDirection.getText().toString());
        }


        // Changing to Home from another type drops building (5) and floor (6), leaving number and
        // directions at 5 and 6.
        if (addressType.equals("Home") && !addressTypeFirst.equals("Home")) {
            AddressField addressField6 = (AddressField) addressFields.toArray()[5];
            AddressField addressField7 = (AddressField) addressFields.toArray()[6];
            addressFields.remove(addressField6);
            addressFields.remove(addressField7);
        }

        // Changing from Home to another type appends building and floor at 7 and 8. The swaps
        // below then restore the non-Home order.
        if (!addressType.equals("Home") && addressTypeFirst.equals("Home")) {
            AddressField addressField6 = new AddressField();
            addressField6.setFieldName("buildingName");
            addressField6.setLabel("buildingname");
            addressField6.setFieldValue(edtBuildingName.getText().toString());

            AddressField addressField7 = new AddressField();
            addressField7.setFieldName("floor");
            addressField7.setLabel("floor");
            addressField7.setFieldValue(edtFloor.getText().toString());

            addressFields.add(addressField6);
            addressFields.add(addressField7);
            // Requires the collection to be a List or the cast throws. Trace: [.., 5 number, 6
            // directions, 7 building, 8 floor]; swapping 5 and 7 gives building at 5 and number at
            // 7; swapping 6 and 8 gives floor at 6 and directions at 8.
            Collections.swap((List<AddressField>) addressFields, 5, 7);
            Collections.swap((List<AddressField>) addressFields, 6, 8);
        }


        // The same collection, already edited in place, is set back on the address before sending.
        address.setAddressFields(addressFields);

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... voids) {
                return addressService.update(address);
            }

            @Override
            protected void onPostExecute(Address updatedAddress) {
                // A null reply counts as failure. The local field values stay as edited, and the
                // progress dialog is closed here because the chain ends.
                if (updatedAddress != null) {
                    updateCustomer();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shared last local step of both submit paths. It expects the progress dialog to be open
     * already, since every later outcome closes it.
     */
    private void updateAddress() {
        Collection<AddressField> addressFields = address.getAddressFields();
        AddressField addressField1 = (AddressField) addressFields.toArray()[0];
        addressField1.setFieldValue(edtAddressLine1.getText().toString());

        AddressField addressField2 = (AddressField) addressFields.toArray()[1];
        addressField2.setFieldValue(edtAddressLine2.getText().toString());

        if (deliveryZoneType.equals("CITYAREA")) {
            AddressField addressField3 = (AddressField) addressFields.toArray()[2];
            addressField3.setFieldValue(city.getCity());

            AddressField addressField4 = (AddressField) addressFields.toArray()[3];
            addressField4.setFieldValue(area.getArea());
        } else {
            AddressField addressField3 = (AddressField) addressFields.toArray()[2];
            addressField3.setFieldValue(edtPostcode.getText().toString());
        }

        // The in-place edits are not rolled back if the request below fails.
        address.setAddressFields(addressFields);

        final AddressService addressService = new AddressService();
        addressService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... voids) {
                return addressService.update(address);
            }

            @Override
            protected void onPostExecute(Address address) {
                if (address != null) {
                    updateCustomer();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Response Error", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Runs only after a successful address update. It finishes the chain that submitAddress or
     * checkisFullPostCode started.
     */
    private void updateCustomer() {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... voids) {
                // The whole customer held by the activity is sent, not just the changed address.
                // The server's addresses then replace those in the list the activity's customer
                // holds, which the checkout and its address book share.
                return customerService.update(activity.customer);
            }

            @Override
            protected void onPostExecute(Customer updatedCustomer) {
                if (updatedCustomer != null) {
                    // Clearing and refilling keeps the same list object rather than replacing it.
                    activity.customer.getAddresses().clear();
                    activity.customer.getAddresses().addAll(updatedCustomer.getAddresses());
                    // The cached customer must match the server copy, so it is saved before the
                    // dialog closes.
                    saveSharedPreferences(activity.customer);
                    mProgressBar.cancel();

                    // adapter is dereferenced only here. Dialogs built with the single-argument
                    // constructor take the else branch.
                    if (isCheckout) {
                        adapter.notifyDataSetChanged();
                        ChooseAddressListener.getIntance().chooseAddress(positionSelect);
                    } else {
                        // Outside checkout, the user is sent back to the delivery address screen.
                        activity.openDeliveryAddress();
                    }

                    Toast.makeText(activity, "Update address Success", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "REPONSE ERROR", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Stores the whole customer as JSON under the "customer" key of the default preferences.
     * commit writes synchronously on the calling thread.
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
     * First of two server postcode checks. The progress dialog it opens stays up through
     * checkPostCodeValid and updateAddress.
     */
    private void checkisFullPostCode() {
        mProgressBar = new ProgressDialog(activity);
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Waiting ...");
        mProgressBar.show();

        // The postcode is read on the main thread before the task starts, so edits made while
        // waiting do not change what is checked.
        final String postcode = edtPostcode.getText().toString();

        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        // A false result ends the chain here with a toast, and the dialog closes without any
        // update.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return postCodeAnywhereService.isFullPostCode(Util.getCompanyLocale(activity.company), postcode);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    checkPostCodeValid(postcode);
                } else {
                    Toast.makeText(activity, "Please enter Full Postcode", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Second check, run only after the postcode was accepted as full. Success continues to
     * updateAddress with the same open progress dialog.
     */
    private void checkPostCodeValid(final String postcode) {
        final PostCodeAnywhereService postCodeAnywhereService = new PostCodeAnywhereService();
        postCodeAnywhereService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The company's locale and the "PostalCodes" argument are passed through unchanged
                // to the service.
                return postCodeAnywhereService.isPostCodeValid(Util.getCompanyLocale(activity.company), postcode, "PostalCodes");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a valid postcode reaches updateAddress. A rejection closes the progress
                // dialog and leaves the address untouched.
                if (result) {
                    updateAddress();
                } else {
                    Toast.makeText(activity, "PostCode is not Valid", Toast.LENGTH_LONG).show();
                    mProgressBar.cancel();
                }
            }
        }.execute();
    }

    /**
     * Keeps the visible fields in step with the chosen type. checkValidateCompany9 relies on these
     * visibility changes to decide which fields are required.
     */
    public class eventSpinAddressType implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes strAddressTypes, so the spinner's adapter must list exactly these
            // three types in this order.
            addressType = strAddressTypes[position];
            tvAddressType.setText(addressType);

            // Apartment and Office show the same fields and differ only in the number hint.
            if (addressType.equals("Apartment")) {
                tilBuildingName.setVisibility(View.VISIBLE);
                edtBuildingName.setVisibility(View.VISIBLE);
                tilFloor.setVisibility(View.VISIBLE);
                edtFloor.setVisibility(View.VISIBLE);
                tilNo.setHint("Apartment No.");
            }
            else if (addressType.equals("Home")) {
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
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Returns the live static list itself, so callers see later additions and removals.
     */
    public static List<EditAddressDialog> getInstances() {
        return instances;
    }

    /**
     * Called back with the user's pick. It assumes onCreateView has run, since it touches the
     * views.
     */
    public void setCity(City city) {
        this.city = city;
        // A new city makes any earlier area invalid. Clearing it forces a new area pick before
        // submitAddress proceeds.
        area = null;
        tvCity.setText(city.getCity());
        tvCity.setTextColor(activity.getResources().getColor(R.color.black));
        tvArea.setText(getResources().getString(R.string.select_area));
        tvArea.setTextColor(activity.getResources().getColor(R.color.namememotos));
    }

    /**
     * Sets the area used by submitAddress and updateAddress without checking that it belongs to
     * the current city.
     */
    public void setArea(Area area) {
        this.area = area;
        tvArea.setText(area.getArea());
        tvArea.setTextColor(activity.getResources().getColor(R.color.black));
    }
}
