package evnelia.com.evnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import com.norlarex.R;
import com.selnenix.core.model.Customer;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.ChangePasswordDialog;
import evnelia.com.evnelia.dialog.CreateAccountDialog;
import evnelia.com.evnelia.dialog.ForgotLoginDialog;
import evnelia.com.evnelia.dialog.LoginDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Create account, log in and out, forgot password, user info, change password. */
public class AccountTest extends AppTestBase {

    @Test
    public void createAccountLogsInAndMailsTheRegistration() {
        MainActivity activity = startMain();
        View form = open(activity, R.id.nav_create_account, CreateAccountDialog.class);
        // The email is typed with surrounding spaces, and the header and the mail show it trimmed.
        submitAccount(form, " zoe@example.com ", "secret9", "Zoe", "Park", "07700900009");
        assertEquals("Zoe Park zoe@example.com", header(activity));
        // The newest mail in the outbox is the registration mail, addressed to the new customer.
        Backend.Mail mail = lastMail();
        assertEquals("zoe@example.com", mail.to);
        // Logging out and back in shows that the account was stored with the typed password.
        select(activity, R.id.nav_log_out);
        logIn(activity, "zoe@example.com", "secret9");
        assertEquals("Zoe Park zoe@example.com", header(activity));
    }

    @Test
    public void createAccountWhileThePhoneTurns() {
        MainActivity activity = startMain();
        View form = open(activity, R.id.nav_create_account, CreateAccountDialog.class);
        type(form, R.id.edt_email, "zoe@example.com");
        type(form, R.id.edt_password, "secret9");
        type(form, R.id.edt_first_name, "Zoe");
        type(form, R.id.edt_last_name, "Park");
        type(form, R.id.edt_phone, "07700900009");
        // The click skips settle, so the create-account task is still queued when the activity is
        // recreated.
        form.findViewById(R.id.btn_submit).performClick();
        // the phone turns while "Creating Account ..." shows
        activity = recreate(activity);
        // The settle inside recreate runs the queued task. Its toast and mail still arrive, and
        // the account logs in on the new activity.
        assertEquals("Create Account Success", ShadowToast.getTextOfLatestToast());
        assertEquals("zoe@example.com", lastMail().to);
        logIn(activity, "zoe@example.com", "secret9");
        assertEquals("Zoe Park zoe@example.com", header(activity));
    }

    @Test
    public void createAccountMessages() {
        MainActivity activity = startMain();
        View form = open(activity, R.id.nav_create_account, CreateAccountDialog.class);
        // Each submit fills one more field, so every assert sees the first failing check. The
        // order is email, email format, password, first name, last name, then phone.
        submitAccount(form, "", "", "", "", "");
        assertEquals(activity.getString(R.string.email_required), error(form, R.id.text_input_email));
        submitAccount(form, "zoe@example", "", "", "", "");
        assertEquals(activity.getString(R.string.emailValid_required), error(form, R.id.text_input_email));
        submitAccount(form, "zoe@example.com", "", "", "", "");
        assertEquals(activity.getString(R.string.password_required), error(form, R.id.text_input_password));
        submitAccount(form, "zoe@example.com", "secret9", "", "", "");
        assertEquals(activity.getString(R.string.firstname_required), error(form, R.id.text_input_first_name));
        submitAccount(form, "zoe@example.com", "secret9", "Zoe", "", "");
        assertEquals(activity.getString(R.string.lastname_required), error(form, R.id.text_input_last_name));
        submitAccount(form, "zoe@example.com", "secret9", "Zoe", "Park", "");
        assertEquals(activity.getString(R.string.phone_required), error(form, R.id.text_input_phone));
        // A complete form for an address that already exists is refused with a toast.
        submitAccount(form, "anna@example.com", "secret9", "Zoe", "Park", "07700900009");
        assertEquals("Email exists", ShadowToast.getTextOfLatestToast());
        // The two starting customers are still the only ones, and no mail went out.
        assertEquals(2, backend.customers().size());
        assertTrue(backend.outbox().isEmpty());
    }

    @Test
    public void logInFillsTheDrawerAndLogOutEmptiesIt() {
        MainActivity activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        assertEquals("Anna Lee anna@example.com", header(activity));
        assertTrue(item(activity, R.id.nav_log_out).isVisible());
        select(activity, R.id.nav_log_out);
        // Both header texts are empty after logout, leaving just the joining space.
        assertEquals(" ", header(activity));
        assertTrue(item(activity, R.id.nav_log_in).isVisible());
        assertFalse(item(activity, R.id.nav_log_out).isVisible());
        // The default passed here is true, so reading false shows that logout wrote the flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isLogin", true));
    }

