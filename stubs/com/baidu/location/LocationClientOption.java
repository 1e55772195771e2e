// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps, isNeedAddress;
    String coorType = "wgs84";
    /** Milliseconds between fixes; below 1000 a single fix. */
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
