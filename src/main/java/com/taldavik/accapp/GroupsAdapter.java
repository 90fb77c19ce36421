/*
 * Adapter for a box grid of product groups read from the Groups table through the conSync
 * connection. startSetting sizes the columns to the number of visible groups, capped at
 * Setting.groupCount. Tapping a group reloads the materials shown in Global.posBase for that
 * group, either inline or on a worker thread behind a wait dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

//*********************************************************************************************************
public class GroupsAdapter extends ArbDbBoxAdapter
{
	/**
	 * Only assigned when Setting.isShowProcesses is true at tap time.
	 */
	private ProgressDialog dialogWait;
//----------------------------------------------------------------------------------------------------------
	public GroupsAdapter(ArbDbStyleActivity activity,Dialog dialog,ArbDbSQL con,String tableName,boolean isLoadImage,String fieldID,String fieldText,int column)
	{
		super(activity,dialog,con,tableName,isLoadImage,fieldID,fieldText,column);
	}
//---------------------------------------------------------------------------------------------------------
	public ArbDbSQL getConnection()
	{
		return Global.conSync();
	} 
//----------------------------------------------------------------------------------------------------
	public void startSetting() 
	{
		super.startSetting();
		try 
		{
			int size; 
			String sqlWhere = "";
			// Waiter mode adds the IsViewWaiters filter on top of the IsView and IsViewPos filters
			// used for every other mode.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) sqlWhere = " (IsView = 1) and (IsViewPos = 1) " + " and (IsViewWaiters = 1) ";
			else sqlWhere = " (IsView = 1) and (IsViewPos = 1) ";
			size = Global.conSync().getCount("Groups",sqlWhere);
			// Column count is the visible group count capped at Setting.groupCount. For example,
			// 12 groups with a cap of 5 give 5 columns, and 3 groups give 3.
			if(size > Setting.groupCount)
			{
				columnCount = Setting.groupCount;
			}
			else
			{
				columnCount = size;
			}
			imageID = R.drawable.group;
		}
		catch(Exception e) 
		{
			Global.addError("234",e);
		}
	} 
//---------------------------------------------------------------------------------------------------------
	public void clickCell(final String guid)
	{
		super.clickCell(guid);
		try 
		{
			// When no wait dialog is wanted, or Setting.isSyncStartup() is true, the reload runs
			// inline on the calling thread and returns. If this check throws, control falls
			// through to the threaded path.
			if(!Setting.isShowProcesses || Setting.isSyncStartup())
			{
				reloadMats(guid);
				return;
			}			
		} 
		catch (Exception e) 
		{
			Global.addError("235",e);
		}
		//--------------------------
		if(Setting.isShowProcesses)
		{
			dialogWait = ProgressDialog.show(act,"",Global.getLang(R.string.meg_get_please_wait),true);
		}
		Thread thread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					sleep(1);
					reloadMats(guid);
				} 
				catch (Exception e) 
				{
					Global.addError("254",e);
				}
				finally
				{
					// Uses the same flag that decided whether dialogWait was created, so cancel is
					// only called on a dialog that was shown.
					if(Setting.isShowProcesses)
					{
						dialogWait.cancel();
					}
				}
			}
		};
		thread.start();
	} 
//---------------------------------------------------------------------------------------------------------
	public void reloadMats(String guid)
	{
		// Does nothing when no POS screen is registered in Global.posBase.
		if(Global.posBase != null)
		{
			Global.posBase.reloadMats(guid); 
		}
	}
//---------------------------------------------------------------------------------------------------------
	public boolean isLoadImage()
	{
		return true;
	}
//---------------------------------------------------------------------------------------------------------
	public void setBox(int index)
	{
		super.setBox(index);
	}
//---------------------------------------------------------------------------------------------------------
	public void setBoxLong(int index)
	{
		super.setBoxLong(index);
	}
//---------------------------------------------------------------------------------------------------------
}
