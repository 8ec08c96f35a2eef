/*
 * Parses server replies into AuthResult, LinkAccountResult and AccessTokenResult, and checks their
 * success flags, error codes and token.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.login.net.AccessTokenResult;
import com.netease.mpay.oversea.login.net.AuthResult;
import com.netease.mpay.oversea.login.net.LinkAccountResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void resultChecks() {
        // hydra_error 21 fails with code 21, while 200 with a token succeeds; text that is not
        // JSON yields code 0.
        AuthResult refused = AuthResult.parse("{\"hydra_error\":21}");
        assertFalse(refused.success);
        assertEquals(21, refused.errorCode);
        assertTrue(AuthResult.parse("{\"hydra_error\":200,\"token\":\"t\"}").success);
        assertEquals(0, AuthResult.parse("<html>").errorCode);
        assertFalse(LinkAccountResult.parseLinkResult("{}").success);
        assertEquals(5, LinkAccountResult.parseLinkResult("{\"hydra_error\":5,\"auth_token\":{}}").errorCode);
        // An empty token counts as failure, and a non-empty one is returned unchanged in token.
        assertFalse(AccessTokenResult.parse("{\"token\":\"\"}").success);
        assertEquals(21, AccessTokenResult.parse("{\"hydra_error\":21}").errorCode);
        assertEquals("tok", AccessTokenResult.parse("{\"token\":\"tok\"}").token);
    }
}
