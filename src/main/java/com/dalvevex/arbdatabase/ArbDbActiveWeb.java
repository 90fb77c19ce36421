/*
 * Builds a GET request to the configured server with the operation, app, device and customer
 * details as query parameters, and reads the body as one trimmed string. isActive treats that
 * string as a key and stores it only after the local check accepts it; isChackBlock treats it as a
 * flag. request returns "" instead of failing when no server is set or the status is not 200;
 * network errors are thrown and logged by the callers.
 */
package com.dalvevex.arbdatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the licence server about this device. Its address is the "serverActive" setting of the
 * open database; with no address, no answer or any other failure the request counts as refused.
 * A key the server sends is used only when the licence check itself accepts it.
 */
public class ArbDbActiveWeb {
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Requests a key for this device and the customer details; true only when the returned key
     * passes ArbDbSecurity, which then records the licence. Runs network I/O: call it off the UI
     * thread.
     */
    public boolean isActive(ArbDbMainActivity activity) {
        try {
            String key = request("active", ArbDbSecurity.getIMEI1(activity));
            // An empty answer means refusal without running the key check.
            if (key.equals("") || !ArbDbSecurity.chackCurrentKey(activity, key))
                return false;
            // Stored and saved only after the check passes, so a rejected answer never overwrites
            // the saved key.
            ArbDbSetting.keyRegister = key;
            ArbDbSetting.writeRegister();
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("0248", e);
            return false;
        }
    }

    /**
     * Asks in the background whether this device is blocked; only an answer of "1" blocks it, a
     * refusal leaves the state as it is.
     */
    public void isChackBlock(final ArbDbMainActivity activity) {
        // The caller returns at once; the block flag changes later, if at all.
        new Thread() {
            public void run() {
                try {
                    // The answer is trimmed by request, so "1" followed by a line break still
                    // blocks.
                    if (request("block", ArbDbSecurity.getIMEI1(activity)).equals("1"))
                        ArbDbSecurity.setBlockApp(true);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0249", e);
                }
            }
        }.start();
    }

    // The server's answer, trimmed; "" when there is no server or it does not answer 200.
    private String request(String operation, String device) throws Exception {
        String server = ArbDbSetting.getStr("serverActive", "", zeroGUID).trim();
        if (server.equals(""))
            return "";
        // Appends with & when the address already has a query: for server?x=1 the URL becomes
        // server?x=1&op=... . Every value is URL-encoded, so spaces or & in a customer name cannot
        // split a parameter.
        String url = server + (server.contains("?") ? "&" : "?")
                + "op=" + encode(operation)
                + "&app=" + encode(ArbDbSecurity.getStartApp())
                + "&device=" + encode(device)
                + "&customer=" + encode(ArbDbSetting.customerRegister)
                + "&phone=" + encode(ArbDbSetting.phoneRegister)
                + "&email=" + encode(ArbDbSetting.emailRegister);
        // openConnection does not connect yet; the timeouts set next apply once getResponseCode
        // connects.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds to connect and ten for each read, so a silent server cannot hold the
            // thread without end.
            http.setConnectTimeout(10000);
            http.setReadTimeout(10000);
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            StringBuilder res = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            try {
                String line;
                // Lines are joined without separators, so a multi-line answer becomes one string.
                while ((line = reader.readLine()) != null)
                    res.append(line);
            } finally {
                reader.close();
            }
            return res.toString().trim();
        } finally {
            // Reached on every exit, including the early return for a non-200 status.
            http.disconnect();
        }
    }

    private static String encode(String value) throws Exception {
        // A null detail is sent as an empty parameter rather than the text "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
