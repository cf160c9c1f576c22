/*
 * Robolectric tests of the camera plug-in. Without a grant, HasCameraPermissions is false and
 * RequestCameraPermissions asks for CAMERA alone with request code 1. With the grant it is true
 * and no request is made.
 */
package com.Oblanex.CameraPermissionPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraPermissionPluginTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity and
     * plug-in, and a grant made in one test cannot reach the other.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CameraPermissionPlugin plugin = new CameraPermissionPlugin(activity);

    @Test
    public void withoutCameraItIsFalseAndAsksForCameraWithCode1() {
        assertFalse(plugin.HasCameraPermissions());
        plugin.RequestCameraPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);
    }

    @Test
    public void withCameraItIsTrueAndAsksNothing() {
        // Robolectric keeps granted permissions on the application's shadow, not on the activity's
        // shadow, so the grant is made there.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(plugin.HasCameraPermissions());
        plugin.RequestCameraPermissions();
        // Null means the activity never recorded a permission request, not even an empty one.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
