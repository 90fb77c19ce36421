/*
 * Drives a printer through an ArbPrinterMHM object. The constructor maps the connection type and
 * wires up the library's close and message callbacks. portOpen starts the link and polls until the
 * library reports it connected, and the print, cut, buzzer and drawer calls forward to the
 * library. The inherited isConnected flag is set only when portOpen succeeds, and it is cleared by
 * portClose and by the close callback; disconnect does nothing while the flag is false. Model
 * numbers choose the pause lengths and whether paper is cut.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Spinner;

import com.dalvevex.arbprintermhm.ArbPrinterMHM;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterGolden extends ArbPrinterBase {
	/**
	 * Created in the constructor, and stays null if creating it throws, so later calls on it throw
	 * NullPointerException; portOpen catches this and reports the printer offline.
	 */
	private ArbPrinterMHM mPrinter = null;
	private boolean isConnectPort=false;

	public ArbPrinterGolden(Activity tempAct) {
		super(tempAct);
	}

	public ArbPrinterGolden(Activity tempAct, String namePrinter,
		 int modelPrinter, ArbPrinterClass.TypeConnection typeConnection,
		ArbPrinterClass.PrinterCompany printerCompany) {
		super(tempAct, namePrinter, modelPrinter, typeConnection, printerCompany);
		addMes("ArbPrinterGolden: " + namePrinter + "____" + Integer.toString(modelPrinter));
		act = tempAct;
		this.typeConnection = typeConnection;
		serverPrinter = namePrinter.trim();
		this.modelPrinter = modelPrinter;
		this.printerCompany = printerCompany;
		startSetting();
		mPrinter = null;
		isConnected = false;
		try {
			// Bluetooth is the default, so any connection type other than Network or USB is opened
			// as Bluetooth.
			ArbPrinterMHMClass.ConnectionPrinter cnn = ArbPrinterMHMClass.ConnectionPrinter.Bluetooth;
			if (typeConnection == ArbPrinterClass.TypeConnection.Network)
				cnn = ArbPrinterMHMClass.ConnectionPrinter.Network;
			else if(typeConnection == ArbPrinterClass.TypeConnection.USB)
				cnn = ArbPrinterMHMClass.ConnectionPrinter.USB;
			
			mPrinter = new ArbPrinterMHM(this.act, cnn, namePrinter, modelPrinter);
			// Network printers get the inherited reconnection flag unless they are model 5; in
			// other cases the flag keeps whatever value the base class gave it.
			if (typeConnection == ArbPrinterClass.TypeConnection.Network) {
				if (modelPrinter != 5) {
					isReconnectionPrinter = true;
				}
			}
			if (!isReconnectionPrinter) {
				ArbGlobal.addMes("Printer Fast:" + namePrinter);
			}

			// The library's close event goes to closePrinter, which marks this printer
			// disconnected.
			mPrinter.setOnSetClose(new ArbPrinterMHM.OnSetClose() {
				@Override
				public void onSetClose(Exception e, boolean isSend) {
					closePrinter(e, isSend);
				}

			});

			mPrinter.setOnSetMes(new ArbPrinterMHM.OnSetMes() {
				@Override
				public void onSetMes(String msg, Exception e) {
					 
					// Appends the exception text when there is one, e.g. msg "open" with an error
					// message "timeout" logs "open:timeout".
					if (e == null) {
						addMes(msg);
					} else {
						addMes(msg + ":" + e.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			// A failure while building the wrapper is only logged, so the object is still created
			// but has no working printer.
			addMes("_" + namePrinter);
			addError("Printer004", ex);
		}
	}

	/**
	 * Runs on the library's close event and always clears isConnected, so the next portOpen
	 * reopens the port; it reports offline status and shows a message only when isSend is true.
	 */
	public void closePrinter(Exception ex, boolean isSend)
	{
	  isConnected=false;
	  if(isSend)
	   {
		addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
			 
			if(ex != null) addMes(ex.getMessage());
			addMes("No connectable device");
			showMes(R.string.no_connectable_printer);
	   }
	}
	@Override
	public void disconnect() {
		// Returns at once when not connected, so calling it before portOpen has no effect.
		if(isConnected==false) return ;
		try {
			if(mPrinter != null)
				mPrinter.disconnect();
		} catch (Exception e) {
			addError("Printer014", e);
		}
	}

	/**
	 * Fills the spinner with the MHM model list; loadBarcode and loadAlignment do the same for
	 * barcode symbologies and alignments.
	 */
	public void loadModel(Spinner sp1) {
		loadModel2(sp1, R.array.printer_list_mhm, 0);
	}

	public void loadBarcode(Spinner sp1) {
		loadModel2(sp1, R.array.barcode_symbology, 1);
	}

	public void loadAlignment(Spinner sp1) {
		loadModel2(sp1, R.array.printer_alignment, 0);
	}

	@Override
	public boolean portOpen() {
		try {
			// When the port is already open, reports success without calling the library.
			if(isConnected==true){				
				return true;
			}
		
			mPrinter.open();
			// Polls the library's own isConnected field and calls ArbGlobal.sleepThread(1) on each
			// pass; after 50000 passes it gives up, marks the printer offline and returns false
			// with isConnected still false.
			int waitCount=0;
			// wait for the printer to report a connection
			while(mPrinter.isConnected==false)
			{
				waitCount++;
				ArbGlobal.sleepThread(1);
				if(waitCount>50000){
					 addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
					 return false;
				}				
			}
			addMes("portOpen OK: " + serverPrinter);
			isConnectPort=true;
			 
			 addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
		}
		catch (Exception ex) {			 
			addError("Printer004", ex);
			showMes(R.string.connect_the_printer_error);
			addMes("namePrinter: " + serverPrinter);		 
			addPrinterBase(serverPrinter, false, R.string.printer_is_offline);	
			return false;
		}	
		// Set only after the wait succeeds, so a timeout or an exception leaves this printer
		// marked disconnected.
		isConnected=true;
		return true;		 
	}

	@Override
	public boolean portClose() {
		try {
			// Cleared before disconnecting, so the flag is false even if disconnect throws; the
			// method returns true in every case.
			isConnected=false;
			if(mPrinter != null)
				mPrinter.disconnect();
			addMes("PortClose: " + serverPrinter);
		} catch (Exception e) {
			addError("Printer014", e);
		}
		return true;
	}

	@Override
	public void printBmp(Bitmap bmp) throws Exception {
		mPrinter.printBitmap(bmp);
	}

	@Override
	public boolean printText(String strCommand,boolean singleByte) throws Exception {
		// The base class handles the text first, and an exception from either call reaches the
		// caller.
		super.printText(strCommand,singleByte);
		
		mPrinter.printText(strCommand,singleByte);		
		return true;
	}

	@Override
	public boolean printBarcode(String barcodeData, int symbology, int height,
			ArbPrinterMHMClass.AlignmentPrinter alignment, int moduleWidth, int markPosition,
			String mark) {
		// Returns true only when the library call completes; a failure is logged and yields false
		// instead of throwing.
		boolean result = false;
		try {
			mPrinter.printBarcode(barcodeData, symbology, height, alignment,
										moduleWidth, markPosition, mark);
			return true;
		} catch (Exception e) {
			addError("Printer021", e);
			result = false;
		}
		return result;
	}

	@Override
	
	public void setCompletePrint() throws Exception {		
		// these models need a longer pause before completing
		if (this.modelPrinter==2 ||
			this.modelPrinter==8 ||
			this.modelPrinter==9 ||
			this.modelPrinter==6 ||
			this.modelPrinter==7)
			ArbGlobal.sleepThread(400);	
		else ArbGlobal.sleepThread(10);	
		// Base completion runs only after the model's pause.
		super.setCompletePrint();		 
	}

	@Override
	public void cutPaper() throws Exception {
		// models 6 and 7 do not cut
		if (this.modelPrinter==6 ||
			this.modelPrinter==7)
			return;

		if (this.modelPrinter==10){ //TA Pos-80xID
			 
			// Model 10 gets an extra pause before the cut command.
			ArbGlobal.sleepThread(1000);
			ArbGlobal.addMes("cut:TA Pos-80xID");
		}
		
		mPrinter.cutPaper();
	}

	@Override
	public void sendBuzzer() throws Exception {
		// Errors are logged and swallowed here, so callers do not see them despite the throws
		// clause.
		try {
			mPrinter.buzzer();
		} catch (Exception e) {
			addError("Printer016", e);
		}
	}

	@Override
	public void openCashDrawer() throws Exception {
		// As in sendBuzzer, a failure is only logged, under the Drawer tag.
		try {
			  addMes("openCashDrawer") ;
			 
			mPrinter.openCashDrawer();
		} catch (Exception e) {
			addError("Drawer", e);
		}
	}	
}
