// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.discovery.DiscoveryListener).
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
