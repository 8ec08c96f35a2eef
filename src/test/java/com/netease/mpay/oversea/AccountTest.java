package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.Account;
import com.netease.mpay.oversea.login.net.AccessTokenResult;
import com.netease.mpay.oversea.login.net.AuthResult;
import com.netease.mpay.oversea.login.net.LinkAccountResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void accountJsonRoundTrip() {
        AuthResult guest = AuthResult.parse("{\"id\":\"i1\",\"token\":\"t1\",\"account_id\":\"a1\",\"auth_id\":\"au1\",\"type\":\"uuid\"}");
        Account account = new Account(guest, "access-1");
        LinkAccountResult google = LinkAccountResult.parseLinkResult(
                "{\"auth_token\":{\"id\":\"i2\",\"token\":\"t2\",\"account_id\":\"a1\",\"auth_id\":\"au2\",\"type\":\"google\"}}");
        account.updateFrom(google, account.accessToken);
        Account back = Account.parse(account.toJson());
        assertEquals("a1", back.accountId);
        assertEquals("a1", back.userId);
        assertEquals("access-1", back.accessToken);
        assertEquals("google", back.authType);
        assertEquals("t1", back.getAuth(LoginType.GUEST).token);
        assertEquals("au2", back.getAuth(LoginType.GOOGLE).authId);
        back.replaceAuth(LoginType.FACEBOOK, LoginType.GOOGLE);
        assertEquals("facebook", back.authType);
        assertNull(back.getAuth(LoginType.GOOGLE));
        assertNull(Account.parse("{\"accountId\":\"\",\"currentAccessToken\":\"x\",\"currentType\":\"uuid\",\"auth\":[]}"));
        assertNull(Account.parse("not json"));
    }

    @Test
    public void resultChecks() {
        AuthResult refused = AuthResult.parse("{\"hydra_error\":21}");
        assertFalse(refused.success);
        assertEquals(21, refused.errorCode);
        assertTrue(AuthResult.parse("{\"hydra_error\":200,\"token\":\"t\"}").success);
        assertEquals(0, AuthResult.parse("<html>").errorCode);
        assertFalse(LinkAccountResult.parseLinkResult("{}").success);
        assertEquals(5, LinkAccountResult.parseLinkResult("{\"hydra_error\":5,\"auth_token\":{}}").errorCode);
        assertFalse(AccessTokenResult.parse("{\"token\":\"\"}").success);
        assertEquals(21, AccessTokenResult.parse("{\"hydra_error\":21}").errorCode);
        assertEquals("tok", AccessTokenResult.parse("{\"token\":\"tok\"}").token);
    }
}
