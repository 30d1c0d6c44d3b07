/*
 * Holds the scan settings read from JSON as nullable boxed values and passes them to ScanConfig's
 * builder. clear nulls every field, which is how the store resets this section.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.private_.JsonModel;

public class ScanConfigModel extends JsonModel
{
    @JsonField(name = "gps_scan_timeout")
    Long gpsScanTimeout;

    @JsonField(name = "gps_prov_enabled")
    Boolean gpsProvEnabled;

    @JsonField(name = "net_prov_enabled")
    Boolean netProvEnabled;

    @JsonField(name = "wifi_scan_timeout")
    Long wifiScanTimeout;

    /**
     * Nulls are passed through unchanged, and the builder decides what each one means.
     */
    public ScanConfig toScanConfig()
    {
        return new ScanConfig.ScanConfigBuilder()
                .setGpsScanTimeout( gpsScanTimeout )
                .setGpsProvEnabled( gpsProvEnabled )
                .setNetProvEnabled( netProvEnabled )
                .setWifiScanTimeout( wifiScanTimeout )
                .build();
    }

    public void clear()
    {
        gpsScanTimeout = null;
        gpsProvEnabled = null;
        netProvEnabled = null;
        wifiScanTimeout = null;
    }
}
