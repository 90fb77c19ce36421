/*
 * Shows materials as a grid of cells and hands a tapped material to Global.posBase. A short tap
 * asks it to add the material without a new row, and a long tap asks for a new row. Both go
 * through addMaterial, which runs the work either inline or on a background thread behind a
 * progress dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsAdapter extends ArbDbBoxAdapter {

	/**
	 * Set in addMaterial and cancelled by the worker thread, so it refers to the most recent
	 * threaded call.
	 */
	private ProgressDialog dialogWait;
	
	@Override
	public ArbDbSQL getConnection() {
		return Global.conSync();
	}

	public MaterialsAdapter(ArbDbStyleActivity Activity,Dialog Dialog,ArbDbSQL SQLClass,
			String TableName, boolean IsShowAll,
			String SQLWhere, String SQLOrderField, int LimitStart) {
		super(Activity, Dialog, SQLClass, TableName, IsShowAll, SQLWhere,
				SQLOrderField, LimitStart);
	}
	
	
	@Override
	public void startSetting() {
		super.startSetting();
		// Set after super.startSetting, so these values replace whatever the base class set up.
		columnCount = Setting.materialCount;
		imageID = R.drawable.material;
	}

	@Override
	public void clickCell(String GUID) {
		super.clickCell(GUID);
		addMaterial(GUID, false);
	}
	
	@Override
	public void clickLongCell(String GUID) {
		super.clickLongCell(GUID);
		addMaterial(GUID, true);
	}
	
	

	public void addMaterial(final String GUID,final boolean IsNewRow){
		// Runs directly, with no dialog or thread, when processes are not shown or a startup sync
		// is active.
		if(!Setting.isShowProcesses||Setting.isSyncStartup()){
			try {
				addMaterial2(GUID,IsNewRow);
			} catch (Exception e) {
				Global.addError("254", e);
			}
			return;
		}
		
		if(Setting.isShowProcesses)
			dialogWait = ProgressDialog.show(act, "", Global
					.getLang(R.string.meg_add_please_wait), true);
		
		Thread mThread = new Thread() {
			@Override
			public void run() {
			    try {
			        sleep(1);
					addMaterial2(GUID,IsNewRow);
					
			    } catch (Exception e) {
			    	Global.addError("254", e);
			    } finally {
					// Cancelled in finally so the dialog closes even when adding fails.
					if(Setting.isShowProcesses)
						dialogWait.cancel();
			    }
			}
		};
		mThread.start();
	}
	
	
	public void addMaterial2(String GUID,boolean IsNewRow){
		
		if(Global.posBase!=null){
			
			// Nothing is added when showInfoMaterial1 returns true; after an add, the selection
			// index is reset to -1.
			if(!Global.posBase.showInfoMaterial1(GUID)){
				Global.posBase.addMaterial(GUID, IsNewRow);
				indexSelect=-1;
			}
		}
	}
	
	@Override
	public boolean isLoadImage() {
		return true;
	}
	
}
