/*
 * Exercises two widgets under Robolectric. The first is the permission dialog that
 * DHPermissionUtils.hasBasicPermission adds as a fragment tagged "permission_dialog"; the second
 * is the loading dialog's spinner. The permission test feeds request results straight into the
 * dialog fragment and watches a counting listener. The loading test finds the shown dialog through
 * ShadowDialog and walks its view tree.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.framework.widget.DHPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * The three permissions the dialog is asked about, in the order the result arrays below
     * follow: index i of each int[] answers BASIC[i].
     */
    private static final String[] BASIC = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Counts onGranted calls so a test can check that a grant is reported exactly once; onShow is
     * ignored.
     */
    private static class Listener implements DHPermissionDialog.IPermissionListener {
        int granted;

        @Override
        public void onShow() {
        }

        @Override
        public void onGranted() {
            granted++;
        }
    }

    @Test
    public void overseaBuildNeedsNoPermissionDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Here hasBasicPermission returns true and adds no dialog fragment. The next test caches a
        // server id first, and there the same call returns false and adds the dialog.
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, new Listener()));
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("permission_dialog"));
    }

    @Test
    public void permissionDialogRequestsRetriesAndGrants() {
        // Caching a server id before the check is the difference from the previous test that makes
        // hasBasicPermission return false and add the dialog.
        CacheManager.put("dh_serverId", "1111");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        assertFalse(DHPermissionUtils.hasBasicPermission(activity, listener));
        // The fragment is added through a transaction; draining the main looper commits it so
        // findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DHPermissionDialog dialog = (DHPermissionDialog) activity.getFragmentManager().findFragmentByTag("permission_dialog");
        assertNotNull(dialog);
        assertTrue(dialog.isAdded());

        // Denied: the explanation names both groups and offers to retry or to open settings.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Three denials give two names in the message, "Phone" and "Storage", so the two storage
        // permissions share one entry; the listener count stays at 0.
        dialog.onRequestPermissionsResult(256, BASIC, denied);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The game cannot run without these permissions. Needed permissions: Phone Storage ",
                shadowOf(alert).getMessage().toString());
        assertEquals(0, listener.granted);

        // Granted: the listener hears of it once.
        shadowOf(RuntimeEnvironmentHolder.app()).grantPermissions(BASIC);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        dialog.onRequestPermissionsResult(256, BASIC, granted);
        assertEquals(1, listener.granted);
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, listener));
    }

    @Test
    public void loadingDialogShowsOneSpinnerAndDismissesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DHLoadingDialog loading = new DHLoadingDialog(activity);
        loading.showDialog();
        // Draining the looper lets the show request run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        // countProgressBars also stores the bar it finds in the bar field, so this line must run
        // before the width check below.
        assertEquals(1, countProgressBars(shown.getWindow().getDecorView()));
        // The expected width is 36 dp converted with DHLoadingDialog.dip2px for the test
        // activity's density.
        assertEquals(DHLoadingDialog.dip2px(activity, 36), bar.getLayoutParams().width);
        // Two dismissals from a worker thread post two tasks; the second finds nothing to dismiss.
        Thread worker = new Thread(() -> {
            loading.dismissDialog();
            loading.dismissDialog();
        });
        worker.start();
        // Joining first guarantees both dismiss tasks are posted before the looper is drained.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }

    /**
     * Set as a side effect of countProgressBars to the last ProgressBar it reached; null until
     * that method runs.
     */
    private ProgressBar bar;

    /**
     * Depth-first count of ProgressBar views under the given view. A ProgressBar counts as 1 and
     * ends that branch, a non-group view counts 0, and a group sums its children.
     */
    private int countProgressBars(android.view.View view) {
        if (view instanceof ProgressBar) {
            bar = (ProgressBar) view;
            return 1;
        }
        int count = 0;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countProgressBars(group.getChildAt(i));
            }
        }
        return count;
    }

    /**
     * Small wrapper returning Robolectric's current Application, used with shadowOf to grant
     * permissions.
     */
    private static class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }
}
