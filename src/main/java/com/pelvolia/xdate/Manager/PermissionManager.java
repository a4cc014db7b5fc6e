/*
 * Checks Android runtime permissions and asks for the missing ones, returning true only when
 * nothing had to be requested. Below API 23 every check passes without asking, since permissions
 * are granted at install there. The multi-permission path keeps a stored flag for location. Once
 * location has been asked for and later refused with no rationale left, it shows a dialog that
 * leads to the app's settings page instead of a system request. A false return means the caller
 * must wait for the activity's permission result for the given request id, or for the user to come
 * back from settings.
 */
package com.pelvolia.xdate.Manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvolia.xdate.Utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/*
Common class to handle permission checking and ask permission */
public class PermissionManager {

    /**
     * Preference key recording that location permission has been requested at least once; it is
     * set just before each system location request below.
     */
    private static final String LOCATION_ASKED = "location_permission_asked";

    /**
     * Requests only this one permission, and only when it is missing; the answer arrives later in
     * the activity's permission result callback, tagged with requestId.
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestId){

        boolean permissionOk = true;

        // Below API 23 there is no runtime check, so the result stays true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionOk = false;
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
            }
        }
        return permissionOk;
    }


    public static boolean checkAndRequestPermissions(final Activity activity, String[] permissions, final int requestId){

        boolean permissionOk = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Collects only permissions not yet granted, so granted ones are never asked again;
            // for example, {CAMERA, ACCESS_FINE_LOCATION} with camera already granted requests
            // just fine location.
            List<String> permList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    permList.add(permission);
                }
            }

            if(permList.size() > 0){

                // Location gets special handling only when one of the two location permissions is
                // among the missing ones; any other missing set goes straight to the system
                // request.
                if(permList.contains(Manifest.permission.ACCESS_FINE_LOCATION) || permList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){

                    // Location asked for before and neither permission reporting a rationale means
                    // it was refused for good, so the settings dialog is used; a first ask or a
                    // refusal the system can still ask again gets the normal system request.
                    boolean locPermissionDenied = PreferenceUtil.getPreference(LOCATION_ASKED) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                    // The dialog path issues no system request; the user grants location in the
                    // settings screen, and the caller sees the change on a later check.
                    if(locPermissionDenied){
                        new AlertDialog.Builder(activity)
                                .setMessage("Allow Xdate access to your location?")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                    }

                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create().show();
                    }
                    else{
                        // The flag is stored before the request, so the next call can tell a
                        // refused request from a first one.
                        PreferenceUtil.putPreference(LOCATION_ASKED, true);
                        ActivityCompat.requestPermissions(activity, permList.toArray(new String[0]), requestId);
                    }
                }
                else{
                    ActivityCompat.requestPermissions(activity, permList.toArray(new String[0]), requestId);
                }

                // False whichever branch ran, including the dialog branch.
                permissionOk = false;
            }
        }

        return permissionOk;
    }

    /**
     * Reports whether device location is switched on through either the GPS or the network
     * provider; it says nothing about the app's permission.
     */
    public static boolean isLocServiceEnable(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps_enabled || network_enabled;
    }

}
