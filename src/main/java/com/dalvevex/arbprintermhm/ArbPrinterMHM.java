/*
 * Drives a receipt printer over Bluetooth, USB or a network socket by sending byte command
 * sequences. The constructor only stores the link type, address and model number. open() connects,
 * and every print method funnels its bytes through sendByte, which reopens the link first whenever
 * isConnected is false. The model number picks the command bytes and image encoder for the buzzer,
 * cash drawer and bitmaps. USB permission arrives later through a broadcast receiver that sets
 * deviceUSB and isConnected, and a network link starts a reader thread whose end is reported
 * through the close callback on the UI thread.
 */
package com.dalvevex.arbprintermhm;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class ArbPrinterMHM {
	//---------------------------------Set Mes----------------
	public interface OnSetMes {
		public void onSetMes(final String Mes,
				final Exception ex);
	}
	/**
	 * isRetry carries the value isConnected had when the network reader stopped: true when the far
	 * end closed or failed, false after a local disconnect().
	 */
	public interface OnSetClose {
		public void onSetClose(final Exception ex, boolean isRetry);
	}
	public OnSetMes mOnSetMes;
	public OnSetClose mOnSetClose;
	private Activity act;
	private BluetoothSocket socketBluetooth;
	private UsbDevice deviceUSB;
	private UsbManager usbManager;
	private BluetoothDevice deviceBluetooth;
	private BluetoothAdapter bluetoothAdapter;
	private Socket socketNetwork;
	private InputStream inStreamBluetooth;
    private OutputStream outStreamBluetooth;
    private ArbPrinterMHMClass.ConnectionPrinter typeConnection;
    /**
     * Tallest slice, in pixel rows, that printBitmap sends in one transfer.
     */
    private final int maxPaper = 500;
    private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public boolean isConnected = false;
    private String serverPrinter = "";
    private int modelPrinter = 0;
    /**
     * Models from startBixolon up to but not including startEpson count as Bixolon, and startEpson
     * and above count as Epson; see isBixolon and isEpson.
     */
    public final int startBixolon = 59;
    public final int startEpson = 86;
    //
    private final byte[] PRINT_MODE = new byte[]{27,33};
    private final byte[] UNDERLINE_OFF = new byte[]{27,45,0};
    private final byte[] UNDERLINE_1DOT_THICK = new byte[]{27,45,1};
    private final byte[] UNDERLINE_2DOT_THICK = new byte[]{27,45,2};
    public final byte[] ALIGNMENT_LEFT = new byte[]{27,97,0};
    public final byte[] ALIGNMENT_CENTER = new byte[]{27,97,1};
    public final byte[] ALIGNMENT_RIGHT = new byte[]{27,97,2};
    public final byte[] PARTIAL_CUT_NO_FEED = new byte[]{27,105};
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private PendingIntent mPermissionIntent;
	/**
	 * Opens nothing: it only records the settings and logs which family the model falls in, so
	 * open() or a first sendByte must follow before anything prints.
	 */
	public ArbPrinterMHM(final Activity act, ArbPrinterMHMClass.ConnectionPrinter typeConnection, String serverPrinter, int modelPrinter) throws Exception {
		this.act = act;
		this.serverPrinter = serverPrinter;
		this.modelPrinter = modelPrinter;
		this.typeConnection = typeConnection;
		isConnected = false;

		//
		if (isBixolon() == true) {
			ArbGlobal.addMes("Bixolon: " + serverPrinter);
		}
		else if(isEpson() == true) {
			ArbGlobal.addMes("Epson: " + serverPrinter);
		}
		else if(isSunmi() == true) {
			ArbGlobal.addMes("Sunmi: " + serverPrinter);
		}
		else {
			ArbGlobal.addMes("" + serverPrinter);
		}
	}
	/**
	 * True for model 3 or for 59 to 85; for example, 86 fails the upper bound and counts as Epson
	 * instead.
	 */
	public boolean isBixolon() {		
		if(modelPrinter==3) {
			return true;
		}
		if(modelPrinter >= startBixolon && modelPrinter < startEpson) {
        	return true;
        }
		return false;
	}
	public boolean isEpson() {		
		if(modelPrinter==4) {
			return true;
		}
		// No upper bound, so every model from 86 up is Epson.
		if(modelPrinter >= startEpson) {
        	return true;
        }
		return false;
	}
	public boolean isSunmi() {
		if(modelPrinter==6) {
			return true;
		}
		if(modelPrinter==7) {
			return true;
		}
		if(modelPrinter==8) {
			return true;
		}
		if(modelPrinter==9) {
			return true;
		}
		return false;
	}
	//--------------------------BaseFunction----------------------------------------
	public void open() throws Exception {
		// Reopening drops the current link first, so calling open() twice leaves a single socket.
		if(isConnected) {disconnect();}
		//
		if (typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
			setMes("Open: Bluetooth_" + serverPrinter);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Only the address format is checked here. connect() then blocks until the RFCOMM link
			// is up or throws, and isConnected is set only after both streams are fetched.
			if (BluetoothAdapter.checkBluetoothAddress(serverPrinter)) {
				deviceBluetooth = bluetoothAdapter.getRemoteDevice(serverPrinter);
				socketBluetooth = deviceBluetooth.createRfcommSocketToServiceRecord(MY_UUID);
				socketBluetooth.connect();
				inStreamBluetooth = socketBluetooth.getInputStream();
				outStreamBluetooth = socketBluetooth.getOutputStream();
				//
				isConnected = true;
			}
			else throw new Exception("Invalid Bluetooth address: " + serverPrinter);
		}
		else if(typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {
			setMes("Open: USB_" + serverPrinter);
			// Android 12 and later refuse a PendingIntent without a mutability flag; it stays mutable
			// so that the system can add the device and the answer, and names this app.
			mPermissionIntent = PendingIntent.getBroadcast(act, 0, new Intent(ACTION_USB_PERMISSION).setPackage(act.getPackageName()), PendingIntent.FLAG_MUTABLE);
		    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		    // Android 14 refuses a receiver of the app's own broadcasts without an export flag.
		    if (Build.VERSION.SDK_INT >= 33) act.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		    else act.registerReceiver(mUsbReceiver, filter);
			//
			usbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
			// Every printer-class interface on every attached device sets deviceUSB and asks for
			// permission, so with several printers the last one iterated is kept. isConnected
			// stays false until the receiver hears the answer.
			HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();	
			while(deviceIterator.hasNext()) {
				UsbDevice usbDevice = deviceIterator.next();
				int interfaceCount = usbDevice.getInterfaceCount();
				for(int x=0; x<interfaceCount; x++) {
					UsbInterface usbInterface = usbDevice.getInterface(x);
					int interfaceClass = usbInterface.getInterfaceClass();
					if(interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
						deviceUSB = usbDevice;
						usbManager.requestPermission(usbDevice, mPermissionIntent);					
					}
				}
			}
		}
		else {
			setMes("Open: Network_" + serverPrinter);
			// Blocks until the TCP connection to port 9100 of serverPrinter is made, or throws.
			socketNetwork = new Socket(serverPrinter, 9100);
			//
			isConnected = true;
			//
			receiveClient();
		}
	}
	
	/**
	 * Handles the permission answer asked for in open(). The device from the intent replaces
	 * deviceUSB, and a grant marks the link connected; a refusal leaves isConnected false, so the
	 * next send runs open() again.
	 */
	private BroadcastReceiver mUsbReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			try {
				String action = intent.getAction();
				if(ACTION_USB_PERMISSION.equals(action)) {
					synchronized(this) {
						deviceUSB = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);	
						boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
						if(permission) {
							isConnected = true;
						}
					}
				}
				else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					deviceUSB = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				}
			}catch (Exception ex) {
				setMes("EroroMhm02", ex);
			}
		}
	};
	//Receive Data
	private void receiveClient() {		
		// Reads text lines from the printer until the stream ends or fails, passing each line to
		// receiveData, whose body is empty.
		new Thread() {
		@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(socketNetwork.getInputStream()));
					String strIn;
					while((strIn = in.readLine())!= null) {
						receiveData(strIn);
					}
					// isConnected is read here, after the loop. A local disconnect() has already
					// cleared it, so isRetry is false; a remote close leaves it true.
					disconnectServer(null, isConnected);
				}catch (Exception ex) {
					disconnectServer(ex, isConnected);
				}
			}
		}.start();
	}
	//End Receive Data
	private void disconnectServer(Exception ex, boolean isRetry) {
		// Cleared before the callback, so a listener that retries finds the link marked down and
		// sendByte reopens it.
		isConnected = false;
		setCurrentClose(ex, isRetry);
	}
	/**
	 * Any link type other than Bluetooth, USB included, takes the network branch. Clearing
	 * isConnected first makes the reader thread report isRetry false when the closed socket ends
	 * its loop.
	 */
	public void disconnect() throws Exception {
		isConnected = false;
		if(typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
			if(socketBluetooth!=null) {
				socketBluetooth.close();
			}
		}
		else {
			if(socketNetwork!=null) {
				socketNetwork.close();
			}
		}
	}
	public void sendByte(byte[] dataByte, String key) throws Exception {
		//Test
		if(ArbGlobal.isDeveloperApp) {
			ArbGlobal.addMes("-----------------" + key);
			String value = "";
			// Each byte is logged as a signed decimal, so (byte)250 shows as -6.
			for(int x=0; x<dataByte.length; x++) {
				value += Integer.toString(dataByte[x]) + ", ";
			}
			ArbGlobal.addMes(value);
			ArbGlobal.addMes("-----------------");
		}
		//End test
		if(isConnected==false) {
			try {
				disconnect();
				open();
			}catch (Exception ex) {
				setMes("EroroMhm01", ex);
				throw ex;
			}
		}
		if(typeConnection == ArbPrinterMHMClass.ConnectionPrinter.Bluetooth) {
			try {
				outStreamBluetooth.write(dataByte);
				outStreamBluetooth.flush();
			}catch (Exception ex) {
				// Marks the link down so the next call reconnects before writing.
				isConnected = false;
				throw ex;
			}
		}
		else if(typeConnection == ArbPrinterMHMClass.ConnectionPrinter.USB) {			
			if(deviceUSB!=null) {
				UsbEndpoint epIn = null;
				UsbEndpoint epOut = null;
				//
				UsbInterface usbInterface = null;
				UsbInterface interfaceOut = null;
				int interfaceCount = deviceUSB.getInterfaceCount();
				for(int x=0; x<interfaceCount; x++) {
					usbInterface= deviceUSB.getInterface(x);
					int endPointCount = usbInterface.getEndpointCount();
					// Interfaces with fewer than two endpoints are skipped. Among the rest, the
					// last bulk OUT endpoint found wins, together with its interface, which is the
					// one claimed below.
					if(endPointCount>=2) {
						for(int y=0; y<endPointCount; y++) {
							if(usbInterface.getEndpoint(y).getType()==UsbConstants.USB_ENDPOINT_XFER_BULK) {
								if(usbInterface.getEndpoint(y).getDirection()==UsbConstants.USB_DIR_OUT) {
									epOut = usbInterface.getEndpoint(y);
									interfaceOut = usbInterface;
								}
								else if(usbInterface.getEndpoint(y).getDirection()==UsbConstants.USB_DIR_IN) {
									epIn = usbInterface.getEndpoint(y);
								}
							}
						}
					}
				}
				if(epOut!=null) {
					UsbDeviceConnection connection = usbManager.openDevice(deviceUSB);
					if(connection == null) {
						// no permission for the device: ask again on the next send
						isConnected = false;
						throw new Exception("No permission for USB printer: " + deviceUSB.getDeviceName());
					}
					// Forcing the claim detaches any kernel driver holding the interface. The
					// interface is released and the connection closed after each call, so every
					// sendByte opens the device afresh.
					connection.claimInterface(interfaceOut, true);					
					//Send large data in chunks of 5000 bytes
					if(dataByte.length>5000) {
						// count is the index of the last byte copied and starts at -1. For 12000
						// bytes, two chunks of 5000 bring count to 9999; then 12000-1-9999 = 2000
						// bytes remain, count ends at 11999, and the test 12000 > 12000 stops the
						// loop. An exact multiple such as 10000 stops after two full chunks.
						int count = -1;
						while (dataByte.length>count+1) {
								byte[] bytes2 = new byte[5000];
								if (dataByte.length-1-count<5000) {
									bytes2 = new byte[dataByte.length-1-count];
								}
								for (int u=0; u<bytes2.length; u++) {
									count += 1;
									bytes2[u] = dataByte[count];
								}
								
								// A timeout of 0 waits with no limit for each chunk.
								connection.bulkTransfer(epOut, bytes2, bytes2.length, 0);								
						}						
					}
					else {
						connection.bulkTransfer(epOut, dataByte, dataByte.length, 0);
					}
					connection.releaseInterface(interfaceOut);
					connection.close();
				}
			}
		}
		else {
			// Writes straight to the socket's stream; a failure here propagates and leaves
			// isConnected as it was.
			new DataOutputStream(socketNetwork.getOutputStream()).write(dataByte, 0, dataByte.length);
		}
	}
	/**
	 * Joins up to six arrays into one in argument order, skipping nulls, so they go out in a
	 * single send; with all six null, an empty array is sent. For example, lengths 3, null and 2
	 * give a 5-byte array holding the first array, then the third.
	 */
	public void sendByte(byte[] byte1, byte[] byte2, byte[] byte3, byte[] byte4, byte[] byte5, byte[] byte6, String key) throws Exception {
		int lengthCount = 0;
		if(byte1!=null) {lengthCount = lengthCount + byte1.length;}
		if(byte2!=null) {lengthCount = lengthCount + byte2.length;}
		if(byte3!=null) {lengthCount = lengthCount + byte3.length;}
		if(byte4!=null) {lengthCount = lengthCount + byte4.length;}
		if(byte5!=null) {lengthCount = lengthCount + byte5.length;}
		if(byte6!=null) {lengthCount = lengthCount + byte6.length;}
		//
		byte[] byteX = new byte[lengthCount];
		// Reset to -1 to serve as the write index, which is raised before each store.
		lengthCount = -1;
		if (byte1!=null) {
			for(int x=0; x<byte1.length; x++) {			
				lengthCount += 1;
				byteX[lengthCount] = byte1[x];			
			}
		}
		if (byte2!=null) {
			for(int x=0; x<byte2.length; x++) {			
				lengthCount += 1;
				byteX[lengthCount] = byte2[x];		
			}
		}
		if (byte3!=null) {
			for(int x=0; x<byte3.length; x++) {			
				lengthCount += 1;
				byteX[lengthCount] = byte3[x];		
			}
		}
		if (byte4!=null) {
			for(int x=0; x<byte4.length; x++) {			
				lengthCount += 1;
				byteX[lengthCount] = byte4[x];		
			}
		}
		if (byte5!=null) {
			for(int x=0; x<byte5.length; x++) {
				lengthCount += 1;
				byteX[lengthCount] = byte5[x];		
			}
		}
		if (byte6!=null) {
			for(int x=0; x<byte6.length; x++) {
				lengthCount += 1;
				byteX[lengthCount] = byte6[x];		
			}
		}
		sendByte(byteX, key);
	}
	//----------------------External Function--------------------------------
	public void printText(String data, boolean IsSize) throws Exception {
		// The third byte switches between the normal and large modes chosen by IsSize, and it is
		// sent as its own transfer before the text.
		byte[] printMode = new byte[]{27,33,0};
		if(IsSize) {
			printMode = new byte[]{27,33,48};
		}
		//
		sendByte(printMode, "printText Size");
		byte[] dataByte = ArbTextBixolon.text40ToByte(data);
				
		sendByte(dataByte, "printText");
	}
	public void cutPaper() throws Exception {
		sendByte(PARTIAL_CUT_NO_FEED, "");
	}	
	public void printLogo() throws Exception {
		byte[] dataByte = new byte[]{28,112,1,0};
		sendByte(dataByte, "Logo");
	}
	public void buzzer() throws Exception {
		// Epson models get their own sequence; Bixolon and every other model share one.
		byte[] dataByte;
		if(isBixolon()) {
			dataByte = new byte[]{27,66,3,3};
			sendByte(dataByte, "buzzer");
		}
		else if(isEpson()) {
			dataByte = new byte[]{27,40,65,4,0,48,51,1,10};
			sendByte(dataByte, "buzzer");
		}
		else {
			dataByte = new byte[]{27,66,3,3};
			sendByte(dataByte, "buzzer");
		}
	}
	public void openCashDrawer() throws Exception {
		byte[] dataByte;
		if(isBixolon()) {
			dataByte = new byte[]{27,112,0,25,(byte)250};
			sendByte(dataByte, "openCashDrawer");
		}
		else if(isEpson()) {
			dataByte = new byte[]{27,112,0,25,(byte)250};
			sendByte(dataByte, "openCashDrawer");
		}
		else {
			// Only Sunmi models 6, 7 and 8 use a different sequence. Model 9 and all other models,
			// like Bixolon and Epson, send the same bytes.
			if(modelPrinter==6 || modelPrinter==7 || modelPrinter==8) {
				dataByte = new byte[]{16,20,0,0,0};
				sendByte(dataByte, "openCashDrawer");
			}
			else {
				dataByte = new byte[]{27,112,0,25,(byte)250};
				sendByte(dataByte, "openCashDrawer");
			}
		}
	}
	/**
	 * Models 1 and 7 use the ArbImageXprinter encoder and all others use ArbImageESC; a new
	 * encoder is made on each call.
	 */
	public byte[] bmpToByte(Bitmap mapData) {
		if(modelPrinter==1) {
			ArbImageXprinter imageByte = new ArbImageXprinter();
			return imageByte.bmpToByte(mapData);
		}
		else if(modelPrinter==7) {
			ArbImageXprinter imageByte = new ArbImageXprinter();
			return imageByte.bmpToByte(mapData);
		}
		else {
			ArbImageESC imageByte = new ArbImageESC();
			return imageByte.bmpToByte(mapData);
		}
	}
	public void printBitmap(Bitmap mapData) throws Exception {
		// Tall images are printed in slices of maxPaper rows, except on models 7, 8 and 9
		if(mapData.getHeight()>=maxPaper && modelPrinter!=7 && modelPrinter!=8 && modelPrinter!=9) {
			int heightX = 0;
			int heightN = maxPaper;
			boolean isExit = true;
			while (isExit) {
				Bitmap mapData2TMP;
				if(heightN<mapData.getHeight()) {
					mapData2TMP = Bitmap.createBitmap(mapData,0,heightX,mapData.getWidth(), maxPaper);
				}else {
					isExit = false;
					mapData2TMP = Bitmap.createBitmap(mapData,0,heightX,mapData.getWidth(), mapData.getHeight() - heightX);
				}
				byte[] dataByte = bmpToByte(mapData2TMP);
				//-----
				sendByte(dataByte, "printBitmap");
				// Pauses 200 ms before the next slice, and the slice bitmap is recycled once its
				// bytes are sent.
				ArbGlobal.sleepThread(200);
				try {
					mapData2TMP.recycle();
				}catch(Exception ex) {ArbGlobal.addError("Error:Printer", ex);}
				//---------
				heightX = heightN;
				heightN = heightN + maxPaper;
				//------------------------------------------
			}
		}
		else
		{
			// Models 7 to 9, and any image shorter than maxPaper rows, are encoded and sent whole.
			if(modelPrinter==7||modelPrinter==8||modelPrinter==9) {
				byte[] dataByte = bmpToByte(mapData);
				sendByte(dataByte, "printBitmap");
			}
			else {
				byte[] dataByte = bmpToByte(mapData);
				sendByte(dataByte, "printBitmap");
			}
		}
	}
	//---------------------------------End External Function-------------------
	public void setOnSetClose(OnSetClose onSetClose) {
		this.mOnSetClose = onSetClose;
	}
	/**
	 * Posts the callback to the UI thread, since it is reached from the network reader thread;
	 * with no listener it does nothing.
	 */
	public void setCurrentClose(final Exception ex, final boolean isRetry) {
		if (mOnSetClose != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mOnSetClose.onSetClose(ex, isRetry);
				}
			});
		}
	}
	//---------------------------------External Function----------
	public void setOnSetMes(OnSetMes onSetMes) {
		this.mOnSetMes = onSetMes;
	}
	public void setMes(String mes) {
		setMes(mes, null);
	}
	public void setMes(String mes, Exception exError) {
		if(mOnSetMes != null)
		{
			mOnSetMes.onSetMes(mes, exError);
		}
	}
	//--------------------------------------External End Function------------------------------

	private void receiveData(String dataString) {
	}
	/**
	 * Sends the matching three-byte alignment constant. A null typeX throws NullPointerException
	 * from the switch.
	 */
	public void setAlignment(ArbPrinterMHMClass.AlignmentPrinter typeX) throws Exception {
		switch(typeX) {
		case Left:
			sendByte(ALIGNMENT_LEFT, "Alignment");
			break;
		case Center:
			sendByte(ALIGNMENT_CENTER, "Alignment");
			break;
		case Right:
			sendByte(ALIGNMENT_RIGHT, "Alignment");
			break;
		}
	}
	/**
	 * Left-aligned default barcode with no feed and no title.
	 */
	private void printBarcode(String data, int width, int height) throws Exception {
		printBarcode(data, width, height, ArbPrinterMHMClass.AlignmentPrinter.Left, 0, 0, "");
	}
	public void printBarcode(String data, int width, int height, ArbPrinterMHMClass.AlignmentPrinter alignType, int typeBarcode, int feed, String title) throws Exception {
		//Header
		if(!title.equals("")) {
			setAlignment(ArbPrinterMHMClass.AlignmentPrinter.Left);
			printText(title, false);
		}
		// Left maps to 0, Center to 1 and Right to 2, and the code is passed on to the barcode
		// builder.
		int alignCode = 0;
		switch(alignType) {
		case Center:
			alignCode = 1;
			break;
		case Left:
			alignCode = 0;
			break;
		case Right:
			alignCode = 2;
			break;
		}
		// typeBarcode 1 to 4 maps to 69, 70, 72 and 73; 0 and any other value keep 68.
		int typeBarcodeI = 68;
		switch(typeBarcode) {
		case 1:
			typeBarcodeI = 69;
			break;
		case 2:
			typeBarcodeI = 70;
			break;
		case 3:
			typeBarcodeI = 72;
			break;
		case 4:
			typeBarcodeI = 73;
			break;
		}
		
		ArbBarcodeManager barcode1D = new ArbBarcodeManager();
		// data is encoded with the platform default charset before the barcode bytes are built.
		sendByte(barcode1D.get1DBarCode(data.getBytes(), typeBarcodeI, alignCode, width, height, 2),"Barcode");
		
		// Each feed line goes through printText, so it costs two transfers: the mode bytes, then
		// the newline.
		for(int x=0; x<feed; x++) {
			printText("\n", false);
		}

	}
}
