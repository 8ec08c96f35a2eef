/*
 * Drives the overseas login screens end to end. Each X2JniHelper call starts MpayActivity,
 * openMpay builds that activity from the started intent, and the test clicks views found by their
 * LoginType tag or resource id. Results are read from the messages in sent(), from the account
 * store for the device id, and from alerts through ShadowAlertDialog. Each JNI call that opens a
 * screen must be followed by one openMpay, since it consumes the started intent. app, activity,
 * auth, sent, await and idle come from GameTestBase.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.config.SdkConfig;
import com.netease.mpay.oversea.core.Sdk;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountStore;
import com.netease.mpay.oversea.login.Account;
import com.netease.mpay.oversea.ui.channellogin.MoreChannelsDialogFragment;
import com.netease.mpay.oversea.ui.channellogin.QuickLoginDialog;
import com.pelravex.project.x2.GameTestBase;
import com.pelravex.project.x2.X2JniHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends GameTestBase {
    /**
     * Quick login is a static setting, so it is switched off before every test; tests that need it
     * turn it on themselves.
     */
    @Before
    public void quickLoginOff() {
        Sdk.getLoginConfig().getQuickLoginSetting().enabled = false;
    }

    /** Opens the screen the game's call started, as Android would. */
    private MpayActivity openMpay() {
        // getNextStartedActivity removes the intent from the queue, so a second openMpay without a
        // new JNI call finds none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MpayActivity.class.getName(), intent.getComponent().getClassName());
        MpayActivity mpay = Robolectric.buildActivity(MpayActivity.class, intent).setup().get();
        idle();
        return mpay;
    }

    private View viewTagged(View root, Object tag) {
        // Depth-first search returning the first view whose tag equals the given one, checking the
        // root before its children; returns null when no view matches.
        if (tag.equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewTagged(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View home(MpayActivity mpay) {
        // The home fragment's root view, where the channel buttons carry their LoginType as tag.
        return mpay.getSupportFragmentManager().findFragmentByTag(MpayActivity.TAG_HOME).getView();
    }

    private RecyclerView list(MpayActivity mpay, String tag, int id) {
        DialogFragment dialog = (DialogFragment) mpay.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        // A RecyclerView creates no child views until measured and laid out, so the 1000 × 1000
        // layout is needed before getChildAt or viewTagged can reach its items.
        RecyclerView list = dialog.getDialog().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private String lastSent() throws Exception {
        // Waits until sent() holds at least two messages, then returns the newest.
        await(() -> sent().size() > 1);
        return sent().get(sent().size() - 1);
    }

    private List<Account> stored() {
        // Accounts stored under this device id; the tests read its size and the auth types of its
        // entries.
        return AccountStore.getInstance(app, SdkConfig.getInstance().getDeviceId()).getAccounts();
    }

    private MpayActivity loginAsGuest() throws Exception {
        // Starts a login, taps the button tagged GUEST and waits until MpayActivity finishes,
        // which leaves a guest account in the store.
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        viewTagged(home(mpay), LoginType.GUEST).performClick();
        await(mpay::isFinishing);
        return mpay;
    }

    @Test
    public void guestLoginFromTheHomeScreen() throws Exception {
        loginAsGuest();
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(0)", lastSent());
        assertEquals(1, stored().size());
        // The guest account is stored with auth type "uuid". The three JNI queries each return 1
        // while logged in as guest, and after logout the guest query returns 0.
        assertEquals("uuid", stored().get(0).authType);
        assertEquals(1, X2JniHelper.sdkIsGuestBy163JNI());
        assertEquals(1, X2JniHelper.sdkHasLogoutBy163JNI());
        assertEquals(1, X2JniHelper.hasManagerBy163JNI());
        X2JniHelper.sdkLogoutBy163JNI();
        assertEquals("UnitySendMessage AppMain.On163SDKLogout(0)", lastSent());
        assertEquals(0, X2JniHelper.sdkIsGuestBy163JNI());
    }

    @Test
    public void theNextLoginOffersTheLastLoginAndUsesTheCachedAccount() throws Exception {
        loginAsGuest();
        // Counts /auth requests so far; the login through the shortcut below must not add any.
        int authCalls = (int) auth.getRequests().stream().filter(r -> r.endsWith("/auth")).count();
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        TextView last = home(mpay).findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
        assertEquals("Last login", last.getText().toString());
        ((View) last.getParent()).performClick();
        await(mpay::isFinishing);
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(0)", lastSent());
        assertEquals(authCalls, auth.getRequests().stream().filter(r -> r.endsWith("/auth")).count());
        assertEquals(1, stored().size());
    }

    @Test
    public void withoutAQuickLoginAccountTheShortcutStaysHiddenWhenShownAgain() throws Exception {
        Sdk.getLoginConfig().getQuickLoginSetting().enabled = true;
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        Fragment homeFragment = mpay.getSupportFragmentManager().findFragmentByTag(MpayActivity.TAG_HOME);
        // Hides the home fragment and shows it again, each change committed at once, with no
        // quick-login account stored; the shortcut must then be INVISIBLE.
        mpay.getSupportFragmentManager().beginTransaction().hide(homeFragment).commitNow();
        mpay.getSupportFragmentManager().beginTransaction().show(homeFragment).commitNow();
        View shortcut = (View) home(mpay).findViewById(R.id.netease_mpay_oversea__channel_login_last_text).getParent();
        assertEquals(View.INVISIBLE, shortcut.getVisibility());
    }

    @Test
    public void dialogsThatTheSystemRecreatedCloseQuietly() throws Exception {
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        // made as the system makes them again, without their builders
        MoreChannelsDialogFragment more = new MoreChannelsDialogFragment();
        more.show(mpay.getSupportFragmentManager(), "recreated_more");
        idle();
        more.getDialog().findViewById(R.id.netease_mpay_oversea__back).performClick();
        idle();
        assertNull(mpay.getSupportFragmentManager().findFragmentByTag("recreated_more"));
        // The quick-login dialog that follows is shown under the landscape qualifier.
        RuntimeEnvironment.setQualifiers("+land");
        QuickLoginDialog quick = new QuickLoginDialog();
        quick.show(mpay.getSupportFragmentManager(), "recreated_quick");
        idle();
        // Cancelling the dialog made without a builder still removes its fragment.
        quick.getDialog().cancel();
        idle();
        assertNull(mpay.getSupportFragmentManager().findFragmentByTag("recreated_quick"));
    }

    @Test
    public void theMoreChannelsDialogListsEveryChannelAndBackCancels() throws Exception {
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        // The button tagged UNKNOWN opens the more-channels dialog, which lists three channels
        // here.
        viewTagged(home(mpay), LoginType.UNKNOWN).performClick();
        idle();
        RecyclerView channels = list(mpay, MpayActivity.TAG_MORE, R.id.netease_mpay_oversea__channel_login_more_items);
        assertEquals(3, channels.getAdapter().getItemCount());
        viewTagged(channels, LoginType.FACEBOOK).performClick();
        await(mpay::isFinishing);
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(0)", lastSent());
        // After a Facebook login the guest query returns 0, and the stored account's auth type is
        // "facebook".
        assertEquals(0, X2JniHelper.sdkIsGuestBy163JNI());
        assertEquals("facebook", stored().get(0).authType);

        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity again = openMpay();
        viewTagged(home(again), LoginType.UNKNOWN).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag(MpayActivity.TAG_MORE);
        // Back in the more-channels dialog ends the login with code 2. The message is read
        // straight from sent() because lastSent only waits for a second message.
        dialog.getDialog().findViewById(R.id.netease_mpay_oversea__back).performClick();
        idle();
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(2)", sent().get(sent().size() - 1));
    }

    @Test
    public void theQuickLoginListLogsInWithATapAndDeletesAfterConfirm() throws Exception {
        loginAsGuest();
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity google = openMpay();
        viewTagged(home(google), LoginType.GOOGLE).performClick();
        await(google::isFinishing);
        // A guest login and a Google login leave two stored accounts. With quick login then
        // enabled, the next home screen's shortcut reads "Quick login".
        assertEquals(2, stored().size());
        X2JniHelper.sdkLogoutBy163JNI();
        Sdk.getLoginConfig().getQuickLoginSetting().enabled = true;

        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        TextView shortcut = home(mpay).findViewById(R.id.netease_mpay_oversea__channel_login_last_text);
        assertEquals("Quick login", shortcut.getText().toString());
        ((View) shortcut.getParent()).performClick();
        idle();
        RecyclerView accounts = list(mpay, MpayActivity.TAG_QUICK, R.id.netease_mpay_oversea__quick_login_list);
        assertEquals(2, accounts.getAdapter().getItemCount());
        // edit mode: delete the first account after confirming
        DialogFragment dialog = (DialogFragment) mpay.getSupportFragmentManager().findFragmentByTag(MpayActivity.TAG_QUICK);
        dialog.getDialog().findViewById(R.id.netease_mpay_oversea__quick_login_edit).performClick();
        idle();
        // The list is laid out again after entering edit mode, so child 0 holds the row's current
        // views, including its delete button.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1000, 1000);
        accounts.getChildAt(0).findViewById(R.id.netease_mpay_oversea__quick_login_item_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with the positive button deletes the account, after which both the store and
        // the adapter hold one.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stored().size());
        assertEquals(1, accounts.getAdapter().getItemCount());
        // leave edit mode (a second click within half a second is dropped) and log in with the account left
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dialog.getDialog().findViewById(R.id.netease_mpay_oversea__quick_login_edit).performClick();
        idle();
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1000, 1000);
        // After leaving edit mode, a tap on the remaining row logs in and ends with code 0.
        accounts.getChildAt(0).performClick();
        await(mpay::isFinishing);
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(0)", lastSent());
    }

    @Test
    public void aGuestBindsAChannelAndTheManagerShowsTheAccount() throws Exception {
        loginAsGuest();
        // The bind call opens MpayActivity straight on the more-channels list, so no home-screen
        // click is needed. Binding Google keeps the guest's uuid entry next to the new google
        // entry in the same stored account.
        X2JniHelper.sdkGuestBindBy163JNI();
        MpayActivity bind = openMpay();
        RecyclerView channels = list(bind, MpayActivity.TAG_MORE, R.id.netease_mpay_oversea__channel_login_more_items);
        viewTagged(channels, LoginType.GOOGLE).performClick();
        await(bind::isFinishing);
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(0)", lastSent());
        assertTrue(stored().get(0).authMap.containsKey("google"));
        assertTrue(stored().get(0).authMap.containsKey("uuid"));
        assertEquals(0, X2JniHelper.sdkIsGuestBy163JNI());

        X2JniHelper.managerBy163JNI();
        MpayActivity manager = openMpay();
        // The manager call opens MpayActivity on the page named "account_manager".
        assertEquals("account_manager", manager.getPageName());
    }

    private String alertAndClose() throws Exception {
        // Waits for a showing alert, reads it, then dismisses it and drains the looper, so the
        // next call waits for a new alert instead of matching this one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        idle();
        return message;
    }

    @Test
    public void aRefusedCachedAccountIsRemovedAndTheConnectErrorShown() throws Exception {
        loginAsGuest();
        // The server is told to refuse the stored guest token. The cached guest login then fails
        // with the error alert, ends with code 1, and the account is removed from the store.
        auth.refuseToken(stored().get(0).authMap.get("uuid").token);
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        viewTagged(home(mpay), LoginType.GUEST).performClick();
        assertEquals("Could not log in with Guest, please try again.", alertAndClose());
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(1)", lastSent());
        assertEquals(0, stored().size());
        // the refused guest logs in afresh: the server refuses that too, and nothing is stored
        int before = sent().size();
        X2JniHelper.sdkLoginBy163JNI();
        mpay = openMpay();
        viewTagged(home(mpay), LoginType.GUEST).performClick();
        assertEquals("Could not log in with Guest, please try again.", alertAndClose());
        await(() -> sent().size() > before);
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(1)", lastSent());
        assertEquals(0, stored().size());
    }

    @Test
    public void bindingAChannelOfAnotherAccountIsRefused() throws Exception {
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity google = openMpay();
        viewTagged(home(google), LoginType.GOOGLE).performClick();
        await(google::isFinishing);
        X2JniHelper.sdkLogoutBy163JNI();
        loginAsGuest();
        X2JniHelper.sdkGuestBindBy163JNI();
        MpayActivity bind = openMpay();
        // Google is already bound to the first account, so binding it to the guest is refused with
        // the alert text asserted below.
        viewTagged(list(bind, MpayActivity.TAG_MORE, R.id.netease_mpay_oversea__channel_login_more_items), LoginType.GOOGLE).performClick();
        assertEquals("This Google account is already bound to another account.", alertAndClose());
    }

    @Test
    public void withNoServerTheNetworkErrorIsShown() throws Exception {
        // With auth stopped, the guest tap shows the network error, the login ends with code 1,
        // and SESSION_UID stays unset.
        auth.stop();
        X2JniHelper.sdkLoginBy163JNI();
        MpayActivity mpay = openMpay();
        viewTagged(home(mpay), LoginType.GUEST).performClick();
        assertEquals("Network error, please check your connection.", alertAndClose());
        assertEquals("UnitySendMessage AppMain.On163SDKLogin(1)", lastSent());
        assertNull(X2JniHelper.getPropStr163JNI("SESSION_UID"));
    }
}
