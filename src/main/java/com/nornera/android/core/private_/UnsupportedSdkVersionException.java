package com.nornera.android.core.private_;

/**
 * The device's Android version is below the one the SDK supports.
 */
public class UnsupportedSdkVersionException extends CoreException
{
    public UnsupportedSdkVersionException()
    {
        super("Unsupported Android version");
    }
}
