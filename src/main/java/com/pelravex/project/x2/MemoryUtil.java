/*
 * Reports memory and storage figures in bytes for the running app and the device. Storage figures
 * come from StatFs over the data directory and, when mounted, external storage, each computed as
 * block count times block size. RAM figures come from ActivityManager and /proc/meminfo. The
 * memory methods reach the system service through X2UnityActivity.mainActivity, so that static
 * must be set before they are called. Most results are also written to the log as they are
 * returned.
 */
package com.pelravex.project.x2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryUtil
{
	private static final String TAG = "MemoryUtil";

	/**
	 * True only when the state is exactly MEDIA_MOUNTED; any other state counts as unavailable.
	 */
	private static boolean _externalDiskAvailable()
	{
		String state = Environment.getExternalStorageState();
		if ( state.equals( Environment.MEDIA_MOUNTED ) )
		{
			return true;
		}
		return false;
	}

	private static long _getAvailableExternalDiskSize()
	{
		// -1 marks external storage as absent, and the public totals add it as it is.
		if ( _externalDiskAvailable() == false )
		{
			return -1;
		}

		long blockSize, availableBlocks;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs( path.getPath() );
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product does not wrap at int range; e.g. 1000 available
		// blocks of 4096 bytes gives 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	private static long _getAvailableInternalDiskSize()
	{
		long blockSize, availableBlocks;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs( path.getPath() );
		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	private static long _getTotalExternalDiskSize()
	{
		if ( _externalDiskAvailable() == false )
		{
			return -1;
		}

		long blockSize, totalBlocks;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs( path.getPath() );
		blockSize = stat.getBlockSize();
		totalBlocks = stat.getBlockCount();

		return totalBlocks * blockSize;
	}

	private static long _getTotalInternalDiskSize()
	{
		long blockSize, totalBlocks;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs( path.getPath() );
		blockSize = stat.getBlockSize();
		totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static long getApplicationUsedMemory()
	{
		// Finds this process by pid among the running app processes, then asks for that pid's
		// memory info; returns 0 if the pid is not in the list.
		int currentPid = Process.myPid();

		ActivityManager activiyManager = (ActivityManager) X2UnityActivity.mainActivity
		        .getSystemService( X2UnityActivity.mainActivity.ACTIVITY_SERVICE );
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activiyManager.getRunningAppProcesses();
		for ( ActivityManager.RunningAppProcessInfo appProcess : appProcesses )
		{
			int pid = appProcess.pid;
			if ( pid == currentPid )
			{
				int uid = appProcess.uid;
				String processName = appProcess.processName;
				int[] pids = new int[] { pid };
				Debug.MemoryInfo[] memoryInfoArray = activiyManager.getProcessMemoryInfo( pids );
				for ( Debug.MemoryInfo memoryInfo : memoryInfoArray )
				{
					// dalvikPrivateDirty is in kilobytes, so it is scaled by 1024 to bytes; the
					// loop returns on its first pass, so only the first entry is used.
					int memSize = memoryInfo.dalvikPrivateDirty;
					Log.e( TAG, memSize * 1024 + "\t" );
					return memSize * 1024;
				}
			}
		}
		return 0;
	}

	public static long getAvailMemory()
	{
		ActivityManager activityManager = (ActivityManager) X2UnityActivity.mainActivity
		        .getSystemService( Context.ACTIVITY_SERVICE );
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo( mi );
		Log.e( TAG, mi.availMem + "\t" );
		return mi.availMem;
	}

	public static long getDeviceAvailableDiskSize()
	{
		long external = _getAvailableExternalDiskSize();
		long internal = _getAvailableInternalDiskSize();
		// When external storage is not mounted its -1 is added, so e.g. 5,000,000 internal bytes
		// yields 4,999,999.
		return external + internal;
	}

	public static long getTotalDiskSize()
	{
		long external = _getTotalExternalDiskSize();
		long internal = _getTotalInternalDiskSize();
		return external + internal;
	}

	public static long getTotalMemory()
	{
		// Stays 0 if the file cannot be read.
		long result = 0l;
		try
		{
			// Only the first line of /proc/meminfo is read, which holds the MemTotal entry.
			FileReader fileReader = new FileReader( "/proc/meminfo" );
			BufferedReader bufferReader = new BufferedReader( fileReader, 8 * 1024 );
			{
				String firstLine = bufferReader.readLine();
				// Splitting on runs of whitespace turns "MemTotal:   3891234 kB" into three
				// tokens; the second, in kilobytes, times 1024 gives 3,984,623,616 bytes.
				String[] params = firstLine.split( "\\s+" );
				for ( String param : params )
				{
					// Logs each token, using the whole first line as the log tag.
					Log.i( firstLine, param + "\t" );
				}
				result = Long.parseLong( params[1] ) * 1024;
			}
			bufferReader.close();
		} catch ( IOException e )
		{
		}

		Log.e( TAG, result + "\t" );
		return result;
	}
}
