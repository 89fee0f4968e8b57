/*
 * Covers login, activation and password reset through the gateway fixture. The login helper clears
 * both collectors and waits for either a login response or an activation prompt. It returns null
 * when only the prompt came, so a test can tell the two outcomes apart. activate and resetPassword
 * each wait for their single callback. Users are added per test with addUser, whose last two
 * arguments are an activation code and whether the user is already active.
 */
package com.prirerio.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.activation.CLActivationHandler;
import com.prirerio.android.sdk.managepassword.CLManagePasswordHandler;
import com.prirerio.android.sdk.managepassword.CLManagePasswordResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.SdkTestSupport;

/** Login, activation and password, through the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends SdkTestSupport {

    private final List<CLLoginResponse> logins = new ArrayList<>();
    private final List<String> activationPrompts = new ArrayList<>();

    private CLLoginResponse login(String user, String pin) {
        // Clearing both lists lets one test call login several times; otherwise get(0) would
        // return an earlier answer.
        logins.clear();
        activationPrompts.clear();
        new CLLoginHandlerHandler(context, new ICLLoginService() {
            @Override
            public void onLoginResponse(CLLoginResponse response) {
                logins.add(response);
            }

            @Override
            public void onStartActivation(String message) {
                activationPrompts.add(message);
            }
        }).doLogin(user, pin);
        // An inactive user gets only the activation prompt, so waiting on logins alone would never
        // be satisfied.
        await(() -> !logins.isEmpty() || !activationPrompts.isEmpty());
        return logins.isEmpty() ? null : logins.get(0);
    }

    private CLResponse activate(String code) {
        List<CLResponse> responses = new ArrayList<>();
        new CLActivationHandler(context, responses::add).doActivate(code);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    private CLManagePasswordResponse resetPassword(String user) {
        List<CLManagePasswordResponse> responses = new ArrayList<>();
        new CLManagePasswordHandler(context, responses::add).doChangePassword(user);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    @Test
    public void loginWithTheRightPinGivesTheMerchant() {
        gateway.addUser("kasir01", "123456", null, true);

        // The capitalised user id still matches the lower-case user added above, so the id is
        // matched regardless of case.
        CLLoginResponse response = login("Kasir01", "123456");

        assertTrue(response.isSuccess());
        assertEquals(context.getString(R.string.login_success_info), response.getMessage());
        assertEquals("Toko Maju", response.getMerchant().getName());
        assertEquals("Jakarta", response.getMerchant().getCity());
        // This only checks that a debit capability is present, not its value.
        assertTrue(response.getPaymentCapability().getDebitPay() != null);
    }

    @Test
    public void wrongPinAndUnknownUserFailWithTheGatewaysMessage() {
        gateway.addUser("kasir01", "123456", null, true);

        CLLoginResponse wrongPin = login("kasir01", "654321");
        assertFalse(wrongPin.isSuccess());
        assertEquals(context.getString(R.string.please_ensure_user_id_and_pin_are_valid_message), wrongPin.getMessage());

        // An unknown user gets a message that differs from the wrong-pin one.
        CLLoginResponse unknown = login("kasir99", "123456");
        assertFalse(unknown.isSuccess());
        assertEquals(context.getString(R.string.invalid_login_message), unknown.getMessage());
    }

    @Test
    public void aUserNotYetActiveIsActivatedThenLogsIn() {
        gateway.addUser("kasir02", "123456", "ACT-7788", false);

        // null means no login response came, only the prompt checked next.
        assertEquals(null, login("kasir02", "123456"));
        assertEquals(context.getString(R.string.user_is_not_active_message), activationPrompts.get(0));

        // An empty code fails validation, while the wrong and right codes are judged against the
        // code given to addUser.
        CLResponse empty = activate("");
        assertFalse(empty.isSuccess());
        assertEquals(context.getString(R.string.activation_validation), empty.getMessage());

        CLResponse wrong = activate("ACT-0000");
        assertFalse(wrong.isSuccess());
        assertEquals(context.getString(R.string.invalid_activation_code_message), wrong.getMessage());

        CLResponse right = activate("ACT-7788");
        assertTrue(right.isSuccess());
        assertEquals(context.getString(R.string.activation_success_info), right.getMessage());

        // The same credentials that earlier produced only a prompt now log in, so activation
        // changed this user's state.
        assertTrue(login("kasir02", "123456").isSuccess());
    }

    @Test
    public void passwordResetReachesTheServiceForKnownAndUnknownUsers() {
        gateway.addUser("kasir01", "123456", null, true);

        // Like login, reset accepts the user id in a different case.
        CLManagePasswordResponse known = resetPassword("Kasir01");
        assertTrue(known.isSuccess());
        assertEquals(context.getString(R.string.check_your_email), known.getMessage());

        CLManagePasswordResponse unknown = resetPassword("kasir99");
        assertFalse(unknown.isSuccess());
        assertEquals(context.getString(R.string.invalid_login_message), unknown.getMessage());

        CLManagePasswordResponse empty = resetPassword("");
        assertFalse(empty.isSuccess());
        assertEquals(context.getString(R.string.provide_valid_username), empty.getMessage());

        // With the gateway closed the handler reports an invalid session, the same message other
        // handlers give before login.
        gateway.close();
        CLManagePasswordResponse noSession = resetPassword("kasir01");
        assertFalse(noSession.isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), noSession.getMessage());
    }

    @Test
    public void aPhoneWithoutWifiLogsInOverMobileData() {
        gateway.addUser("kasir01", "123456", null, true);
        // Setting the Wi-Fi info to null leaves only mobile data, which is enough for login to
        // succeed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        assertTrue(login("kasir01", "123456").isSuccess());
    }
}
