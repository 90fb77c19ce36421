/*
 * Runs a barcode-label printing screen. onCreate binds the input fields with preset values, fills
 * the model and alignment spinners, selects the default bill printer, applies saved layout
 * settings, and then lets intent extras override the barcode and title. The save icon stores the
 * layout settings under the same key. clickPrint checks the input and sends everything to
 * Global.printerGlobal.printBarcode.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;

public class BarcodePrinter extends ArbDbStyleActivity {
	private ArbDBEditText editTitle, editBarcode, editWidth, editHeight, editCount, editFooter ;
	private ArbDbSpinner spinnerAlignment, spinnerModel;
	private PrintersEdit editPrinters;
	/**
	 * This key is passed to Setting.settingLayout with false in onCreate and with true on save.
	 */
	public String optionSaveGUID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.barcode_printer);
		
		try{
			optionSaveGUID = "barcode_printer";
			
			// language
            Global.setLayoutLang(this, R.id.layout_main);
            
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.barcode_printer));
			
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());
			
			ImageView imageSave = (ImageView)findViewById(R.id.imageSave);
			imageSave.setOnClickListener(new save_click());
			imageSave.setOnLongClickListener(new delete_clicker());

			editTitle = (ArbDBEditText)findViewById(R.id.editTitle);			
			editBarcode = (ArbDBEditText)findViewById(R.id.editBarcode);
			editWidth = (ArbDBEditText)findViewById(R.id.editWidth);
			editWidth.setText("4");
			editHeight = (ArbDBEditText)findViewById(R.id.editHeight);
			editHeight.setText("162");
			editCount = (ArbDBEditText)findViewById(R.id.editCount);
			editCount.setText("1");
			
			spinnerModel = (ArbDbSpinner)findViewById(R.id.spinnerModel);
			// Each spinner gets its own ArbPrinterGolden instance to fill it, one with barcode
			// models and one with alignments.
			ArbPrinterGolden generalPrinter = new ArbPrinterGolden(this);
			generalPrinter.loadBarcode(spinnerModel);
			
			spinnerAlignment = (ArbDbSpinner)findViewById(R.id.spinnerAlignment);
			generalPrinter = new ArbPrinterGolden(this);
			generalPrinter.loadAlignment(spinnerAlignment);
				
			editPrinters = (PrintersEdit)findViewById(R.id.editPrinters);
			editPrinters.textViewID = R.id.textPrinters;
			editPrinters.execute(this);
			editPrinters.setGUID(Setting.printerBillsDef);
			
			editFooter = (ArbDBEditText)findViewById(R.id.editFooter);
			editFooter.setText("5");	
			// The model selection is set only after loadBarcode has filled the spinner with items.
			spinnerModel.setSelection(3);
			
			// color
			Global.setColorLayout(this, R.id.layout_main, true);
			
			// gravityTextView
			gravityTextView(R.id.layoutCards);
			
			Setting.settingLayout(this, R.id.layoutCards, optionSaveGUID,
					false);
				
			// get start setting
			getStartSetting();
		}catch(Exception e){
			Global.addError("337", e);
		}
	}
	
	public void getStartSetting(){
		try{
			// A missing key yields null and leaves the field unchanged. Exceptions here are
			// ignored.
			if(getIntent().getExtras() != null){
				String barCode = getIntent().getExtras().getString("Barcode");
				if(barCode != null){
					editBarcode.setText(barCode);
				}
				
				String title = getIntent().getExtras().getString("Title");
				if(title != null){
					editTitle.setText(title);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	public class save_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try{
				// save setting layout
				Setting.settingLayout(BarcodePrinter.this, R.id.layoutCards, optionSaveGUID,
						true);
				
				Global.showMes(R.string.meg_save_successfully);
			}catch(Exception e){
				
			}			
		}		
	}
	
	private class delete_clicker implements View.OnLongClickListener {

		/**
		 * Consumes the long press by returning true and performs no action.
		 */
		@Override
		public boolean onLongClick(View v) {
			return true;
		}	
	}
	
	public void clickPrint(View v){		
		try{
			// The barcode is trimmed, so whitespace alone counts as empty and stops printing with
			// a message. The same happens when no printer is picked.
			String barcode = editBarcode.getStr().trim();
			String printGUID = editPrinters.getGUID();
			
			if(barcode.equals("")){
				Global.showMes(R.string.meg_check_barcode);
				return;
			}
			
			if(printGUID.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_printer);
				return;
			}
			
			int width = editWidth.getInt();
			int height = editHeight.getInt();
					
			ArbPrinterMHMClass.AlignmentPrinter align = ArbPrinterMHMClass.AlignmentPrinter.Left;
			// Spinner position 1 maps to Center and 2 to Right; any other position maps to Left.
			switch(spinnerAlignment.getSelectedItemPosition()){
			case 1:
				align = ArbPrinterMHMClass.AlignmentPrinter.Center;
				break;
			case 2:
				align = ArbPrinterMHMClass.AlignmentPrinter.Right;
				break;
			default:
				align = ArbPrinterMHMClass.AlignmentPrinter.Left;
				break;
			}
			
			// The model is passed as the raw spinner position.
			int model = spinnerModel.getSelectedItemPosition();
			int count = editCount.getInt();
			int footer = editFooter.getInt();
			String title = editTitle.getStr();
			Global.printerGlobal.printBarcode(this, printGUID, barcode, width, height, align, model, footer, title, count);
		}catch(Exception e){
			// Uses the same error code, "337", as onCreate.
			Global.addError("337", e);
		}
	}
}
