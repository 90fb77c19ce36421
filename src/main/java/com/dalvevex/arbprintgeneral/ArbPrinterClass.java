/*
 * Holds the printer option enums and the PrintText row descriptor, plus getTypeConnection, which
 * maps a stored integer to a connection type.
 */
package com.dalvevex.arbprintgeneral;

public class ArbPrinterClass {

    /**
     * 2 gives USB and 1 gives Network; any other value, including 0 and negatives, falls back to
     * Bluetooth.
     */
    public static TypeConnection getTypeConnection(int ntypeConnection)
    {
        TypeConnection typeConnection=TypeConnection.Bluetooth;

        if(ntypeConnection==2)
            typeConnection=TypeConnection.USB;
        else if(ntypeConnection==1)
            typeConnection=TypeConnection.Network;

        return typeConnection;
    }

    public enum TypeConnection{Bluetooth,Network,USB}
    public enum PrinterCompany{General,Golden,Epson}
    public enum TAlignment{None,Left,Center,Right}

    public enum TypePrintText{Left,Center,Right, MatLeft, MatRight}
    public static class PrintText
    {
        public PrintText()
        {
            title = "";
            name = "";
        }
        public String title="";
        public String name="";
        public TypePrintText type = TypePrintText.Left;
        public boolean isLine=false;
        public boolean isBig=false;
        public boolean isEnter=false;
    }
}
