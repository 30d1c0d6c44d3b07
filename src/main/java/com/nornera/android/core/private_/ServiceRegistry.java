package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class ServiceRegistry
{
  private static final String logTag = com.nornera.android.core.log.LogTags.getTag(ServiceRegistry.class);

  /**
   * Lazily created singleton. compareAndSet makes every racing thread end up with the same
   * instance.
   */
  private static AtomicReference<ServiceRegistry> instance = new AtomicReference<>();
  /**
   * All access to services goes through synchronized instance methods.
   */
  private HashMap<String, Service> services = new HashMap<>();

  private ServiceRegistry()
  {
    // Do nothing
  }

  private static ServiceRegistry getInstance()
  {
    ServiceRegistry ref = instance.get();
    if(ref == null)
    {
      // A losing thread's new instance is discarded, and get() returns the one that won.
      instance.compareAndSet(null, new ServiceRegistry());
      ref = instance.get();
    }
    return ref;
  }

  /**
   * Registers a service under the given key. A key that is already in use keeps its
   * first service.
   *
   * @param key     The key under which the service is registered.
   * @param service The Service implementation.
   */
  public static void register(String key, Service service)
  {
    getInstance().registerService(key, service);
  }

  /**
   * Services are registered first come, first kept. To replace one, unregister it first.
   */
  private synchronized void registerService(String key, Service value)
  {
    if(!services.containsKey(key))
    {
      services.put(key, value);
    }
    else
    {
      com.nornera.android.core.log.LogTags.warn(logTag, "DependencyProvider already contains a service for key " + key);
    }
  }

  /**
   * Unregisters a service previously registered.
   *
   * @param key The key of the service to be removed.
   */
  public static void unregister(String key)
  {
    getInstance().unregisterService(key);
  }

  private synchronized void unregisterService(String key)
  {
    if(services.containsKey(key))
    {
      services.remove(key);
    }
  }

  /**
   * Returns an instance of the service registered to the specified key.
   *
   * @param key The String key for referencing the required Service.
   * @param <T> The expected service type, extending the {@link Service} contract.
   * @return the Service instance, null if not available.
   */
  public synchronized static <T extends Service> T get(String key)
  {
    return getInstance().getService(key);
  }

  /**
   * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
   * assignment rather than in this catch.
   */
  private synchronized <T extends Service> T getService(String key)
  {
    T result = null;
    try
    {
      result = (T) services.get(key);
    }
    catch(NullPointerException | ClassCastException e)
    {
      com.nornera.android.core.log.LogTags.error(logTag, e.getMessage(), e);
    }
    return result;
  }

  /**
   * For testing purpose only, evicts the current instance and any references hold by the Registry.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public static void reset()
  {
    // Drops the instance, so the next call gets a new, empty registry. A thread already holding
    // the old instance keeps using it.
    instance.set(null);
  }
}
