// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.Epos2Exception): no Epson device or SDK is
// reachable here.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    /** The SDK's error status for a device that cannot be reached. */
    public static final int ERR_CONNECT = 2;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
