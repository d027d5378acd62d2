/*
 * Collects registration details in a dialog, validates them, then creates a customer through a
 * chain of background requests. On submit, checkValidate stops at the first bad field. If all
 * fields pass and there is a connection, createAccount fetches the company's first branch,
 * createCustomer builds a Customer from the form, and checkEmailAlready stops the chain when the
 * email is already registered. Otherwise createAccountByEmail picks encrypted or plain creation
 * from the branch setting. On success the dialog closes, a registration email is sent and
 * MainActivity is marked as logged in; in checkout mode the login dialog also closes and checkout
 * opens. The branch and customer fields carry state between steps.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.service.EmailSenderService;
import com.selnenix.core.util.DateUtil;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

public class CreateAccountDialog extends DialogFragment implements View.OnClickListener {
    private Company company;
    private Branch branch;
    private Customer customer;

    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnSubmit;
    private EditText edtEmail, edtPassword, edtFirstName, edtLastName, edtPhone;
    private SwitchCompat swEmail, swSMS;
    private TextInputLayout tilEmail, tilPassword, tilFirstName, tilLastName, tilPhone;

    private ProgressDialog mProgressBar;
    private boolean isCheckout = false;

    private MainActivity activity;

    private CheckConnectInternet checkConnectInternet;

    /**
     * branch and customer start null and are filled in by createCustomer and checkEmailAlready.
     * isCheckout decides whether a successful registration goes on to checkout.
     */
    public CreateAccountDialog(Company company, boolean isCheckout) {
        this.company = company;
        this.isCheckout = isCheckout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the fragment is destroyed while the request chain is still
        // running.
        if (mProgressBar != null) mProgressBar.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; later steps call its
        // updateNavigationViewIsLogin and openCheckout.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_create_account, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);
        edtPassword = (EditText) view.findViewById(R.id.edt_password);
        edtFirstName = (EditText) view.findViewById(R.id.edt_first_name);
        edtLastName = (EditText) view.findViewById(R.id.edt_last_name);
        edtPhone = (EditText) view.findViewById(R.id.edt_phone);
        swEmail = (SwitchCompat) view.findViewById(R.id.sw_email);
        swSMS = (SwitchCompat) view.findViewById(R.id.sw_sms);

        tilEmail = (TextInputLayout) view.findViewById(R.id.text_input_email);
        tilPassword = (TextInputLayout) view.findViewById(R.id.text_input_password);
        tilFirstName = (TextInputLayout) view.findViewById(R.id.text_input_first_name);
        tilLastName = (TextInputLayout) view.findViewById(R.id.text_input_last_name);
        tilPhone = (TextInputLayout) view.findViewById(R.id.text_input_phone);

        imgBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        if ("SITE ALPHA".equals("SITE BRAVO"))
            Util.overrideFonts(activity, view);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        fab.setVisibility(View.GONE);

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
        } else if (v == btnSubmit) {
            // Old field errors are cleared first, so after validation only the first failing field
            // shows an error.
            resetTextInputLayout();
            if (checkValidate()) {
                // The connection is checked only after validation passes, so input errors appear
                // even when the device is offline.
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    createAccount();
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void createAccount() {
        // One progress dialog covers the whole chain. It is cancelled where the chain ends: when
        // no branch is found, when the email is taken, or after the create request returns.
        mProgressBar = new ProgressDialog(getActivity());
        mProgressBar.setCancelable(false);
        mProgressBar.setMessage("Creating Account ...");
        mProgressBar.show();

        final BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());

        new AsyncTask<Void, Void, Branch>() {
            @Override
            protected Branch doInBackground(Void... params) {
                // The branch is looked up by the constant company ID, not from the company passed
                // to the constructor.
                return branchService.findFirstBranchByCompanyId(Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Branch postbranch) {
                if (postbranch != null) {
                    // A found branch continues the chain on the UI thread while the progress
                    // dialog stays up.
                    createCustomer(postbranch);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Reponse Error", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void createCustomer(Branch postbranch) {
        // Kept in a field because createAccountByEmail, the create methods and sendRegisterToMail
        // read it later.
        branch = postbranch;

        Customer customer = new Customer();
        customer.setFirstName(edtFirstName.getText().toString());
        customer.setLastName(edtLastName.getText().toString());
        customer.setEmail(edtEmail.getText().toString().replaceAll("\\s", ""));
        customer.setPassword(edtPassword.getText().toString());
        customer.setSalt("");
        customer.setPhone(edtPhone.getText().toString());
        customer.setPromotionSms(swSMS.isChecked());
        customer.setPromotionEmail(swEmail.isChecked());
        // This can be null when no non-loopback address is found or the interface lookup fails.
        customer.setIpAddress(getLocalIpAddress());
        // The registration date is taken in the branch's time zone, which is why the branch is
        // fetched before the customer is built.
        customer.setRegistrationDate(DateUtil.getCurrentDate(branch.getTimeZone()));
        customer.setCompanyId(Constants.COMPANY_ID);
        customer.setBranchId(branch.getId());
        customer.setCustomerType("MEMBER");

        checkEmailAlready(customer);
    }

    private void checkEmailAlready(final Customer customer) {
        // Stored in the field so the create methods and sendRegisterToMail can use it after the
        // lookup returns.
        this.customer = customer;

        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.findByEmail(customer.getEmail(), Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Customer result) {
                // A non-null lookup means the email is already registered for this company. The
                // chain stops there and the dialog stays open so the user can change the address.
                if (result != null) {
                    mProgressBar.cancel();
                    Toast.makeText(getActivity(), "Email exists", Toast.LENGTH_LONG).show();
                } else {
                    createAccountByEmail();
                }
            }
        }.execute();
    }

    private void createAccountByEmail() {
        if (branch.getEncryptPassword()) {
            createWithEncryptedPassword();
        } else {
            create();
        }
    }

    private void create() {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.create(customer);
            }

            // The parameter hides the field: the server's result goes to
            // updateNavigationViewIsLogin, while sendRegisterToMail sends the customer field built
            // from the form.
            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    // isAdded skips the dismiss if the fragment has already been detached;
                    // dismissAllowingStateLoss avoids an exception after the activity has saved
                    // its state.
                    if (isAdded()) dismissAllowingStateLoss();
                    // The email runs in its own task and its result is ignored, so success is
                    // reported without waiting for it.
                    sendRegisterToMail();
                    Toast.makeText(activity, "Create Account Success", Toast.LENGTH_LONG).show();
                    activity.updateNavigationViewIsLogin(branch, customer);
                    if (isCheckout) {
                        // In checkout mode the dialog tagged "login" is closed so that it is not
                        // left on screen when checkout opens.
                        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login");
                        if (login != null) {
                            DialogFragment df = (DialogFragment) login;
                            df.dismiss();
                        }

                        activity.openCheckout();
                    }
                } else {
                    Toast.makeText(activity, "Create Account Fail", Toast.LENGTH_LONG).show();
                }
                // Runs in both outcomes, so the progress dialog always closes once creation
                // returns.
                mProgressBar.cancel();
            }
        }.execute();
    }

    private void createWithEncryptedPassword() {
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                // Same flow as create; only the service call differs.
                return customerService.createWithEncryptedPassword(customer);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    if (isAdded()) dismissAllowingStateLoss();
                    sendRegisterToMail();
                    Toast.makeText(activity, "Create Account Success", Toast.LENGTH_LONG).show();
                    activity.updateNavigationViewIsLogin(branch, customer);
                    if (isCheckout) {
                        Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login");
                        if (login != null) {
                            DialogFragment df = (DialogFragment) login;
                            df.dismiss();
                        }

                        activity.openCheckout();
                    }
                } else {
                    Toast.makeText(activity, "Create Account Fail", Toast.LENGTH_LONG).show();
                }
                mProgressBar.cancel();
            }
        }.execute();
    }

    private void sendRegisterToMail() {
        final EmailSenderService emailSenderService = new EmailSenderService();
        emailSenderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Sends the customer built from the form, along with the company's locale from
                // Util.
                emailSenderService.sendRegisterDetailsToCustomer(customer, company, branch, Util.getCompanyLocale(company));
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
            }
        }.execute();
    }

    /**
     * Walks the interfaces in the order the system reports them and returns the first non-loopback
     * address, IPv4 or IPv6, whichever comes first. It returns null if there is none or if listing
     * the interfaces throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        Log.i(getClass().getSimpleName(), "***** IP=" + ipAddress);
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(getClass().getSimpleName(), ex.toString());
        }

        return null;
    }

    private void resetTextInputLayout() {
        tilEmail.setErrorEnabled(false);
        tilPassword.setErrorEnabled(false);
        tilFirstName.setErrorEnabled(false);
        tilLastName.setErrorEnabled(false);
        tilPhone.setErrorEnabled(false);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\" + ".[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private boolean checkValidate() {
        // The checks run in order, and only the first failure is flagged; the method returns true
        // only when every field passes.
        boolean valid = false;

        // The empty check looks at the raw text, so an email of only spaces passes here but then
        // fails the pattern once the spaces are removed.
        if (edtEmail.getText().toString().length() == 0) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.email_required));
        } else if (!isValidEmailAddress(edtEmail.getText().toString().replaceAll("\\s", ""))) {
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.emailValid_required));
        } else if (edtPassword.getText().toString().length() == 0) {
            tilPassword.setErrorEnabled(true);
            tilPassword.setError(getString(R.string.password_required));
        } else if (edtFirstName.getText().length() < 1) {
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(getString(R.string.firstname_required));
        } else if (edtLastName.getText().length() < 1) {
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(getString(R.string.lastname_required));
        } else if (edtPhone.getText().length() == 0) {
            tilPhone.setErrorEnabled(true);
            tilPhone.setError(getString(R.string.phone_required));
        } else {
            valid = true;
        }

        return valid;
    }
}
