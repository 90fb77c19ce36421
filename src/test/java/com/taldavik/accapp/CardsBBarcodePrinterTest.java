package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBBarcodePrinterTest extends CardBTestBase {

    /** The label goes to the default bills printer, a network printer played by a listening socket. */
    @Test
    public void printsTheBarcodeLabelOnTheNetworkPrinter() throws Exception {
        login();
        String host = "127.0.0." + (2 + (int) (Math.random() * 250));
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        try (ServerSocket server = new ServerSocket(9100, 5, InetAddress.getByName(host))) {
            Thread printer = new Thread(() -> {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    in.transferTo(received);
                } catch (Exception e) {
                    // closed by the test
                }
            });
            printer.start();
            // as the printers card saves a network printer of the Golden company at this address
            sql("update Printers set Company = '1', Contact = '1', Server = ? where GUID = ?", host, Setting.printerBillsDef);

            // the menu shows its button only with the barcode part turned on in the settings
        Activity screen = openHidden(BarcodePrinter.class, null);
            type(screen, R.id.editBarcode, "6290000000011");
            type(screen, R.id.editTitle, "Notebook");
            click(find(screen.getWindow().getDecorView(), "Print"));
            for (int i = 0; i < 100 && !received.toString("ISO-8859-1").contains("6290000000011"); i++) {
                settle();
                Thread.sleep(100);
            }
        }
        String sent = received.toString("ISO-8859-1");
        assertTrue(sent, sent.contains("Notebook") && sent.contains("6290000000011"));
    }
}
