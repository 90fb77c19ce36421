// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.discovery.FilterOption): what a discovery
// searches for; the stand-in discovery finds nothing whatever it holds.
package com.epson.epos2.discovery;

public class FilterOption {
    public void setDeviceType(int deviceType) {
    }

    public void setEpsonFilter(int epsonFilter) {
    }
}
