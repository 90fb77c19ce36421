/*
 * Exports selected database tables to CSV files on external storage after the user confirms. The
 * constructor shows the confirmation dialog, and only the OK button starts the backup. The folder
 * name comes from the database name and the backup date inside the current month's folder, and an
 * existing Accounts.csv there means the backup is skipped. Otherwise a background thread exports
 * the tables one at a time under a progress dialog.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.File;

public class MySQLBackup
{
	public MySQLBackup(final ArbDbStyleActivity activity)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(Global.getLang(R.string.meg_want_make_backup));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					backupMysql(activity);
				}
			});
			
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() 
			{
				// Cancel only closes the dialog.
				public void onClick(DialogInterface dialog, int id) {}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception ex)
		{
			Global.addError("346", ex);
		}
	}

	private void backupMysql(ArbDbStyleActivity activity)
	{
		try
		{
			String backupName = "auto_" + Global.conApp.connection.database + "_" + Global.getDateBackup();
		
			File nameSD = Environment.getExternalStorageDirectory();
			String path = Global.getMonthBackup() + backupName + "//";
			File temp = new File(nameSD, path + "Accounts.csv");
			// Accounts is the first table exported, so its file marks a folder that was already
			// written under this name.
			if(temp.exists() == false)
				backupMysql(activity, path);
		}
		catch(Exception ex)
		{
			Global.addError("081", ex);
		}
	}


	private void backupMysql(ArbDbStyleActivity activity, final String defPath)
	{
		// انشاء مربع حوار
		final ProgressDialog dialogWait = ProgressDialog.show(activity, "", Global.getLang(R.string.backup_please_wait), true);
		
		// إنشاء الخيط
		Thread threadMysql = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Waits one second after the progress dialog appears before starting the
					// export work.
					sleep(1000);
					
					ArbDirctory.createDir(defPath);

					// فتح ملف الأكسل
					Excel excel = new Excel(Global.con(), defPath, false);

					// Tables are exported one by one in a fixed order, with a short pause after
					// each.
					excel.export("Accounts");
					sleep(100);
					
					excel.export("Customers");
					sleep(100);
					
					excel.export("Groups");
					sleep(100);
					
					excel.export("Materials");
					sleep(100);

					excel.export("Bills");
					sleep(100);
					
					excel.export("BillItems");
					sleep(100);
					
					excel.export("EntryBonds");
					sleep(100);
					
					excel.export("EntryBondsItems");
					sleep(100);

					excel.export("Bonds");
					sleep(100);
					
					Global.showMes(R.string.backup_successfully_process);
					dialogWait.cancel();
				}
				catch(Exception ex)
				{
					// On failure the progress dialog is closed and the user is told, and the
					// exception is logged.
					dialogWait.cancel();
					Global.showMes(R.string.mes_backup_operation_failed);
					Global.addError("351", ex);
				}
			}
		};
		threadMysql.start();
	}
}
