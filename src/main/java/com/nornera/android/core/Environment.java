package com.nornera.android.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.SaltedDelayedTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * This class is used to set environment configurations to the SDK.
 */
@SuppressWarnings("unused")
public class Environment
{

  public static final int VERSION_CODE = 30102;

  public static final String VERSION_NAME = "3.1.2";

  /**
   * Set to true if logs and debug for development purposes is required.
   */
  public static final boolean DEBUG = false;

  /**
   * Set to true if critical errors need to be treated in this environment.
   */
  public static final boolean DEBUG_CRITICAL_ERROR = true;

  /**
   * Set to true to enable the JSON reflection debug.
   */
  public static final boolean JSON_REFLECTION_DEBUG = false;

  /**
   * Random identifier of this session, generated once per process.
   */
  public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

  /**
   * Flag that determines if the developer debug is enabled.
   */
  private static boolean developerDebugEnabled = true;

  /**
   * Static instance used to be replaceable in unit tests.
   */
  private static Environment instance = new Environment();

  /**
   * Set the debug options that must be true only in development environment.
   */
  static
  {
    // The switch value is constant, so case 0 never runs and salted-task debug stays off in this
    // build.
    switch ( 2 )
    {
      case 0:
        SaltedDelayedTask.setDebugEnabled( true );
        break;
      default:
        break;
    }
  }

  private Environment()
  {

  }

  /**
   * Verifies if this is a production environment.
   * @return True if production, false otherwise.
   */
  public static boolean isProductionEnvironment()
  {
    // Delegates to the replaceable instance, so tests can swap in a subclass through setInstance.
    return instance.isProductionEnvironmentInstance();
  }

  /**
   * Verifies if the SDK is running on a non-development environment.
   *
   * @return If the SDK is running on non-development environment or not.
   */
  public boolean isProductionEnvironmentInstance()
  {
    // This default always reports production; only a replacement instance can change it.
    return true;
  }

  /**
   * If this is enabled, all developer debug flags will be true.
   *
   * @param enabled If the developer debug must be enabled.
   */
  public static void setDeveloperDebugEnabled( boolean enabled )
  {
    developerDebugEnabled = enabled;
  }

  /**
   * Verifies if the communication debug is enabled.
   *
   * @return True the communication debug is enabled, false otherwise.
   */
  public static boolean isCommunicationDebug()
  {
    // Always false here; no flag or setter alters it.
    return false;
  }

  /**
   * Verifies if the developer debug flag is enabled.
   *
   * @return True if it is enabled, false otherwise.
   */
  public static boolean debugDeveloper()
  {
    // Since DEBUG is false, this follows only developerDebugEnabled, which starts as true.
    return DEBUG || developerDebugEnabled;
  }

  /**
   * Replaces the environment instance used for tests.
   *
   * @param instance The class to replace the current instance.
   */
  @VisibleForTesting
  public static void setInstance( Environment instance )
  {
    Environment.instance = instance;
  }

  /**
   * Restore the environment to default.
   */
  @VisibleForTesting
  public static void reset()
  {
    instance = new Environment();
    // Resetting also makes every core module valid and inactive again, not just the instance.
    CoreModulesManager.reset();
  }

  public static class CoreModule extends Module
  {

    /**
     * Creates this module.
     *
     * @param name The name of the module.
     */
    public CoreModule( String name )
    {
      super( name );
    }

    /**
     * Checks whether this module is valid or not.
     * <p>
     * Besides this module itself, any module other than the SDK module also requires the SDK
     * module to be valid.
     *
     * @return If it is valid.
     */
    @Override
    public boolean isValid()
    {
      // The SDK module checks only itself, since checking SDK again would recurse forever. Any
      // other module also needs SDK to be valid; invalidating SDK disables them all.
      return this == CoreModulesManager.SDK ? super.isValid() : super.isValid() && CoreModulesManager.SDK.isValid();
    }

    /**
     * Verifies if this module should have its initialization flow when the SDK is started.
     *
     * @return If it must be initialized.
     */
    @Override
    public boolean requiresInitialization()
    {
      // Every core module except PERMISSIONS runs the startup initialization flow.
      return !equals( CoreModulesManager.PERMISSIONS );
    }

  }

  /**
   * Specific modules present in the SDK to handle their respective features.
   *
   * @see com.nornera.android.core.Module
   */
  public final static class CoreModulesManager
  {

    public final static CoreModule SDK = new CoreModule( "Sdk" );

    public final static CoreModule ERROR_UPLOAD = new CoreModule( "Error Upload" );

    public final static CoreModule PERMISSIONS = new CoreModule( "Permission" );

    public final static CoreModule STORAGE = new CoreModule( "Storage" );

    /**
     * This list drives reset(), so a new module left out of it keeps its state across resets.
     */
    public final static List<CoreModule> MODULES = new ArrayList<>( Arrays.asList( SDK,
        ERROR_UPLOAD, PERMISSIONS, STORAGE ) );

    public static void reset()
    {
      for ( CoreModule module : MODULES )
      {
        // Both flags go back to their constructor defaults: valid and inactive.
        module.setValid();
        module.setInactive();
      }
    }

  }

}
