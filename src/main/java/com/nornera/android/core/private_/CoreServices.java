/*
 * Declares the shared core services: logging, permissions, profile, clock, request signing, task
 * scheduling, utilities and display helpers. DefaultCoreServices supplies them and is stored in
 * ServiceRegistry as a Service.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.ProfileManager;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.Utilities;

public interface CoreServices
  extends Service
{
  Logger getLogger();

  PermissionsManager getPermissions();

  ProfileManager getProfile();

  Clock getClock();

  RequestSigner getRequestSigner();

  TaskScheduler getTaskScheduler();

  Utilities getUtilities();
  
  DisplayHelper getDisplayHelper();
}
