/*
 * Provides two environment checks: whether the code runs in a plugin environment, and the name of
 * the process with a given pid.
 */
package com.galtenor.assetsonly.log;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {
	public static boolean isPluginEnvironment() {
		String lbvmver = System.getProperty("lb.vm.version");
		// A positive lb.vm.version system property decides true at once. A missing property gives
		// -1 and falls through to the class check.
		int ver = lbvmver == null ? -1 : Integer.parseInt(lbvmver);
		if (ver > 0) {
			return true;
		} else {
			try {
				// Class.forName never returns null, so this is true when the class loads, and the
				// catch yields false when it does not.
				return Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy") != null;
			} catch (Exception e) {
			}
			return false;
		}
	}

	/**
	 * Looks up pid among the running app processes and returns its name, or an empty string when
	 * nothing matches or the lookup throws.
	 */
	public static final String getProcessName(Context context, int pid)
	{
		try {
			ActivityManager am = (ActivityManager)
					context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : procList) {
				if (pid == info.pid) {
					return info.processName;
				}
			}
		}catch (Exception e){}
		return "";
	}
}
