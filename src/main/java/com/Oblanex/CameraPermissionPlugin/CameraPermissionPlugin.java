/*
 * Checks and requests Android's camera permission through one stored Context; the request shows
 * the system prompt only when the grant is missing.
 */
package com.Oblanex.CameraPermissionPlugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CameraPermissionPlugin {
	
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	private Context context;
	
	public  CameraPermissionPlugin (Context c)
	{
		context = c;
	}

	/**
	 * Returns true only if camera access is currently granted.
	 */
	public boolean HasCameraPermissions()
	{
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED ;
	}
	
	public void RequestCameraPermissions()
	{
		if (ContextCompat.checkSelfPermission(context,
		                Manifest.permission.CAMERA)
		        != PackageManager.PERMISSION_GRANTED) {

		    // Casting requires the stored Context to be an Activity; otherwise this throws
		    // ClassCastException. The answer comes back asynchronously with request code 1.
		    ActivityCompat.requestPermissions((Activity)context,
					new String[]{Manifest.permission.CAMERA},
					MY_PERMISSIONS_REQUEST_CAMERA);

		    // MY_PERMISSIONS_REQUEST_CAMERA is an
		    // app-defined int constant.
		}
	}
	
}
