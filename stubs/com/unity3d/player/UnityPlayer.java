// Stand-in for Unity's player (com.unity3d.player.UnityPlayer, from Unity's classes.jar): only the
// activity that Unity runs the game in, which the plug-ins read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
