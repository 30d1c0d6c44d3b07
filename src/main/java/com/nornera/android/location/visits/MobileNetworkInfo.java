/*
 * Converts a GSM, LTE or WCDMA CellInfo into six plain ints: network type, cell id, area code,
 * signal in dBm, and the country and network codes. Cells of all three kinds therefore share one
 * shape. isValid screens out cells whose identifiers are unknown or zero, and equals and hashCode
 * compare all six values.
 */
package com.nornera.android.location.visits;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

public class MobileNetworkInfo
{
    private int networkType;
    private int cellId;
    private int areaCode;
    private int signalStrength;
    private int mcc;
    private int mnc;

    /**
     * Leaves every field at 0, so isValid returns false for such an instance.
     */
    public MobileNetworkInfo()
    {

    }

    public MobileNetworkInfo(CellInfoGsm cellInfoGsm)
    {
        CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
        // GSM cells are tagged with NETWORK_TYPE_GPRS, WCDMA cells with NETWORK_TYPE_UMTS, and LTE
        // cells with the literal 2; code that reads getNetworkType has to use these same values.
        this.networkType = TelephonyManager.NETWORK_TYPE_GPRS;
        this.cellId = cellIdentity.getCid();
        // GSM and WCDMA take areaCode from the location area code and cellId from the CID, while
        // LTE takes them from the tracking area code and the CI.
        this.areaCode = cellIdentity.getLac();
        // The signal is stored in dBm as the platform reports it, without conversion.
        this.signalStrength = cellSignalStrengthGsm.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public MobileNetworkInfo(CellInfoLte cellInfoLte)
    {
        CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrength = cellInfoLte.getCellSignalStrength();
        this.networkType = 2;
        this.cellId = cellIdentity.getCi();
        this.areaCode = cellIdentity.getTac();
        this.signalStrength = cellSignalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public MobileNetworkInfo(CellInfoWcdma cellInfoWcdma)
    {
        CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
        this.networkType = TelephonyManager.NETWORK_TYPE_UMTS;
        this.cellId = cellIdentity.getCid();
        this.areaCode = cellIdentity.getLac();
        this.signalStrength = cellSignalStrength.getDbm();
        this.mcc = cellIdentity.getMcc();
        this.mnc = cellIdentity.getMnc();
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public int getCellId()
    {
        return cellId;
    }

    public int getAreaCode()
    {
        return areaCode;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    /**
     * For example, cellId 12345, areaCode 100, mcc 123 and mnc 45 is valid, while the same cell
     * with mnc 0 or areaCode Integer.MAX_VALUE is not.
     */
    public boolean isValid()
    {
        // Rejects unknown (Integer.MAX_VALUE) or zero cell identifiers and
        // country/network codes outside 1..999.
        return !( cellId == Integer.MAX_VALUE
                || cellId == 0
                || areaCode == Integer.MAX_VALUE
                || areaCode == 0
                || (mcc <= 0 || mcc > 999)
                || (mnc <= 0 || mnc > 999)
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileNetworkInfo that = (MobileNetworkInfo) o;

        // signalStrength takes part in equality, so the same cell seen at -80 and at -81 dBm gives
        // two unequal objects.
        if (cellId != that.cellId) return false;
        if (areaCode != that.areaCode) return false;
        if (signalStrength != that.signalStrength) return false;
        if (mnc != that.mnc) return false;
        if (mcc != that.mcc) return false;
        return networkType == that.networkType;

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal objects hash alike; the int arithmetic may
        // overflow and wrap, which does not affect hashing.
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mnc;
        result = 31 * result + mcc;
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkInfo{" +
                "networkType='" + networkType + '\'' +
                ", cellId='" + cellId + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", signalStrength=" + signalStrength +
                ", mnc=" + mnc +
                ", mnn=" + mcc +
                '}';
    }
}
