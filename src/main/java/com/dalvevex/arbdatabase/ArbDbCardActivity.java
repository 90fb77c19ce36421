/*
 * A single-record editing screen: it shows one row of the table held in tableName and steps
 * through the rows in order of numberField, and also guidField when isCheckGUID is set. Navigation
 * builds one "first row after/before" query per click, runs it on a worker thread through
 * getSqlMaster and getSql, and feeds the found number and GUID into getRecord. Add, modify and
 * delete each run inside a database transaction on a new thread, with a wait dialog around them.
 * After a save they call the afterAdd/afterModified hooks. currentNumber and currentGuid are the
 * shared state every step reads; stateButton turns them into enabled buttons, and the optional
 * card image and colour are kept in bmpCard, isDeleteImage and colorCard until saveImage or
 * setColor stores them.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbColorPickerDialog;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

/**
 * Generic card screen; the hook methods here (addRow, modifiedRow, deforeSave, afterAdd,
 * afterModified, isCheckBeforeAddModified) only check or do nothing, so the real field saving
 * lives in overriding classes.
 */
public class ArbDbCardActivity extends ArbDbSearchActivity{
	/**
	 * Found only when isCardOptions is true; otherwise they stay null, and stateButton returns at
	 * once because imageFirst is null.
	 */
	private ImageView imageAdd, imageDelete, imageNew, imageModified,
	imageFirst, imagePrior, imageNext, imageLast;
	public ImageView imageGrid;

	public CheckBox checkIsView;
	public ArbDBEditText editName, editLatinName, editNotes, editCode, editField;
	private ArbDBEditTotal editNumber;
	private Button buttontColor;

	public ArbDBEditText editOrder;

	/**
	 * isAdd, isModified and isDelete hide their action layouts in startSetting and are forced
	 * false in sync or Admin1 mode. isNewSave is the clear flag clickSave passes on. isRefreshData
	 * is set true by the base addRow/modifiedRow once their checks pass.
	 */
	public boolean isNew=true, isAdd = true, isModified= true, isDelete= true, isNewSave= true, isRefreshData= false;
	public String lastSaveGuid="00000000-0000-0000-0000-000000000000";
	/**
	 * The all-zero GUID here means the card holds no stored row: addOrModified then adds instead
	 * of modifying, and finish and image_click branch on it the same way.
	 */
	public String currentGuid="00000000-0000-0000-0000-000000000000";
	/**
	 * Comma-separated list of quoted, quote-escaped GUIDs built by addHistoryGUID, e.g. after "a"
	 * and "b" it reads 'a', 'b'.
	 */
	public String historyGUID="";
	/**
	 * -1 means no stored row is shown: prior falls back to first, and stateButton enables Add and
	 * disables Modify/Delete.
	 */
	public int currentNumber=-1;
	/**
	 * When true, rows sharing one number are visited one by one in GUID order by prior, next,
	 * first, last and stateButton; it starts false and is private to this class.
	 */
	private boolean isCheckGUID = false;
	public boolean isColorCard= false, isLatinCard= true;
	/**
	 * Replaced by setColor(Color.WHITE) in startSetting when isColorCard is true, and again by
	 * each colour picked.
	 */
	public int colorCard= 16777215;

	public boolean isDeleteHold= true, isCardOptions= true;
	/**
	 * View tags read back by card_click; the values must stay distinct so each image maps to one
	 * action.
	 */
	private final int addID=1, gridID=2, lastID=3,	nextID=4,
			priorID=5,	firstID=6, deleteID=7, modifiedID=8, newID=9;
	public String titleText="";

	private boolean addButton=true, modifiedButton=true, deleteButton=true;

	private boolean firstButton=true, priorButton=true, nextButton=true, lastButton=true;
	private Bitmap bmpCard;

