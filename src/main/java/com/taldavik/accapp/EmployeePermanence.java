/*
 * Shows the Permanences records for the date in a CalendarEdit and adds a record for each employee
 * barcode that matches. The list is rebuilt from a new PermanenceAdapter whenever the date
 * changes, after each insert and after an import. Barcodes come either from pressing Enter in the
 * barcode box or from the scanner result, request code 6. After a scanner result the scanner
 * reopens one second later. Request code 7 returns a file, which is imported into employees on a
 * background thread behind a progress dialog.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.Timer;
import java.util.TimerTask;

public class EmployeePermanence extends ArbDbStyleActivity
{
	private String title = "";
	private CalendarEdit editDate;
    private ArbDBEditText editBarcode;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.employee_permanence);
        try
        {
            //------------- set title ------------
            title = this.getString(R.string.employee_permanence);
            ((TextView) findViewById(R.id.textTitle)).setText(title);
			
			//------------- set lang --------------
            Global.setLayoutLang(this, R.id.layout_main);
            
          //------------- set color --------------
            Global.setColorLayout(this, R.id.layout_main, true);
            
		    //---------- Click Listener -------------
		    ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
            ((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());
            ((ImageView) findViewById(R.id.imageFile)).setOnClickListener(new file_click());

            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            editBarcode.setOnKeyListener(new barcode_enter());
		    
		    //Set Date
			editDate = ((CalendarEdit) findViewById(R.id.editDate));
            // The date control is prepared before reloadAdapter reads its date.
            editDate.execute(this);
			editDate.startMonth();

            //----------- set Adapter -------------
            reloadAdapter();

            // Attached after the first load, so each later date change reloads the list once.
            editDate.addTextChangedListener(new TextWatcher () {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
                    reloadAdapter();
				}
			});
           
        }
        catch (Exception ex) 
        {
			Global.addError("462", ex);
	    }
    }

    //---------------------------- reloadAdapter -----------------------
    private void reloadAdapter()
    {
        try
        {
            ListView listPermanence = (ListView) findViewById(R.id.listPermanence);
            // Each call replaces the adapter with one built for the current date.
            listPermanence.setAdapter(new PermanenceAdapter(this, listPermanence, editDate.getDate()));
        }
        catch (Exception ex)
        {
            Global.addError("462", ex);
        }
    }

	private class menu_click implements View.OnClickListener 
    {
        public void onClick(View view) 
        {
        	finish();
        }
    }
	
	//-------------------- Barcode listener ----------------------------
    private class barcode_click implements View.OnClickListener{
    	public void onClick(View view) {
    		openScanner();
    	}
    }
    
    private void openScanner()
    {
    	try
		{
            Global.openBarcode(this);
		}
		catch(Exception ex)
		{
			Global.addError("368", ex);
		}
    }

    private class file_click implements View.OnClickListener{
        public void onClick(View view) {
            // Request code 7 is matched in onActivityResult to start the import.
            Global.openFileManger(EmployeePermanence.this, "file/bak", 7);
        }
    }
    
    //---------------------------------------------------
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) 
   {
       super.onActivityResult(requestCode, resultCode, intent);
       try
       {
           if (requestCode == 6)
           {
               // -1 is Activity.RESULT_OK; a cancelled scan is ignored, which also ends the chain
               // of reopened scanners.
               if (resultCode == -1)
               {
                   String barcode = intent.getStringExtra("SCAN_RESULT");
                   barcode = barcode.trim();
                   searchBarcode(barcode);
                   // After each scan the scanner opens again, so several badges can be scanned in
                   // a row.
                   startTimeScanner();
               }
           }
           else if (requestCode == 7)
           {
               if (resultCode == -1)
               {
                   Uri uri = intent.getData();
                   String file = uri.getPath();
                   importEmployee(file);
               }
           }
       }
       catch (Exception ex) 
       {
           Global.addError("046", ex);
       }
    }

    //------------------------ Import Employee ---------------------
    private void importEmployee(final String file)
    {
        // The progress dialog is shown on the UI thread and the import runs on a new thread. The
        // list reload is posted back to the UI thread, and the dialog is cancelled in finally even
        // if the import fails.
        final ProgressDialog dialogWait = ProgressDialog.show(this, "",
                Global.getLang(R.string.sync_please_wait), true);

        new Thread()
        {
            public void run()
            {
                try
                {
                    Excel excel = new Excel(Global.con(), "", true);
                    excel.importEmployee(file, EmployeePermanence.this);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            reloadAdapter();
                        }
                    });
                }
                catch (Exception ex)
                {
                    Global.addError("351", ex);
                }
                finally
                {
                    dialogWait.cancel();
                }
            }
        }.start();
    }

    //------------------ searchBarcode ----------------
    private boolean searchBarcode(String barcode)
    {
        try
        {
            barcode = barcode.trim();

            // quotes are doubled so the barcode stays a literal in the filter
            String GUID = Global.con().getValueGuid("Employees", "GUID", "Barcode = '" + barcode.replace("'", "''") + "'");
            if (!GUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                // The next number is the current maximum plus one; a maximum of 41 gives 42. The
                // same number is stored as Number, Code, Name and LatinName.
                int number = Global.getMaxNumber("Permanences") + 1;

                ArbDbStatement statement;
                String SQL = " insert into Permanences " +
                        " (Number, " +
                        "GUID, " +
                        "Date, " +
                        "DateTime, " +
                        "EmployeeGUID, " +
                        "Code, " +
                        "Name, " +
                        "LatinName, " +
                        "Notes, " +
                        "IsView, " +
                        "ModifiedDate, " +
                        "UserGUID) " +
                        " values " +
                        " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                statement = Global.con().compileStatement(SQL);
                statement.bindInt(1, number);
                statement.bindGuid(2, Global.newGuid());
                // Date and DateTime come from the chosen calendar date; only ModifiedDate uses the
                // current time.
                statement.bindDate(3, editDate.getDate());
                statement.bindDateTime(4, editDate.getDateTime());
                statement.bindGuid(5, GUID);
                statement.bindStr(6, Integer.toString(number));
                statement.bindStr(7, Integer.toString(number));
                statement.bindStr(8, Integer.toString(number));
                statement.bindStr(9, "");
                statement.bindBool(10, true);
                statement.bindDateTime(11, Global.getDateTimeNow());
                statement.bindGuid(12, Global.userGUID);
                statement.executeInsert();

                // Cleared so the next barcode starts in an empty box.
                editBarcode.setText("");
                reloadAdapter();
                return true;
            }
            else
            {
                // With no match, the text is selected so the next scan or keystroke replaces it.
                editBarcode.selectAll();
                Global.addMes("searchBarcode: Select ALL");
            }
        }
        catch (Exception ex)
        {
            Global.addError("294", ex);
        }
        // False means no matching employee or an error; the callers shown ignore the result.
        return false;
    }

    private void startTimeScanner()
    {
        // The Handler is bound to the calling UI thread, so the timer thread posts openScanner
        // back to it after 1000 ms.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openScanner();
                    }
                });
            }
        };
        timer.schedule(task, 1000);
    }

    //-------------------- Listeners ---------------------
    private class barcode_enter implements View.OnKeyListener
    {
        public boolean onKey(View view, int keyCode, KeyEvent event)
        {
            try
            {
                // Only the key-down of Enter is handled and consumed; other keys return false and
                // reach the box normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    String barcode = editBarcode.getStr().trim();
                    searchBarcode(barcode);
                    return true;
                }
            }
            catch (Exception ex)
            {
                Global.addError("294", ex);
            }
            return false;
        }
    }

}
