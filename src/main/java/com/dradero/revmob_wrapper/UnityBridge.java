/*
 * Static entry points that set up the SDK with the current Unity activity and pass user targeting
 * values to it.
 */
package com.dradero.revmob_wrapper;

import com.unity3d.player.UnityPlayer;

import rm.com.android.sdk.Rm;

public class UnityBridge {

  @SuppressWarnings("unused")
  public static void init(String appID) {
    Rm.init(UnityPlayer.currentActivity, appID);
  }

  @SuppressWarnings("unused")
  public static void setUserAgeRangeMin(int ageRangeMin) {
    Rm.setUserAgeRangeMin(ageRangeMin);
  }

  @SuppressWarnings("unused")
  public static void setUserGender(String gender) {
    // Only the exact lowercase strings "male" and "female" set a gender. Any other value does
    // nothing, and a null gender throws NullPointerException from the string switch.
    switch (gender) {
      case "male":
        Rm.setUserGender(Rm.RMUserGender.MALE);
        break;
      case "female":
        Rm.setUserGender(Rm.RMUserGender.FEMALE);
        break;
    }

  }
}
