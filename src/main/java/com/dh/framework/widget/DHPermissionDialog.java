/*
 * A permission prompt built on DialogFragment: once its activity is created, it requests the
 * permission list given to newInstance and reacts to the result. If the results pass verification,
 * it notifies the listener and removes itself. Otherwise it shows an alert naming the
 * still-missing phone and storage groups. That alert offers to ask again, or to open the app's
 * settings page when a rationale check for a missing permission returns false, plus a close button
 * that exits the app. The list is kept in a static field filled in onCreate, so it is shared by
 * all instances. The app language is reapplied on attach, resume and configuration change.
 */
package com.dh.framework.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.M)
public class DHPermissionDialog extends DialogFragment {
    /**
     * Used for both the first request and every re-ask, so all results come back through the same
     * case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 256;
    /**
     * Static: written in onCreate from the arguments and read in onActivityCreated.
     */
    private static ArrayList<String> permissions;
    /**
     * Limits each instance to one automatic request, even if onActivityCreated runs again.
     */
    private boolean requested = false;
    private IPermissionListener listener;

    /**
     * The home screen is brought up before the process is killed.
     */
    private void exitApp(Context context) {
        goToHome(context);
        killProcess();
    }

    private void killProcess() {
        try {
            System.runFinalization();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            Log.e("killApp", e.getLocalizedMessage());
        }
    }

    private void goToHome(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK allows the intent to be started from a context that is not an Activity.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(home);
    }

    /**
     * The list is passed through the arguments bundle under "permissionList", which onCreate reads
     * back.
     */
    public static DHPermissionDialog newInstance(ArrayList<String> permissions) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("permissionList", permissions);
        DHPermissionDialog fragment = new DHPermissionDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!requested) {
            requested = true;
            DHPermissionUtils.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]), REQUEST_CODE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires construction through newInstance. Without the argument the list is null and the
        // request in onActivityCreated throws.
        permissions = getArguments().getStringArrayList("permissionList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs once the dialog exists but before DialogFragment gives it content, which
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);
        setCancelable(false);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listener on detach means onGranted no longer reaches it after the fragment
        // leaves its activity.
        if (null != listener) {
            listener = null;
        }
    }

    public void onGranted() {
        if (null != listener) {
            listener.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array is ignored, which the platform delivers when the request is
        // interrupted.
        if (0 == grantResults.length) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE: {
                if (DHPermissionUtils.verifyPermissions(grantResults)) {
                    //权限通过
                    onGranted();
                    dismissDialog();
                } else {
                    final Activity activity = getActivity();
                    final String phone = DHResourceUtils.getString("dh_permission_phone", activity);
                    final String storage = DHResourceUtils.getString("dh_permission_storage", activity);

                    // The message starts with a base text, and each missing group appends its
                    // label. reAskList collects the exact permissions to request again.
                    String permissionGroup = DHResourceUtils.getString("dh_permission_path", activity);
                    boolean toSetting = false;
                    final ArrayList<String> reAskList = new ArrayList<String>();
                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        permissionGroup += phone;
                        reAskList.add(Manifest.permission.READ_PHONE_STATE);
                        boolean no1 = DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_PHONE_STATE);
                        // Once any missing permission's rationale check returns false, toSetting
                        // stays true and the settings button replaces the retry button.
                        toSetting = toSetting || !no1;
                    }
                    if (!DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            !DHPermissionUtils.hasSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionGroup += storage;
                        reAskList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        reAskList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Both storage checks must return true to avoid the settings path. For
                        // example, read true and write false gives no2 false, so toSetting becomes
                        // true.
                        boolean no2 = DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                DHPermissionUtils.shouldShowPermissionRational(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        toSetting = toSetting || !no2;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle(DHResourceUtils.getString("dh_permission_title", activity));
                    builder.setMessage(DHResourceUtils.getString("dh_permission_msg", activity) + permissionGroup);
                    builder.setNegativeButton(DHResourceUtils.getString("dh_close", activity), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dismissDialog();
                            // Close removes the alert and this fragment, then sends the user home
                            // and kills the process.
                            exitApp(getActivity());
                        }
                    });

                    if (toSetting) {
                        builder.setPositiveButton(DHResourceUtils.getString("dh_setting", activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Goes home, removes both dialogs, opens this package's details
                                // page in system settings, then kills the process so the app
                                // restarts after the user changes permissions.
                                goToHome(getActivity());
                                dialog.dismiss();
                                dismissDialog();

                                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                localIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivity(localIntent);

                                killProcess();
                            }
                        });
                    } else {
                        builder.setPositiveButton(DHResourceUtils.getString("dh_next", activity), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests only the permissions still missing, under the same
                                // code, so the outcome is handled here again.
                                DHPermissionUtils.requestPermissions(DHPermissionDialog.this,
                                        reAskList.toArray(new String[reAskList.size()]), REQUEST_CODE);
                                dialog.dismiss();
                            }
                        });
                    }

                    final AlertDialog alert = builder.create();
                    // Back presses and outside touches cannot close the alert, so one of its
                    // buttons must be chosen.
                    alert.setCancelable(false);
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    public void setPermissionListener(IPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * A null manager is ignored. commitAllowingStateLoss lets the fragment be added even after the
     * activity's state has been saved.
     */
    public void showDialog(FragmentManager manager, String tag) {
        if (null == manager) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public interface IPermissionListener {
        /**
         * dialog開啟
         */
        void onShow();

        /**
         * 權限通過
         */
        void onGranted();
    }
}
