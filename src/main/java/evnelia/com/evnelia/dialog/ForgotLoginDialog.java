/*
 * Lets a customer request their login details by email. The reset button checks the typed address
 * and the connection, shows a non-cancelable progress dialog, then starts a chain of AsyncTasks.
 * The chain looks up the customer by email and company, then fetches their branch. If the branch
 * encrypts passwords, a new random password is saved on the server before mailing; otherwise the
 * stored password is mailed as is. Each step starts the next from onPostExecute on the main
 * thread, so calls run strictly in order, and each ending branch cancels the shared progress
 * dialog and shows a toast.
 */
package evnelia.com.evnelia.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.BranchService;
import com.selnenix.core.service.CustomerService;
import com.selnenix.core.service.EmailSenderService;
import com.selnenix.evnelia.util.Constants;
import com.norlarex.R;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.CheckConnectInternet;
import evnelia.com.evnelia.util.Util;

/**
 * Must be hosted by a MainActivity: onCreateView casts the host activity, so any other host throws
 * ClassCastException. The email field is written by onClick on the main thread and read later by
 * the background lookup.
 */
public class ForgotLoginDialog extends DialogFragment implements View.OnClickListener {

    private MainActivity activity;
    private FrameLayout frTitle;
    private ImageView imgBack;
    private Button btnResetPass;
    private EditText edtEmail;
    /**
     * Whitespace-stripped address from the last reset attempt that passed validation; read on a
     * background thread by findByEmail.
     */
    private String email;
    /**
     * Created fresh for each reset attempt and cancelled by whichever step ends the chain, on
     * success or failure.
     */
    private ProgressDialog mProgressBar;
    private CheckConnectInternet checkConnectInternet;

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
        // getDialog() returns null when the fragment is not shown as a dialog, so the window
        // animation is only set when a dialog window exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because later steps need it for toasts and for activity.company when the email is
        // sent.
        activity = (MainActivity) getActivity();
        checkConnectInternet = new CheckConnectInternet(activity);
        View view = inflater.inflate(R.layout.dialog_forgot_login, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        imgBack = (ImageView) view.findViewById(R.id.img_back);
        btnResetPass = (Button) view.findViewById(R.id.btn_reset_password);
        edtEmail = (EditText) view.findViewById(R.id.edt_email);

        imgBack.setOnClickListener(this);
        btnResetPass.setOnClickListener(this);

        if ("RESTAURANT ONE".equals("RESTAURANT TWO")) {
            Util.overrideFonts(activity, view);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The chat button is only shown for selected companies
        if (!"RESTAURANT ONE".equals("RESTAURANT THREE")
                && !"RESTAURANT ONE".equals("RESTAURANT FOUR")
                && !"RESTAURANT ONE".equals("RESTAURANT FIVE")
                && !"RESTAURANT ONE".equals("RESTAURANT SIX")
                && !"RESTAURANT ONE".equals("RESTAURANT SEVEN")) {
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
        } else if (v == btnResetPass) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            email = edtEmail.getText().toString().replaceAll("\\s", "");
            // Input made only of spaces becomes empty here and is reported as missing rather than
            // invalid.
            if (email.equals("")) {
                Toast.makeText(getActivity(), getString(R.string.email2_required), Toast.LENGTH_LONG).show();
            } else if (!pattern.matcher(email).matches()) {
                Toast.makeText(getActivity(), getString(R.string.email_invalid), Toast.LENGTH_LONG).show();
            } else {
                // Checked before the progress dialog is created, so no dialog is left showing when
                // offline.
                if (checkConnectInternet.checkMobileInternetConnect()) {
                    mProgressBar = new ProgressDialog(getActivity());
                    mProgressBar.setCancelable(false);
                    mProgressBar.setMessage("Sending Password...");
                    mProgressBar.show();
                    findByEmail();
                } else {
                    Toast.makeText(activity, "Internet not available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * First step: looks up the customer by the stored email within Constants.COMPANY_ID off the
     * main thread. A null result ends the chain with a not-found toast.
     */
    private void findByEmail() {
        // Each step builds its own service with a new RestTemplate; nothing is shared between
        // steps except the customer and branch objects passed along.
        final CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Customer>() {
            @Override
            protected Customer doInBackground(Void... params) {
                return customerService.findByEmail(email, Constants.COMPANY_ID);
            }

            @Override
            protected void onPostExecute(Customer customer) {
                if (customer != null) {
                    findCustomerBranch(customer);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "This Email does not exist", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Second step: fetches the customer's branch, whose encrypt-password flag decides what
     * updateCustomer does. A null branch ends the chain.
     */
    private void findCustomerBranch(final Customer customer) {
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
                    updateCustomer(customer, branch);
                } else {
                    mProgressBar.cancel();
                    Toast.makeText(activity, "There are no email clients installed.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Third step. With encryption on, an 8-character random password replaces the customer's
     * password and is saved through the service before mailing. With encryption off, it goes
     * straight to sendPassword with the customer exactly as the lookup returned it.
     */
    private void updateCustomer(final Customer customer, final Branch branch) {
        if (branch.getEncryptPassword()) {
            String pass = generateRandomPassword();
            // Set on the local object first, so the update request and the later email carry the
            // same new value.
            customer.setPassword(pass);
            final CustomerService customerService = new CustomerService();
            customerService.setRestTemplate(new RestTemplate());
            new AsyncTask<Void, Void, Customer>() {
                @Override
                protected Customer doInBackground(Void... params) {
                    return customerService.updateCustomerEnryptedPassword(customer);
                }

                @Override
                protected void onPostExecute(Customer newCustomer) {
                    if (newCustomer != null) {
                        // The local customer, holding the plain generated password, is mailed
                        // rather than the object the server returned. A null return counts as
                        // failure, and nothing is sent.
                        sendPassword(customer, branch);
                    } else {
                        mProgressBar.cancel();
                        Toast.makeText(activity, "Response Error",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            sendPassword(customer, branch);
        }
    }

    /**
     * Last step: mails the customer's details together with the host activity's company, the
     * branch and that company's locale. onPostExecute shows the success toast whenever
     * doInBackground returns without throwing.
     */
    private void sendPassword(final Customer newCustomer, final Branch branch) {
        final EmailSenderService emailSenderService = new EmailSenderService();
        emailSenderService.setRestTemplate(new RestTemplate());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                emailSenderService.sendPassword(newCustomer, activity.company, branch,
                        Util.getCompanyLocale(activity.company));
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                mProgressBar.cancel();
                Toast.makeText(activity, "Your login details have now been sent to your email address",
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }


    /**
     * Builds an 8-character password from 26 lowercase letters and 10 digits, giving 36^8, about
     * 2.8 trillion, possibilities. SecureRandom.nextInt(36) yields 0 to 35; for example 26 picks
     * '0' and 3 picks 'd'.
     */
    private String generateRandomPassword() {
        String strRandom = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            // randomly select the character from our string
            // and append it to our StringBuilder
            sb.append(strRandom.charAt(random.nextInt(strRandom.length())));
        }
        return sb.toString();
    }
}
