/*
 * A test screen whose buttons append lines to a TextView. Test0 runs repeated Pos lookups on a
 * background thread, Test1 clears the text and Test2 opens ArbDbProcessorActivity. addMes posts
 * each line to the UI thread, so the worker can log through it, and addError writes to the same
 * text.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class TestActivity extends ArbDbStyleActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);  
	}
		
	public void clickTest0(View view)
	{
		addMes("Test0");
		try
		{
			loadSelect();
		}
		catch(Exception e)
		{
			addMes("Error00: " + e.getMessage());
		}  
	}
	public void clickTest1(View view)
	{
		addMes("Test1");
		try
		{
			TextView textView = (TextView) findViewById(R.id.textView);
			textView.setText("");
		}
		catch(Exception e)
		{
			addMes(e.getMessage());
		}
	}
	public void clickTest2(View view)
	{
		addMes("Test2");
		try
		{
			showProcessorMes();
		}
		catch(Exception e)
		{
			addMes(e.getMessage());
		}
	}

    @Override
    public void showProcessorMes()
    {
    	try
    	{
    		Intent intent= new Intent(this,ArbDbProcessorActivity.class); 
    		startActivity(intent);    		
    	}
    	catch(Exception e)
    	{
    		addMes(e.getMessage());
    	}
    }
	/**
	 * Works off the UI thread. If isCheckConnect passes, it shows the GUID of the Pos row with
	 * Number 1, repeats that lookup 200 times, then shows the result again.
	 */
	private void loadSelect()
	{
		final TestActivity context = this;
		new Thread()
		{
			public void run()
			{   
				
				addMes("loadSelect:Start");
				try
				{
					if(ArbDbGlobal.isCheckConnect(context))
					{
						addMes("loadSelect:01");

						String guidPos = Global.con().getValueGuid("Pos", "GUID", "Number = 1");
						addMes(guidPos);			

						for (int i = 0; i < 200; i++)
							Global.con().getValueGuid("Pos", "GUID", "Number = 1");

						guidPos = Global.con().getValueGuid("Pos", "GUID", "Number = 1");
						addMes(guidPos); 
					}
					else
					{
						addMes("loadSelect:00");
					}
				}
				catch (Exception e)
				{
					addMes(e.getMessage());  
				}  				
				finally
				{
					// Always runs: appends ArbGlobal.messageMain and clears it, so the next run
					// starts empty.
					addMes("loadSelect:END");
					addMes(ArbGlobal.messageMain);
					ArbGlobal.messageMain = "";
				} 
					
			}
		}.start(); 
	}

	@Override
	public void addMes(final String mes)
	{
		try
		{
			// Posting to the UI thread lets any thread call this; each call appends mes on a new
			// line, and exceptions are ignored.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					TextView textView = (TextView) findViewById(R.id.textView);
					textView.setText(textView.getText().toString() + "\n" + mes);
				}
			});
		}
		catch(Exception e)
		{
		}
	}	
	@Override
	public void addError(String nbr, Exception e)
	{
		
		// Shows errors in the on-screen log as "nbr: message".
		addMes(nbr + ": " + e.getMessage());
	}
}
