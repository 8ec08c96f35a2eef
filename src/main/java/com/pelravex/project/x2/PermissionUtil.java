/*
 * Checks Android runtime permissions for X2UnityActivity.mainActivity and requests any that are
 * missing. Below Android M nothing is checked or requested, and the check methods return false.
 * The check methods return true only when they started a request, so false means nothing is
 * pending. The answer arrives later in the activity's onRequestPermissionsResult with the request
 * code that was passed.
 */
package com.pelravex.project.x2;

import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil
{
    public static final int GROUP_ALL = 1;
    public static final int GROUP_DEVICE_ID = 11;

    public static final int[] ALL_PERMISSION = new int[0];
    
    /**
     * Below M permissions are granted at install, so this reports PERMISSION_GRANTED without
     * asking.
     */
    private static int checkSelfPermission(String permission) {
    	if (isMNC()) {
    		return X2UnityActivity.mainActivity.checkSelfPermission(permission);
    	}
    	return PackageManager.PERMISSION_GRANTED;
	}
	
    private static String getPermissionByID(int id) {
    	return null;
    }
    
    private static String[] getPermissionByID(int ids[]) {
    	String[] ps = new String[ids.length];
    	for (int i = 0; i < ids.length; i++) {
    		ps[i] = getPermissionByID(ids[i]);
    	}
    	return ps;
    }
    
    public static boolean isMNC()
    {
        // True from API 23, Android M, upward.
        return Build.VERSION_CODES.M <= Build.VERSION.SDK_INT;
    }
    
    public static boolean checkPermission(int id)
    {
    	if (isMNC()) {
    		
    		String permission = getPermissionByID(id);
    		
    		int ret = checkSelfPermission(permission);
        	boolean needRequest = PackageManager.PERMISSION_GRANTED != ret;
        	
        	if (needRequest) {
        		String[] permissions = new String[] {
        			permission,
        		};
        		// The permission id doubles as the request code.
        		X2UnityActivity.mainActivity.requestPermissions( permissions, id);
        	}
        	
        	return needRequest;
    		
    	} else {
    		return false;
    	}
    }
    
    public static boolean checkPermission(int group[], int requestCode)
    {
        if(isMNC())
        {
        	String[] permissions = getPermissionByID(group);
        	
        	boolean needRequest = false;

        	// Stops at the first permission not granted; the request then covers the whole array,
        	// including permissions already held.
        	for (int i = 0; i < permissions.length; i++) {
        		
        		int ret = checkSelfPermission(permissions[i]);
            	boolean need = PackageManager.PERMISSION_GRANTED != ret;
            	
            	if (need) {
            		needRequest = true;
            		break;
            	}
        	}
        	
        	if ( needRequest )
        	{
        		X2UnityActivity.mainActivity.requestPermissions( permissions, requestCode );
        	}
        	
            return needRequest;
        }
        return false;
    }

    public static boolean checkPermissionAll()
    {
        if(isMNC()) {
        	return checkPermission(ALL_PERMISSION, GROUP_ALL);
        } else {
        	return false;
        }
    }
    
}
