/*
 * Edit field with a button that holds a time of day as "HH:mm" text. execute must run first: it
 * stores the activity that the picker dialog needs and fills in the current time. The button opens
 * a TimePickerDialog. updateDisplay is the one place that sets holdHour, holdMinute, timeNow and
 * the shown text together. Text typed by hand is read back through getChangeTime, which pads it
 * but leaves the held hour and minute unchanged.
 */
package com.dalvevex.arbdatabase;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.dalvevex.arbstandard.ArbConvert;

import java.util.Calendar;

public class ArbDbTimeEdit extends ArbEditBut {
	private ArbDbStyleActivity act;
	private boolean isExecute=false;
    private int holdHour = 1;
	private int holdMinute= 1;
    public String timeNow="";
    
	public ArbDbTimeEdit(Context context) {
		super(context);
	}

	public ArbDbTimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArbDbTimeEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void execute(final ArbDbStyleActivity activity){
		act = activity;
		isExecute =true;
		
		timeNow();
	}
	
    public void reloadImage(){
    	if (bmpButton == null)
    		bmpButton = getResources().getDrawable(R.drawable.arb_db_time);
    }
    
    public void clickButton(){
		showDialog();
    	setTextColor(Color.BLACK);
    }
    
    public void clickFocus(boolean isFocus){
    	if (isFocus){
    		
    	}else{
    		timeNow = getChangeTime();
    		setText(timeNow);
    	}
    }
    
    public int getHour(){
    	return holdHour;
    }
    public int getMinute(){
    	return holdMinute;
    }
    
    /**
     * Callers pass the hour as year and the minute as month. One-digit values get a leading zero:
     * 7 and 5 give "07:05", while 14 and 30 give "14:30".
     */
    private void updateDisplay(int year, int month) {

		holdHour =year;
		holdMinute =month;

		String s = "";

		if(Integer.toString(year).length()==1)
			s = "0"+Integer.toString(year)+":";
		else
			s=""+Integer.toString(year)+":";

		if(Integer.toString(month).length()==1)
			s = s+"0"+Integer.toString(month);
		else
			s=s+Integer.toString(month);

		timeNow =s;
		setText(s);

    }
    
    private void showDialog() {
 		// Needs act from execute, since the field is null until then. The picker opens at the held
 		// hour and minute and uses a 12-hour view.
 		TimePickerDialog dateDialog = new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
		      public void onTimeSet(TimePicker view, int hour, int minute) {
		    	  updateDisplay(hour, minute);
		      }
		}, holdHour, holdMinute, false);
		
        dateDialog.show();
	}
    
    public void timeNow(){
		Calendar c = Calendar.getInstance();
		updateDisplay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));

	}

    public void setTime(int h, int m){
		updateDisplay(h,m);
	}
    
    public String getTime(){
    	timeNow =getChangeTime();
    	return timeNow;
    }

    /**
     * Keeps the first ten characters of the global date text and appends " HH:mm:00", so a typed
     * "9:5" ends as that date followed by " 09:05:00".
     */
    public String getDateTime(){
    	timeNow =getChangeTime();
	
    	String d ="";
    	d =ArbDbGlobal.getDateNow().substring(0, 10)+" "+timeNow+":00";
		  	
    	return d;
    }
    
    public String getDateTime(String dateTimeNow){
    	timeNow =getChangeTime();
	
    	String d ="";
    	d =dateTimeNow.substring(0, 10)+" "+timeNow+":00";
		  	
    	return d;
    }

    public void setDate(String dateTime){
    	// Reads characters 11 to 15, which is the "HH:mm" part of a value laid out as ten date
    	// characters, a space and the time. Shorter input throws out of this method.
    	String w = dateTime.substring(11,16);
    	setTime(w);
    }
    public void setTime(String dateTime){
    	try{
    		String w = dateTime;
    		
    		int p = w.indexOf(":");
    		// The colon must sit at index 2, so "07:30" is parsed while "7:30" falls back to the
    		// current time.
    		if (p!=2)
    			timeNow();
    		else{
    			String a = w.substring(0, p);
    			String b = w.substring(p+1, w.length());
    			
    			int hour =ArbConvert.StrToInt(a, holdHour);
    			int minute =ArbConvert.StrToInt(b, holdMinute);
    			
    			updateDisplay(hour, minute);
    		}
    		
    	}catch(Exception er){
    		timeNow();
    	}
    	
    }
    
    //internal
    private String getChangeTime(){
    	// Splits the field text at the first colon and, for the minute, at the first space, so
    	// "9:5 PM" gives hour 9 and minute 5 and returns "09:05". With no colon, substring
    	// receives -1 and throws, and the last held timeNow is returned instead.
    	String s= timeNow;
    	
    	int hour=0;
    	int minute=0;
    	
    	try{
    		s = getText().toString().trim();
    		int p =s.indexOf(":");
    		
    		hour =ArbConvert.StrToInt(s.substring(0, p));
    		
    		s = s.substring(p+1, s.length());		
    		
    		p =s.indexOf(" ");
    		
    		if(p>0){
    			minute =ArbConvert.StrToInt(s.substring(0, p));
    			
    			String localTime = s.substring(p, s.length());
    		}else{
    			minute =ArbConvert.StrToInt(s);
    		}
    		
    		s= Integer.toString(minute);
    		if (minute<=9)
    			s= "0"+Integer.toString(minute);
    		
    		s= Integer.toString(hour)+":"+s;
    		if (hour<=9)
    			s= "0"+s;
    		
    		return s;
    		
    	}catch(Exception er){
    		return timeNow;
    	}
    }

}
