// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.printer.PrinterStatusInfo): the status of a
// printer that is not there (no connection, offline, nothing else reported).
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    public int getConnection() {
        return Printer.FALSE;
    }

    public int getOnline() {
        return Printer.FALSE;
    }

    public int getCoverOpen() {
        return Printer.FALSE;
    }

    public int getPaper() {
        return 0;
    }

    public int getPaperFeed() {
        return Printer.FALSE;
    }

    public int getPanelSwitch() {
        return 0;
    }

    public int getErrorStatus() {
        return 0;
    }

    public int getAutoRecoverError() {
        return 0;
    }

    public int getBatteryLevel() {
        return -1;
    }
}
