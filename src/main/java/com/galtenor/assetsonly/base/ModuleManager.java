/*
 * Manages an app-private folder holding staged and installed module code plus a properties file of
 * per-module versions and flags. Downloads wait under download/<type>; installAll swaps each
 * staged type folder into modules/<type> and saves with pending=false, whereas
 * saveVersionInfo(false) marks a download as not yet installed so that init() later installs it.
 * load then builds a single DexClassLoader over every .dex, .jar and .apk under modules. The
 * version and flag setters only change memory; nothing reaches the file until saveVersionInfo
 * runs.
 */
package com.galtenor.assetsonly.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.assetsonly.log.Logger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the SDK's modules (main, must, ui, vm) for this app: BaseService unzips a downloaded
 * module into the download folder, installAll moves what was downloaded into the installed
 * folder, and load builds the module class loader (MUST_CL) over the installed module's code,
 * with the app's class loader as parent. Versions and flags are kept in a file, so every process
 * sees them.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";
    /**
     * The module types installAll moves; a staged folder with any other name is left in download.
     */
    private static final String[] TYPES = {"main", "must", "ui", "vm"};
    /**
     * Static and built once: load returns early while it is set, so a module installed later is
     * loaded only by a process that has not built it yet.
     */
    public static ClassLoader MUST_CL;
    private static ModuleManager instance;

    private final Context context;
    private final File root;
    private final Properties info = new Properties();

    private ModuleManager(Context context, String dirName) {
        // Holds the application context when there is one, so the singleton does not keep a
        // shorter-lived context alive.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.root = this.context.getDir(dirName, Context.MODE_PRIVATE);
        readVersionInfo();
    }

    public static synchronized ModuleManager getInstance(Context context) {
        if (instance == null) {
            // The context of the first call decides; later calls get the same instance whatever
            // context they pass.
            instance = new ModuleManager(context, "lebian");
        }
        return instance;
    }

    /** A separate manager with its own folders, for a module download beside the running one. */
    public static ModuleManager newInstance(Context context, boolean separate) {
        // A separate manager is a new object on every call and is not cached.
        return separate ? new ModuleManager(context, "lebian_v2") : getInstance(context);
    }

    /** Copies the installed modules and their versions of src into dst. */
    public static void syncModules(ModuleManager src, ModuleManager dst) {
        try {
            // Files are copied over what dst already holds, and files only dst has are kept; if
            // the copy throws, dst's versions are left unchanged.
            copy(src.installedDir(), dst.installedDir());
            dst.info.clear();
            dst.info.putAll(src.info);
            dst.saveVersionInfo(true);
        } catch (IOException e) {
            Logger.logDebug(TAG, "syncModules e=" + e);
        }
    }

    private File installedDir() {
        return new File(root, "modules");
    }

    public String getDownloadDir() {
        return new File(root, "download").getAbsolutePath() + File.separator;
    }

    private void readVersionInfo() {
        File file = new File(root, "modules.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                info.load(in);
            } catch (IOException e) {
                Logger.logDebug(TAG, "version info not read: " + e);
            }
        }
    }

    /** Writes the versions and flags; pending when the download is not installed yet. */
    public synchronized void saveVersionInfo(boolean installed) throws IOException {
        // Stored inside info itself, so the flag is saved together with the versions and read back
        // by init.
        info.setProperty("pending", String.valueOf(!installed));
        // Written to a temporary file and then renamed, so the real file is only replaced by a
        // complete one; a failed rename throws IOException.
        File tmp = new File(root, "modules.properties.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            info.store(out, "lebian modules");
        }
        if (!tmp.renameTo(new File(root, "modules.properties"))) {
            throw new IOException("version info not saved");
        }
    }

    /** In the main process: installs a download that finished after the modules were loaded. */
    public void init() {
        // Reads the file again, as another process may have saved it after this instance was
        // built.
        readVersionInfo();
        // A missing key counts as not pending.
        if (Boolean.parseBoolean(info.getProperty("pending", "false"))) {
            installAll();
        }
    }

    public boolean sdkExists() {
        // Any entry under modules counts, even an empty folder; list() returns null when the
        // folder does not exist.
        String[] installed = installedDir().list();
        return installed != null && installed.length > 0;
    }

    /** Moves every downloaded module into the installed folder. */
    public synchronized void installAll() {
        File download = new File(getDownloadDir());
        File installed = installedDir();
        // Without the modules folder nothing is moved and the pending flag stays as it was.
        if (!installed.isDirectory() && !installed.mkdirs()) {
            return;
        }
        for (String type : TYPES) {
            File staged = new File(download, type);
            if (staged.isDirectory()) {
                File target = new File(installed, type);
                // The old type folder is deleted before the rename; if the rename then fails, only
                // a debug line records it, and the save below still stores pending=false.
                BaseUtil.deleteRecursively(target);
                if (!staged.renameTo(target)) {
                    Logger.logDebug(TAG, "module " + type + " not installed");
                }
            }
        }
        try {
            saveVersionInfo(true);
        } catch (IOException e) {
            Logger.logDebug(TAG, "installAll e=" + e);
        }
    }

    /** Builds MUST_CL over the installed modules' code; nothing is loaded while none is installed. */
    public synchronized void load(String processName) {
        // Nothing to do when this process already has a loader or no module is installed.
        if (MUST_CL != null || !sdkExists()) {
            return;
        }
        List<String> code = new ArrayList<String>();
        collectCode(installedDir(), code);
        File optimized = new File(root, "odex");
        optimized.mkdirs();
        // Paths are joined in the order listFiles returned them, which is not sorted; when two
        // files hold the same class, the one listed first is used.
        String dexPath = android.text.TextUtils.join(File.pathSeparator, code);
        // No native library path is given, and with the app's class loader as parent, a class the
        // app already has is found there before the module's copy.
        MUST_CL = new DexClassLoader(dexPath, optimized.getAbsolutePath(), null, BaseUtil.getAppClassLoader(context));
        Logger.logDebug(TAG, "load in %s: %s", processName, dexPath);
    }

    /**
     * Depth-first over every subfolder; files with other extensions are skipped.
     */
    private static void collectCode(File dir, List<String> code) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collectCode(file, code);
            } else if (name.endsWith(".dex") || name.endsWith(".jar") || name.endsWith(".apk")) {
                code.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Recursive copy: an existing target file is overwritten, and an entry that is neither a
     * folder nor a file is skipped.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("cannot create " + to);
            }
            String[] names = from.list();
            for (String name : names == null ? new String[0] : names) {
                copy(new File(from, name), new File(to, name));
            }
        } else if (from.isFile()) {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    /** Starts BaseService for the start-up download and checks. */
    public void startBase() {
        Intent intent = new Intent(context, BaseService.class);
        intent.putExtra("from", 1);
        BaseUtil.startService(intent, context);
    }

    /** Starts the module's background service with the given requests. */
    public void startBg(Bundle params) {
        Intent intent = new Intent("com.galtenor.assetsonly.action.BGService");
        // The component and package are set explicitly, so the intent is delivered to that service
        // inside this app; params are copied in as extras.
        intent.setComponent(new ComponentName(context, "com.galtenor.assetsonly.main.BGService"));
        intent.setPackage(context.getPackageName());
        intent.putExtras(params);
        BaseUtil.startService(intent, context);
    }

    private int getVer(String type) {
        // A type never saved reads as version 0; a stored value that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(info.getProperty(type + ".ver", "0"));
    }

    public int getMainVer() {
        return getVer("main");
    }

    public int getMustVer() {
        return getVer("must");
    }

    public int getUIVer() {
        return getVer("ui");
    }

    public int getVMVer() {
        return getVer("vm");
    }

    public void setMainVer(int version) {
        info.setProperty("main.ver", String.valueOf(version));
    }

    public void setMustVer(int version) {
        info.setProperty("must.ver", String.valueOf(version));
    }

    public void setUIVer(int version) {
        info.setProperty("ui.ver", String.valueOf(version));
    }

    public void setVMVer(int version) {
        info.setProperty("vm.ver", String.valueOf(version));
    }

    /**
     * String.valueOf stores a null flag as the text "null".
     */
    public void setMainFlag(String flag) {
        info.setProperty("main.flag", String.valueOf(flag));
    }

    public void setMustFlag(String flag) {
        info.setProperty("must.flag", String.valueOf(flag));
    }

    public void setUIFlag(String flag) {
        info.setProperty("ui.flag", String.valueOf(flag));
    }

    public void setVMFlag(String flag) {
        info.setProperty("vm.flag", String.valueOf(flag));
    }
}
