/*
 * Collects up to four numeric series keyed by a text label, then draws them as a line chart into
 * an Android bitmap. Callers feed values through addAmount0 to addAmount3, which merge into one
 * shared fixed pool of rows by an integer key derived from the label. execute then folds rows into
 * months when there are many, sorts them by key, and draws the grid, axes, labels and one polyline
 * per series that received data. The bitmap is kept across execute calls until destroy releases
 * it, and clear empties the rows so the same instance can be refilled.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

public class ArbGraph{
	
	private Bitmap bmp;
	/**
	 * Fixed pool of reusable rows. Only the first count entries hold data, and every slot is
	 * filled in the constructor so no element is null.
	 */
	private GraphRow rows[];
	/**
	 * Number of rows in use, which is also the index where the next new label is stored.
	 */
	private int count=0;
	
    /**
     * ARGB colors for each series' points, lines and value labels. They are public so a caller can
     * change them before execute.
     */
    public int colorAmount0=0xff0000ff;//Blue
    public int colorAmount1=0xff006f9e;
    public int colorAmount2=0xff297825;
    public int colorAmount3=0xffff0000;//Red
    private String title="";
    /**
     * Each flag is set by the matching addAmount method, and execute draws a series only when its
     * flag is true.
     */
    private boolean isAmount0 = false;
    private boolean isAmount1 = false;
    private boolean isAmount2 = false;
    private boolean isAmount3 = false;

    /**
     * Allocates 400 GraphRow objects up front, so the add methods and showMonth only overwrite
     * fields and never allocate rows.
     */
    public ArbGraph(String title)
    {
    	count =0;
    	this.title=title;
		rows  = new GraphRow[400];
		for (int i = 0; i < rows.length; i++) { 
			rows[i]=new GraphRow();
		}
    }

    /**
     * Zeroes count and every row's amounts, label and key so the instance can be filled again.
     */
    public void clear()
    {
    	isAmount1 = false;
    	isAmount2 = false;
    	isAmount3 = false;
		count =0;
 		for (int i = 0; i < rows.length; i++) {
 			rows[i].amount0=0;
 			rows[i].amount1=0;
 			rows[i].amount2=0;
 			rows[i].amount3=0;
 			rows[i].text="";
 			rows[i].guid=0;
		}
    }


	/**
	 * The key is the label with each dash replaced by 0 and then parsed as an integer; for example
	 * "12-34" becomes 12034. Every existing row with that key gets its amount0 overwritten, since
	 * the loop does not stop at the first match. If none matches, a new row is written at index
	 * count and count grows by one.
	 */
	public void addAmount0(String text,double amount)//Blue
    {
    	this.isAmount0 =true;
    	int key = ArbConvert.StrToInt(text.replace("-", "0"));
    	boolean isAdded = false;
    	for (int i = 0; i < count; i++) {
			if(rows[i].guid==key) 
			{
				rows[i].amount0=amount;
				isAdded=true;
			}
		}
    	
    	if(!isAdded)
    	{
    		rows[count].amount0 =amount;
    		rows[count].text=text;
    		rows[count].guid=key;
    		count=count+1;
    	}
    }

	/**
	 * Same merge-by-key logic as addAmount0, writing amount1.
	 */
	public void addAmount1(String text,double amount)
    {
    	this.isAmount1=true;
    	int key = ArbConvert.StrToInt(text.replace("-", "0"));
    	boolean isAdded = false;
    	for (int i = 0; i < count; i++) {
			if(rows[i].guid==key) 
			{
				rows[i].amount1=amount;
				isAdded=true;
			}
		}
    	
    	if(!isAdded)
    	{
    		rows[count].amount1 =amount;
    		rows[count].text=text;
    		rows[count].guid=key;
    		count=count+1;
    	}
    }

	/**
	 * Same merge-by-key logic as addAmount0, writing amount2.
	 */
	public void addAmount2(String text,double amount)
    {
    	this.isAmount2=true;
    	int key = ArbConvert.StrToInt(text.replace("-", "0"));
    	boolean isAdded = false;
    	for (int i = 0; i < count; i++) {
			if(rows[i].guid==key) 
			{
				rows[i].amount2=amount;
				isAdded=true;
			}
		}
    	
    	if(!isAdded)
    	{
    		rows[count].amount2 =amount;
    		rows[count].text=text;
    		rows[count].guid=key;
    		count=count+1;
    	}
    }

	/**
	 * Same merge-by-key logic as addAmount0, writing amount3.
	 */
	public void addAmount3(String text,double amount)//Red
    {
    	this.isAmount3=true;
    	int key = ArbConvert.StrToInt(text.replace("-", "0"));
    	boolean isAdded = false;
    	for (int i = 0; i < count; i++) {
			if(rows[i].guid==key) 
			{
				rows[i].amount3=amount;
				isAdded=true;
			}
		}
    	
    	if(!isAdded)
    	{
    		rows[count].amount3 =amount;
    		rows[count].text=text;
    		rows[count].guid=key;
    		count=count+1;
    	}
    }

	/**
	 * Scans all four amounts of the used rows, starting from 0, so the result is never below 0 and
	 * negative values never raise it. execute uses it to scale heights. It also posts a message
	 * through Global.addMes whenever an amount equals 15422.
	 */
	public double getMaxAmount()
    {
		double amout=0;
		for (int i = 0; i < count; i++) {
			if(amout<rows[i].amount0)
				amout=rows[i].amount0;
			if(amout<rows[i].amount1)
				amout=rows[i].amount1;
			if(amout<rows[i].amount2)
				amout=rows[i].amount2;
			if(amout<rows[i].amount3)
				amout=rows[i].amount3;
			
			if(rows[i].amount0==15422) Global.addMes("amount0:"+Double.toString(amout));
			if(rows[i].amount1==15422) Global.addMes("amount1:"+Double.toString(amout));
			if(rows[i].amount2==15422) Global.addMes("amount2:"+Double.toString(amout));
			if(rows[i].amount3==15422) 
			{
				Global.addMes("amount3:"+Double.toString(amout));
				Global.addMes("date:"+rows[i].text);
			}
		}
        return amout;
    }

	/**
	 * Bubble sort by ascending key, repeating passes until one makes no swap. Rows are swapped
	 * field by field, so the GraphRow objects stay in their slots.
	 */
	public void orderRow()
    {
		boolean isChanged = true;
		double dAmount0=0;
		double dAmount1=0;
		double dAmount2=0;
		double dAmount3=0;
		String sText="";
		int iGuid=0;

		while(isChanged)
		{
			isChanged = false;
			for (int i = 0; i < count - 1; i++) {
			   if (rows[i].guid > rows[i + 1].guid)
			   {
				 isChanged = true;
				 
		         dAmount0 = rows[i].amount0;
		         dAmount1 = rows[i].amount1;
		         dAmount2 = rows[i].amount2;
		         dAmount3 = rows[i].amount3;
		         sText = rows[i].text;
		         iGuid = rows[i].guid;

				 rows[i].amount0 = rows[i + 1].amount0;
				 rows[i].amount1 = rows[i + 1].amount1;
				 rows[i].amount2 = rows[i + 1].amount2;
				 rows[i].amount3 = rows[i + 1].amount3;
				 rows[i].text = rows[i + 1].text;
				 rows[i].guid = rows[i + 1].guid;

				 rows[i + 1].amount0 = dAmount0;
				 rows[i + 1].amount1 = dAmount1;
				 rows[i + 1].amount2 = dAmount2;
				 rows[i + 1].amount3 = dAmount3;
				 rows[i + 1].text = sText;
				 rows[i + 1].guid = iGuid;
			   }
			} 
		}
    }

	/**
	 * Truncates each label to its first 7 characters and recomputes its key, so labels must have
	 * at least 7 characters or substring throws. Rows that now share a key are summed into a
	 * temporary array in first-seen order and copied back, which shrinks count. For example,
	 * "1234-56-01" with amount0 10 and "1234-56-09" with amount0 5 both become "1234-56" (key
	 * 1234056), giving one row with amount0 15.
	 */
	public void showMonth()
    {
		// count slots are enough, because merging can only keep or reduce the number of rows.
		GraphRow newRows[] = new GraphRow[count];
		for (int i = 0; i < newRows.length; i++) {
			newRows[i]=new GraphRow();
		}
		
		for (int i = 0; i < count; i++) {
			rows[i].text = rows[i].text.substring(0,7);
			rows[i].guid = ArbConvert.StrToInt(rows[i].text.replace("-", "0"));
		} 

		//Collection
		int newRowCount = 0;
		for (int j = 0; j < count; j++) {
			boolean isFound = false;
			for (int i = 0; i < newRowCount; i++) {
				if(newRows[i].guid==rows[j].guid) 
				{
					isFound=true;
					newRows[i].amount0 += rows[j].amount0;
					newRows[i].amount1 += rows[j].amount1;
					newRows[i].amount2 += rows[j].amount2;
					newRows[i].amount3 += rows[j].amount3;
				}
			}
			if(!isFound)
			{
				newRows[newRowCount].text = rows[j].text;
				newRows[newRowCount].guid = rows[j].guid;
				newRows[newRowCount].amount0 = rows[j].amount0;
				newRows[newRowCount].amount1 = rows[j].amount1;
				newRows[newRowCount].amount2 = rows[j].amount2;
				newRows[newRowCount].amount3 = rows[j].amount3;
				newRowCount=newRowCount+1;
			} 
		}
		// Slots beyond the new count keep their old contents, but every loop stops at count.
		count=newRowCount;
		for (int i = 0; i < count; i++) {
			rows[i].text = newRows[i].text;
			rows[i].guid = newRows[i].guid;
			rows[i].amount0 = newRows[i].amount0;
			rows[i].amount1 = newRows[i].amount1;
			rows[i].amount2 = newRows[i].amount2;
			rows[i].amount3 = newRows[i].amount3;
		}
		
    }

	/**
	 * The bitmap is created from w and h only on the first call, and later calls redraw into the
	 * same bitmap. The height is split into 9 bands of hStep and the width into count+2 columns of
	 * vStep, leaving one step as margin on each side of the plot. For example, 900x900 with 7 rows
	 * gives hStep 100 and vStep 100.
	 */
	public Bitmap execute(int w,int h)
    {
        if (count > 35)
            showMonth();
 
        orderRow();

        if (bmp == null)            
             bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        
        //Lined
        Paint paint = new Paint();
        paint.setColor(0xffeeeeee);
        paint.setStrokeWidth(1); 
        
        int hStep = canvas.getHeight() / 9;
        int vStep = canvas.getWidth() / (count + 2);

        //Drow Horizontal Grid line
        for (int i = 0; i <= 7; i++)
            canvas.drawLine(0,canvas.getHeight() - (i + 1) * hStep, 
                            canvas.getWidth(),canvas.getHeight() - (i + 1) * hStep,
                            paint);

        //Drow Vertical Grid line
        for (int i = 0; i <= count ; i++)
        	canvas.drawLine(canvas.getWidth() - (i + 1) * vStep,0, 
		                    canvas.getWidth() - (i + 1) * vStep,canvas.getHeight(),
		                    paint);
        
        paint.setColor(0xff000000);
        paint.setStrokeWidth(2);          
        // Black x axis at height - hStep, spanning from the left margin to the right margin.
        canvas.drawLine(vStep,canvas.getHeight() - hStep, 
                 canvas.getWidth() - vStep,canvas.getHeight() - hStep,
                 paint);
        // Black y axis at x = vStep, between the top and bottom margins.
        canvas.drawLine(vStep,hStep, 
                 vStep,canvas.getHeight() - hStep,paint);


        // Plot height, excluding one band at the top and one at the bottom.
        float workHeight = canvas.getHeight() - 2 * hStep;
        double maxAmount = getMaxAmount();
        // Amount per pixel: a value v is drawn v/max pixels above the axis. With maxAmount 700 and
        // workHeight 700, max is 1, so 350 sits 350 pixels up.
        double max = maxAmount / workHeight;
        
        Global.addMes("----------count: "+Integer.toString( count));
        Global.addMes("maxAmount: "+Double.toString(maxAmount));
        Global.addMes("max: "+Double.toString(max));
        
        //Text
        paint.setColor(0xffff0000);
        paint.setStrokeWidth(5);                
        float pointY=canvas.getHeight() - hStep;
        float pointX=vStep;            
        // Row i's label is centered at x = vStep*(i+2), half a band below the axis, and rotated
        // -45 degrees. save and restore keep that rotation from affecting later drawing.
        for (int i = 0; i < count ; i++)
        {
        	pointX = pointX + vStep;
        	paint.setStrokeWidth(5);
        	canvas.drawPoint(pointX, pointY, paint);
        	paint.setTextSize(25);
        	paint.setTextAlign(Paint.Align.CENTER);
        	canvas.save();
        	canvas.rotate(-45,pointX,pointY + (hStep / 2));
        	canvas.drawText(rows[i].text,pointX, pointY + (hStep / 2), paint);
        	canvas.restore();
        }

        //Sign
        paint.setColor(0xff0000ff);
        paint.setStrokeWidth(5); 
        // Seven y-axis labels at y = hStep*(i+1), each showing the amount that height stands for.
        // With workHeight 700, hStep 100 and max 1, i=0 gives y 100 and label 700, and i=6 gives y
        // 700 and label 100.
        for (int i = 0; i < 7 ; i++)
        {
        	pointY = i * hStep + hStep;
        	paint.setStrokeWidth(5);
        	canvas.drawPoint(vStep, pointY, paint);
        	paint.setTextSize(25);
        	paint.setTextAlign(Paint.Align.RIGHT);
        	canvas.save();
        	canvas.rotate(-45,vStep - (vStep / 10),pointY + (hStep / 10));
        	canvas.drawText(Integer.toString((int)((workHeight - (pointY - hStep)) * max)), vStep - (vStep / 10),pointY + (hStep / 10), paint);
        	canvas.restore();
        }

        //Drow Graph
        for (int j=0;j<4;j++)
        {
	        // Only series that received an addAmount call are drawn. They are drawn in order 0 to
	        // 3, so later series paint over earlier ones.
	        if ((j == 0 && isAmount0 == true) || (j == 1 && isAmount1 == true) || (j == 2 && isAmount2 == true) || (j == 3 && isAmount3 == true))
	        {
                if (j==0)
                	paint.setColor(colorAmount0);//Blue
                else if (j==1)
                	paint.setColor(colorAmount1);
                else if (j==2)
                	paint.setColor(colorAmount2);
                else if (j==3)
                	paint.setColor(colorAmount3);//Red
	
                paint.setStrokeWidth(5);                
                float baseY=canvas.getHeight() - hStep;
                pointX=vStep;
                
                // The value -1 means no previous point, so the first point of each series gets no
                // connecting line.
                float prePointX = -1;
                float prePointY = -1;
                for (int i = 0; i < count ; i++)
                {                
                    double amount = rows[i].amount0;
                    if (j==0)
                    	amount = rows[i].amount0;//Blue
                    else if (j==1)
                    	amount = rows[i].amount1;
                    else if (j==2)
                    	amount = rows[i].amount2;
                    else if (j==3)
                    	amount = rows[i].amount3;//Red

                    
                	paint.setStrokeWidth(10);
                    // pointX restarts at vStep for each series, so points land in the same columns
                    // as the labels.
                    pointY = (float)(baseY - (amount / max));
                    pointX = pointX + vStep;

                    canvas.drawPoint(pointX, pointY, paint);
                	paint.setStrokeWidth(3);
                	if (prePointX != -1 && prePointX != -1)
                		canvas.drawLine(prePointX, prePointY, pointX, pointY, paint);

                	paint.setTextSize(25);
                	paint.setTextAlign(Paint.Align.RIGHT);
    	        	// The value text is drawn right-aligned just left of its point, formatted by
    	        	// ArbDbFormat.price.
    	        	canvas.drawText(ArbDbFormat.price(amount), pointX - (vStep / 10), pointY, paint);

    	        	prePointX = pointX;
                	prePointY = pointY;
                }
	        }
        } 

        return bmp;            
    }

	/**
	 * Frees the bitmap through ArbImage.freeBitmap and nulls it, so the next execute creates a
	 * fresh one sized to its arguments. Failures are reported to Global.addError instead of being
	 * thrown.
	 */
	public void destroy()
    {
        try
        {
            if (bmp == null) return;
    		ArbImage.freeBitmap(bmp);
    		bmp=null;
        }
        catch (Exception e){ Global.addError("526", e);}
    }

	/**
	 * One chart entry: its label, the integer key derived from it, and one value per series.
	 * ArbGraph reads and writes the private fields directly.
	 */
	public class GraphRow
    {
		private double amount0 = 0;
		private double amount1 = 0;
		private double amount2 = 0;
		private double amount3 = 0;
		private String text = "";
        private int guid = 0;
    }
	
	
}
