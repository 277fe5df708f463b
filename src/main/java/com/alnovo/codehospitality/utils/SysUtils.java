/*
 * Static helpers for restarting the app process, reading the installed version name, and building
 * device identifiers. getUniqueDeviceId collects the Build-based id from getUniqueOldDeviceId, the
 * Android ID and the MAC of each non-loopback interface. It joins these parts, hashes the result
 * with Sha1, and packs that hash's hashCode with the serial's hashCode into a UUID string. Both
 * ids are cached in static fields on first use, so later calls return the stored values.
 * getDeviceDisplayName simply concatenates Build fields.
 */
package com.alnovo.codehospitality.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

public class SysUtils {

    private static final String TAG = "SysUtils";
    /**
     * Cached result of getUniqueDeviceId; null means not yet computed, and once set (even to "")
     * it is returned unchanged for the rest of the process.
     */
    private static String mUniqueDeviceId;
    /**
     * Cached result of getUniqueOldDeviceId, filled on the first call.
     */
    private static String mUniqueOldDeviceId;

    /**
     * Schedules the launch activity about 100 ms ahead through AlarmManager, then ends the process
     * so the alarm starts a fresh one. A null context, package manager or launch intent is logged
     * and the method returns without exiting, as does any exception.
     */
    public static void doRestart(Context context) {
        try {
            if (context != null) {
                PackageManager mPackageManager = context.getPackageManager();
                if (mPackageManager != null) {
                    Intent mStartActivity = mPackageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request
                        // code, so each restart schedules a fresh one.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (mgr != null) {
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        }
                        // The alarm must already be set here, because the process ends at this
                        // call.
                        System.exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Was not able to restart application");
        }
    }

    /**
     * Reads versionName from this package's own PackageInfo; a NameNotFoundException is printed
     * and null is returned.
     */
    public static String getPackageVersion(Context context) {
        String ver = null;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pInfo.versionName;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    //Obtener el Id único del dispositivo
    @SuppressLint("HardwareIds")
    public static String getUniqueDeviceId(Context context) {
        if (mUniqueDeviceId == null) {
            // Parts are added in a fixed order: old Build id, Android ID, then MACs in interface
            // order. Any change to this order changes the hash and so the final id.
            ArrayList<String> mDids = new ArrayList<>();

            // GET UNIQUE IDS
            // Gets an old device Id
            String mOldDeviceId = getUniqueOldDeviceId(context);
            if (!StringUtils.isNullOrEmpty(mOldDeviceId)) {
                mDids.add(mOldDeviceId);
            }

            //Gets Android Id
            String mAndroidId;
            try {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // A failed read counts as empty, so the Android ID is simply left out of the
                // parts.
                mAndroidId = "";
            }
            if (!StringUtils.isNullOrEmpty(mAndroidId)) {
                mDids.add(mAndroidId);
            }

            //Gets Build Serial, keeps the default value if the field can't be read
            String mSerial = "serial";
            try {
                Object mObject = Build.class.getField("SERIAL").get(null);
                // A null field gives "", whose hashCode is 0; on an exception the value stays
                // "serial".
                mSerial = mObject == null ? "" : mObject.toString();
            } catch (Exception e) {
            }

            //Gets Mac Address
            ArrayList<String> mInterfaces = new ArrayList<>();
            try {
                // Interfaces are reached through their addresses, so one with several non-loopback
                // addresses would repeat. mInterfaces records handled names, so each interface
                // adds at most one MAC, and it is marked handled even when no MAC is found.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String mIfaceName = intf.getName();
                            if (!StringUtils.isNullOrEmpty(mIfaceName) && !mInterfaces.contains(mIfaceName)) {
                                String mMac = MacAddressHelper.getMACAddress(mIfaceName);
                                if (!StringUtils.isNullOrEmpty(mMac)) {
                                    mDids.add(mMac);
                                }
                                mInterfaces.add(mIfaceName);
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            //COMPUTE IDS
            String mDevIdsCombined = StringUtils.join(mDids, ':');
            String mDevIdsHash = null != mDevIdsCombined ? Sha1.getHash(mDevIdsCombined) : null;

            if (null != mDevIdsCombined && null != mDevIdsHash) {
                // Both halves come from 32-bit hashCode ints widened to long, so each half varies
                // in only 32 bits. For example, a hashCode of -1 becomes 0xFFFFFFFFFFFFFFFF.
                UUID deviceUuid = new UUID(mDevIdsHash.hashCode(), mSerial.hashCode());
                mUniqueDeviceId = deviceUuid.toString();
            } else {
                // "" is non-null, so this value is cached and never recomputed.
                mUniqueDeviceId = "";
            }
        }
        return mUniqueDeviceId;
    }

    //Gets Id from Build information
    @SuppressLint("ObsoleteSdkInt")
    public static String getUniqueOldDeviceId(Context context) {
        // Built only from static Build fields; the context argument is not used.
        if (mUniqueOldDeviceId == null) {
            String abiPart;
            // From API 21 the first SUPPORTED_ABIS entry is used; older releases use CPU_ABI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] supportedABIs = Build.SUPPORTED_ABIS;
                abiPart = (supportedABIs != null && supportedABIs.length > 0) ? supportedABIs[0] : null;
            } else {
                abiPart = Build.CPU_ABI;
            }

            String abiPartRes = abiPart == null ? "" : abiPart;
            // Example: BOARD "abc", ABI "x86", BRAND "brand", CPU_ABI "x86", DEVICE "dev",
            // MANUFACTURER "maker", MODEL "m1", PRODUCT "prod" gives "31" + "3" + "x86" + "533524"
            // = "313x86533524". Each digit is a field length mod 10, and a null field counts as 0.
            mUniqueOldDeviceId = "31" +
                    (Build.BOARD.length() % 10) +
                    abiPartRes +
                    (Build.BRAND != null ? Build.BRAND.length() : 0) % 10 +
                    (Build.CPU_ABI != null ? Build.CPU_ABI.length() : 0) % 10 +
                    (Build.DEVICE != null ? Build.DEVICE.length() : 0) % 10 +
                    (Build.MANUFACTURER != null ? Build.MANUFACTURER.length() : 0) % 10 +
                    (Build.MODEL != null ? Build.MODEL.length() : 0) % 10 +
                    (Build.PRODUCT != null ? Build.PRODUCT.length() : 0) % 10;
        }
        return mUniqueOldDeviceId;
    }

    /**
     * Fields are joined with single spaces, and a null field appears as "null" through string
     * concatenation.
     */
    public static String getDeviceDisplayName(Context context) {
        return Build.MANUFACTURER + " " +
                Build.BRAND + " " +
                Build.PRODUCT + " " +
                Build.MODEL;
    }

}
