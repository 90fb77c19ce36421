/*
 * Prints a test slip on each Printers row that has IsView = 1 and a Company other than 0. The
 * constructor posts execute to the UI thread, and execute starts a worker thread. The worker
 * renders each test bitmap with TestPrint, posts the printer creation and the print call back to
 * the UI thread, and waits one second before the next row. Once the rows are done or the read
 * fails, the cursor is closed and clickPrinter is posted to the UI thread.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;

import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterEpson;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class TestPrintersStartup {
	public TestPrintersStartup() {
		// Constructing the object is enough to start the whole run.
		Global.act.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				execute();
			}
		});
	}

	public void execute() {
		try {
			Thread t=new Thread() {
				@Override
				public void run() {
					try {

						String sql="";
						sql="select "+Global.getFieldName()+" as Name, GUID, Company, Model, Server, Contact, IsBuzzer, IsOpenDrawer, IsPrintImage, Size, Footer from Printers " +
								"where (IsView = 1) and (Company <> 0) ";

						ArbDbCursor c=null;
						try {
							c = Global.con().rawQuery(sql);
							c.moveToFirst();
							while (!c.isAfterLast()) {
								final String name = c.getStr("Name");
								// The same Company integer selects the PrinterCompany value and
								// indexes Const.itemsCompanyPrinter for the printed company label.
								final ArbPrinterClass.PrinterCompany company = ArbDbPrinterGlobal.getPrinterName(c.getInt("Company"));
								final String companyName = Global.getLang(Const.itemsCompanyPrinter[c.getInt("Company")]);
								final int model = c.getInt("Model");
								final String server = c.getStr("Server");
								final ArbPrinterClass.TypeConnection contact = ArbPrinterClass.getTypeConnection(c.getInt("Contact"));
								c.getBool("IsPrintImage");
								final boolean isBuzzer = c.getBool("IsBuzzer");
								final boolean isOpenDrawer = c.getBool("IsOpenDrawer");
								final int size = c.getInt("Size");
								final int footer = c.getInt("Footer");

								// Rendering runs on the worker thread, so the UI thread only makes
								// the printer call. The locals are final so the posted Runnable
								// can capture them.
								final Bitmap bmp = new TestPrint().Excute(Setting.sizeFontPrintBill,Setting.isPrintBoldFontBill,false,size, footer,companyName,name,server);

								Global.act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											ArbPrinterBase printer=null;

											// Only Golden and Epson yield a printer; a row with
											// any other company prints nothing.
											if (company==ArbPrinterClass.PrinterCompany.Golden) {
												printer=new ArbPrinterGolden(Global.act, server, model, contact, ArbPrinterClass.PrinterCompany.Golden);
											} else if (company==ArbPrinterClass.PrinterCompany.Epson) {
												printer=new ArbPrinterEpson(Global.act, server, model, contact, ArbPrinterClass.PrinterCompany.Epson);
											}

											if (printer!=null) {
												printer.isBuzzer = isBuzzer;
												printer.isAutoOpenDrawer = isOpenDrawer;
												printer.printTested(bmp,null);
											}
										} catch (Exception pe) {
											Global.addError("573", pe);
										}
									}
								});

								// This is the sleep of the anonymous Thread subclass, and it
								// spaces the posted print jobs one second apart.
								sleep(1000);

								c.moveToNext();
							}
						} catch (Exception ex) {
							Global.addError("571", ex);
						} finally {
							if (c!=null) {c.close();}
						}

						Global.act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Global.act.clickPrinter();
								} catch (Exception ex) {
									Global.addError("276", ex);}
							}
						});
					} catch (Exception ex) {Global.addError("572", ex);}
				}
			};

			t.start();
		} catch (Exception ex) {
			Global.addError("276", ex);}
	}
}
