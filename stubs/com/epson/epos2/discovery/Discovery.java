// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.discovery.Discovery). No Epson device can be
// reached from here, so a discovery starts and finds nothing: the listener is never called.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

public class Discovery {
    public static void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
    }

    public static void stop() throws Epos2Exception {
    }
}
