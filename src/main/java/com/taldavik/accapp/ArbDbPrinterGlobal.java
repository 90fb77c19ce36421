/*
 * Sends sales receipts, bills, bonds, fund movements, kitchen orders, barcodes and reports to the
 * printer configured in the Printers table. Each public print method starts a background thread.
 * That thread loads the printer row into a TPrinter and renders the document to a bitmap, or to
 * PrintText lines for text-mode printers, then posts the device call onto the activity's UI
 * thread. General printers go through an A4 page print; every other company goes through an
 * ArbPrinterBase connection that is opened once, cached in printerBase and released by close. When
 * print-server mode is on over an MSSQL connection, jobs are queued with Global.addPrintServer
 * instead of being printed here.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;
import com.dalvevex.arbprintgeneral.ArbPrinterEpson;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Instances carry state, namely the connection cache and the fund adapter, so connections are
 * reused only across calls made on the same instance.
 */
public class ArbDbPrinterGlobal
{
    /**
     * Maps the stored Company code: 1 gives Golden, 2 gives Epson, and any other value, including
     * 0 and negatives, falls back to General.
     */
    public static PrinterCompany getPrinterName(int number)
    {
        if (number == 1) return PrinterCompany.Golden;
        if (number == 2) return PrinterCompany.Epson;
        return PrinterCompany.General;
    }

    /**
     * Holds one Printers row. It is an inner class, so it can only be built through an enclosing
     * instance. Its initial values are what callers receive when the row is missing or the query
     * fails.
     */
    public class TPrinter
    {
        PrinterCompany company = PrinterCompany.General;
        TypeConnection contact = TypeConnection.Network;
        String guid = "";
        String server = "";
        int model = 0;
        boolean isChinese = false;
        boolean isPrintImage = true;
        /**
         * Raw Size column. getPrinter forces it to -1 for General printers, and getPrinterBase
         * turns 0 into a 32-character line and any other value into 40.
         */
        int sizePage = 0;
        public boolean isBuzzer = false;
        public boolean isOpenDrawer = true;
        int footer = 3;
    }

    /**
     * Connection cache of at most 25 entries. It is created lazily and filled from the first free
     * slot by getPrinterBase, and dropped by close; the print paths only reach it from Runnables
     * posted to the UI thread.
     */
    private ArbPrinterBase[] printerBase;
    /**
     * Set by printFund before its thread starts and read later by getBitmapFund, so it holds
     * whatever adapter the most recent printFund call passed in.
     */
    private MovementFundAdapter movementFundAdapter;

    /**
     * Resolves which printer a user's bills go to. It starts from Setting.printerBillsDef and
     * replaces it with the user's PrinterGUID from Users whenever that value differs from the
     * all-zero GUID literal. A lookup error is logged and the default is returned.
     */
    public String getPrinterBillsUser(String userGUID)
    {
        String result = Setting.printerBillsDef;
        try
        {
            String guidBill = Global.conSync().getValueGuid("Users", "PrinterGUID", "GUID = '" + userGUID + "'");
            if (!guidBill.equals("00000000-0000-0000-0000-000000000000")) result = guidBill;
        }
        catch (Exception e)
        {
            Global.addError("273", e);
        }
        return result;
    }

