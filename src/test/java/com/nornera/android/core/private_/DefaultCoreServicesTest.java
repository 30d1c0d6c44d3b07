package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.nornera.android.core.util.ProxyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The core services are built once, on the SDK's first use, and found through
 * ServiceRegistry.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultCoreServicesTest
{
    @Test
    public void coreServicesAreBuiltOnceAndFoundThroughTheRegistry()
    {
        // Without the reset, register could find services an earlier test registered.
        ServiceRegistry.reset();
        Context context = RuntimeEnvironment.getApplication();
        DataControllerConfig config = new DataControllerConfig();
        config.setDatabaseName("errors");
        config.setDatabaseVersion(1);
        config.setDataControllerId("errors");
        config.setService(RequestType.post("https://sdk.adplatform.example/errors"));

        CoreServices services = DefaultCoreServices.register(
                new DefaultCoreServices.Builder().setContext(context).setConfig(config));

        assertSame(services, ServiceRegistry.get(DefaultCoreServices.SERVICE_KEY));
        // The second builder is not used; the services registered first are answered.
        CoreServices again = DefaultCoreServices.register(
                new DefaultCoreServices.Builder().setContext(context).setConfig(config));
        assertSame(services, again);
    }

    /** The failing proxy a locator answers with before the SDK starts is a no-op for a char too. */
    @Test
    public void failingProxyAnswersACharMethodWithItsDefault()
    {
        CharSequence proxy = ProxyFactory.createFailingProxy(CharSequence.class, "test",
                ProxyFactory.NOT_INITIALIZED_MESSAGE);
        // A primitive return cannot be null in a proxy, which would throw; the char default is
        // answered instead.
        assertEquals('\0', proxy.charAt(0));
    }
}
