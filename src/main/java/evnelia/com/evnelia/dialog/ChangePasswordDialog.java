/*
 * Collects the current, new and confirmation passwords in a dialog, checks them on the device, and
 * sends the new password to the server in the background. A save click first checks the new
 * password's length in onClick. It then calls update, which verifies the current password through
 * SecurityUtil when the branch encrypts passwords, or by direct comparison otherwise. After
 * checking the confirmation and the connection, update hands off to one of two update methods.
 * Both write the new password into the shared Customer before the request and restore the old one
 * if the server returns null.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.util.SecurityUtil;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class ChangePasswordDialog extends DialogFragment implements View.OnClickListener {

    private Branch branch;
    private Customer customer;

    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSave;
    private EditText edtCurrentPass, edtNewPass, edtCofirmPass;
    private TextInputLayout tilCurrentPass, tilNewPass, tilCofirmPass;

    private ProgressDialog mProgressBar;
    private String currentPass, newPass, confirmPass;

    private MainActivity activity;

    private CheckConnectInternet checkConnectInternet;

    /**
     * Both objects are held by reference, and the update tasks change customer in place, so
     * whoever passed it in sees the new password (and, on the encrypted path, the new salt) after
     * a successful update.
     */
    public ChangePasswordDialog(Branch branch, Customer customer) {
        this.branch = branch;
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
        // Closes a progress dialog left open by an update that was still running when the fragment
        // was destroyed, so its window does not outlive the fragment.
        if (mProgressBar != null) mProgressBar.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // fade animation is applied only when a dialog window exists.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here, before the layout is inflated.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_change_password, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        edtCurrentPass = (EditText) view.findViewById(R.id.edt_current_pass);
        edtNewPass = (EditText) view.findViewById(R.id.edt_new_pass);
        edtCofirmPass = (EditText) view.findViewById(R.id.edt_confirm_pass);

        tilCurrentPass = (TextInputLayout) view.findViewById(R.id.text_input_current_pass);
        tilNewPass = (TextInputLayout) view.findViewById(R.id.text_input_new_pass);
        tilCofirmPass = (TextInputLayout) view.findViewById(R.id.text_input_confirm_pass);

        imgBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        if ("SITE ALPHA".equals("SITE BRAVO"))
            Util.overrideFonts(activity, view);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The live chat button is hidden unless the site is one of the listed ones
        if (!"SITE ALPHA".equals("SITE CHARLIE") && !"SITE ALPHA".equals("SITE DELTA")
                && !"SITE ALPHA".equals("SITE ECHO") && !"SITE ALPHA".equals("SITE FOXTROT") && !"SITE ALPHA".equals("SITE GOLF")) {
            fab.setVisibility(View.GONE);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ZopimChatActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnSave) {
            // Clears the errors from an earlier attempt so that only the failure found in this
            // attempt is shown.
            tilCurrentPass.setErrorEnabled(false);
            tilNewPass.setErrorEnabled(false);
            tilCofirmPass.setErrorEnabled(false);

            // The inputs are copied into fields because update and both update methods read them
            // later.
            currentPass = edtCurrentPass.getText().toString();
            newPass = edtNewPass.getText().toString();
            confirmPass = edtCofirmPass.getText().toString();

            // Only the new password is checked here, first for empty and then for fewer than 6
            // characters, so "abc12" (5) is rejected while "abc123" passes. The current password
            // and the confirmation are checked in update.
            if (newPass.equals("")) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.newpassword_required));
            } else if (newPass.length() < 6) {
                tilNewPass.setErrorEnabled(true);
                tilNewPass.setError(getString(R.string.password_limitcharacters));
            } else {
                update();
            }
        }
    }

    private void update() {
        // The branch flag chooses how the current password is verified: by hash through
        // SecurityUtil when it is set, or by plain comparison with the stored value when it is
        // not.
        if (branch.getEncryptPassword()) {
            try {
                // If validatePassword throws IOException or NoSuchAlgorithmException, the stack
                // trace is printed and nothing else happens, so the dialog stays open with no
                // message.
                if (SecurityUtil.validatePassword(customer, currentPass)) {
                    if (newPass.equals(confirmPass)) {
                        // The connection is checked last, so input errors are reported even when
                        // the device is offline.
                        if (checkConnectInternet.checkMobileInternetConnect()) {
                            updateEnryptedPassword();
                        } else {
                            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        tilCofirmPass.setErrorEnabled(true);
                        tilCofirmPass.setError(getString(R.string.newpassword_retypedpassword_invalid));
                    }
                } else {
                    tilCurrentPass.setErrorEnabled(true);
                    tilCurrentPass.setError(getString(R.string.password_incorrect));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            if (currentPass.equals(customer.getPassword())) {
                if (newPass.equals(confirmPass)) {
                    if (checkConnectInternet.checkMobileInternetConnect()) {
                        updatePassword();
                    } else {
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else {
                    tilCofirmPass.setErrorEnabled(true);
                    tilCofirmPass.setError(getString(R.string.newpassword_retypedpassword_invalid));
                }
            } else {
                tilCurrentPass.setErrorEnabled(true);
                tilCurrentPass.setError(getString(R.string.password_incorrect));
            }
        }
    }

    private void updateEnryptedPassword() {
        // Because the progress dialog cannot be cancelled, the user cannot start a second update
        // until onPostExecute closes it.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Updating ...");
        mProgressBar.show();

        // The old password is kept so it can be restored on failure. The new one is set before the
        // request because the service sends this same Customer object.
        final String password = customer.getPassword();
        customer.setPassword(newPass);
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        // doInBackground runs the network call off the UI thread; onPostExecute runs back on the
        // UI thread, where touching views and the customer is allowed.
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.updateCustomerEnryptedPassword(customer);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    // The password and salt returned by the server replace the plain new password
                    // that was put into the shared customer before the request.
                    ChangePasswordDialog.this.customer.setPassword(customer.getPassword());
                    ChangePasswordDialog.this.customer.setSalt(customer.getSalt());
                    mProgressBar.cancel();
                    // By now the fragment may have been detached. isAdded skips dismissing it in
                    // that case, and dismissAllowingStateLoss avoids an exception if the activity
                    // has already saved its state.
                    if (isAdded()) dismissAllowingStateLoss();
                    Toast.makeText(activity, activity.getString(R.string.updatepassword_submit_success), Toast.LENGTH_LONG).show();
                } else {
                    // A null result means the update failed, so the customer gets back the
                    // password saved before the request.
                    ChangePasswordDialog.this.customer.setPassword(password);
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Update Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void updatePassword() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Updating ...");
        mProgressBar.show();

        final String password = customer.getPassword();
        customer.setPassword(newPass);
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.updateCustomerPassword(customer);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                // On this path the customer already holds the new password set before the request,
                // so nothing is copied back from the result.
                if (customer != null) {
                    mProgressBar.cancel();
                    if (isAdded()) dismissAllowingStateLoss();
                    Toast.makeText(activity, activity.getString(R.string.updatepassword_submit_success), Toast.LENGTH_LONG).show();
                } else {
                    ChangePasswordDialog.this.customer.setPassword(password);
                    mProgressBar.cancel();
                    Toast.makeText(activity, "Update Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
