/*
 * Checks for and requests the external-storage read permission for a screen.
 */
package com.selvovo.videoindirindir;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class UtilityClass
{

    private static final int PERMISSION_REQUEST_CODE = 1;

    public boolean checkPermission(Context context)
    {
        // True only while the permission is currently granted.
        return ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

     public  void requestPermission(Activity context)
     {
            // Shows the system prompt; the answer goes to the activity's permission-result
            // callback with request code 1.
            ActivityCompat.requestPermissions(context, new
                    String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

      }
}