    /**
     * Loads one Printers row by GUID into a fresh TPrinter. The result is never null, so callers
     * can read its fields without checking; on a missing row or an exception they simply get the
     * TPrinter defaults.
     */
    public TPrinter getPrinter(String guid)
    {
        TPrinter result = new TPrinter();
        ArbDbCursor cursor = null;
        try
        {
            String sql = "select GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer" +
                    " from Printers where GUID = '" + guid + "'";
            cursor = Global.conSync().rawQuery(sql);
            // Only the first row is read. With no row the result keeps its defaults, including an
            // empty guid and company General.
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                result.guid = cursor.getGuid("GUID");
                // For example, a stored Company of 2 yields Epson, while 0 or 5 yields General.
                result.company = getPrinterName(cursor.getInt("Company"));
                result.model = cursor.getInt("Model");
                result.server = cursor.getStr("Server");
                result.contact = ArbPrinterClass.getTypeConnection(cursor.getInt("Contact"));
                result.isPrintImage = cursor.getBool("IsPrintImage");
                result.isBuzzer = cursor.getBool("IsBuzzer"); //اجازه استفاده صدای بیپ
                result.isOpenDrawer = cursor.getBool("IsOpenDrawer"); //اجازه استفاده کشو پول
                result.sizePage = cursor.getInt("Size");
                result.footer = cursor.getInt("Footer");
                // General printers are printed as an A4 page, and this -1 is the sizePage value
                // the bitmap builders receive for them. getPrinterBase is never reached for
                // General, so the 32/40 mapping never sees it.
                if (result.company == PrinterCompany.General) result.sizePage = -1;
            }
        }
        catch (Exception e)
        {
            Global.addError("346", e);
        }
        finally
        {
            // The cursor is closed even after a failed read, and a close failure is logged with
            // the same code as the query failure.
            try {if (cursor != null) cursor.close();} catch (Exception e) {Global.addError("346", e);}
        }
        return result;
    }

    public ArbPrinterClass.PrinterCompany getPrinterCompany(String guid)
    {
        ArbPrinterClass.PrinterCompany result = ArbPrinterClass.PrinterCompany.General;
        // Because getPrinter always returns an object, a missing printer yields General from the
        // TPrinter default rather than an exception.
        result = getPrinter(guid).company;
        return result;
    }

    /**
     * Returns an open connection for the printer, reusing a cached one when company, model and the
     * connection key match. Otherwise it creates, configures and opens a new one in the first
     * empty slot. Every caller skips General printers before calling this.
     */
    private ArbPrinterBase getPrinterBase(TPrinter p)
    {
        if (printerBase == null) printerBase = new ArbPrinterBase[25];
        //---------------------------------------------------------------
        int i=-1; //find printer exists
        // USB printers are matched by connection type, model and company only, so the server value
        // is ignored. If several cached entries match, the loop keeps the last index found.
        if (p.contact == ArbPrinterClass.TypeConnection.USB)
        {
            for (int j=0; j<printerBase.length; j++)
                if (printerBase[j] != null)
                    if (printerBase[j].typeConnection == ArbPrinterClass.TypeConnection.USB)
                        if (printerBase[j].modelPrinter == p.model)
                            if (printerBase[j].printerCompany == p.company) i=j;
        }
        else
        {
            // Non-USB printers are matched by server address, model and company, so two printers
            // that differ only in connection type but share a server share one connection.
            for (int j=0; j<printerBase.length; j++)
                if (printerBase[j] != null)
                    if (printerBase[j].serverPrinter.equals(p.server))
                        if (printerBase[j].modelPrinter == p.model)
                            if (printerBase[j].printerCompany == p.company) i=j;
        }
        if (i==-1) //create printer
        {
            // The new connection goes into the lowest null slot. Slots are only emptied all at
            // once by close, so entries fill from index 0 upward.
            i=0;
            while (printerBase[i] != null) i++;
            Global.addMes("--------------------------------CreateBase: " + Integer.toString(i));
            Global.addMes("--------Server: " + p.server + " model: " + Integer.toString(p.model));
            // Only Epson gets ArbPrinterEpson; Golden and any other non-General company are driven
            // by ArbPrinterGolden.
            if (p.company == ArbPrinterClass.PrinterCompany.Epson)
                printerBase[i] = new ArbPrinterEpson(Global.act, p.server, p.model, p.contact, p.company);
            else
                printerBase[i] = new ArbPrinterGolden(Global.act, p.server, p.model, p.contact, p.company);
            // These settings are copied only when the connection is created. A cached connection
            // keeps the drawer, buzzer, footer and width values it was built with, even if the
            // Printers row changes, until close clears the cache.
            printerBase[i].isAutoOpenDrawer = p.isOpenDrawer;
            printerBase[i].isBuzzer = p.isBuzzer;
            printerBase[i].footerPrint = p.footer;
            // With Size 0 a line holds 32 characters; Size 1, or any other non-zero value, gives
            // 40.
            if (p.sizePage == 0)
            {
                printerBase[i].countCharacters = 32;
            } else {
                printerBase[i].countCharacters = 40;
            }
            if (Setting.isUseRightLang) printerBase[i].alignmentDef = ArbPrinterClass.TAlignment.Right;
            // open is called once, at creation; reused connections are returned as they are
            // without being reopened.
            printerBase[i].open();
        }
        return printerBase[i];
    }

    /**
     * Prints a rendered bitmap. A null or already recycled bitmap is ignored, so the builders may
     * return null without harm.
     */
    private void printBitmapNew(final ArbDbStyleActivity activity, final Bitmap bmp, final TPrinter printer)
    {
        if (bmp == null) return;
        if (bmp.isRecycled()) return;
        try
        {
            // The device call runs on the UI thread. An error inside the Runnable is logged as
            // 345, while a failure to post it is logged as 346.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try
                    {
                        // General printers get a one-page A4 print through ArbPrinterGlobal; every
                        // other company prints the bitmap as a receipt on the cached connection.
                        if (printer.company == PrinterCompany.General)
                        {
                            new ArbPrinterGlobal(activity).printPageA4("Page", bmp);
                        } else {
                            getPrinterBase(printer).printBill(bmp);
                        }
                    } catch (Exception e) {Global.addError("345", e);}
                }
            });
        }
        catch (Exception e) {Global.addError("346", e);}
    }

    /**
     * Barcode printing exists only for receipt printers. For a General printer the Runnable does
     * nothing and no error is logged.
     */
    private void printBarcode(final ArbDbStyleActivity activity, final String barocde, final int barcodeWidth, final int barcodeHeight, final TPrinter printer, final ArbPrinterMHMClass.AlignmentPrinter alignment, final int barCodeSystem, final int footer, final String title, final int count)
    {
        try
        {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try
                    {
                        if (printer.company != PrinterCompany.General)
                        {
                            getPrinterBase(printer).printBarcode(barocde, barcodeWidth, barcodeHeight, alignment, barCodeSystem, footer, title, count);
                        }
                    } catch (Exception e) {Global.addError("345", e);}
                }
            });
        } catch (Exception e)
        {
            Global.addError("346", e);
        }
    }

    /**
     * Sends pre-built text lines. A null array is ignored, and for a General printer nothing is
     * printed.
     */
    private void printTextNew(final ArbDbStyleActivity activity, final PrintText[] billText, final TPrinter printer)
    {
        if (billText == null) return;
        try
        {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try
                    {
                        if (printer.company != PrinterCompany.General)
                        {
                            getPrinterBase(printer).printBillText(billText);
                        }
                    } catch (Exception e) {Global.addError("345", e);}
                }
            });
        }
        catch (Exception e) {Global.addError("346", e);}
    }

    /**
     * Opens the drawer through the cached connection, and does nothing for General printers. The
     * isOpenDrawer flag is not consulted here; it only sets isAutoOpenDrawer when the connection
     * is created.
     */
    private void openCashDrawerNew(final ArbDbStyleActivity activity, final TPrinter printer)
    {
        try
        {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try
                    {
                        if (printer.company != PrinterCompany.General)
                        {
                            getPrinterBase(printer).openCashDrawerConnected();
                        }
                    } catch (Exception e) {Global.addError("345", e);}
                }
            });
        }
        catch (Exception e) {Global.addError("346", e);}
    }

    /**
     * Renders an order slip with the global font settings. modifiedItems is passed through so
     * OrderPrint.Excute receives the same shared holder used for the later Printer update.
     */
    private Bitmap getOrderBitmap(String ordersGUID, String partGUID, String partName, boolean isGerman, int sizePage, int footer, String[] modifiedItems)
    {
        OrderPrint orderPrint = new OrderPrint();
        return orderPrint.Excute(ordersGUID, partGUID, partName,
                Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer, modifiedItems);
    }

    /**
     * Prints the whole order on the default orders printer. The partGUID passed in is the all-zero
     * GUID literal rather than a real part.
     */
    private void printOrderMaster(final ArbDbStyleActivity activity, final String ordersGUID, boolean isGerman, String[] modifiedItems)
    {
        try
        {
            final String printerGUID = Setting.printerOrdersDef;
            // Returns early when the default orders printer equals the all-zero GUID literal.
            if (printerGUID.equals("00000000-0000-0000-0000-000000000000")) return;
            // Returns early when the order has no PosItems with Printer = 0. This count uses
            // Global.con(), the same connection as the later update.
            if (Global.con().getCount("PosItems", "ParentGUID = '" + ordersGUID + "' and Printer = 0") == 0) return;
            final String partName = Global.getLang(R.string.master);
            TPrinter printer = getPrinter(printerGUID);
            // The bitmap is always rendered before the output mode is chosen, so the text branch
            // below has to release it.
            final Bitmap bmpOrder = getOrderBitmap(ordersGUID, "00000000-0000-0000-0000-000000000000", partName, isGerman, printer.sizePage, printer.footer, modifiedItems);
            // In preview mode nothing reaches the printer; the bitmap is shown in GeneralPreview
            // on the UI thread, and preview errors are only printed to the stack trace.
            if (Setting.isPrintPreview)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {new GeneralPreview(activity, printerGUID, bmpOrder, null);} catch (Exception e) {e.printStackTrace();}
                }});
            }
            else if (printer.isPrintImage || printer.company == PrinterCompany.General)
            {
                // Image mode covers both printers flagged to print images and General printers,
                // which cannot take text lines.
                printBitmapNew(activity, bmpOrder, printer);
            } else {
                OrderPrintText orderPrintText = new OrderPrintText();
                // Text mode builds its lines from the same order and passes a null POS.
                printTextNew(activity, orderPrintText.Excute(ordersGUID, "00000000-0000-0000-0000-000000000000", partName, null, modifiedItems), printer);
                // The bitmap rendered above is not used on this path, so it is released here.
                Global.freeBitmap(bmpOrder);
            }
        }
        catch (Exception e)
        {
            Global.addError("311", e);
        }
    }

    /**
     * Prints a kitchen order: first the master slip, then one slip per part that has its own
     * printer and one per child part. Only after all of that are the printed items bumped. Every
     * slip therefore sees the same set of items with Printer = 0.
     */
    private void printOrderNew(ArbDbStyleActivity activity, String ordersGUID, POS pos, boolean isGerman)
    {
        try
        {
            // Server mode for orders needs both the setting and an MSSQL connection; otherwise
            // printing falls through to this device.
            if ((Setting.isPrintOrdersServer) && (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL))
            {
                Global.addPrintServer("order", ordersGUID, "00000000-0000-0000-0000-000000000000");
                return;
            }
            // A one-element array lets the renderers replace the string. Whatever they leave there
            // is spliced straight into an IN (...) clause below, so it must be empty or a valid
            // comma-separated SQL value list.
            String[] modifiedItems = {""}; //set unprint items to printed
            printOrderMaster(activity, ordersGUID, isGerman, modifiedItems);
            //اگر قسمت های مورد نظر پرینتر دارند
            String colLang = Global.getFieldName(); if (isGerman) colLang = Global.getFieldLatinName();
            ArbDbCursor cursor = null;
            String sqlOne; String partGUID; String partName; String printerGUID;
            // Joins each not-yet-printed item to its material's part. With the group by, each part
            // appears once however many items it has; for example, three grill items and one drink
            // item give two rows.
            String sql = " select Parts.GUID as PartGUID, Parts.PrinterGUID, Parts." + colLang + " as PartName from PosItems " +
                    " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
                    " inner join Parts on Parts.GUID = Materials.PartGUID ";
            sql = sql + " where PosItems.ParentGUID = '" + ordersGUID + "'";
            sql = sql + " and PosItems.Printer = 0 ";
            sql = sql + " group by Parts.GUID, Parts.PrinterGUID, Parts." + colLang;
            try
            {
                cursor = Global.con().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    partGUID = cursor.getGuid("PartGUID");
                    partName = cursor.getStr("PartName");
                    printerGUID = cursor.getGuid("PrinterGUID");
                    // Rows whose PrinterGUID equals the all-zero GUID literal skip this slip, but
                    // their child parts below are still printed.
                    if (!printerGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        printPartOne(activity, ordersGUID, pos, isGerman, partGUID, partName, printerGUID, modifiedItems);
                    }
                    // The child check and child query use Global.conSync(), while the item query
                    // uses Global.con().
                    if (Global.conSync().getCount("Parts", "ParentGUID = '" + partGUID + "'") > 0)
                    {
                        //اگر بخش فرزند دارد
                        sqlOne = " select GUID as PartGUID, PrinterGUID, " + colLang + " as PartName from Parts ";
                        sqlOne = sqlOne + " where ParentGUID = '" + partGUID + "'";
                        ArbDbCursor cursorPart = null;
                        try
                        {
                            cursorPart = Global.conSync().rawQuery(sqlOne);
                            cursorPart.moveToFirst();
                            while (!cursorPart.isAfterLast())
                            {
                                cursorPart.getGuid("PartGUID");
                                partName = cursorPart.getStr("PartName");
                                printerGUID = cursorPart.getGuid("PrinterGUID");
                                // child parts print the parent part's items on their own printer
                                printPartOne(activity, ordersGUID, pos, isGerman, partGUID, partName, printerGUID, modifiedItems);
                                cursorPart.moveToNext();
                            }
                        }
                        finally {if (cursorPart != null) cursorPart.close();}
                    }
                    // The cursor only advances after the children are handled, so each parent's
                    // children are printed right after the parent's own slip.
                    cursor.moveToNext();
                }
            }
            finally {if (cursor != null) cursor.close();}
            // The update runs only if some renderer filled the holder. The bumped rows then no
            // longer match Printer = 0, so the same items are not picked up by a later order
            // print.
            if (!modifiedItems[0].equals(""))
            {
                sql = " update PosItems set " +
                        " Printer = Printer + 1 " +
                        " where GUID in (" + modifiedItems[0] + ")";
                Global.con().execute(sql);
            }
            // printPOS passes a null POS, so the history refresh happens only for calls from
            // printOrder.
            if (pos != null) pos.getRecordHistory();
        }
        catch (Exception e)
        {
            Global.addError("116", e);
        }
    }

    /**
     * Prints one part's slip on the given printer, choosing preview, image or text mode in the
     * same way as printOrderMaster. The bitmap is likewise always rendered first and released on
     * the text path.
     */
    private void printPartOne(final ArbDbStyleActivity activity, final String ordersGUID, final POS pos, boolean isGerman, String partGUID, final String partName, final String printerGUID, String[] modifiedItems)
    {
        try
        {
            TPrinter printer = getPrinter(printerGUID);
            final Bitmap bmpOrder = getOrderBitmap(ordersGUID, partGUID, partName, isGerman, printer.sizePage, printer.footer, modifiedItems);
            if (Setting.isPrintPreview)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {new GeneralPreview(activity, printerGUID, bmpOrder, null);} catch (Exception e) {e.printStackTrace();}
                }});
            }
            else if (printer.isPrintImage || printer.company == PrinterCompany.General)
            {
                printBitmapNew(activity, bmpOrder, printer);
            } else
                {
                    OrderPrintText orderPrintText = new OrderPrintText();
                    // Unlike the master slip, the text renderer here receives the POS instance,
                    // which may be null when called from printPOS.
                    printTextNew(activity, orderPrintText.Excute(ordersGUID, partGUID, partName, pos, modifiedItems), printer);
                    Global.freeBitmap(bmpOrder);
                }
        }
        catch (Exception e)
        {
            Global.addError("116", e);
        }
    }

    /**
     * The bitmap builders below each create a fresh renderer and pass the global bill font size
     * and bold setting together with the printer's width and footer.
     */
    public Bitmap getBitmapPos(String billsGuid, boolean isGerman, int sizePage, int footer)
    {
        PosPrint posPrint = new PosPrint();
        return posPrint.Excute(billsGuid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer);
    }

    public Bitmap getBitmapCancel(String billsGuid, boolean isGerman, int sizePage, int footer)
    {
        CancelPrint cancelPrint = new CancelPrint();
        return cancelPrint.Excute(billsGuid, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer);
    }

    /**
     * isMargeForm is true only for TypeBillPrint.Marge, so bills and merged bills share one
     * renderer.
     */
    private Bitmap getBitmapBill(String billsGUID, boolean isGerman, int sizePage, int footer, boolean isMargeForm)
    {
        BillPrint billryPrint = new BillPrint();
        return billryPrint.Excute(billsGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer, isMargeForm);
    }

    private Bitmap getBitmapBond(String bondsGUID, boolean isGerman, int sizePage, int footer)
    {
        BondPrint bondPrint = new BondPrint();
        return bondPrint.Excute(bondsGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer);
    }

    private Bitmap getBitmapBondPos(String bondsGUID, boolean isGerman, int sizePage, int footer)
    {
        BondPosPrint bondPosPrint = new BondPosPrint();
        return bondPosPrint.Excute(bondsGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer);
    }

    /**
     * Reads the shared movementFundAdapter field, so it depends on printFund having set it first.
     */
    private Bitmap getBitmapFund(String fundGUID, boolean isGerman, int sizePage, int footer)
    {
        MovementFundPrint movementFundPrint = new MovementFundPrint();
        return movementFundPrint.Excute(movementFundAdapter, fundGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, isGerman, sizePage, footer);
    }

    private Bitmap getBitmapRemote(String billsGUID, int sizePage, int footer)
    {
        RemoteSystemPrint remoteSystemPrint = new RemoteSystemPrint();
        return remoteSystemPrint.Excute(billsGUID, Setting.sizeFontPrintBill, Setting.isPrintBoldFontBill, sizePage, footer);
    }

    /**
     * Text version of the POS receipt, used only for non-General printers that do not print
     * images.
     */
    public PrintText[] getBillTextPos(String billsGUID)
    {
        PosPrintText printText = new PosPrintText();
        return printText.Excute(billsGUID);
    }

    /**
     * When Setting.isSavePrint is on, keeps a JPEG copy of the rendered document, named after the
     * table and the record's Number. Errors are logged and never stop the print.
     */
    private void savePrintBill(Bitmap bmp, String tableName, String guid)
    {
        try
        {
            if (Setting.isSavePrint)
            {
                int number = Global.con().getValueInt(tableName, "Number", "GUID = '" + guid + "'", 0);
                // For example, a Bills row with Number 15 is saved as defPath +
                // "print//Bills_15.jpg". Two records with the same Number in one table map to the
                // same file name.
                ArbImage.saveBitmap(bmp, Const.defPath + "print//" + tableName + "_" + Integer.toString(number) + ".jpg", "");
            }
        }
        catch (Exception e) {Global.addError("369", e);}
    }

    /**
     * True when the user's bill printer uses Bluetooth or USB; a missing printer row gives the
     * default Network connection and therefore false.
     */
    public boolean isBluetoothOrUsbPrinter(String userGUID)
    {
        TPrinter printerBills = getPrinter(getPrinterBillsUser(userGUID));
        return (printerBills.contact == TypeConnection.Bluetooth) || (printerBills.contact == TypeConnection.USB);
    }

    /**
     * Selects both the renderer and, in server mode, the job name queued for the print server.
     */
    public enum TypeBillPrint {POS, Bill, Bond, Fund, Marge, Cancel, BondPos}
    /**
     * Resolves the user's bill printer once, then either queues the job for the print server or
     * renders and prints it here.
     */
    private void printBillNew(ArbDbStyleActivity activity, String guidBill, TypeBillPrint typeBillPrint, boolean isGerman, String userGUID, boolean isPrintRemoteSystem)
    {
        String printerGUID = getPrinterBillsUser(userGUID);
        // In server mode only POS, Bill, Marge, Bond, BondPos and Fund are queued. Cancel matches
        // none of these branches, so in this mode it is neither queued nor printed locally.
        if ((Setting.isPrintBillServer == true) && (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL))
        {
            if (typeBillPrint == TypeBillPrint.POS) Global.addPrintServer("pos", guidBill, printerGUID);
            else if (typeBillPrint == TypeBillPrint.Bill) Global.addPrintServer("bill", guidBill, printerGUID);
            else if (typeBillPrint == TypeBillPrint.Marge) Global.addPrintServer("marge", guidBill, printerGUID);
            else if (typeBillPrint == TypeBillPrint.Bond) Global.addPrintServer("bond", guidBill, printerGUID);
            else if (typeBillPrint == TypeBillPrint.BondPos) Global.addPrintServer("bondpos", guidBill, printerGUID);
            else if (typeBillPrint == TypeBillPrint.Fund) Global.addPrintServer("fund", guidBill, printerGUID);
        } else {
            printBillNew2(activity, guidBill, typeBillPrint, isGerman, printerGUID, isPrintRemoteSystem);
        }
    }
    /**
     * Renders and prints one document on the given printer. Preview takes priority, and printing
     * happens only when Setting.isPrintBill is on. POS, Bill, Marge, Bond and BondPos renders are
     * saved; Cancel and Fund are not.
     */
    public void printBillNew2(final ArbDbStyleActivity activity, final String guidBill, final TypeBillPrint typeBillPrint, final boolean isGerman, final String printerGUID, final boolean isPrintRemoteSystem)
    {
        try
        {
            final TPrinter printer = getPrinter(printerGUID);
            if (Setting.isPrintPreview)
            {
                // In preview mode the rendering itself runs on the UI thread, whereas the print
                // branch renders on the calling worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try
                        {
                            Bitmap bmpPos = null;
                            if (typeBillPrint == TypeBillPrint.POS)
                            {
                                bmpPos = getBitmapPos(guidBill, isGerman, printer.sizePage, printer.footer);
                                // Table names for the saved copies: POS uses "Pos", Bill and Marge
                                // use "Bills", Bond uses "Bonds", BondPos uses "PosBonds".
                                savePrintBill(bmpPos, "Pos", guidBill);
                            } else
                            if (typeBillPrint == TypeBillPrint.Cancel)
                            {
                                bmpPos = getBitmapCancel(guidBill, isGerman, printer.sizePage, printer.footer);
                            } else
                            if ((typeBillPrint == TypeBillPrint.Bill) || (typeBillPrint == TypeBillPrint.Marge))
                            {
                                bmpPos = getBitmapBill(guidBill, isGerman, printer.sizePage, printer.footer, (typeBillPrint == TypeBillPrint.Marge));
                                savePrintBill(bmpPos, "Bills", guidBill);
                            } else if (typeBillPrint == TypeBillPrint.Bond)
                            {
                                bmpPos = getBitmapBond(guidBill, isGerman, printer.sizePage, printer.footer);
                                savePrintBill(bmpPos, "Bonds", guidBill);
                            } else if (typeBillPrint == TypeBillPrint.BondPos)
                            {
                                bmpPos = getBitmapBondPos(guidBill, isGerman, printer.sizePage, printer.footer);
                                savePrintBill(bmpPos, "PosBonds", guidBill);
                            } else {
                                // Fund is the only type left for this final else, so any type not
                                // handled above is rendered as a fund movement.
                                bmpPos = getBitmapFund(guidBill, isGerman, printer.sizePage, printer.footer);
                            }
                            //-----------------------------------------------------------------------------------
                            new GeneralPreview(activity, Setting.printerBillsDef, bmpPos, null);
                            //-----------------------------------------------------------------------------------
                            if (typeBillPrint == TypeBillPrint.POS)
                                if (isPrintRemoteSystem)
                                {
                                    // The remote-system slip is produced only for POS receipts and
                                    // is shown as a second preview after the receipt.
                                    Bitmap bmpRemote = getBitmapRemote(guidBill, printer.sizePage, printer.footer);
                                    new GeneralPreview(activity, Setting.printerBillsDef, bmpRemote, null);
                                }
                        } catch (Exception e) {e.printStackTrace();}
                }});
            }
            else if (Setting.isPrintBill)
            {
                // A POS receipt on a text-mode receipt printer is sent as text lines. No bitmap is
                // rendered, so no copy is saved and no remote-system slip is printed on this path.
                if ((typeBillPrint == TypeBillPrint.POS) && (!printer.isPrintImage) && (printer.company != PrinterCompany.General))
                {
                    printTextNew(activity, getBillTextPos(guidBill), printer);
                } else {
                    Bitmap bmpPos = null;
                    if (typeBillPrint == TypeBillPrint.POS) {
                        bmpPos = getBitmapPos(guidBill, isGerman, printer.sizePage, printer.footer);
                        savePrintBill(bmpPos, "Pos", guidBill);
                    } else if (typeBillPrint == TypeBillPrint.Cancel) {
                        bmpPos = getBitmapCancel(guidBill, isGerman, printer.sizePage, printer.footer);
                    } else if ((typeBillPrint == TypeBillPrint.Bill) || (typeBillPrint == TypeBillPrint.Marge)) {
                        bmpPos = getBitmapBill(guidBill, isGerman, printer.sizePage, printer.footer, (typeBillPrint == TypeBillPrint.Marge));
                        savePrintBill(bmpPos, "Bills", guidBill);
                    } else if (typeBillPrint == TypeBillPrint.Bond) {
                        bmpPos = getBitmapBond(guidBill, isGerman, printer.sizePage, printer.footer);
                        savePrintBill(bmpPos, "Bonds", guidBill);
                    } else if (typeBillPrint == TypeBillPrint.BondPos)
                    {
                        bmpPos = getBitmapBondPos(guidBill, isGerman, printer.sizePage, printer.footer);
                        savePrintBill(bmpPos, "PosBonds", guidBill);
                    } else {
                        bmpPos = getBitmapFund(guidBill, isGerman, printer.sizePage, printer.footer);
                    }
                    // printBitmapNew ignores a null bitmap, so a renderer returning null just
                    // skips the print.
                    printBitmapNew(activity, bmpPos, printer);
                    //-----------------------------------------------------------------------------------
                    if (typeBillPrint == TypeBillPrint.POS)
                        if (isPrintRemoteSystem)
                            printBitmapNew(activity, getBitmapRemote(guidBill, printer.sizePage, printer.footer), printer);
                }
            }
        } catch (Exception e) {Global.addError("365", e);}
    }

    /**
     * Runs the whole order print on a new thread, so the caller never waits on database reads or
     * rendering.
     */
    public void printOrder(final ArbDbStyleActivity activity, final String ordersGUID, final POS posRest, final boolean isGerman)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printOrderNew(activity, ordersGUID, posRest, isGerman);
                    } catch (Exception e) {Global.addError("470", e);}
                }
            }.start();
        }
        catch (Exception e)
        {
            Global.addError("275", e);
        }
    }

    /**
     * Prints the POS receipt first, then, on the same thread, the kitchen order, but only when the
     * caller asks for it and both restaurant settings are on.
     */
    public void printPOS(final ArbDbStyleActivity activity, final String billsGUID, final boolean isPrintOrder, final boolean isGerman, final String userGUID, final boolean isPrintRemoteSystem)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printBillNew(activity, billsGUID, TypeBillPrint.POS, isGerman, userGUID, isPrintRemoteSystem);
                        if ((isPrintOrder == true)
                                && (Setting.isPrintingOrdersAutomatically == true)
                                && (Setting.isPartRestaurant == true))
                            if (Global.isPrintOrdersServer()) //اگر در چاپ دستور پخت، پرینت سرور هم فعال باشد
                            {
                                // When the orders print server is active, the order is handed to
                                // the activity's socket path instead of being printed here.
                                Global.act.setPrintOrderSocket(billsGUID);
                            } else
                                {
                                    //اگر در چاپ دستور پخت، پرینت سرور فعال نباشد
                                    printOrderNew(activity, billsGUID, null, isGerman);
                                }
                    } catch (Exception e) {Global.addError("495", e);}
                }
            }.start();
        }
        catch (Exception e) {Global.addError("275", e);}
    }

    /**
     * Uses the current global user and the global remote-system setting rather than
     * caller-supplied values.
     */
    public void printCancel(final ArbDbStyleActivity activity, final String billsGUID, final boolean isGerman)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printBillNew(activity, billsGUID, TypeBillPrint.Cancel, isGerman, Global.userGUID, Setting.isPrintRemoteSystem);
                    } catch (Exception e) {Global.addError("492", e);}
                }
            }.start();
        }
        catch (Exception e) {Global.addError("275", e);}
    }

    /**
     * Marks the bill as printed before printing starts, so the flag is set even if rendering or
     * printing later fails.
     */
    public void printBill(final ArbDbStyleActivity activity, final String billsGUID, final boolean isGerman, final String userGUID, final boolean isMarge)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        String sql = " update Bills set " +
                                " IsPrinted = 1 " +
                                " where GUID = '" + billsGUID + "'";
                        Global.con().execute(sql);
                        if (isMarge)
                            printBillNew(activity, billsGUID, TypeBillPrint.Marge, isGerman, userGUID, Setting.isPrintRemoteSystem);
                        else
                            printBillNew(activity, billsGUID, TypeBillPrint.Bill, isGerman, userGUID, Setting.isPrintRemoteSystem);
                    } catch (Exception e) {Global.addError("512", e);}
                }
            }.start();
        }
        catch (Exception e) {Global.addError("275", e);}
    }

    public void printBond(final ArbDbStyleActivity activity, final String bondsGUID, final boolean isGerman, final String userGUID)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printBillNew(activity, bondsGUID, TypeBillPrint.Bond, isGerman, userGUID, Setting.isPrintRemoteSystem);
                    } catch (Exception e) {Global.addError("255", e);}
                }
            }.start();
        }
        catch (Exception e)
        {
            Global.addError("275", e);
        }
    }

    public void printBondPos(final ArbDbStyleActivity activity, final String bondsGUID, final boolean isGerman, final String userGUID)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printBillNew(activity, bondsGUID, TypeBillPrint.BondPos, isGerman, userGUID, Setting.isPrintRemoteSystem);
                    } catch (Exception e) {Global.addError("263", e);}
                }
            }.start();
        }
        catch (Exception e)
        {
            Global.addError("275", e);
        }
    }

    /**
     * The adapter is stored on the instance before the thread starts, because getBitmapFund reads
     * it from the field rather than as a parameter.
     */
    public void printFund(final ArbDbStyleActivity activity, MovementFundAdapter movementFundAdapter, final String fundGUID, final boolean isGerman, final String userGUID)
    {
        this.movementFundAdapter = movementFundAdapter;
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        printBillNew(activity, fundGUID, TypeBillPrint.Fund, isGerman, userGUID, Setting.isPrintRemoteSystem);
                    } catch (Exception e) {Global.addError("633", e);}
                }
            }.start();
        }
        catch (Exception e)
        {
            Global.addError("275", e);
        }
    }

    /**
     * Looks up the printer on the new thread, then posts the barcode job to the UI thread; a
     * General printer makes this a no-op.
     */
    public void printBarcode(final ArbDbStyleActivity activity, final String printerGUID, final String barocde, final int barcodeWidth, final int barcodeHeight, final ArbPrinterMHMClass.AlignmentPrinter alignment, final int barCodeSystem, final int footer, final String title, final int count)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        TPrinter printer = getPrinter(printerGUID);
                        printBarcode(activity, barocde, barcodeWidth, barcodeHeight, printer, alignment, barCodeSystem, footer, title, count);
                    } catch (Exception e) {Global.addError("612", e);}
                }
            }.start();
        } catch (Exception e) {Global.addError("275", e);}
    }

    /**
     * Always saves the report bitmap under a time-stamped name first, then prints it on the given
     * printer.
     */
    public void printReport(final ArbDbStyleActivity activity, final Bitmap bmp, final String printerGUID)
    {
        try
        {
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        TPrinter printer = getPrinter(printerGUID);
                        String fileName = Const.defPath + "print//" + "report_" + Global.getTimeBackup() + ".jpg";
                        ArbImage.saveBitmap(bmp, fileName, "");
                        printBitmapNew(activity, bmp, printer);
                    } catch (Exception e) {Global.addError("596", e);}
                }
            }.start();
        } catch (Exception e) {Global.addError("275", e);}
    }

    /**
     * Runs the printer lookup on the caller's thread and posts only the drawer command to the UI
     * thread.
     */
    public void openCashDrawer(ArbDbStyleActivity activity, String userGUID)
    {
        try
        {
            TPrinter printer = getPrinter(getPrinterBillsUser(userGUID));
            openCashDrawerNew(activity, printer);
        } catch (Exception e) {Global.addError("275", e);}
    }

    /**
     * Disconnects every cached connection and drops the array, so the next print builds and opens
     * fresh connections with current settings.
     */
    public void close()
    {
        try
        {
            if (printerBase != null)
            {
                for (int i = 0; i < printerBase.length; i++)
                    if (printerBase[i] != null)
                        printerBase[i].disconnect();
                printerBase = null;
            }
        } catch (Exception e)
        {
            Global.addError("275", e);
        }
    }
}