    @Test
    public void rememberMeFillsTheLoginFormOnTheNextStart() {
        MainActivity activity = startMain();
        View form = open(activity, R.id.nav_log_in, LoginDialog.class);
        ((CheckBox) form.findViewById(R.id.activity_login_chk_remember_login)).setChecked(true);
        submitLogin(form, "anna@example.com", "secret1");
        // State is saved as the system would save it, and startMain then builds a new
        // MainActivity, as on a fresh launch.
        toBackground(activity);
        activity = startMain();
        select(activity, R.id.nav_log_out);
        form = open(activity, R.id.nav_log_in, LoginDialog.class);
        // Only the email comes back into the form.
        assertEquals("anna@example.com", text(form, R.id.edt_username));
        // the email is remembered, the password is not kept in storage
        assertEquals("", text(form, R.id.edt_password));
        // No stored preference value contains the password text.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getAll().toString().contains("secret1"));
        type(form, R.id.edt_password, "secret1");
        // The checkbox comes back ticked along with the email.
        assertTrue(((CheckBox) form.findViewById(R.id.activity_login_chk_remember_login)).isChecked());
        ((CheckBox) form.findViewById(R.id.activity_login_chk_remember_login)).setChecked(false);
        // Logging in with the box unticked clears what was remembered, as the next start shows.
        submit(form, R.id.btn_login);
        toBackground(activity);
        activity = startMain();
        select(activity, R.id.nav_log_out);
        form = open(activity, R.id.nav_log_in, LoginDialog.class);
        assertEquals("", text(form, R.id.edt_username));
        assertFalse(((CheckBox) form.findViewById(R.id.activity_login_chk_remember_login)).isChecked());
    }

