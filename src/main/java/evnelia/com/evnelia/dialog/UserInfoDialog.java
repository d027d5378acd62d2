/*
 * Edits a customer's first name, last name, email and phone and saves the changes to the server.
 * init fills the fields from the customer given to the constructor. Save clears old errors,
 * validates the fields in order, checks connectivity and then runs updateUser, which writes the
 * edits into that customer object and sends it in a background task. On success the returned
 * customer is stored as JSON in the default shared preferences and the dialog closes; on failure a
 * toast is shown and the dialog stays open.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnenix.core.model.Customer;
import com.selnenix.core.service.CustomerService;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class UserInfoDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private ImageView imgBack;
    private Button btnSave;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPhone;
    private FrameLayout frTitle;

    private ProgressDialog mProgressBar;
    private Customer customer;
    /**
     * Copied from the fields only after validation passes, and read by updateUser.
     */
    private String firstName , lastName , email , phone;

    private CheckConnectInternet checkConnectInternet ;

    private TextInputLayout tilFirstName;
    private TextInputLayout tilLastName;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPhone;

    /**
     * The customer is taken through the constructor, which is why MainActivity keeps the system from
     * recreating its dialogs; setUserInfo needs it to be non-null.
     */
    public UserInfoDialog(Customer customer){
        this.customer = customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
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
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // Requires MainActivity as the host; the connectivity helper is built from it before the
        // views.
        checkConnectInternet = new CheckConnectInternet(activity);

        View view = inflater.inflate(R.layout.dialog_user_info, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);

        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
        tilLastName = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
        tilPhone = (TextInputLayout) view.findViewById(R.id.text_input_phone);

        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        setUserInfo();

        if("STORE ALPHA".equals("STORE BRAVO")){
            Util.overrideFonts(activity , view );
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if("STORE ALPHA".equals("STORE ECHO") || "STORE ALPHA".equals("STORE CHARLIE") || "STORE ALPHA".equals("STORE FOXTROT") || "STORE ALPHA".equals("STORE GOLF") || "STORE ALPHA".equals("STORE HOTEL")) {

        }else{fab.setVisibility(View.GONE);}

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
    }

    /**
     * Calls toString on each getter's result, so a null in any of the four fields throws; the
     * customer must have all of them set.
     */
    private void setUserInfo(){
        edtFirstName.setText(customer.getFirstName().toString());
        edtLastName.setText(customer.getLastName().toString());
        edtEmail.setText(customer.getEmail().toString());
        edtPhone.setText(customer.getPhone().toString());
    }




    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            dismiss();
        }
        else if (view == btnSave) {

            // Clears errors from an earlier attempt, because checkValidate only sets errors and
            // never clears them.
            resetTextInputLayout();

            if (checkValidate()) {
                firstName = edtFirstName.getText().toString();
                lastName = edtLastName.getText().toString();
                email = edtEmail.getText().toString();
                phone = edtPhone.getText().toString();

                // With no connection nothing is sent, and the dialog stays open with the typed
                // values.
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    updateUser();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }
    private void resetTextInputLayout(){
        tilEmail.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
        tilPhone.setErrorEnabled(false);
    }

    /**
     * Checks the fields in order and flags only the first failure: with an empty first name and a
     * bad email, only the first-name error appears. The email must be non-empty and match the
     * platform's email pattern, while the phone only has to be non-empty.
     */
    private boolean checkValidate() {
        boolean isValidate = false;
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        if(edtFirstName.length() < 1){
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
        }else if (edtLastName.length() < 1) {
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
        }else if (edtEmail.getText().toString().length() == 0) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email2_required));
        }else if (!pattern.matcher(edtEmail.getText().toString()).matches()) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
        }else if (edtPhone.length() == 0) {
            tilPhone.setErrorEnabled(true);
            tilPhone.setError(getString(R.string.phone_required));
        }else {
            isValidate =true;
        }
        return isValidate;
    }

    private void updateUser() {
        // The edits go into the held customer object before the request, so that object keeps them
        // even if the update fails.
        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setEmail(email);
        customer.setPhone(phone);

        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Updating ...");
        mProgressBar.show();

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {

            @Override
            protected Customer doInBackground(Void... voids) {
                // Sends the customer off the main thread; a null result is treated as failure.
                return customerService.update(customer);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    saveSharedPreferences(customer);
                    mProgressBar.cancel();
                    dismiss();
                    Toast.makeText(getActivity(), getString(R.string.myaccount_submit_success), Toast.LENGTH_LONG).show();
                }else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Update Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Stores the customer as Gson JSON under the key "customer" in the default shared preferences,
     * replacing any earlier value; commit writes synchronously on the calling thread.
     */
    private void saveSharedPreferences(Customer customer){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.commit();
    }
}
