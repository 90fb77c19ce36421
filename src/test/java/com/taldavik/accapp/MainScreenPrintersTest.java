package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenPrintersTest extends LoginTestBase {

    /** With the start-up printer test on, the next login sends a test page to each network printer. */
    @Test
    public void theNextLoginPrintsATestPage() throws Exception {
        login();
        Activity setting = openSettings();
        ((CheckBox) setting.findViewById(R.id.checkTestPrintersStartup)).setChecked(true);
        saveSettings(setting);

        click(find(main.getWindow().getDecorView(), "Card printers"));
        Activity card = startNext(main);
        ((EditText) card.findViewById(R.id.editName)).setText("Kitchen");
        ((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(1);
        settle();
        ((Spinner) card.findViewById(R.id.spinnerContact)).setSelection(1);
        ((EditText) card.findViewById(R.id.editServer)).setText("127.0.0.7");
        click(card.findViewById(R.id.imageAdd));
        card.finish();
        settle();

        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (ServerSocket printer = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.7"))) {
            Thread reader = new Thread(() -> {
                try (Socket s = printer.accept(); InputStream in = s.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        synchronized (got) { got.write(buf, 0, n); }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.start();
            restart();
            for (int i = 0; i < 40 && got.size() < 100; i++) {
                Thread.sleep(500);
                settle();
            }
        }
        assertTrue("the printer got " + got.size() + " bytes", got.size() >= 100);
    }
}
