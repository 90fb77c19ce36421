// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.printer.ReceiveListener): the callback for a
// finished print job.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
