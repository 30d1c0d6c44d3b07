/*
 * Builds one instance of each core service from a Builder and keeps them for the getters. The
 * private constructor wires the services in dependency order: the clock feeds the signer and the
 * logger, and the logger feeds the permissions manager. register makes the set a process-wide
 * singleton by looking it up in ServiceRegistry and building only when nothing is stored under the
 * key. Builder.build validates the required inputs and fills in defaults before the constructor
 * runs.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.DefaultLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.DefaultPermissionsManager;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.DefaultProfileManager;
import com.nornera.android.core.profile.ProfileManager;
import com.nornera.android.core.util.DisplayHelper;
import com.nornera.android.core.util.DisplayHelperImpl;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.Utilities;
import com.nornera.android.core.util.UtilitiesImpl;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DefaultCoreServices
  implements CoreServices
{
  private final Logger logger;
  private final PermissionsManager permissions;
  private final ProfileManager profile;
  private final Clock clock;
  private final RequestSigner requestSigner;
  private final TaskScheduler taskScheduler;
  private final Utilities utilities;
  private final DisplayHelper displayHelper;

  /**
   * * ********************************* IMPLEMENTATION ********************************** *
   */

  private DefaultCoreServices(Builder builder)
  {
    // The clock must be created first because the signer and the logger both take it.
    clock = new ServerTimeClock(builder.context);
    requestSigner = new CookieRequestSigner(clock);
    DefaultLogger coreLogger = new DefaultLogger(builder.context, builder.config, clock);
    // Extras are never null here, because build replaces an unset map with an empty one; each
    // entry is attached to the logger before the logger is exposed.
    for(Map.Entry<String, Serializable> entry : builder.extras.entrySet())
    {
      coreLogger.addExtra(entry.getKey(), entry.getValue());
    }
    logger = coreLogger;
    // Created after the logger because it receives it; the fragment factory may be null, since
    // build does not check it.
    permissions = new DefaultPermissionsManager(logger, builder.fragmentFactory);
    profile = new DefaultProfileManager(builder.context);
    taskScheduler = new CompatTaskScheduler(builder.context, new JobCallback(),
      new AlarmScheduler(builder.context));
    utilities = new UtilitiesImpl(builder.context);
    displayHelper = new DisplayHelperImpl(builder.context);
  }

  /**
   * The key of the core services in ServiceRegistry.
   */
  public static final String SERVICE_KEY = "core_services";

  /**
   * Builds the core services and registers them on the SDK's first use; later calls return the
   * registered ones and build nothing.
   */
  public static synchronized CoreServices register(Builder builder)
  {
    CoreServices services = ServiceRegistry.get(SERVICE_KEY);
    // Only the first caller's builder is used; on later calls the builder passed in, with its
    // context, config and extras, is ignored and never validated. Because the method is
    // synchronized, two concurrent first calls cannot both build.
    if(services == null)
    {
      services = builder.build();
      ServiceRegistry.register(SERVICE_KEY, services);
    }
    return services;
  }

  // ************************************* GETTERS ************************************************

  @Override
  public Logger getLogger()
  {
    return logger;
  }

  @Override
  public PermissionsManager getPermissions()
  {
    return permissions;
  }

  @Override
  public ProfileManager getProfile()
  {
    return profile;
  }

  @Override
  public Clock getClock()
  {
    return clock;
  }

  @Override
  public RequestSigner getRequestSigner()
  {
    return requestSigner;
  }

  @Override
  public TaskScheduler getTaskScheduler()
  {
    return taskScheduler;
  }

  @Override
  public Utilities getUtilities()
  {
    return utilities;
  }

  @Override
  public DisplayHelper getDisplayHelper()
  {
    return displayHelper;
  }

  // ************************************* BUILDER ************************************************

  public static class Builder
  {
    /**
     * Package-private so the constructor can read them directly; they are set through the chained
     * setters below.
     */
    Context context;
    DataControllerConfig config;
    Map<String, Serializable> extras;
    FragmentFactory fragmentFactory;

    public Builder()
    {
    }

    public Builder setConfig(DataControllerConfig config)
    {
      this.config = config;
      return this;
    }

    public Builder setExtras(Map<String, Serializable> extras)
    {
      this.extras = extras;
      return this;
    }

    public Builder setFragmentFactory(FragmentFactory fragmentFactory)
    {
      this.fragmentFactory = fragmentFactory;
      return this;
    }

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public DefaultCoreServices build()
    {
      // Context and config are required. The fragment factory and extras may be left unset.
      Validator.notNull(config, "Error Config");
      Validator.notNull(context, "Context");

      // An unset extras map becomes an empty one, so the constructor's loop needs no null check
      // and the logger simply gets no extras.
      if(extras == null)
      {
        extras = new HashMap<>();
      }

      return new DefaultCoreServices(this);
    }
  }
}