    @Test
    public void logInMessagesAndThePlainPasswordPath() {
        MainActivity activity = startMain();
        View form = open(activity, R.id.nav_log_in, LoginDialog.class);
        // With both fields empty, one combined message appears on the email field.
        submitLogin(form, "", "");
        assertEquals(activity.getString(R.string.emailandpassword_required), error(form, R.id.text_input_email));
        // With only the password filled in, the email field asks for an email.
        submitLogin(form, "", "secret1");
        assertEquals(activity.getString(R.string.email2_required), error(form, R.id.text_input_email));
        submitLogin(form, "anna@example.com", "");
        assertEquals(activity.getString(R.string.password_required), error(form, R.id.text_input_password));
        submitLogin(form, "anna@example", "secret1");
        assertEquals(activity.getString(R.string.emailValid_required), error(form, R.id.text_input_email));
        // An unknown email and a wrong password are reported by toast, not by field errors.
        submitLogin(form, "nobody@example.com", "secret1");
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        submitLogin(form, "anna@example.com", "secret2");
        assertEquals(activity.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared because the next assert expects the same text as before.
        // Without the reset, the earlier toast could make it pass.
        ShadowToast.reset();
        // This account rejects the other customer's password and accepts only its own.
        submitLogin(form, "ben@example.com", "secret1");
        assertEquals(activity.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        submitLogin(form, "ben@example.com", "secret2");
        assertEquals("Ben Hart ben@example.com", header(activity));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() {
        MainActivity activity = startMain();
        View forgot = openForgot(activity);
        submitForgot(forgot, "anna@example.com");
        Backend.Mail mail = lastMail();
        assertEquals("anna@example.com", mail.to);
        // Everything after "Password: " in the mail text is taken as the new password.
        String password = mail.text.substring(mail.text.indexOf("Password: ") + "Password: ".length());
        // The reset replaces the old password instead of mailing it back.
        assertNotEquals("secret1", password);
        // The forgot form is closed first, then the login form, before logging in through the
        // drawer.
        closeForgotAndLogin(activity, forgot);
        logIn(activity, "anna@example.com", password);
        assertEquals("Anna Lee anna@example.com", header(activity));
    }

    @Test
    public void forgotPasswordMessagesAndThePlainPasswordPath() {
        MainActivity activity = startMain();
        View forgot = openForgot(activity);
        submitForgot(forgot, "");
        // Here the empty and the malformed emails are both reported by toast, and the malformed
        // one uses email_invalid.
        assertEquals(activity.getString(R.string.email2_required), ShadowToast.getTextOfLatestToast());
        submitForgot(forgot, "anna@example");
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        submitForgot(forgot, "nobody@example.com");
        assertEquals("This Email does not exist", ShadowToast.getTextOfLatestToast());
        // An unknown address sends no mail.
        assertTrue(backend.outbox().isEmpty());
        submitForgot(forgot, "ben@example.com");
        assertEquals("ben@example.com", lastMail().to);
        // For this account the existing password is mailed unchanged instead of a new one.
        assertTrue(lastMail().text.endsWith("Password: secret2"));
    }

    @Test
    public void userInfoIsSavedOnTheServer() {
        MainActivity activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        View form = open(activity, R.id.nav_user_info, UserInfoDialog.class);
        // The form opens filled in from the logged-in customer.
        assertEquals("07700900001", text(form, R.id.edt_phone));
        submitUserInfo(form, "Anna", "Lee-Smith", "anna@example.com", "07700900011");
        assertEquals(activity.getString(R.string.myaccount_submit_success), ShadowToast.getTextOfLatestToast());
        // The customer is read back from the backend, so the change reached the server and not
        // only the form.
        Customer stored = customer("anna@example.com");
        assertEquals("Lee-Smith", stored.getLastName());
        assertEquals("07700900011", stored.getPhone());
    }

    @Test
    public void userInfoMessages() {
        MainActivity activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        View form = open(activity, R.id.nav_user_info, UserInfoDialog.class);
        // The checks run in this order: first name, last name, email, email format, then phone.
        submitUserInfo(form, "", "Lee", "anna@example.com", "07700900001");
        assertEquals(activity.getString(R.string.firstname_required), error(form, R.id.text_input_first_name));
        submitUserInfo(form, "Anna", "", "anna@example.com", "07700900001");
        assertEquals(activity.getString(R.string.lastname_required), error(form, R.id.text_input_last_name));
        submitUserInfo(form, "Anna", "Lee", "", "07700900001");
        assertEquals(activity.getString(R.string.email2_required), error(form, R.id.text_input_email));
        submitUserInfo(form, "Anna", "Lee", "anna@example", "07700900001");
        assertEquals(activity.getString(R.string.emailValid_required), error(form, R.id.text_input_email));
        // The first name changes here, but the empty phone blocks the save, so the stored first
        // name stays Anna.
        submitUserInfo(form, "Bob", "Lee", "anna@example.com", "");
        assertEquals(activity.getString(R.string.phone_required), error(form, R.id.text_input_phone));
        assertEquals("Anna", customer("anna@example.com").getFirstName());
    }

    @Test
    public void changedPasswordLogsIn() {
        MainActivity activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        View form = open(activity, R.id.nav_update_password, ChangePasswordDialog.class);
        submitPasswords(form, "secret1", "secret7", "secret7");
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
        // The dialog is reopened for a second change, starting from the new password.
        form = open(activity, R.id.nav_update_password, ChangePasswordDialog.class);
        type(form, R.id.edt_current_pass, "secret7");
        type(form, R.id.edt_new_pass, "secret6");
        type(form, R.id.edt_confirm_pass, "secret6");
        // The click skips settle, so the update is still queued when the activity is recreated.
        form.findViewById(R.id.btn_save).performClick();
        // the phone turns while "Updating ..." shows
        activity = recreate(activity);
        // The success toast still appears after recreation.
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
        select(activity, R.id.nav_log_out);
        // Only the latest password is expected to log in.
        logIn(activity, "anna@example.com", "secret6");
        assertEquals("Anna Lee anna@example.com", header(activity));
    }

    @Test
    public void changePasswordMessages() {
        MainActivity activity = startMain();
        logIn(activity, "anna@example.com", "secret1");
        // The stored hash is kept to show later that the offline attempt changed nothing.
        String hash = customer("anna@example.com").getPassword();
        View form = open(activity, R.id.nav_update_password, ChangePasswordDialog.class);
        submitPasswords(form, "secret1", "", "");
        assertEquals(activity.getString(R.string.newpassword_required), error(form, R.id.text_input_new_pass));
        submitPasswords(form, "secret1", "abc12", "abc12");
        // A five-character password trips the length limit.
        assertEquals(activity.getString(R.string.password_limitcharacters), error(form, R.id.text_input_new_pass));
        submitPasswords(form, "secret2", "secret7", "secret7");
        // A wrong current password is flagged on its own field.
        assertEquals(activity.getString(R.string.password_incorrect), error(form, R.id.text_input_current_pass));
        submitPasswords(form, "secret1", "secret7", "secret8");
        // A confirmation that does not match is flagged on the confirm field.
        assertEquals(activity.getString(R.string.newpassword_retypedpassword_invalid), error(form, R.id.text_input_confirm_pass));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the app's connection check fails and the password stays as it
        // was.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submitPasswords(form, "secret1", "secret7", "secret7");
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(hash, customer("anna@example.com").getPassword());
        // online again, the same current password still counts
        shadowOf(connectivity).setActiveNetworkInfo(network);
        submitPasswords(form, "secret1", "secret7", "secret7");
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordOnThePlainPath() {
        MainActivity activity = startMain();
        logIn(activity, "ben@example.com", "secret2");
        View form = open(activity, R.id.nav_update_password, ChangePasswordDialog.class);
        // secret1 belongs to the other customer and is wrong for this account.
        submitPasswords(form, "secret1", "secret8", "secret8");
        assertEquals(activity.getString(R.string.password_incorrect), error(form, R.id.text_input_current_pass));
        // Only the current password is retyped; the new and confirm fields still hold secret8.
        type(form, R.id.edt_current_pass, "secret2");
        // The click skips settle, so the update is still queued when the state is saved.
        form.findViewById(R.id.btn_save).performClick();
        // the user leaves the app while "Updating ..." shows
        toBackground(activity);
        // Running the queued task after the state save still shows the success toast.
        settle();
        assertEquals(activity.getString(R.string.updatepassword_submit_success), ShadowToast.getTextOfLatestToast());
        // A fresh start, followed by logout and login, shows that the new password was stored.
        activity = startMain();
        select(activity, R.id.nav_log_out);
        logIn(activity, "ben@example.com", "secret8");
        assertEquals("Ben Hart ben@example.com", header(activity));
    }

    private void submitAccount(View form, String email, String password, String firstName, String lastName, String phone) {
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_password, password);
        type(form, R.id.edt_first_name, firstName);
        type(form, R.id.edt_last_name, lastName);
        type(form, R.id.edt_phone, phone);
        submit(form, R.id.btn_submit);
    }

    private void submitLogin(View form, String email, String password) {
        type(form, R.id.edt_username, email);
        type(form, R.id.edt_password, password);
        submit(form, R.id.btn_login);
    }

    private View openForgot(MainActivity activity) {
        View login = open(activity, R.id.nav_log_in, LoginDialog.class);
        submit(login, R.id.tv_forgot_pass);
        // The forgot form is a child fragment of the newest LoginDialog, so it is found through
        // that dialog's child fragment manager.
        return shown(newest(activity.getSupportFragmentManager(), LoginDialog.class).getChildFragmentManager(), ForgotLoginDialog.class);
    }

    private void submitForgot(View form, String email) {
        type(form, R.id.edt_email, email);
        submit(form, R.id.btn_reset_password);
    }

    private void closeForgotAndLogin(MainActivity activity, View forgot) {
        submit(forgot, R.id.img_back);
        submit(shown(activity.getSupportFragmentManager(), LoginDialog.class), R.id.img_back);
    }

    private void submitUserInfo(View form, String firstName, String lastName, String email, String phone) {
        type(form, R.id.edt_first_name, firstName);
        type(form, R.id.edt_last_name, lastName);
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_phone, phone);
        submit(form, R.id.btn_save);
    }

    private void submitPasswords(View form, String current, String newPassword, String confirm) {
        type(form, R.id.edt_current_pass, current);
        type(form, R.id.edt_new_pass, newPassword);
        type(form, R.id.edt_confirm_pass, confirm);
        submit(form, R.id.btn_save);
    }

    /** The app goes to the background: the system saves its state, as before the process may be ended. */
    private void toBackground(MainActivity activity) {
        // The Bundle is discarded. Only the save callback runs, and the activity is not destroyed.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
    }

    private View open(MainActivity activity, int itemId, Class<? extends Fragment> type) {
        select(activity, itemId);
        return shown(activity.getSupportFragmentManager(), type);
    }

    private void select(MainActivity activity, int itemId) {
        // Calls the drawer handler directly instead of tapping the menu, then settles.
        activity.onNavigationItemSelected(item(activity, itemId));
        settle();
    }

    private static android.view.MenuItem item(MainActivity activity, int itemId) {
        // findItem finds menu items whether or not they are visible.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
    }

    private static String header(MainActivity activity) {
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // Joins the name and the email from the drawer header with one space.
        return text(header, R.id.tv_name) + " " + text(header, R.id.tv_mail);
    }

    private static View shown(FragmentManager manager, Class<? extends Fragment> type) {
        // Returns the view of the newest fragment of that type; a fragment of that type is
        // expected to be showing.
        return newest(manager, type).getView();
    }

    /**
     * Sets the text directly with no key events; nothing is sent until submit clicks.
     */
    private void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then settles, so the task and any toast or field error are done before the caller
     * asserts.
     */
    private void submit(View form, int id) {
        form.findViewById(id).performClick();
        settle();
    }

    private static String error(View form, int id) {
        // Returns null when the layout shows no error.
        CharSequence error = ((TextInputLayout) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private Backend.Mail lastMail() {
        // Returns the newest mail; the outbox must not be empty.
        return backend.outbox().get(backend.outbox().size() - 1);
    }

    /**
     * Finds a backend customer by exact email, or returns null.
     */
    private Customer customer(String email) {
        for (Customer customer : backend.customers()) {
            if (customer.getEmail().equals(email)) {
                return customer;
            }
        }
        return null;
    }
}
