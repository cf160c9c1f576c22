// Stand-in for the Unity engine's player class, which no registry serves: it holds only the
// field that the plug-ins read. Unity sets it to the Activity that the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Nothing here assigns it, so it stays null until set.
     */
    public static Activity currentActivity;
}
