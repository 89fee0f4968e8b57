/*
 * Checks the login handler's input rules without any gateway. Each rejected pair must produce
 * exactly one failed response, delivered before doLogin returns, carrying the expected string
 * resource. The activation callback throws, so any activation prompt fails the test.
 */
package com.prirerio.android.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.prirerio.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginInputTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CLLoginResponse> responses = new ArrayList<>();

    private final CLLoginHandlerHandler handler = new CLLoginHandlerHandler(context, new ICLLoginService() {
        @Override
        public void onLoginResponse(CLLoginResponse response) {
            responses.add(response);
        }

        @Override
        public void onStartActivation(String message) {
            throw new AssertionError(message);
        }
    });

    private void assertRejected(String user, String pin, int message) {
        responses.clear();
        handler.doLogin(user, pin);
        // There is no await here: the count relies on doLogin answering before it returns when
        // input is invalid.
        assertEquals(1, responses.size());
        assertFalse(responses.get(0).isSuccess());
        assertEquals(context.getString(message), responses.get(0).getMessage());
    }

    @Test
    public void eachInputRuleReportsItsMessage() {
        // When both fields are empty the combined message comes back rather than the username one,
        // so that check comes first.
        assertRejected("", "", R.string.username_and_pin_mandatory);
        assertRejected("", "123456", R.string.username_is_mandatory);
        assertRejected("merchant", "", R.string.password_is_mandatory);
        assertRejected("ab", "123456", R.string.username_less_than_three);
        assertRejected("merchant", "12345", R.string.password_less_than_six);
    }
}
