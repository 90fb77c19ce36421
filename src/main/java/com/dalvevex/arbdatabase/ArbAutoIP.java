/*
 * Finds a server on the local network by trying TCP connects to one port. getAutoIP first tests
 * the saved ArbDbSetting.serverDB, then scans three widening windows of the last address part
 * around the device's own address. getIPSearach supplies the prefix up to the last dot and
 * getIPStart the window start. checkSocket probes one host and reports each candidate through the
 * OnSetServer callback. isStop lets another thread end a scan between probes.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ArbAutoIP {
    /**
     * The constructor overwrites this default, and every probe targets this port.
     */
    private int port = 2525;
    public boolean isStop = false;
    public ArbAutoIP(int port) {
        this.port = port;
        isStop = false;
    }

    private String getIPSearach() {
        try {
            String ip = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
            String tmpIP = ip;
            if (tmpIP.indexOf(".") > 0) {
                while (tmpIP.indexOf(".") >= 0) {
                    tmpIP = tmpIP.substring(tmpIP.indexOf(".") + 1, tmpIP.length());
                }
                return ip.substring(0, ip.length() - tmpIP.length());
            } else {
                return "192.168.2.";
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0077", ex);
            return "192.168.2.";
        }
    }

    /**
     * The last address part minus offset, e.g. 37 with offset 25 gives 12. Zero or negative
     * results become 0, and a lookup or parse exception gives 1; callers add 1..n, so scanning
     * starts just past this value.
     */
    private int getIPStart(int offset) {
        try {
            String ip = ArbDbInternet.getLocalIpAddress(ArbDbGlobal.activity);
            String tmpIP = ip;
            if (tmpIP.indexOf(".") > 0) {
                while (tmpIP.indexOf(".") >= 0) {
                    tmpIP = tmpIP.substring(tmpIP.indexOf(".") + 1, tmpIP.length());
                }
                int ipStart = ArbConvert.StrToInt(tmpIP) - offset;
                if (ipStart > 0) {
                    return ipStart;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0047", ex);
            return 1;
        }
        return 0;
    }

    private boolean checkSocket(String ipAddress, int timeout) {
        try {
            // The callback fires for every candidate before connecting, not only for the host that
            // answers.
            setServer(ipAddress);
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
            // Any failure, including a timeout after the given milliseconds, lands in the catch
            // and returns false.
            socket.connect(socketAddress, timeout);
            socket.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Blocks for many seconds through sleeps and connect timeouts, so it belongs on a background
     * thread.
     */
    public String getAutoIP() {
        try {
            // The saved server gets a longer 1000 ms timeout and is returned without any scan.
            if (!(ArbDbSetting.serverDB.equals("")) && (checkSocket(ArbDbSetting.serverDB, 1000))) {
                ArbDbGlobal.addMes("SettingIP: " + ArbDbSetting.serverDB);
                return ArbDbSetting.serverDB;
            }

            String pickup = "";
            Thread.sleep(1);
            String ipSearch = getIPSearach();
            int ipStart = getIPStart(25);
            Thread.sleep(1000);
            // With a last part of 37, this pass tries .13 through .62 at 100 ms each; isStop is
            // checked only after a failed probe.
            for (int i = 1; i <= 50; i++) {
                pickup = ipSearch + Integer.toString(ipStart + i);
                if (checkSocket(pickup, 100)) return pickup;
                if (isStop) return "";
                Thread.sleep(100);
            }
            Thread.sleep(1000);
            // 37 minus 50 is negative, so this pass starts at 0 and tries .1 to .100 at 150 ms;
            // the last pass covers .1 to .255 at 200 ms and revisits hosts already tried.
            ipStart = getIPStart(50);
            for (int i = 1; i <= 100; i++) {
                pickup = ipSearch + Integer.toString(ipStart + i);
                if (checkSocket(pickup, 150)) return pickup;
                if (isStop) return "";
                Thread.sleep(50);
            }
            Thread.sleep(1000);
            ipStart = getIPStart(255);
            for (int i = 1; i <= 255; i++) {
                pickup = ipSearch + Integer.toString(ipStart + i);
                if (checkSocket(pickup, 200)) return pickup;
                if (isStop) return "";
                Thread.sleep(10);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0012", ex);
        }
        // An empty result means no host answered, the scan was stopped, or an exception occurred.
        return "";
    }


    public OnSetServer mOnSetServer;

    public static interface OnSetServer {
        public void onSetServer(String ip);
    }

    public void setOnSetServer(OnSetServer mSetServer) {
        mOnSetServer = mSetServer;
    }

    public void setServer(String ip) {
        try {
            if (mOnSetServer != null) {
                mOnSetServer.onSetServer(ip);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0195", ex);
        }
    }
}
