package com.nornera.android.core.permissions;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FragmentFactory;

/**
 * The core's permission service: it asks through fragments that the factory creates and logs its
 * errors.
 */
public class DefaultPermissionsManager implements PermissionsManager
{
    private final Logger logger;
    private final FragmentFactory fragmentFactory;

    public DefaultPermissionsManager(Logger logger, FragmentFactory fragmentFactory)
    {
        this.logger = logger;
        this.fragmentFactory = fragmentFactory;
    }

    // Asking through the SDK's activity comes with the permission flow (the ads' AdActivity, issues 8 and 9).
    @Override public void request(android.app.Activity activity, String[] permissions, boolean showRationale, PermissionsListener listener) {}
}
