package com.dradero.tlpgame_extended_application;

import android.app.Application;

/**
 * A part of the game that hooks into the Application's start and end.
 */
public interface IApplicationExtension {
  /**
   * Called before Application.onCreate; instance is already set by then.
   */
  void onCreatePreSuper(Application application);
  void onCreatePostSuper(Application application);
  void onTerminate(Application application);
}
