/*
 * Base Android receipt printer driver that queues bill images, prints them on background threads
 * and tracks printer connection status. The device hooks (portOpen, portClose, printBmp,
 * printText, cutPaper, sendBuzzer, openCashDrawer, printBarcode) do nothing or return false in
 * this class, so nothing reaches a device unless they are overridden. A bitmap flows from
 * printBill into the bills array, then printBills guards the pass with isPrintBillsRun and hands
 * it to printBills2, which calls printBitmap for each pending slot. printBitmap opens the port,
 * prints, waits and calls setCompletePrint, which cuts the paper and frees the slot at
 * isCompleteIndex. A failed pass starts checkAbiderBills retries, text and barcode jobs are
 * serialized by the isPrintBillText flag, and startSetting must run before printBill because bills
 * stays null until then.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TAlignment;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypePrintText;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbPrinterBase {
	/**
	 * Shared by every instance: a 25-slot connection-status table keyed by server string, created
	 * lazily by addPrinterBase.
	 */
	public static PrinterBase[] printerBase;
	public static boolean isShowMes = true;
	
	/**
	 * Running counts of bitmaps recycled and bills queued; this class only increments them.
	 */
	public static int indexBmpRecycle=0,indexBmpPrint=0;
	/**
	 * Line width in characters, used for padding, dashed separators and centering the footer.
	 */
	public int countCharacters = 40;
	public Activity act;
  	public final String Error001 = "Printer001";
	public final String Error002 = "Printer002";
	public final String Error003 = "Printer003";
	public final String Error004 = "Printer004";
	public final String Error005 = "Printer005";
	public final String Error006 = "Printer006";
	public final String Error007 = "Printer007";
	public final String Error008 = "Printer008";
	public final String Error009 = "Printer009";
	public final String Error010 = "Printer010";
	public final String Error011 = "Printer011";
	public final String Error012 = "Printer012";
	public final String Error013 = "Printer013";
	public final String Error014 = "Printer014";
	public final String Error015 = "Printer015";
	public final String Error016 = "Printer016";
	public final String Error017 = "Printer017";
	public final String Error018 = "Printer018";
	public final String Error019 = "Printer019";
	public final String Error020 = "Printer020";
	public final String Error021 = "Printer021";
	public final String Error022 = "Printer022";
	public final String Error023 = "Printer023";//Lỗi Tested
	public final String Error024 = "Printer024";
	public final String Error025 = "Printer025";
	public final String Error026 = "Printer026";
	public final String Error028 = "Printer028";
	public final String Error029 = "Printer029";
	public final String Error030 = "Printer030";
	public final String Error031 = "Printer031";
	public final String Error032 = "Printer032";
	public final String Error033 = "Printer033";
	public final String Error034 = "Printer034";
	public final String Error035 = "Printer035";
	public final String Error036 = "Printer036";
	
	public final String ErrorDrawer = "Drawer";
	
	public boolean isReconnectionPrinter=true;
	
	public int modelPrinter = 0;
	
	/**
	 * waitCompletePrint passes timeWaiting/500, so the default 5000 gives sleepThread(10).
	 */
	public final int timeWaiting=5000;
	
	public boolean isAutoOpenDrawer=false;
	
	public TypeConnection typeConnection = TypeConnection.Network;
	public String serverPrinter="";
	public PrinterCompany printerCompany = PrinterCompany.General;
	
	public String serverPrinterConnect = "";
	public String targetPrinter = "";
	public TAlignment alignmentDef = TAlignment.Left;
	/**
	 * Volatile because worker threads in printBill and checkAbiderBills poll it in busy-wait loops
	 * while another thread runs a pass.
	 */
	public volatile boolean isPrintBillsRun = false;
	public boolean isCompletePrint = true;
	public boolean isConnected = false;
	
	public boolean isPrintBillText = false;
	public boolean isBuzzer=false;
	public int footerPrint=3;
	//biến quản lý hóa đơn, bang, thông báo
	public boolean isAbiderBills = false;
	/**
	 * isCompleteIndex is the slot printBills2 is printing and setCompletePrint frees; indexBills
	 * is the last used slot of bills, with -1 meaning empty.
	 */
	public int isCompleteIndex = -1,indexBills=-1;
	
	private int indexAbiderBills = 0;
	
	
	/**
	 * Null until startSetting allocates 250 slots.
	 */
	public TBill[] bills;
	
	
	/**
	 * Khai báo Presenter trong Activity
	 * @param activity
	 */
	public ArbPrinterBase(Activity activity){
		act = activity;
	}
	
	public ArbPrinterBase(Activity activity, String server, int modelPrinter0, TypeConnection typeConnection0, PrinterCompany printerCompany0){
		act = activity;
		serverPrinter = server;
		modelPrinter = modelPrinter0;
		typeConnection = typeConnection0;
		printerCompany = printerCompany0;
	}
	
	/**
	 * Lưu trạng thái kết nối của printer
	 * @param server
	 * @param isConnect
	 * @param mes
	 */
	public void addPrinterBase(String server, boolean isConnect, int mes){
		// Updates the entry whose server matches; otherwise fills the first null slot. When all 25
		// slots hold other servers, the status is dropped without any message.
		int i;
		try{
			if(printerBase==null){
				printerBase = new PrinterBase[25];
			}
			for(i=0;i<printerBase.length;i++){
				if(printerBase[i]!=null && printerBase[i].server.equals(server)){
					printerBase[i].isConnect = isConnect;
					printerBase[i].mes = mes;
					return;
				}
			}
			for(i=0;i<printerBase.length;i++){
				if(printerBase[i]==null){
					printerBase[i] = new PrinterBase();
					printerBase[i].server = server;
					printerBase[i].isConnect = isConnect;
					printerBase[i].mes = mes;
					return;
				}
			}
		}catch(Exception e){
			addError(Error018,e);
		}
	}

	
	/**
	 * Load các mã máy in
	 * @param spnModels: Spinner
	 * @param arr_models: mã
	 * @param index: Dòng được chọn
	 */
	public void loadModel2(Spinner spnModels, int arr_models, int index) {
		// Each string array entry gets its array position as its constant, so a spinner position
		// maps directly to a model number.
		int i;
		ArrayAdapter<SpnModelsItem> adapter;
        adapter = new ArrayAdapter<SpnModelsItem>(act, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.clear();

		String[] Models = act.getResources().getStringArray(arr_models);
		for (i = 0; i<Models.length; i++){
			//Load các mã máy
			adapter.add(new SpnModelsItem(Models[i],i));
		}
        spnModels.setAdapter(adapter);
        spnModels.setSelection(index);
	}
	public class SpnModelsItem {
		private String mModelName = "";
		private int mModelConstant = 0;
		SpnModelsItem(String ModelName, int ModelConstant) {
			mModelName = ModelName;
			mModelConstant= ModelConstant;
		}
		public int getModelConstant() {
			return mModelConstant;
		}
		/**
		 * ArrayAdapter shows this text in the spinner rows.
		 */
		public String toString() {
			return mModelName;
		}
	}

	/**
	 * bao dau printer
	 */
	public void startSetting(){ 
		// Only network printers reconnect, so printBitmap, printBillText0 and printBarcode close
		// the port after each job in that mode only.
		isReconnectionPrinter = (typeConnection==TypeConnection.Network);
		isCompleteIndex = -1;
		indexBills=-1;
		bills = new TBill[250];
	}
	
	//luc connected
	public boolean open(){
		addMes("Base: open");
		return true;
	}
	
	/**
	 * Scans slots 0..indexBills for one still marked for printing; every slot in that range must
	 * be non-null, and bills must already be allocated.
	 */
	public boolean isBufferBill(){
		int i;
		for(i=0;i<=indexBills;i++){
			if(bills[i].isPrint){
				return true;
			}
		}
		return false;
	}
	/**
	 * In Bill
	 * @param bmp
	 */
	public boolean printBill(final Bitmap bmp){
		// Returns true at once; queuing and printing happen on the new thread, and their outcome
		// is not reported back.
		Thread treadOpen = new Thread(){
        	public void run(){
        		int i,index;
        		try{
        			index = -1;
        			synchronized(ArbPrinterBase.this){
        			// When no pass is running and no buffered bill is still pending, the whole
        			// buffer is emptied before the new bill goes in. Each held bitmap is recycled
        			// and its slot set to null, so indexBills starts again at 0.
        			if(!isPrintBillsRun && !isBufferBill()){
        				indexBills = -1;
        				for(i=0;i<bills.length;i++){
        					if(bills[i]!=null){
        						if(bills[i].bill!=null && !bills[i].bill.isRecycled()){
									indexBmpRecycle++;
									bills[i].bill.recycle();
									bills[i].bill=null;
        						}
        						bills[i] = null;
        					}
        				}
        			}
					indexBills++;
					indexBmpPrint++;
					// With all 250 slots used, the index steps back and the bitmap goes into the
					// first slot already printed, whose bitmap freePrintBill has recycled. If
					// every slot is still pending, the new bitmap is dropped.
					if(indexBills>=bills.length){
						indexBills--;
						addMes("----------Full Memory----------");
						for(i=0;i<bills.length;i++){
		    				if(bills[i]!=null && !bills[i].isPrint){
		    					bills[i] = new TBill(bmp);
		    					if(!isPrintBillsRun){
		    						printBills();
		    					}
		    					return;
							}
						}
						return;
					}
					//Nếu đang chạy thì chờ
					bills[indexBills] = new TBill(bmp);
					index = indexBills;
        			}
					// Waits for a running pass to end. If another printBill appended a slot
					// meanwhile, indexBills no longer matches and this thread leaves printing to
					// the later caller.
					while(isPrintBillsRun){
						ArbGlobal.sleepThread(1);
						if(index!=indexBills){
							return;
						}
					}
					// False means nothing was pending or a bitmap failed; the retry counter is
					// reset before a new checkAbiderBills cycle begins.
					if(!printBills()){
						indexAbiderBills=0;
						checkAbiderBills();
					}else{
						isAbiderBills = false;
					}
				}catch(Exception e){
				}
        	}
		}; 
		treadOpen.start();
		return true;
	}

	/**
	 * Kiểm tra Xóa các bộ nhớ tạm
	 * @param index
	 */
	public void freePrintBill(int index){
		 // -1 is the value isCompleteIndex holds before any slot has been printed.
		 if(index==-1){
			 return;
		 }
		 try{
			 if(bills==null){
				 return;
			 }
			 if(index>=bills.length){
				 return;
			 }
			 if(bills[index]==null){
				 return;
			 }
			 // Clearing isPrint first makes isBufferBill and printBills2 skip the slot even if
			 // recycling then throws.
			 bills[index].isPrint = false;
			 if((bills[index].bill!=null) && !(bills[index].bill.isRecycled()) ){
				indexBmpRecycle++;
				bills[index].bill.recycle();
				bills[index].bill = null;
			 }
		 }catch(Exception e){
			 addError(Error018,e);
		 }
	}
	
	/**
	 * In Bill
	 */
	public boolean printBills2(){
		// indexBills is copied under the lock, so slots appended during the pass wait for the next
		// pass. The loop stops at the first failure: with slots 0..2 pending and slot 1 failing,
		// slot 0 is freed, while slots 1 and 2 stay pending for a retry.
		int i;
		try{
			int indexBills;
			synchronized(this){
				indexBills = this.indexBills;
			}
			for(i=0;i<=indexBills;i++){
				if(bills[i].isPrint){
					isCompleteIndex = i;
	  			  	if(!printBitmap(bills[i].bill)){
	  			  		return false;
	  			  	}
  			  }
			}
			return true;
		}catch(Exception e){
			addError(Error025,e);
		}
		return false;
	}
	
	/**
	 * Returns false when nothing is pending, and true without printing when another pass already
	 * holds the flag. The finally block clears the flag whether printBills2 returns or throws.
	 */
	public boolean printBills(){
		synchronized(this){
		if(!isBufferBill()){
			return false;
		}
		if(isPrintBillsRun)return true;
		isPrintBillsRun = true;
		}
		try{
			return printBills2();
		}catch(Exception e){
			return false;
		}finally{
			isPrintBillsRun = false;
		}
	}

	/**
	 * Order: cut the paper, optionally sound the buzzer, then release the slot just printed.
	 */
	public void setCompletePrint() throws Exception{ //cutpaper
		cutPaper();
		if(isBuzzer){
			sendBuzzer();
		}
		freePrintBill(isCompleteIndex);
	}
	public void sendBuzzer()throws Exception{
		
	}
	public void cutPaper()throws Exception{
		
	}
	//Kiem tra lai lenh in lan sau khi that bai
	public void checkAbiderBills(){
		// isAbiderBills lets only one retry thread exist; it must be cleared before the recursive
		// call below or that call would return at once. Tracing from printBill resetting the
		// counter to 0, attempts run with counter values 1 through 10, and after the tenth failure
		// 10<10 stops the chain.
		if(isAbiderBills)return;
		addMes("---------------checkAbiderBills: " + Integer.toString(indexAbiderBills));
		indexAbiderBills++;
		isAbiderBills = true;
		Thread threadChecking = new Thread() {
			public void run() {
				try{
					int i;
					while(isPrintBillsRun){
						ArbGlobal.sleepThread(1);
					}
					// Delay of 1000 sleepThread(1) ticks before retrying; a successful printBill
					// clears isAbiderBills and cancels this retry early.
					for(i=0;i<1000;i++){
						ArbGlobal.sleepThread(1);
						if(!isAbiderBills)return;
					}
					addMes("---------------printAbiderBills: " + Integer.toString(indexAbiderBills));
					if(!printBills()){
						isAbiderBills = false;
						if(indexAbiderBills<10){
							checkAbiderBills();
						}
					}else{
						isAbiderBills = false;
					}
				}catch(Exception e){
					addError(Error015,e);
				}
			}
		};
		threadChecking.start();
	}
	
	/**
	 * Turns an exception from printBmp into false so printBitmap can decide whether the job
	 * finished.
	 */
	public boolean printBitmap22(Bitmap bmp){
		try{
			printBmp(bmp);
			return true;
		}catch(Exception e){
			addError(Error013,e);
			return false;
		}
	}
	public void printBmp(Bitmap bmp)throws Exception{
		
	}


	
	/**
	 * All diagnostic messages are silenced when isShowMes is false.
	 */
	public static void addMes(String Message){
		if(!isShowMes)return;
		ArbGlobal.addMes(Message);
	}
	public static void addError(String functionName, Exception e){
		ArbGlobal.addError(functionName, e);
	}
	
	
	/**
	 * Show messager Toast
	 * 
	 * @param resID
	 */
	public void showMes(int resID) {
		ArbGlobal.showMes(act,resID);
		addMes("mes: " + act.getString(resID));
	}
	/**
	 * Check Bluetooth is ON.
	 * 
	 * @return boolean
	 */
	public boolean isEnableBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			addMes("Device does not support Bluetooth");
			showMes(R.string.device_support_bluetooth);
			return false;
		}
		if (!mBluetoothAdapter.isEnabled()) {
			addMes("Bluetooth is not enabled");
			showMes(R.string.bluetooth_is_not_enabled);
			return false;
		}
		return true;
	}
	
	/**
	 * Mở két thu ngân
	 * 
	 * @throws Exception
	 */
	public void openCashDrawer()throws Exception{}

	public void openCashDrawerConnected(){
		Thread treadOpen = new Thread(){
        	public void run(){
    			try{
					if(typeConnection==TypeConnection.Network){
		    			if(portOpen()){
		    				openCashDrawer();
		    				if(isReconnectionPrinter){
		    					portClose();
		    				}
		    			}
					}else{
		    			openCashDrawer();
		    		}
    			}catch(Exception e){
    				addError(Error002,e);
    			}
        	}
		}; 
		treadOpen.start();
	}
	public boolean portOpen()throws Exception{
		return false;
	}
	public boolean portClose()throws Exception{
		return false;
	}
	public void disconnect(){
		
	}
	public void waitCompletePrint(){
		try{
			ArbGlobal.sleepThread(timeWaiting/500);
		}catch(Exception e){
			addError(Error029,e);
		}
	}
	/**
	 * Returns true for null or recycled bitmaps and after an exception, so printBills2 moves to
	 * the next slot. False comes only from a port that would not open or a printBmp failure, and
	 * that false stops the pass and triggers retries.
	 */
	public boolean printBitmap(Bitmap bmp){
		if(bmp==null)return true;
		try{
			if(bmp.isRecycled()){
				return true;//lỗi
			}
			boolean isPrinted = false;
			try{
				if(portOpen()){
					if(isAutoOpenDrawer){
						isCompletePrint = false;
						openCashDrawer();
						ArbGlobal.sleepThread(10);
					}
					isCompletePrint = false;
					if(printBitmap22(bmp)){
						waitCompletePrint();
						setCompletePrint();
						isPrinted = true;
					}
					ArbGlobal.sleepThread(10);
					return isPrinted;
				}else{
					// For network printers in reconnect mode the server is recorded as offline
					// with the string resource id printer_is_offline.
					if(typeConnection==TypeConnection.Network){
						if(isReconnectionPrinter){
							addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
						}
					}
				}
			}finally{
				// Runs on every path, including failures, so a network port is never left open
				// between jobs.
				if(isReconnectionPrinter){
					portClose();
				}
			}
			return false;
		}catch(Exception e){
			addError(Error030,e);
			return true;
		}
	}
	
	//dùng cho bill
	
	public boolean printText(String Text)throws Exception{
		return printText(Text, false);
	}
	public boolean printText(String Text, boolean isBold)throws Exception{
		return false;
	}
	/**
	 * Prints only the leading spaces. With 40 columns, title "Total" and name "12", "Total: 12"
	 * has 9 characters, giving 31 spaces for right alignment or 15 for center. Text longer than
	 * the line gets no padding, because the loop does not run for a negative count.
	 */
	private void setSpaceText(String title0, String name0, boolean isCenter)throws Exception{
		String Space="";
		int leght;
		String title=title0;
		if(!name0.equals("")){
			title += ": " + name0;
		}
		leght=countCharacters - title.length();
		if(isCenter){
			leght/=2;
		}
		for(int i=0;i<leght;i++){
			Space += " ";
		}
		printText(Space);
	}
	/**
	 * Null entries are skipped; each other entry may print a dashed separator, then its text laid
	 * out by type, a newline and an optional blank line. The method then prints footerPrint+1
	 * centered caret lines.
	 */
	private boolean printBillText2(final PrintText[] printTexts)throws Exception{
		int i, j;
		String title0, name0, Line;
		TypePrintText type;
		boolean isBold;
		for(i=0; i< printTexts.length; i++){
			if(printTexts[i]!=null){
				title0 = printTexts[i].title;
				name0 = printTexts[i].name;
				type = printTexts[i].type;
				isBold = printTexts[i].isBig;
				if(printTexts[i].isLine){
					Line ="";
	        		for(j=0;j<countCharacters;j++){
	        			Line += "-";
	        		}
	        		printText(Line, isBold);
	        		printText("\n", isBold);
				}
				if(type==TypePrintText.MatLeft || type==TypePrintText.MatRight){
					// The gap starts with one space and fills the line to countCharacters. With 40
					// columns and lengths 5 and 4, the gap is 31 spaces and the line is 40
					// characters wide.
					Line =" ";
					for(j=0;j<countCharacters-1-(title0.length() + name0.length());j++){
						Line += " ";
		        	}
					if(type==TypePrintText.MatLeft){
						printText(title0, isBold);
						printText(Line, isBold);
						printText(name0, isBold);
					}else{
						printText(name0, isBold);
						printText(Line, isBold);
						printText(title0, isBold);
					}
				}else{
					if(type==TypePrintText.Center){
						setSpaceText(title0, name0, true);
						printText(title0, isBold);
						if(!name0.equals("")){
							printText(":", isBold);
							printText(name0, isBold);
						}
					}else if(type==TypePrintText.Right){
						setSpaceText(title0, name0, false);
						if(!name0.equals("")){
							printText(name0, isBold);
							printText(" :", isBold);
						}
						printText(title0, isBold);
					}else{
						printText(title0, isBold);
						if(!name0.equals("")){
							printText(": ", isBold);
							printText(name0, isBold);
						}
					}
				}
				printText("\n", isBold);
				if(printTexts[i].isEnter){
					printText("\n", isBold);
				}
			}
		}
		// Each caret line grows by one space on both sides until it reaches at least
		// countCharacters-2. With 40 columns, "^" grows through odd lengths to 39 and "^^" to 38.
		for(j=0;j<=footerPrint;j++){
			Line ="";
			for(i=0;i<=j;i++){
				Line+="^";
			}
			for(;Line.length()<countCharacters-2;){
				Line = " " + Line + " ";
			}
			printText(Line);
			printText("\n");
		}
        return true;
	}
	
	
	/**
	 * Runs on the caller's thread with the same open, print, cut and close sequence as
	 * printBitmap. Failures are only logged under Error002 and never returned.
	 */
	private void printBillText0(final PrintText[] printTexts){
		try{
			try{
				if(portOpen()){
			    	if(isAutoOpenDrawer){
			    		openCashDrawer();
			    	}
			    	ArbGlobal.sleepThread(10);
	      			if(printBillText2(printTexts)){
	      				ArbGlobal.sleepThread(10);
	      				setCompletePrint();
	      			}
	      			ArbGlobal.sleepThread(10);
				}else{
					if(typeConnection==TypeConnection.Network){
						if(isReconnectionPrinter){
							addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
						}
					}
				}
			}finally{
				if(isReconnectionPrinter){
	  				portClose();
				}
			}
		}catch(Exception e){
			addError(Error002,e);
		}
	}
	
	/**
	 * In Bill, cách 2
	 * @param printTexts
	 */
	public void printBillText(final PrintText[] printTexts){
		// Waits while isPrintBillText is set, then sets it, and clears it in finally so the next
		// waiting text or barcode job can proceed.
		Thread treadsContinue = new Thread(){ public void run(){
				try{
					while(isPrintBillText){
		    			ArbGlobal.sleepThread(1);
		    		}
					isPrintBillText = true;
					printBillText0(printTexts);
				}catch(Exception e){
					addError(Error002,e);
				}finally{
					isPrintBillText=false;
				}
        	}		
		};
    	treadsContinue.start();
	}
	public String getBillText(final PrintText[] printTexts){
		return "";
	}
	
	/**
	 * In barcode
	 * @param Barcode: Chuỗi cần in
	 * @param w: Độ rộng
	 * @param h: Độ cao
	 * @param align: Vị trí Align
	 * @param barCodeSystem: Mã barcode
	 * @param footer: Khoang cah end
	 * @param title: chu hien thi kem
	 */
	public boolean printBarcode(String Barcode, int w, int h, ArbPrinterMHMClass.AlignmentPrinter align, int barCodeSystem, int footer, String title){
		return false;
	}
	/**
	 * For network printers the port opens once for all count copies, and the paper is cut after
	 * each copy that succeeds. For other connection types exactly one copy prints, whatever count
	 * is.
	 */
	public void printBarcode(final String Barcode, final int w, final int h, final ArbPrinterMHMClass.AlignmentPrinter align, final int barCodeSystem, final int footer, final String title, final int count){
		Thread treadsContinue = new Thread(){ public void run(){
				int i;
				try{
					while(isPrintBillText){
		    			ArbGlobal.sleepThread(1);
		    		}
					isPrintBillText = true;
					if(typeConnection==TypeConnection.Network){
						try{
			    			if(portOpen()){
			    				ArbGlobal.sleepThread(10);
			    				for(i=0;i<count;i++){
					    			if(printBarcode(Barcode, w, h, align, barCodeSystem, footer, title)){
					    				ArbGlobal.sleepThread(10);
					    				setCompletePrint();
					    			}
			    				}
					    		ArbGlobal.sleepThread(10);
			    			}else{
			    				if(typeConnection==TypeConnection.Network){
			    					if(isReconnectionPrinter){
			    						addPrinterBase(serverPrinter, false, R.string.printer_is_offline);
			    					}
			    				}
			    			}
		    			}finally{
		    				if(isReconnectionPrinter){
		  	    				portClose();
		  	    			}
		    			}
					}else{
						if(printBarcode(Barcode, w, h, align, barCodeSystem, footer, title)){
				    		ArbGlobal.sleepThread(10);
				    		setCompletePrint();
				    	}
					}
				}catch(Exception e){
					addError(Error002,e);
				}finally{
					isPrintBillText = false;
				}
        	}		
		};
    	treadsContinue.start();
	}

	
	/**
	 * The progress dialog is shown on the calling thread and dismissed by the worker in finally. A
	 * non-null bitmap takes precedence over the text lines, and disconnect runs whether or not
	 * open succeeded.
	 */
	public void printTested(final Bitmap bmpBill, final PrintText[] printTexts){
		try{
			final ProgressDialog pGuide = ProgressDialog.show(act, "", act.getString(R.string.tested_please_wait), true);
			Thread thread_printBitmap = new Thread(){
				public void run() {
					try{
                        ArbGlobal.sleepThread(100);
            		    if (open()) {
            		    	if(bmpBill!=null){
            		    		printBitmap(bmpBill);
            		    	}else{
            		    		printBillText0(printTexts);
            		    	}
            		    	ArbGlobal.sleepThread(2500);
            		    }
            		    disconnect();
					}catch(Exception e){
						addError(Error022,e);
					}finally{
						pGuide.dismiss();
					}
				}
    		};
    		thread_printBitmap.start();
		}catch(Exception e){
			addError(Error023,e);
		}
	}

    /**
     * isPrint stays true from queuing until freePrintBill marks the slot done and recycles its
     * bitmap.
     */
    public class TBill{
    	public Bitmap bill;
    	public boolean isPrint;
    	public TBill(Bitmap bmp){
    		bill = bmp;
    		isPrint = true;
    	}
    }
    /**
     * mes holds a string resource id describing the last status, for example printer_is_offline.
     */
    public class PrinterBase{
    	public String server = "";
    	public boolean isConnect = true;
    	public int mes = 0;
    }
}
