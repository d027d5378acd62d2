/*
 * Logs a customer in by email and password and records the session. After field validation and a
 * connection check, AsyncTasks look up the customer by email within the company, then fetch their
 * branch. checkPassword then compares the password on the main thread, using SecurityUtil or a
 * plain comparison depending on the branch flag. On success the dialog closes and customer and
 * branch are saved as JSON in default shared preferences. The host activity's navigation and
 * remembered credentials are updated, and checkout opens when the dialog was created for it. The
 * create-account and forgot-password controls open nested dialogs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.util.SecurityUtil;
import com.selnenix.evnelia.util.Constants;
import com.google.gson.Gson;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Must be hosted by a MainActivity, whose isRemember, userNameRemember, passwordRemember and
 * company fields it reads and writes.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {
    private EditText edtUserName;
    private EditText edtPassword;
    private TextView tvForgotPass;
    private CheckBox ckRemember;
    private Button btnLogin;
    private Button btnCreateAccount;
    private ProgressDialog mProgressBar;
    private MainActivity activity;
    private CheckConnectInternet checkConnectInternet;
    private ImageView imgBack;
    /**
     * True when opened for checkout. It skips the fade animation, is passed on to
     * CreateAccountDialog, and triggers openCheckout after a successful login.
     */
    private boolean isCheckout = false;
    private TextInputLayout tilEmail;
    private TextInputLayout tilPassword;

    public LoginDialog(boolean isCheckout) {
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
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
        // Checkout logins skip the fade animation; the null check covers the case where no dialog
        // window exists.
        if (getDialog() != null && !isCheckout) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = null;

        if ("RESTAURANT ONE".equals("RESTAURANT THREE") || "RESTAURANT ONE".equals("RESTAURANT EIGHT")) {
            view = inflater.inflate(R.layout.dialog_login_hifood, container, false);
            FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
            fab.setVisibility(View.GONE);

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(activity, ZopimChatActivity.class));
                }
            });
        } else {
            view = inflater.inflate(R.layout.dialog_login, container, false);
        }
        init(view);
        return view;
    }

    private void init(View view) {
        edtUserName = (EditText) view.findViewById(R.id.edt_username);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        ckRemember = (CheckBox) view.findViewById(R.id.activity_login_chk_remember_login);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnCreateAccount = (Button) view.findViewById(R.id.btn_create_account);
        tvForgotPass = (TextView) view.findViewById(R.id.tv_forgot_pass);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilPassword = (TextInputLayout) view.findViewById(R.id.text_input_password);

        btnLogin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        btnCreateAccount.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);

        // Prefills both fields from credentials the activity kept from an earlier login with
        // remember ticked.
        if (activity.isRemember) {
            edtUserName.setText(activity.userNameRemember);
            edtPassword.setText(activity.passwordRemember);
            ckRemember.setChecked(true);
        }

        if ("RESTAURANT ONE".equals("RESTAURANT TWO")) {
            Util.overrideFonts(activity, view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            // Clears errors from the previous attempt so only the current failure is shown.
            resetTextInputLayout();
            if (checkValidate()) {
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    processEmail();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == btnCreateAccount) {
            // Shown through the child fragment manager, so the nested dialog belongs to this
            // fragment rather than to the activity.
            new CreateAccountDialog(activity.company, isCheckout).show(getChildFragmentManager(), "");
        } else if (v == tvForgotPass) {
            new ForgotLoginDialog().show(getChildFragmentManager(), "");
        } else if (v == imgBack) {
            dismiss();
        }
    }

    /**
     * First step: shows a non-cancelable progress dialog and looks up the customer by the
     * whitespace-stripped email in Constants.COMPANY_ID. An unknown email cancels the progress
     * dialog and shows the invalid-email toast.
     */
    private void processEmail() {
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Login ...");
        mProgressBar.show();
        // Stripped the same way checkValidate strips before matching, so the address looked up is
        // the one that passed the pattern.
        final String userName = edtUserName.getText().toString().replaceAll("\\s", "");
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.findByEmail(userName, Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    processPassword(customer);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Second step: fetches the customer's branch, because its flag decides how the password is
     * compared. A missing branch is reported with the same invalid-email message.
     */
    private void processPassword(final Customer customer) {
        // Read without stripping, unlike the email, so spaces count as part of the password.
        final String password = edtPassword.getText().toString();
        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                return branchService.findById(customer.getBranchId());
            }

            @Override
            protected void onPostExecute(Branch branch) {
                if (branch != null) {
                    checkPassword(branch, password, customer);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Runs on the main thread from onPostExecute. The progress dialog is cancelled first because
     * every outcome ends the request: mismatch, success or exception. On a mismatch the dialog
     * stays open for another try.
     */
    private void checkPassword(Branch branch, String password, Customer customer) {
        mProgressBar.cancel();
        try {
            if (branch.getEncryptPassword()) {
                // May throw NoSuchAlgorithmException or IOException. Both are only printed, which
                // leaves the dialog open with no toast.
                if (!SecurityUtil.validatePassword(customer, password)) {
                    Toast.makeText(getActivity(), getString(R.string.password_invalid), Toast.LENGTH_LONG).show();
                } else {
                    this.dismiss();
                    Toast.makeText(getActivity(), "Login Success", Toast.LENGTH_LONG).show();
                    saveSharedPreferences(branch, customer);
                    activity.updateNavigationViewIsLogin(branch, customer);
                    if (isCheckout) {
                        activity.openCheckout();
                    }
                }
            } else {
                // Without encryption the stored password is compared as is, so an exact,
                // case-sensitive match is needed.
                if (!password.equals(customer.getPassword())) {
                    Toast.makeText(getActivity(), getString(R.string.password_invalid), Toast.LENGTH_LONG).show();
                } else {
                    this.dismiss();
                    Toast.makeText(getActivity(), "Login Success", Toast.LENGTH_LONG).show();
                    saveSharedPreferences(branch, customer);
                    activity.updateNavigationViewIsLogin(branch, customer);
                    if (isCheckout) {
                        activity.openCheckout();
                    }
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores customer and branch as Gson JSON under "customer" and "branchCustomer", with isLogin
     * set to true. commit writes synchronously before the remember fields are updated.
     */
    private void saveSharedPreferences(Branch branch, Customer customer) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();
        String jsonCustommer = gson.toJson(customer);
        String jsonBranchCustommer = gson.toJson(branch);
        prefsEditor.putString("customer", jsonCustommer);
        prefsEditor.putString("branchCustomer", jsonBranchCustommer);
        prefsEditor.putBoolean("isLogin", true);
        prefsEditor.commit();

        // This method keeps remembered credentials only in the activity's fields, not in
        // preferences. Unticking clears them to empty strings, so the next LoginDialog opens with
        // blank fields.
        if (ckRemember.isChecked()) {
            activity.isRemember = true;
            activity.userNameRemember = edtUserName.getText().toString();
            // The username is kept as typed, whitespace included, not the stripped value used for
            // the lookup.
            activity.passwordRemember = edtPassword.getText().toString();
        } else {
            activity.isRemember = false;
            activity.userNameRemember = "";
            activity.passwordRemember = "";
        }
    }

    private void resetTextInputLayout() {
        tilEmail.setErrorEnabled(false);
        tilPassword.setErrorEnabled(false);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Checks run in order and only the first failure is shown. Both fields empty gives one
     * combined message on the email layout; then come an empty email, an empty password (shown on
     * the password layout) and a bad format. Emptiness is tested on the raw text, so "  " passes
     * that test and then fails the format check once stripped to "".
     */
    private boolean checkValidate() {
        boolean isValid = false;
        if (edtUserName.getText().toString().equals("") && edtPassword.getText().toString().equals("")) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailandpassword_required));
        } else if (edtUserName.getText().toString().equals("")) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email2_required));
        } else if (edtPassword.getText().toString().equals("")) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.password_required));
        } else if (!isValidEmailAddress(edtUserName.getText().toString().replaceAll("\\s", ""))) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
        } else {
            isValid = true;
        }
        return isValid;
    }
}
