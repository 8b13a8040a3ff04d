// Stand-in for the Baidu location SDK's settings (com.baidu.location.LocationClientOption), which no
// registry serves. The settings are kept; the stand-in client does not need them.
package com.baidu.location;

public class LocationClientOption {
    private String coorType;
    private int scanSpan;
    private String addrType;
    private String prodName;
    private boolean cacheDisabled;
    private int priority;

    public LocationClientOption() {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void disableCache(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
