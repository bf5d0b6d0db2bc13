/*
 * Drives the customer, expert and service-provider register screens under Robolectric by typing
 * into their form fields, tapping register and answering the OTP dialog that appears. Each success
 * path fills the form with fill, opens the dialog through sendAndOpenOtpDialog, submits a code
 * with verify, and checks the end state with assertLoggedInAs. That check reads the session, the
 * stored user row, the next started activity and the server's record of plain http calls. The
 * accepted code is the one Backend.server().lastOtp reports for the mobile number typed into the
 * form.
 */
package cysaza.homesalonapp.login_register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cysaza.homesalonapp.Backend;
import cysaza.homesalonapp.LoginActivity;
import cysaza.homesalonapp.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    // name, mobile, email and password fields of each register screen
    private static final int[] CUSTOMER = {R.id.add_customer_name, R.id.add_customer_mobile, R.id.add_customer_email, R.id.add_customer_password};
    private static final int[] EXPERT = {R.id.add_expert_name, R.id.add_expert_mobile, R.id.add_expert_email, R.id.add_expert_password};
    private static final int[] SERVICE_PRO = {R.id.add_service_pro_name, R.id.add_service_pro_mobile,
            R.id.add_service_pro_email, R.id.add_service_pro_password};

    /**
     * Sets texts[i] into the field at fields[i] for each i below texts.length, so passing fewer
     * texts leaves the remaining fields untouched. For example, three texts for EXPERT leave the
     * password field empty. More texts than fields would throw ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity activity, int[] fields, String... texts) {
        for (int i = 0; i < texts.length; i++) ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
    }

    /** Sends the form, answers the OTP dialog with the code the server got, and returns the dialog. */
    private static Dialog sendAndOpenOtpDialog(Activity activity, int button) {
        Backend.server();
        activity.findViewById(button).performClick();
        // The wait ends only when the latest dialog is showing and contains an inputOtp view, so
        // any other dialog that happens to be the latest one does not satisfy it.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.inputOtp) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only types the code and taps verify; whether the dialog closed or a toast appeared is left
     * to the caller to assert.
     */
    private static void verify(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.inputOtp)).setText(otp);
        dialog.findViewById(R.id.btn_verify_otp).performClick();
    }

    /**
     * Waits for the register screen to finish before reading state. It then checks that the
     * session is logged in, that the stored user row has the given clientType, and that
     * LoginActivity was the next screen started. It also checks that the server recorded no plain
     * http calls, by comparing plainCalls with an empty list.
     */
    private static void assertLoggedInAs(Activity activity, String clientType) {
        Backend.waitFor(activity::isFinishing);
        assertTrue(new SessionManager(activity).isLoggedIn());
        assertEquals(clientType, new SQLiteHandler(activity).getUserDetails().get("clientType"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("calls sent in plain http", java.util.List.of(), Backend.server().plainCalls());
    }

    @Test
    public void customerRegistersWithTheOtpAndIsLoggedIn() {
        CustomerRegister activity = Robolectric.setupActivity(CustomerRegister.class);
        fill(activity, CUSTOMER, "Asha Rao", "9000000001", "asha@example.com", "pass1234");
        Dialog dialog = sendAndOpenOtpDialog(activity, R.id.customer_register);

        // A wrong code comes first: the error toast shows and the dialog stays open, so the same
        // dialog can take the right code next.
        verify(dialog, "000000");
        assertEquals("Enter Correct OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The right code is looked up by the mobile number typed into the form above.
        verify(dialog, Backend.server().lastOtp("9000000001"));
        assertLoggedInAs(activity, "customer");
    }

    @Test
    public void registeredEmailOrMobileIsRefused() {
        CustomerRegister activity = Robolectric.setupActivity(CustomerRegister.class);
        // These email and mobile values are expected to exist on the server already, so the test
        // waits for the refusal toast rather than an OTP dialog.
        fill(activity, CUSTOMER, "Someone", "9876543210", "customer@example.com", "pass1234");
        Backend.server();
        activity.findViewById(R.id.customer_register).performClick();
        Backend.waitFor(() -> "Email ID & Mobile No AllReady Exist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void invalidFieldsAreMarkedAndNothingIsSent() {
        ExpertRegister activity = Robolectric.setupActivity(ExpertRegister.class);
        // The mobile, email and password fields each get an error. The null latest dialog shows
        // that validation stopped before any OTP dialog was opened.
        fill(activity, EXPERT, "Ravi", "12345", "abc@");
        activity.findViewById(R.id.expert_register).performClick();

        assertEquals("Fill Up the Filed", ShadowToast.getTextOfLatestToast());
        assertNotNull(((EditText) activity.findViewById(R.id.add_expert_mobile)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.add_expert_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.add_expert_password)).getError());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceProviderRegistersWithASalonType() {
        Backend.server();
        ServiceProRegister activity = Robolectric.setupActivity(ServiceProRegister.class);
        Spinner types = (Spinner) activity.findViewById(R.id.spinner_add_salon_type);
        // Register is tapped only after the salon type spinner has a non-empty adapter, so a type
        // is available to send.
        Backend.waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0);
        fill(activity, SERVICE_PRO, "Meera", "9000000002", "meera.salon@example.com", "pass1234");
        Dialog dialog = sendAndOpenOtpDialog(activity, R.id.service_pro_register);
        verify(dialog, Backend.server().lastOtp("9000000002"));
        assertLoggedInAs(activity, "service_provider");
    }

    @Test
    public void expertRegistersWithTheOtp() {
        ExpertRegister activity = Robolectric.setupActivity(ExpertRegister.class);
        fill(activity, EXPERT, "Ravi Kumar", "9000000003", "ravi.expert@example.com", "pass1234");
        Dialog dialog = sendAndOpenOtpDialog(activity, R.id.expert_register);
        verify(dialog, Backend.server().lastOtp("9000000003"));
        assertLoggedInAs(activity, "expert");
    }
}
