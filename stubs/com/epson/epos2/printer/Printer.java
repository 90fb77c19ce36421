// Stand-in for Epson's ePOS2 SDK (com.epson.epos2.printer.Printer). No Epson printer is attached
// here: commands may be buffered, but connecting fails with Epos2Exception.ERR_CONNECT, so nothing
// is ever sent.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;

    public Printer(int printerSeries, int lang, Context context) throws Epos2Exception {
    }

    /** No job is ever sent, so the listener is never called. */
    public void setReceiveEventListener(ReceiveListener listener) {
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void disconnect() throws Epos2Exception {
    }

    public void beginTransaction() throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void endTransaction() throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void sendData(int timeout) throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    /** Never connected: the status reports no connection and offline. */
    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo();
    }

    public void clearCommandBuffer() {
    }

    /**
     * The add methods ignore their arguments and check none of them, while the SDK's throw
     * Epos2Exception for an invalid parameter, so a bad command goes unnoticed here.
     */
    public void addCut(int type) throws Epos2Exception {
    }

    public void addCommand(byte[] data) throws Epos2Exception {
    }

    public void addFeedLine(int line) throws Epos2Exception {
    }

    public void addText(String data) throws Epos2Exception {
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) throws Epos2Exception {
    }
}