	/**
	 * Tags for the image and delete-image views; they go to a separate listener, image_click, so
	 * overlapping with addID's values does no harm.
	 */
	private final int  addImageID=0, deleteImageID=1;
	private ImageView imageCard;
	/**
	 * Set by the delete-image button and cleared by loadImage or by a newly picked image;
	 * saveImage deletes the stored file while it is true.
	 */
	private boolean isDeleteImage= false;
	public boolean isImageCard= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEnableAds();
	}

	/**
	 * Must run after a content view holding R.id.layout_main is set, since every view comes from
	 * findViewById. The order at the end matters: clearRow fills a blank card and queries the next
	 * number, and loadExtras comes last so a GUID passed in the intent replaces that blank card.
	 */
	public void startSetting(){
		ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
		ArbDbGlobal.setColorLayout(this, R.id.layout_main);
		setChangeLayout(this, R.id.layout_main);

		//Menu Top
		try {
			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new close_click());
			imageMenu.setOnLongClickListener(new card_latin_clicker());
			// Only here are the edit fields found; without card options they stay null, and
			// clearRow, setEditNumber and loadExtras skip them.
			if(isCardOptions){
				imageGrid = (ImageView)findViewById(R.id.imageGrid);
				imageGrid.setTag(gridID);
				imageGrid.setOnClickListener(new card_click());

				imageAdd = (ImageView)findViewById(R.id.imageAdd);
				imageAdd.setTag(addID);
				imageAdd.setOnClickListener(new card_click());

				imageDelete = (ImageView)findViewById(R.id.imageDelete);
				imageDelete.setTag(deleteID);
				imageDelete.setOnClickListener(new card_click());

				imageNew = (ImageView)findViewById(R.id.imageNew);
				imageNew.setTag(newID);
				imageNew.setOnClickListener(new card_click());

				imageModified = (ImageView)findViewById(R.id.imageModified);
				imageModified.setTag(modifiedID);
				imageModified.setOnClickListener(new card_click());

				editCode = (ArbDBEditText)findViewById(R.id.editCode);
				editName = (ArbDBEditText)findViewById(R.id.editName);
				editLatinName = (ArbDBEditText)findViewById(R.id.editLatinName);
				editNotes = (ArbDBEditText)findViewById(R.id.editNotes);
				editOrder = (ArbDBEditText)findViewById(R.id.editOrder);
				editField = (ArbDBEditText)findViewById(R.id.editField);
				checkIsView = (CheckBox)findViewById(R.id.checkIsView);

				imageLast = (ImageView)findViewById(R.id.imageLast);
				imageLast.setTag(lastID);
				imageLast.setOnClickListener(new card_click());

				imageNext = (ImageView)findViewById(R.id.imageNext);
				imageNext.setTag(nextID);
				imageNext.setOnClickListener(new card_click());
				editNumber = (ArbDBEditTotal)findViewById(R.id.editNumber);

				imagePrior = (ImageView)findViewById(R.id.imagePrior);
				imagePrior.setTag(priorID);
				imagePrior.setOnClickListener(new card_click());

				imageFirst = (ImageView)findViewById(R.id.imageFirst);
				imageFirst.setTag(firstID);
				imageFirst.setOnClickListener(new card_click());

				if(isImageCard){
					imageCard = (ImageView)findViewById(R.id.imageCard);
					imageCard.setTag(addImageID);

					imageCard.setOnClickListener(new image_click());
					ImageView imageDeleteImage = (ImageView)findViewById(R.id.imageDeleteImage);
					imageDeleteImage.setTag(deleteImageID);
					imageDeleteImage.setOnClickListener(new image_click());

					// The all-zero GUID makes loadImage show the default drawable and hide the
					// delete-image row.
					loadImage("00000000-0000-0000-0000-000000000000");
					TextView textCardImage = (TextView)findViewById(R.id.textCardImage);
					textCardImage.setText("400*400");
				}

				//ColorCard
				if(isColorCard){
					findViewById(R.id.layoutColor).setVisibility(View.VISIBLE);
					buttontColor = (Button)findViewById(R.id.buttontColor);
					buttontColor.setOnClickListener(new color_clicker());
					setColor(Color.WHITE);
				}

				//Sync
				if(ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1){					
					isAdd = false;
					isModified= false;
					isDelete= false;
				}

				//new
				if(!isNew)
					findViewById(R.id.layoutNew).setVisibility(View.GONE);

				//add
				if(!isAdd)
					findViewById(R.id.layoutAdd).setVisibility(View.GONE);

				//modified
				if(!isModified)
					findViewById(R.id.layoutModified).setVisibility(View.GONE);

				//All modified
				if((!isNew)&&(!isAdd)&&(!isModified)){
					// With none of the three actions allowed, the layouts are set to INVISIBLE
					// instead of GONE, so they stop being clickable but keep their space in the
					// layout.
					findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
					findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);	
				}

				if(!isDelete)
					findViewById(R.id.layoutDelete).setVisibility(View.GONE);
			}
			setHidePortrait(R.id.layoutArrowMain);
		} catch (Exception e) {
			// Any failure while wiring aborts the rest of this block, so later views stay null;
			// the screen still goes on to clearRow below.
			ArbDbGlobal.addError("0001",e);
		}

		//LatinName
		try {
			// The Latin-name row is hidden only when the global setting turns it off and this card
			// uses a Latin name at all; a missing layout is silently ignored.
			if((!ArbDbSetting.isShowLatinName)&&(isLatinCard))
				findViewById(R.id.layoutLatinName).setVisibility(View.GONE);
		} catch (Exception e) {
		}



		// clearRow runs stateButton on the calling thread, so the first database counts happen
		// here during setup.
		clearRow();
		startChangeCard();
		reloadTitle();
		try {
			gravityTextView(R.id.layoutCards);
		} catch (Exception e) {
			ArbDbGlobal.addError("0045",e);
		}
		loadExtras();
	}

	/**
	 * Each GUID is quote-escaped before wrapping, e.g. adding "a" then "b's" gives 'a', 'b''s'.
	 */
	public void addHistoryGUID(String guid){
		if(historyGUID.equals("")){
			historyGUID = "'" + sqlText(guid) + "'";
		}else{
			historyGUID += ", '" + sqlText(guid) + "'";
		}
	}

	/**
	 * -1 shows an empty box. clearRow passes true to show a proposed new number in red; loaded
	 * rows pass false and show black. The null check covers screens without card options.
	 */
	public void setEditNumber(final int number, boolean isHighlight){
		try {
			if(editNumber != null){
				if(number==-1){
					editNumber.setText("");
				}else{
					editNumber.setText(Integer.toString(number));
				}
				if(isHighlight){
					editNumber.setTextColor(Color.RED);
				}else{
					editNumber.setTextColor(Color.BLACK);
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0045",e);
		}
	}

	/**
	 * A GUID extra other than empty or the all-zero GUID loads that row asynchronously with a wait
	 * dialog and skips the Name extra; otherwise a non-empty Name pre-fills editName, trimmed. Any
	 * exception is ignored and the blank card stays.
	 */
	public void loadExtras(){
		try {
			if(getIntent().getExtras() != null){
				String guid = getIntent().getExtras().getString("GUID");
				if((guid != null)&&(!guid.equals("")&&(!guid.equals("00000000-0000-0000-0000-000000000000")))){
					getRecordMaster(guid, true);
					return;
				}
				if(editName != null){
					String name = getIntent().getExtras().getString("Name");
					if((name != null)&&(!name.equals(""))){
						editName.setText(name.trim());
					}
				}
			}
		} catch (Exception e) {
		}	
	}

	/**
	 * The click listeners are attached even when titleText is empty or null; the text, and the red
	 * colour while offline, are applied only for a non-empty title.
	 */
	public void reloadTitle(){
		try {
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			if(titleText == null) return;
			if(titleText.equals("")){

			}else{
				if(ArbDbGlobal.isConOffline){
					textTitle.setTextColor(Color.RED);
				}
				textTitle.setText(titleText);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0036",e);
		}
	}

	public void clickDeleteBill(){
		clickDeleteRow();
	}
	public void clickNewRow(){
		newRow();
	}

	public void clickDialogSearch(){
		dialogSearch("");
	}

	/**
	 * Refuses deletion if any table in deleteTable still refers to currentGuid; the first hit
	 * shows the message and returns false. An empty fieldName is built from tableName without its
	 * last character plus "GUID", e.g. "Items" gives "ItemGUID". An exception during the check is
	 * logged and the method returns true.
	 */
	public boolean isCheckBeforeDelete() {
		try {
			if(deleteTable != null){
				for(int i=0;i<deleteTable.length;i++){
					String field = deleteTable[i].fieldName;
					if(field.equals("")){
						field = tableName.substring(0, tableName.length()-1) + "GUID";
					}
					if(ArbDbGlobal.con().getCount(deleteTable[i].tableName, field + " = '" + sqlText(currentGuid) + "'") > 0){
						ArbDbGlobal.showMes(R.string.meg_card_can_not_delete_used);
						return false;
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0117",e);
		}
		return true;
	}


	/**
	 * The reference check runs first on this thread; only then a dialog that cannot be cancelled
	 * by tapping outside asks for confirmation, and OK starts deleteRowMaster.
	 */
	public void clickDeleteRow(){
		try {
			if(!isCheckBeforeDelete()) return;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_delete_record));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteRowMaster();
				}
			});
			builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();


				}
			});		
			builder.create();
			builder.show();


		} catch (Exception e) {
			ArbDbGlobal.addError("0029",e);
		}
	}

	//clearCard
	public void clearRow(){
		clearRow(true);
	}

	/**
	 * Resets every present field, then sets currentNumber to -1 and currentGuid to the all-zero
	 * GUID and shows getNewNumber in red. The second try block runs even if the first failed, so
	 * button states and the change tracking are still refreshed.
	 */
	public void clearRow(boolean requestfocus){
		try {
			if(editCode != null){
				// Cleared before getCode runs, so if getCode throws the code stays empty; the
				// remaining resets of this block are then skipped.
				editCode.setText("");
				editCode.setText(ArbDbGlobal.getCode(tableName, codeField, whereField));
			}
			if(editName != null){
				editName.setText("");
			}
			if(editLatinName != null){
				editLatinName.setText("");
			}
			if(editNotes != null){
				editNotes.setText("");
			}

			if(editOrder != null){
				editOrder.setText("");
			}
			if(editField != null){
				editField.setText("");
			}
			if(checkIsView != null){
				checkIsView.setChecked(true);
			}
			currentNumber = -1;
			currentGuid="00000000-0000-0000-0000-000000000000";
			// getNewNumber is the table's maximum number plus one, e.g. a maximum of 41 shows 42
			// in red.
			setEditNumber(getNewNumber(), true);
			if(isImageCard)
				loadImage("00000000-0000-0000-0000-000000000000");
		} catch (Exception e) {
			ArbDbGlobal.addError("0002",e);
		}
		try {
			stateButton();
			if(editName != null){
				editName.requestFocus();
			}
			startChangeCard();
		} catch (Exception e) {
			ArbDbGlobal.addError("0033",e);
		}
	}



	/**
	 * deforeSave and the wait dialog run on the caller's thread; the save runs on a new thread. A
	 * false result from addRow still reaches transactionSuccess, and only an exception rolls back.
	 * afterAdd or the error message then run on that worker thread, and the dialog closes in
	 * finally even on failure.
	 */
	public void addRowMaster(View view, boolean clear, boolean refresh){
		deforeSave();
		showDialogWait(view, R.string.meg_add_please_wait);
		new Thread(){
			public void run(){
				boolean step = false;
				try {
					ArbDbGlobal.con().transactionBegin();
					step = addRow(clear, refresh);
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception e) {
					ArbDbGlobal.addError("0205",e);
					step = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally{
					if(step){
						afterAdd(clear,refresh);
					}else{
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
					closeDialogWait(view);
				}
			}
		}.start();
	}




	/**
	 * Same flow as addRowMaster, but modifiedRow does the work and afterModified follows a true
	 * result.
	 */
	public void modifiedRowMaster(View view, boolean clear, boolean refresh){
		deforeSave();
		showDialogWait(view, R.string.meg_modified_please_wait);
		new Thread(){
			public void run(){
				boolean step = false;
				try {
					ArbDbGlobal.con().transactionBegin();
					step = modifiedRow(clear, refresh);
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception e) {
					ArbDbGlobal.addError("0206",e);
					step = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally{
					if(step){
						afterModified(clear,refresh);
					}else{
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
					closeDialogWait(view);
				}
			}
		}.start();
	}

	/**
	 * Unlike add and modify there is no result flag: failures are only logged after rollback, and
	 * on success deleteRow itself clears the card on the UI thread.
	 */
	public void deleteRowMaster(){
		showDialogWait(R.string.meg_delete_please_wait);
		new Thread(){
			public void run(){
				try {
					ArbDbGlobal.con().transactionBegin();
					deleteRow();
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception e) {
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.addError("0207",e);
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally{
					closeDialogWait();
				}
			}
		}.start();
	}




	/**
	 * Empty hook called by addRowMaster and modifiedRowMaster before the wait dialog appears, on
	 * the caller's thread.
	 */
	public void deforeSave(){

	}

	/**
	 * Empty hook run on a background thread after a successful add, by addRowMaster and by
	 * afterAddOrModified.
	 */
	public void afterAdd(boolean clear, boolean refresh){

	}

	public void afterModified(boolean clear, boolean refresh){

	}

	/**
	 * Both add and modify route through isCheckBeforeAddModified, so overriding that one method
	 * guards both paths.
	 */
	public boolean isCheckBeforeAdd() {
		if(!isCheckBeforeAddModified()) return false;
		return true;
	}

	public boolean isCheckBeforeModified() {
		if(!isCheckBeforeAddModified()) return false;
		return true;
	}

	public boolean isCheckBeforeAddModified() {
		return true;
	}


	//overridden by subclasses to save the card
	public boolean addRow(boolean clear, boolean refresh)throws Exception{
		// A failed check returns false, which the callers turn into the "error saving" message;
		// the transaction is still committed because nothing was written.
		if(!isCheckBeforeAdd()) return false;
		isRefreshData = true;
		return true;
	}

	public boolean modifiedRow(boolean clear, boolean refresh) throws Exception{
		if(!isCheckBeforeModified()) return false;
		isRefreshData = true;
		return true;
	}

	/**
	 * The all-zero GUID decides between insert and update, so a card loaded from the database is
	 * always updated in place.
	 */
	public boolean addOrModified(boolean clear, boolean refresh) throws Exception{
		if(currentGuid.equals("00000000-0000-0000-0000-000000000000"))
			return addRow(clear, refresh);
		else
			return modifiedRow(clear, refresh);
	}

	public void getRecord(int number, final String guid) {
		getRecord(number,guid, true);
	}


	/**
	 * super.getRecord runs first in every case. For the all-zero GUID the current state is left as
	 * it is. Otherwise currentNumber and currentGuid are set, the number is shown, and rowClear
	 * picks an asynchronous reload with a wait dialog (which refreshes buttons itself) or a
	 * synchronous getRecord followed by stateButton here.
	 */
	public void getRecord(final int number ,final String getGuid, boolean rowClear) {
		super.getRecord(number, getGuid);
		try {
			if(getGuid.equals("00000000-0000-0000-0000-000000000000")){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}else{


				currentNumber = number;
				currentGuid = getGuid;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setEditNumber(number, false);
					}
				});

				//thread
				if(rowClear){
					getRecordMaster(getGuid, true);
				}else{
					getRecord(getGuid);
				}
			}
			if(!rowClear){
				stateButton();
			}
			startChangeCard();
		} catch (Exception e) {
			ArbDbGlobal.addError("0003",e);
		}
	}

	public void getRecordMaster(final String getGuid, final boolean getState) {
		getRecordMaster(getGuid,getState, true);
	}

	/**
	 * isActiveChangeCard is turned off while getRecord fills the card and restored in finally.
	 * With getState, startChangeCard runs once inside the try and once more after the flag is back
	 * on, and the wait dialog closes last.
	 */
	public void getRecordMaster(final String getGuid, final boolean getState, final boolean isMes) {
		if(isMes)
			showDialogWait(R.string.meg_get_please_wait);
		new Thread(){
			public void run(){
				try {
					isActiveChangeCard =  false;
					getRecord(getGuid);
					if(getState){
						stateButton();
						startChangeCard();
					}
				} catch (Exception e){
					ArbDbGlobal.addError("0198_"+tableName, e);
				}finally{
					isActiveChangeCard = true;
					if(getState){
						startChangeCard();
					}
					if(isMes)
						closeDialogWait();
				}
			}
		}.start();
	}

	public int getNewNumber() throws Exception{
		return ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
	}

	/**
	 * Reads the number for the GUID, -1 when no row matches, and shows it and the card image on
	 * the UI thread; failures are logged and leave currentGuid already set.
	 */
	public void getRecord(final String getGuid) {
		try {
			//record
			currentGuid = getGuid;
			currentNumber = ArbDbGlobal.con().getValueInt(tableName, numberField, guidField + " = '" + sqlText(getGuid) + "'", -1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setEditNumber(currentNumber, false);
					if(isImageCard) loadImage(getGuid);
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0004",e);
		}
	}

	/**
	 * Runs getSql on a worker thread with rowClear false, so the record loads and stateButton runs
	 * synchronously on that thread while the dialog is open.
	 */
	public void getSqlMaster(final String sql) {
		showDialogWait(R.string.meg_get_please_wait);
		new Thread(){
			public void run(){
				try {
					getSql(sql, false);
				} catch (Exception e) {
					ArbDbGlobal.addError("0209",e);
				} finally{
					closeDialogWait();
				}
			}
		}.start();
	}

	/**
	 * Only the first row of the result is used. An empty result leaves number -1 and the all-zero
	 * GUID, and getRecord then keeps the current card. An empty guidField or a blank GUID also
	 * yields the all-zero GUID. The cursor is closed in finally before getRecord runs.
	 */
	public void getSql(String sql, boolean getState) {
		try {
			String guid = "00000000-0000-0000-0000-000000000000";
			int number = -1;

			ArbDbCursor cursor = null;
			try {
				cursor= ArbDbGlobal.con().rawQuery(sql);
				cursor.moveToFirst();
				if(!cursor.isAfterLast()){
					if(!numberField.equals(""))
						number = cursor.getInt(numberField);
					if(!guidField.equals("")){
						guid = cursor.getGuid(guidField);
						if(guid.equals(""))
							guid = "00000000-0000-0000-0000-000000000000";
					}
				}
			} finally{
				if(cursor != null)
					cursor.close();
			}
			getRecord(number, guid, getState);
		} catch (Exception e) {
			ArbDbGlobal.addError("0010",e);
		}
	}

	/**
	 * Adds whereField with " and " when the text already contains WHERE in any case after position
	 * 0, else with " where "; an empty whereField leaves sql unchanged. E.g. "select ... Where (N
	 * = 3)" plus "X=1" gives "select ... Where (N = 3) and X=1".
	 */
	private String addWhereSql(String sql){
		if(!whereField.equals("")){
			if(sql.toUpperCase().indexOf("WHERE") > 0){
				sql = sql + " and " + whereField;
			} else{
				sql= sql + " where " + whereField;
			}
		}
		return sql;
	}

	/**
	 * Doubles single quotes so a value can sit inside '...' in SQL, e.g. O'Neil becomes O''Neil.
	 */
	private static String sqlText(String value){
		return value.replace("'", "''");
	}

	/**
	 * True when another row shares currentNumber with a smaller GUID, so prior and stateButton
	 * stay within the same number; a query error gives false.
	 */
	private boolean checkPriorGUID() {
		boolean checkGuid = false;
		try {
			String sql= " select count(*) as Num from " + tableName + " ";
			sql += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + sqlText(currentGuid) + "') ";
			sql = addWhereSql(sql);
			if (ArbDbGlobal.con().getIntSQL(sql, "Num", 0) > 0)
				checkGuid = true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0006",e);
		}
		return checkGuid;
	}

	/**
	 * Mirror of checkPriorGUID with a larger GUID, used by next and stateButton.
	 */
	private boolean checkNextGUID() {
		boolean checkGuid = false;
		try {
			String sql= " select count(*) as Num from " + tableName + " ";
			sql += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + sqlText(currentGuid) + "') ";
			sql = addWhereSql(sql);
			if (ArbDbGlobal.con().getIntSQL(sql, "Num", 0) > 0)
				checkGuid = true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0007",e);
		}
		return checkGuid;
	}

	/**
	 * The row cap depends on the dialect: MSSQL gets "top 1" after Select, others get "limit 1" at
	 * the end, e.g. "Select  N, G from T where X order by N limit 1". getState true loads
	 * asynchronously with a dialog; false loads on the calling thread, as reloadCardAll needs.
	 */
	public void first(boolean getState) {
		try {

			//Select
			String sql= "Select ";
			if(ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";	
			sql += " " + numberField;
			if (!guidField.equals(""))
				sql += ", " + guidField;


			//Select
			sql += " from " + tableName;


			//Where
			sql = addWhereSql(sql);

			//OrderBy
			sql += " order by " + numberField;
			if (isCheckGUID)
				sql += " , " + guidField;

			if(ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql +=" limit 1 ";

			if(getState)
				getSqlMaster(sql);
			else
				getSql(sql, false);

		} catch (Exception e) {
			ArbDbGlobal.addError("0008",e);
		}
	}

	/**
	 * clearRow already sets the same state and refreshes the buttons; getRecord with -1 and the
	 * all-zero GUID then only runs the base getRecord and startChangeCard.
	 */
	public boolean newRow() {
		try {
			currentNumber = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			clearRow();

			getRecord(currentNumber, currentGuid);
			startChangeCard();
			return true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0009",e);
			return false;
		}
	}

	/**
	 * Deletes by the literal column GUID, not by guidField, so tables using another key column
	 * need the overload with their own SQL.
	 */
	public void deleteRow() throws Exception{
		deleteRow("delete from " + tableName + " where GUID = '" + sqlText(currentGuid) + "'");
	}
	/**
	 * addStateRow runs before the UI-thread clearRow, so the log entry still gets the deleted
	 * row's number and GUID; it runs inside deleteRowMaster's transaction.
	 */
	public void deleteRow(String sql) throws Exception {
		ArbDbGlobal.con().execute(sql);
		addStateRow(currentNumber, currentGuid, 2, "");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					clearRow();
					startChangeCard();
				} catch (Exception e) {
					ArbDbGlobal.addError("0009",e);
				}
			}
		});
	}

	/**
	 * Mirror of first with DESC ordering; it always loads asynchronously with the wait dialog.
	 */
	public void last() {
		try {

			//Select
			String sql= "Select ";
			if(ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";	
			sql += " " + numberField;
			if (!guidField.equals(""))
				sql += ", " + guidField;


			//Select
			sql += " from " + tableName;

			sql = addWhereSql(sql);

			sql += " order by " + numberField + " DESC";
			if (isCheckGUID)
				sql += " , " + guidField + " DESC";

			if(ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql +=" limit 1 ";

			getSqlMaster(sql);
		} catch (Exception e) {
			ArbDbGlobal.addError("0011",e);
		}
	}

	/**
	 * With isCheckGUID and an earlier GUID on the same number, it stays on that number; otherwise
	 * it takes the highest smaller number, e.g. current 7 among rows 3, 5, 9 gives 5. When nothing
	 * is found the card is left unchanged.
	 */
	public void prior() {
		if(currentNumber == -1){
			first(true);
		}else{
			try {

				//Select
				String sql = "Select ";
				if(ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
					sql += " top 1 ";
				sql += " " + numberField;
				if (!guidField.equals(""))
					sql += ", " + guidField;
				sql += " from " + tableName;

				boolean isGuid = false;
				if (isCheckGUID)
					isGuid = checkPriorGUID();

				if(isGuid){
					sql += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + sqlText(currentGuid) + "') ";
				}else{
					sql += " Where " + numberField + " < " + Integer.toString(currentNumber);
				}

				//Where
				sql = addWhereSql(sql);

				//OrderBy
				sql += " order by " + numberField + " DESC";

				if (isGuid)
					sql += " , " + guidField + " DESC";

				if(ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
					sql +=" limit 1 ";			

				getSqlMaster(sql);
			} catch (Exception e) {
				ArbDbGlobal.addError("0012",e);
			}
		}
	}

	/**
	 * With no earlier row it takes the lowest larger number, e.g. current 7 among 3, 5, 9 gives 9;
	 * from a new card (-1) it finds the lowest number. getState false loads synchronously on the
	 * calling thread.
	 */
	public void next(boolean getState) {
		try {

			//Select
			String sql= "Select ";
			if(ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql += " top 1 ";
			sql += " " + numberField;
			if (!guidField.equals(""))
				sql += ", " + guidField;
			sql += " from " + tableName;

			boolean isGuid = false;
			if (isCheckGUID)
				isGuid = checkNextGUID();

			if (isGuid) {
				sql += " Where (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + sqlText(currentGuid) + "') ";
			}else{
				sql += " Where " + numberField + " > " + Integer.toString(currentNumber);
			}

			//Where
			sql = addWhereSql(sql);

			//OrderBy
			sql += " order by " + numberField;
			if (isGuid)
				sql += " , " + guidField;

			if(ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql +=" limit 1 ";

			if(getState)
				getSqlMaster(sql);
			else
				getSql(sql, false);
		} catch (Exception e) {
			ArbDbGlobal.addError("0013",e);
		}
	}

	//stateButton
	public void stateButton() {
		if(imageFirst ==  null)return;
		try {
			addButton = true;
			modifiedButton = true;
			deleteButton = true;

			firstButton = true;
			priorButton = true;
			nextButton = true;
			lastButton = true;

			if(this.currentNumber==-1){
				if(ArbDbGlobal.con().getCount(tableName, whereField) == 0){
					firstButton = false;
					priorButton = false;
					nextButton = false;
					lastButton = false;
				}
			}else{
				String sql = "";
				boolean isGuid = false;
				if(isCheckGUID)
					isGuid = checkPriorGUID();
				if(isGuid){
					sql = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " < '" + sqlText(currentGuid) + "') ";
				}else{
					sql = " " + numberField + " < " + Integer.toString(currentNumber);
				}
				//Where
				if(!whereField.equals(""))
					sql = sql + " and " + whereField;
				firstButton = (ArbDbGlobal.con().getCount(tableName, sql) != 0);
				priorButton = firstButton;

				isGuid = false;
				if(isCheckGUID)
					isGuid = checkNextGUID();
				if(isGuid){
					sql = " (" + numberField + " = " + Integer.toString(currentNumber) + " and " + guidField + " > '" + sqlText(currentGuid) + "') ";
				}else{
					sql = " " + numberField + " > " + Integer.toString(currentNumber);
				}
				//Where
				if(!whereField.equals(""))
					sql = sql + " and " + whereField;
				lastButton= (ArbDbGlobal.con().getCount(tableName, sql) != 0);
				nextButton = lastButton;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Add is enabled only for an unsaved card; Modify and Delete only for a
						// stored one, and further gated by isModifiedHold and isDeleteHold. Grid
						// is enabled when any navigation is possible.
						addButton = (currentNumber<0);
						modifiedButton = !addButton;
						deleteButton= !addButton;

						imageFirst.setEnabled(firstButton);
						imagePrior.setEnabled(priorButton);
						imageLast.setEnabled(lastButton);
						imageNext.setEnabled(nextButton);

						imageAdd.setEnabled(addButton);
						imageModified.setEnabled(modifiedButton && isModifiedHold);
						imageDelete.setEnabled(deleteButton && isDeleteHold);
						imageGrid.setEnabled(firstButton || priorButton || lastButton || nextButton);
					} catch (Exception e) {
						ArbDbGlobal.addError("0014",e);
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0014",e);
		}

		// On a phone in portrait, outside Account mode, every call hides the navigation layouts
		// again.
		if((!ArbGlobal.isTab(this))&&(getOrientation()==OrientationScreen.PORTRAIT) && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account){
			try {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.layoutLast).setVisibility(View.GONE);
						findViewById(R.id.layoutNext).setVisibility(View.GONE);
						findViewById(R.id.layoutNumber).setVisibility(View.GONE);
						findViewById(R.id.layoutPrior).setVisibility(View.GONE);
						findViewById(R.id.layoutFirst).setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				ArbDbGlobal.addError("0149",e);
			}
		}
	}

	/**
	 * The picker opens at the current colorCard; a pick marks the card changed, so finish will
	 * offer to save it.
	 */
	private class color_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if((!isAdd)&&(!isModified)) return;
				ArbColorPickerDialog colorDlg =new ArbColorPickerDialog(ArbDbCardActivity.this, colorCard, new ArbColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void colorSelected(Integer color) {
						setChangeCard(true);
						setColor(color);
					}
				});
				colorDlg.setTitle(ArbDbGlobal.getLang(R.string.pick_color));
				colorDlg.show();
			} catch (Exception e) {
				ArbDbGlobal.addError("0037",e);
			}
		}
	}	

	/**
	 * For a stored card with no pending delete, a stored image opens in the viewer; otherwise, and
	 * always for a new card, the file manager opens. Delete only shows the default picture and
	 * sets isDeleteImage; the file is removed later by saveImage.
	 */
	private class image_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if((!isAdd)&&(!isModified)) return;
				int tag = (Integer) v.getTag();
				if(tag == addImageID){
					try {
						Bitmap bitmap = null;
						if((!"00000000-0000-0000-0000-000000000000".equals(currentGuid))&&(!isDeleteImage)){
							bitmap = ArbImage.loadImage(ArbDbCardActivity.this, ArbDbConst.defPath, currentGuid,true);
						}
						if(bitmap != null){
							ArbDialogImage dialogImage = new ArbDialogImage(); 
							dialogImage.Execute(ArbDbCardActivity.this, bitmap);
						}else{
							ArbDbGlobal.openFileManger(ArbDbCardActivity.this);
						}
					} catch (Exception e) {
						ArbDbGlobal.addError("0028",e);
					}

				} else if(tag == deleteImageID){
					// Order matters: loadImage resets isDeleteImage to false, so the flag must be
					// set after it.
					loadImage("00000000-0000-0000-0000-000000000000");
					isDeleteImage = true;
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("0120",e);
			}
		}
	}	


	/**
	 * Add and Modify pass a null view and clear/refresh true, the same flags clickSave uses with
	 * isNewSave.
	 */
	private class card_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int tag = (Integer) v.getTag();
				if(tag == addID){
					addRowMaster(null, true, true);
				} else if(tag == gridID){
					clickDialogSearch();
				} else if(tag == firstID){
					first(true);
				} else if(tag == priorID){
					prior();
				} else if(tag == nextID){
					next(true);
				} else if(tag == lastID){
					last();
				} else if(tag == newID){
					clickNewRow();
				} else if(tag == modifiedID){
					modifiedRowMaster(null, true, true);
				} else if(tag == deleteID){
					clickDeleteBill();
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("0117",e);
			}
		}
	}

	/**
	 * Returning true consumes the long press, so the menu's close click does not also fire.
	 */
	public class card_latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			try {
				new AppMenuBill(ArbDbCardActivity.this);
			} catch (Exception e) {
				ArbDbGlobal.addError("0117",e);
			}
			return true;
		}
	}	

	/**
	 * For request 5 with RESULT_OK the picked bitmap is shown and held in bmpCard until saveImage
	 * stores it or loadImage discards it; the card is marked changed only when a bitmap was
	 * obtained.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			ArbDbGlobal.addMes("requestCode: " + Integer.toString(requestCode));
			if (requestCode == 5) {
				ArbDbGlobal.addMes("resultCode: " + Integer.toString(resultCode));
				if (resultCode == RESULT_OK) {
					isDeleteImage = false;
					bmpCard = ArbDbGlobal.setImageSD(this, data);
					if(bmpCard != null){
						imageCard.setImageBitmap(bmpCard);
						findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
						setChangeCard(true);
					}
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0018",e);
		}
	}

	/**
	 * The all-zero GUID or a failed load shows the default drawable and hides the delete button.
	 * Any unsaved picked bitmap and pending delete are dropped, so loading another row discards
	 * them.
	 */
	public void loadImage(String localGUID){
		try {
			if(imageCard == null){
				bmpCard = null;
				return;
			}
			if(("00000000-0000-0000-0000-000000000000".equals(localGUID)) ||  (!ArbImage.loadImage(this, imageCard, ArbDbConst.defPath, localGUID,true))){
				imageCard.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
			}else{
				findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
			}
			bmpCard = null;
			isDeleteImage = false;
		} catch (Exception e) {
			ArbDbGlobal.addError("0018",e);
		}
	}

	/**
	 * Marks the card changed only when a file actually existed under the images folder for that
	 * GUID.
	 */
	private void deleteImage(String localGUID){
		try {
			String fileName = Environment.getExternalStorageDirectory() + ArbDbConst.defPath +  "images//" + localGUID;
			File file = new File(fileName);
			if(file.exists()){
				setChangeCard(true);
				file.delete();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0035",e);
		}
	}

	/**
	 * Runs on the UI thread. A pending delete removes the file; otherwise a picked bitmap is saved
	 * unchanged under logo//, then optionally resized (800x400 for the Gallery table, matched in
	 * any case, else 400x400) and saved under images//. The resize replaces bmpCard.
	 */
	public void saveImage(final String localGUID){
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//logo
					if(isDeleteImage){
						deleteImage(localGUID);
					}else if(bmpCard !=  null){
						try {
							ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "logo//" + localGUID, "");
							if(ArbDbSetting.isAutoSizeImage){
								if(tableName.toLowerCase().equals("Gallery".toLowerCase())){
									bmpCard = ArbImage.getResizedBitmap(bmpCard, 800.0F, 400.0F);
								}else{
									bmpCard = ArbImage.getResizedBitmap(bmpCard, 400.0F, 400.0F);
								}
							}
							ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "images//" + localGUID, "");


						} catch (Exception e) {
							ArbDbGlobal.addError("0019",e);
						}
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0019",e);
		}
	}


	/**
	 * colorCard keeps the database form from getColorDB, while the button shows getColorHex; the
	 * button exists only when isColorCard is true.
	 */
	public void setColor(int color){
		try {
			colorCard = ArbDbGlobal.getColorDB(color);
			if(isColorCard){
				buttontColor.setBackgroundColor(ArbDbGlobal.getColorHex(color));
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0037",e);
		}
	}

	public void clickSave(View view){
		addOrModifiedTransaction(isNewSave, true, view);
	}

	public void addOrModifiedTransaction(final boolean isClear, final boolean isRefresh, final View view){
		addOrModifiedTransaction(isClear,isRefresh,view, false);
	}

	/**
	 * isNew is taken before saving, so the follow-up hook matches the card's state at the start of
	 * the save. The dialog closes before the follow-up; with isClose a successful save quits
	 * instead of running the hooks, and a failed one shows the error and stays.
	 */
	public void addOrModifiedTransaction(final boolean isClear, final boolean isRefresh, final View view, final boolean isClose){
		showDialogWait(view, R.string.save_please_wait);
		new Thread(){
			public void run(){
				boolean step = false;
				final  boolean isNew = currentGuid.equals("00000000-0000-0000-0000-000000000000");
				try {
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
					ArbDbGlobal.con().transactionBegin();
					step = addOrModified(isClear, isRefresh);
					ArbDbGlobal.con().transactionSuccess();
				} catch (Exception e) {
					ArbDbGlobal.addError("0210",e);
					step = false;
					ArbDbGlobal.con().transactionRollback();
					ArbDbGlobal.isCheckConnect(ArbDbCardActivity.this);
				} finally{
					closeDialogWait(view);
					if(step){
						if(isClose){
							quit();
						}else{
							afterAddOrModified(isClear,isRefresh,isNew);
						}
					}else{
						ArbDbGlobal.showMes(R.string.meg_error_saving);
					}
				}
			}
		}.start();
	}

	/**
	 * The hooks run on yet another thread, so they must not touch views directly; their exceptions
	 * are only logged.
	 */
	public void afterAddOrModified(final boolean isClear, final boolean isRefresh, final boolean isNew){
		new Thread(){
			public void run(){
				try {
					if(isNew){
						afterAdd(isClear, isRefresh);
					}else{
						afterModified(isClear, isRefresh);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0210", e);
				}
			};
		}.start();
	}

	/**
	 * While processes are shown, a visible wait dialog is dismissed and the screen stays open. An
	 * unchanged card quits at once, as does a changed card whose add or modify is not allowed.
	 * Otherwise OK saves and quits, No quits discarding the changes, and Cancel keeps the screen.
	 */
	@Override
	public void finish (){
		try {
			if(ArbDbSetting.isShowProcesses){
				if((dialogWait != null)&&(dialogWait.isShowing())){
					dialogWait.dismiss();
					return;
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0150",e);
		}
		try {
			if(!getChangeCard()){
				quit();
			}else{
				if(currentGuid.equals("00000000-0000-0000-0000-000000000000")){
					if(!isAdd){
						quit();
						return;
					}
				}else{
					if(!isModified){
						quit();
						return;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
				builder.setCancelable(false);
				builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addOrModifiedTransaction(false, false, null, true);
					}
				});
				builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				});		
				builder.create();
				builder.show();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0162",e);
		}
	}

	/**
	 * Logs an action in UserStatus only when the setting is on; each entry gets its own new GUID,
	 * with the card's GUID, the user and the current time. Errors are logged, not thrown, so a
	 * failed log never rolls back the caller's transaction.
	 */
	public void addStateRow(int number, String guid, int state, String notes){
		try {
			if(!ArbDbSetting.isUserStatus) return;
			ArbDbStatement compileTable = ArbDbGlobal.con().compileStatement(" insert into UserStatus  (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) " + " values " +
					" ( ?, ?, ?, ?, ?, ?, ?, ?)");
			// The bind order must match the column list above, one index per placeholder.
			int index=1;
			compileTable.bindInt(index++, number);
			compileTable.bindGuid(index++, ArbDbGlobal.newGuid());
			compileTable.bindInt(index++, state);
			compileTable.bindStr(index++, tableName);
			compileTable.bindStr(index++, notes);
			compileTable.bindGuid(index++, guid);
			compileTable.bindGuid(index++, ArbDbGlobal.userGUID);

			compileTable.bindDateTime(index++, ArbDbGlobal.getDateTimeNow());

			compileTable.executeInsert();
		} catch (Exception e) {
			ArbDbGlobal.addError("0162",e);
		}
	}

	//addStateRow
	public void addStateRow(int number, String guid, int state, double total, int records){
		addStateRow(number, guid, state, total, records, -1);
	}

	/**
	 * Parts are joined with " - " and skipped when total is 0, records is 0 or noDaily is -1, e.g.
	 * total 0, records 3, noDaily 12 gives "<records>:3 - <no daily>:12".
	 */
	public void addStateRow(int number, String guid, int state, double total, int records, int noDaily){
		if(!ArbDbSetting.isUserStatus) return;

		String note = "";
		if(total != 0){
			note = ArbDbGlobal.getLang(R.string.total) + ":" + ArbDbFormat.price(total);
		}
		if((!note.equals(""))&&(records != 0))	note += " - ";
		if(records != 0){
			note += ArbDbGlobal.getLang(R.string.records) + ":" + Integer.toString(records);
		}
		if((!note.equals(""))&&(noDaily != -1))	note += " - ";
		if(noDaily != -1){
			note += ArbDbGlobal.getLang(R.string.no_daily) + ":" + Integer.toString(noDaily);
		}
		addStateRow(number, guid, state, note);
	}

	/**
	 * Re-saves every row: first loads the lowest row synchronously, then each pass modifies the
	 * current row and steps with next(false). When next finds nothing, currentNumber stays the
	 * same and the loop ends. E.g. rows 1, 2, 5 are each modified once, after which the card
	 * returns to the first row.
	 */
	public void reloadCardAll(){
		try {
			first(false);
			int number;
			while(true){
				number = currentNumber;
				ArbDbGlobal.addMes("currentNumber00:" + Integer.toString(currentNumber));
				modifiedRow(false, false);
				next(false);
				ArbDbGlobal.addMes("currentNumber01:" + Integer.toString(currentNumber));
				if(number == currentNumber) break;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0162",e);
		} finally{
			first(false);
		}
	}
}
