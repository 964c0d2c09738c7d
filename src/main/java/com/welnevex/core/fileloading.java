/*
 * Connects native code to the app's packaged assets and the activity's shared preferences. init
 * records the activity and its private files directory, reads an optional "com.welnevex.datadir"
 * meta-data value from the launching activity's manifest entry, and passes both paths to
 * nativeInit. The private do* helpers take no Activity argument and use the static s_activity that
 * init set, so they must run between init and shutdown. doLoadFile and doGetPreferencesString
 * return their data by calling the native loadFile and loadPrefs rather than through their return
 * value.
 */
package com.welnevex.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class fileloading {
    
    /**
     * Set by init and cleared by shutdown; every do* helper reaches assets and preferences through
     * it.
     */
    private static Activity s_activity = null;
    /**
     * Absolute path of the app's private files directory; doDumpFile writes its copies under it,
     * and shutdown leaves it set.
     */
    private static String s_storageDir = null;

    static private native void nativeInit(String storageDir, String dataDir);
    
    static private native void nativeShutdown();
    
    /**
     * doLoadFile passes the whole asset in one call, with size equal to data.length.
     */
    static private native void loadFile(String filename, byte[] data, int size);
    
    static private native void loadPrefs(String key, String value);

    /**
     * Empty body, so the _log calls in the helpers produce no output.
     */
    static void _log(String msg) {
    }
    
    public static void init(Activity _activity) {
        s_activity = _activity;
        File storageDir = _activity.getFilesDir();
        s_storageDir = storageDir.getAbsolutePath();
        
        // Look for datadir in manifest
        String dataDir = "";
        // dataDir stays the empty string when the manifest has no such key or the lookup throws,
        // so nativeInit never receives null for it.
        try {
            ComponentName compName = _activity.getIntent().getComponent();
            PackageManager pm = _activity.getPackageManager();
            // GET_META_DATA is needed here; without it ai.metaData comes back null and the key is
            // never read.
            android.content.pm.ActivityInfo ai = pm.getActivityInfo(compName, PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                String d = ai.metaData.getString("com.welnevex.datadir");
                if (d != null) {
                    dataDir = d;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            log.error("Failed to get activity info");
        }
        
        log.print("com.welnevex.datadir: " + dataDir);
        log.print("app storage dir      : " + s_storageDir);
        nativeInit(s_storageDir, dataDir);
    }
    
    public static void shutdown() {
        // The native side is shut down before s_activity is cleared.
        nativeShutdown();
        s_activity = null;
    }
    
    private static void checkInit() {
        // Only logs and does not throw or return early, so a caller that runs before init still
        // goes on to use the null s_activity.
        if (null == s_activity) {
            log.error("fileloading not initialized");
        }
    }
    
    /**
     * Tests existence by opening the asset and closing it at once; any IOException, including a
     * missing file, gives false.
     */
    private static boolean doFileExists(String filename) { 
        checkInit();
         
        try {
            Resources res = s_activity.getResources();
            AssetManager am = res.getAssets();
            InputStream inStream = am.open(filename);
            if (null != inStream) {
                inStream.close();
                return true;
            }
        } catch (java.io.IOException ex) {}
        
        return false;
    }
    
    private static boolean doLoadFile(String filename) {
        checkInit();
        
        _log("doLoadFile: Attempting to load asset file '" + filename + "'");
        
        try {
            Resources res = s_activity.getResources();
            AssetManager am = res.getAssets();
            InputStream inStream = am.open(filename);
        
            // Reads in 4096-byte chunks, and fileSize sums the bytes actually read: a 10000-byte
            // asset is read as 4096, 4096 and 1808, and 10000 is sent.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            int got;
            int fileSize = 0;
            while (-1 != (got = inStream.read(tmp))) {
                fileSize += got;
                outStream.write(tmp, 0, got);
            }
            inStream.close();
            loadFile(filename, outStream.toByteArray(), fileSize);
            outStream.close();
        
            return true;
            
        } catch (java.io.IOException ex) {}
        // Reached only on IOException, and then nothing has been sent to native.
        return false;
    }
    
    // Helper func to dump an asset file from apk into user-writeable storage directory
    // Filename must include full path used to access asset file via resource system
    // Returns true if successful.
    private static boolean doDumpFile(String _filename) {
        checkInit();
        
        _log("doDumpFile: Attempting to dump file '" + _filename + "'");
        
        try {
            Resources res = s_activity.getResources();
            AssetManager am = res.getAssets();
            InputStream inStream = am.open(_filename);
            
            // The destination mirrors the asset path under the storage dir, so "levels/a.dat"
            // lands in levels/a.dat there; the parent directories must already exist, or the
            // FileOutputStream constructor throws and false is returned.
            File outfile = new File(s_storageDir, _filename);
            
            _log("doDumpFile: Opened, dest is: " + outfile.getAbsolutePath());
            
            // An existing file at that path is overwritten.
            FileOutputStream outStream = new FileOutputStream(outfile);
            byte[] tmp = new byte[4096];
            int got;
            int fileSize = 0;
            while (-1 != (got = inStream.read(tmp))) {
                fileSize += got;
                outStream.write(tmp, 0, got);
            }
            outStream.close();
            inStream.close();
            
            _log("doDumpFile: file has been written (" + fileSize + " bytes)");
        } catch (java.io.IOException ex) {
            log.warning("doDumpFile: failed: " + _filename + ": " + ex.toString());
            return false;
        }
        
        log.print("doDumpFile: succeeded: " + _filename);
        return true;
    }
    
    private static boolean doGetPreferencesString(String _key) {
        checkInit();
        
        log.info("doGetPreferencesString: request for prefs '" + _key + "'\n");
        // Mode 0 is MODE_PRIVATE, and getPreferences uses a file tied to this activity class, so
        // the get and set helpers share that one file.
        SharedPreferences prefs = s_activity.getPreferences(0);
        // The contains test separates an absent key (false, nothing sent) from a stored empty
        // string, which is still sent.
        if (prefs.contains(_key)) {
            
            log.info("doGetPreferencesString: found\n");
            
            String prefsString = prefs.getString(_key, "");
            
            log.info("doGetPreferencesString: sending to native\n");
            
            loadPrefs(_key, prefsString);  // Send to native
            
            log.info("doGetPreferencesString: done\n");
            
            return true;
        }
        log.info("doGetPreferencesString: NOT found\n");
        return false;
    }
    
    private static boolean doSetPreferencesString(String _key, String prefString) {
        checkInit();
        
        log.info("doGetPreferencesString: Setting prefs '" + _key + "'\n");
        log.info("doGetPreferencesString: Prefs value '" + prefString + "'\n");
        
        SharedPreferences prefs = s_activity.getPreferences(0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(_key, prefString);
        // commit writes synchronously, but its result is ignored, so true is returned even if the
        // write fails.
        editor.commit();
        return true;
    }
}
