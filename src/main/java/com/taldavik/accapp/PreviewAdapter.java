/*
 * Backs a ListView report with rows read by one SQL query. Each cell is formatted by its column
 * type, and each row is drawn with selection, per-row colours and alternating backgrounds. The
 * constructor reads the main query into a column-major string table, sizes the per-row colour,
 * background and source arrays through setRowCount, and hands itself back to the activity. Callers
 * then fill each row's source GUIDs through the setters. Clicking an already-selected row opens a
 * dialog whose buttons, filtered by app mode and user permission, launch a card, report, bill or
 * POS screen for that row, while setSearch, setPosRow and refresh move the selection and redraw on
 * the UI thread.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbFile;

//========================================
public class PreviewAdapter  extends BaseAdapter {		
    //=============;
	public static class ColReport
	{
		/**
		 * Column width weight used by setColumn: 0 skips the column's layout and text setup, 1
		 * keeps the width from the XML layout, and any other value becomes a LinearLayout weight
		 * with zero width.
		 */
		public double size1=0;
		/**
		 * Header text written into the activity's header TextView for this column when setColumn
		 * runs without a row view.
		 */
		public String name="";
		/**
		 * Cursor column name read for every row; a value equal to AMOUNT in any letter case also
		 * marks this column for blue text.
		 */
		public String field="";
		/**
		 * Chooses how the raw cursor string is formatted: Date, Time, Price and Qty go through
		 * ArbDbFormat, and every other type is shown as read.
		 */
		ArbDbCardGeneral.TTypeField type=ArbDbCardGeneral.TTypeField.String;
		/**
		 * Hidden columns are skipped both by setColumn sizing and by setSearch matching.
		 */
		public boolean isView=true; 
	}
	//==================
	public static class SourcePreview
	{
		/**
		 * One SourcePreview exists per row; its GUIDs decide which buttons the source dialog
		 * shows, and every field starts at this same default.
		 */
		public String materialGUID="00000000-0000-0000-0000-000000000000";
		public String accountGUID="00000000-0000-0000-0000-000000000000";
		public String customerGUID="00000000-0000-0000-0000-000000000000";
		public String enterGUID="00000000-0000-0000-0000-000000000000";
		public String posGUID="00000000-0000-0000-0000-000000000000";
		
		public String billGUID="00000000-0000-0000-0000-000000000000";
		public String bondGUID="00000000-0000-0000-0000-000000000000";
		public String posBondGUID="00000000-0000-0000-0000-000000000000";
		public String employeeGUID="00000000-0000-0000-0000-000000000000";
		public String permanenceGUID="00000000-0000-0000-0000-000000000000";
		
	}
	//=============
	private class LayoutView
	{
		/**
		 * One TextView per column, indexed the same way as the first index of Row, and cached on
		 * the row view through its tag.
		 */
		TextView[] text;
		public void setBackgroundColor(int color1,int count)
		{		
			for (int i=0;i<count;i++)
			{
				// Caller passes Row.length as count, so text must hold at least that many entries.
				text[i].setBackgroundColor(color1);
			}
		}
		//=====
		public void setTextColor(int color1,int count)
		{		
			for (int i=0;i<count;i++)
			{
				// A column index stored in colorRed, colorGreen or colorBlue keeps its fixed
				// colour on every row, even when the row is selected.
				if (colorRed==i)
					text[i].setTextColor(0xffff0000);
				else if (colorGreen==i)
					text[i].setTextColor(0xff00ff00);
				else if (colorBlue==i)
					text[i].setTextColor(0xff0000ff);					
				else
				    text[i].setTextColor(color1);
					
			}
		}
	}
    //=============;
    private int selectRow=-1;
    /**
     * Column definitions; their order matches the first index of Row and the textNN view ids.
     */
    public ColReport[] colReport; // مقادير حقول الاعمدة
    public ReportPreview act;
    /**
     * Indexed as Row[column][row] despite the name, e.g. Row[2][0] is the third column of the
     * first row.
     */
    public String[][] Row; // مقادير الصفوف والأعمدة
    /**
     * Number of rows the list shows; getCount returns it, and setRowCount resizes the per-row
     * arrays to it.
     */
    public int rowCount=0;
    public SourcePreview[] sourcePreview;
    /**
     * Per-row text colour, -1 meaning the default black.
     */
    public int[] color;
    /**
     * Per-row background colour, -1 meaning the alternating white / rowColor pattern.
     */
    public int[] background;
    private ListView list;
    /**
     * Column indexes, not colours; -1 matches no column.
     */
    private int colorRed=-1,colorGreen=-1,colorBlue=-1;
    /**
     * Read once from Global in the constructor.
     */
    private int rowColor=-1,selectColor=-1; 
    private Dialog dialog;
	public String sql2; // جملة استعلام تفصيلي للملة التقرير الرئيسية
	//==================
	private final int entryBondsID=1;
	private final int trialBalanceID=2;
	private final int ledgerReportID=3;
	private final int cardAccountsID=4;
	private final int cardMaterialsID=5;
	//===
	private final int billID=6;
	private final int materialsInventoryID=7;
	private final int posID=8;	
	private final int cardCustomersID=9;
	private final int articleMovementReportID=10;
	//===
	private final int cardEmployeesID=11;
	private final int cardPermanenceID=12;
	private final int posBondID=13;
	/**
	 * Row whose source dialog was last opened; source_clicker reads its GUIDs from sourcePreview
	 * at this index.
	 */
	private int sourceID=-1;
	   
	//=========;
	public PreviewAdapter(ReportPreview act1,ListView list1, ColReport[] colReport1,
			String SQLMain,String sqlD) 
	{
		// Any failure while querying or building the table is logged with code 005 together with
		// the SQL text, and the adapter is left partly built.
		try
		{								
			list=list1;
			act=act1; 
			colReport=colReport1; // حقول الأعمدة
			// With no row view, setColumn sizes the header cells in the activity and writes the
			// column names into them.
			setColumn(null);
			sql2=sqlD;
			rowColor=Global.getRowDefaultColor();
			selectColor=Global.getRowSelectColor();
			
			//=====================;
			int numRow=-1;
			//======
			ArbDbCursor cursor=null;
			try{
			  // Row count is taken first so the table can be allocated before the cursor is
			  // walked.
			  cursor=Global.con().rawQuery(SQLMain);
			  numRow=cursor.getCountRow();
			  // Allocated column-major: one array per column, each holding numRow cells.
			  Row=new String[colReport1.length][numRow];
			  
			  // Cells start empty; any that the cursor walk does not reach show as blank.
			  for (int r=0;r<Row.length;r++)
			      for (int c=0;c<Row[0].length;c++)
									Row[r][c]="";	 							 						     				
			  
			    // Reset to -1 so the pre-increment below makes the first row index 0.
			    numRow=-1;
				cursor.moveToFirst();			
				while (!cursor.isAfterLast())
				{
					++numRow;
					for (int c=0;c<colReport1.length;c++)
					{										
						// Every column is read by field name, so each field must exist in the
						// SQLMain result.
						Row[c][numRow]=cursor.getStr(colReport1[c].field);
											
						// Only one formatter applies per cell, chosen by the column type.
						if (colReport1[c].type==ArbDbCardGeneral.TTypeField.Date)						
							Row[c][numRow]=ArbDbFormat.date(Row[c][numRow]);
						else if (colReport1[c].type==ArbDbCardGeneral.TTypeField.Time)						
							Row[c][numRow]=ArbDbFormat.time(Row[c][numRow]);								
						else if (colReport1[c].type==ArbDbCardGeneral.TTypeField.Price)						
							Row[c][numRow]=ArbDbFormat.price(Row[c][numRow]);
						else if (colReport1[c].type==ArbDbCardGeneral.TTypeField.Qty)						
							Row[c][numRow]=ArbDbFormat.qty(Row[c][numRow]);
						
						// If several columns are named AMOUNT, the last one wins, because
						// colorBlue is overwritten on each match.
						if (colReport1[c].field.toUpperCase().equals("AMOUNT"))
							colorBlue=c;
												
					}
					// The finally block closes the cursor even when reading a cell throws.
					cursor.moveToNext();					
				}
			}finally{
										if (cursor != null)
							       			cursor.close();
						 		}					
				
			// Turns the last index into a count: three rows leave numRow at 2, giving rowCount 3;
			// an empty result leaves -1, giving 0.
			numRow++;
			rowCount=numRow;
								
			// A first click only selects a row. A second click on the same position opens its
			// sources, then the row stays selected and is redrawn.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int position, long id) {
					// a second click on the selected row opens its sources
					if (selectRow==position)
						showSource(position);					
					// Set after the comparison so that the click which first selects a row does
					// not open the dialog.
					selectRow=position;							
					notifyDataSetChanged();
				}
			});
			
				
			// Sizes color, background and sourcePreview to the loaded row count, so the setters
			// and getView can index them by position.
			setRowCount(rowCount);	
			// Called only after the table and per-row arrays exist, so the activity can fill the
			// source GUIDs and colours.
			act1.endReloadAdapter(this);
		}catch(Exception e)
		{
			Global.addError("005",e);
			Global.addMes(SQLMain);
		}
	}		
	//========
	public void setRowCount(int count)
	{
	  // Recreates all three per-row arrays, discarding any colours or source GUIDs set earlier.
	  rowCount=count;	  
	  // Every colour entry is -1, so getView falls back to default colours until a caller sets
	  // one.
	  color=new int[rowCount];
	  for (int i=0;i<rowCount;i++)  color[i]=-1;	  	  	
	  //==== 
	  background=new int[rowCount];
	  for (int i=0;i<rowCount;i++)  background[i]=-1;
	  //	
	  sourcePreview=new SourcePreview[rowCount];
	  	
	  // Each row gets its own SourcePreview with default GUIDs, so showSource never meets a null
	  // entry for a valid position.
	  for (int i=0;i<rowCount;i++)  
		  sourcePreview[i]=new SourcePreview();
	  	  
	}
	//===============
	public void setColumn(View viewP)
	{
		// Runs for the header with viewP null and for each newly inflated row view with viewP set,
		// so headers and cells get the same widths.
		try{
   		  // Only columns that are visible and have a non-zero size are touched; others keep
   		  // whatever the XML layout sets.
   		  for (int i=0;i<colReport.length;i++)
   		     if (colReport[i].isView && colReport[i].size1!=0)
   		     {
   		    	// View names are zero-padded to two digits: column 3 looks up layout03 and column
   		    	// 12 looks up layout12.
   		    	String nme="layout";
				if (i<=9) nme+="0";
				nme+=Integer.toString(i);
				int id=ArbFile.getLayoutID(act,nme);
										
				LinearLayout layout; 
				// An id of 0 means no such view in the layout, so sizing is skipped for that
				// column.
				if (id!=0)
				{ 
					if (viewP==null)  				 						
				     layout =(LinearLayout)act.findViewById(id);
					else
					 layout =(LinearLayout)viewP.findViewById(id);						
			    
				 layout.setVisibility(View.VISIBLE);
				 // A size of exactly 1 keeps the XML width; any other value sets a weight, e.g.
				 // 2.5 gives weight 2.5 with zero width so the space is shared by weight.
				 if (colReport[i].size1!=1)
				 {
		   		    // Zero width together with a weight lets the parent LinearLayout split the
		   		    // space among columns.
		   		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);
		   		    lp.weight=(float) colReport[i].size1;		   		    		   		            
				    layout.setLayoutParams(lp);
				 }
				}
	   			       
				 //===="text";
		    	 nme="text";
		   		 if (i<=9) nme+="0";
		   		 nme+=Integer.toString(i);
				 id=ArbFile.getLayoutID(act,nme);
										
			     TextView text;
			     if (id !=0)
				  {							 
					if (viewP==null)
					   text =(TextView)act.findViewById(id);
					else
					   text =(TextView)viewP.findViewById(id);
						
					// Header text is written only in the activity header; row views get their text
					// later in getView.
					if (viewP==null)
					  text.setText(colReport[i].name);
				      
					// Both header and row text get the same sizing from Global.
					Global.setSizeTextView(text);
			       
				  }
   		      }
   		}catch(Exception e)
   	    {
   		 // Any failure is logged as 135 and the remaining columns are not processed.
   		 Global.addError("135",e);        		        		
   	    }
		
	}
	//==================
	@Override
	public int getCount() 
	{
		// Matches the number of rows loaded, or the value set later through setRowCount.
		return rowCount;
	}
	@Override
	public Object getItem(int i) {
		// Position doubles as the item and its id; the data is read from Row, not from getItem.
		return i;
	}
	@Override
	public long getItemId(int i) {
		return i;
	} 
	//==============
	public void setPosGUID(int pos,String guidP)
	{
		try{
			
			// Positions at or past the array end are ignored; a negative position throws inside
			// the try and is logged as 043.
			if (sourcePreview.length>pos)
			   sourcePreview[pos].posGUID=guidP;
	      	
	      	
		}catch(Exception e)
	    {
		  Global.addError("043",e);
	    }
		
	}
	//==================
	public void setBillGUID(int pos,String billGUIDP)
	{
		try{
			
			// Same bounds rule as setPosGUID: out-of-range positions leave nothing changed.
			if (sourcePreview.length>pos)
			   sourcePreview[pos].billGUID=billGUIDP;
	      	
	      	
		}catch(Exception e)
	    {
		  Global.addError("043",e);
	    }
		
	}
	//===============
	public void setMaterialGUID(int pos,String guid)
	{
		try{
			
			// Same bounds rule as the other setters; the material GUID enables the card, inventory
			// and movement buttons in showSource.
			if (sourcePreview.length>pos)
			   sourcePreview[pos].materialGUID=guid;
	      	
	      	
		}catch(Exception e)
	    {
		  Global.addError("043",e);
	    }
		
	}
	//=============
	@Override
	 public View getView(int pos, View viewP, ViewGroup parent) 
 	   {	   		
	      // If building the view fails, the recycled view (possibly null) is returned after
	      // logging.
	      View v=viewP;
	      try{			
	    	LayoutView layoutV;
   		    LayoutInflater inflater = act.getLayoutInflater();
			// A recycled view already carries its LayoutView in its tag, so no lookups or column
			// sizing repeat.
			if (viewP != null)
			{
				v = viewP; 
				layoutV=(LayoutView)viewP.getTag();
			}else{
			  	  layoutV=new LayoutView();
		  	      // One slot per column of Row, so column i of the data is written to text[i].
		  	      layoutV.text=  new TextView[Row.length];
				  v=inflater.inflate(R.layout.box_preview, null);
												
				  for (int i=0;i<Row.length;i++)
				  {
					    String nme="text";
					    // Same two-digit naming as setColumn: column 0 uses text00 and column 10
					    // uses text10.
					    if (i<=9) nme+="0";
					    nme+=Integer.toString(i);
					  
					    int id=ArbFile.getLayoutID(act,nme);
													
					    if (id!=0)  
				  	       layoutV.text[i] =(TextView)v.findViewById(id);
					    else
					    {
					    	// With no textNN view for a column, its slot points at text00, so that
					    	// column's text is written into the first cell.
					    	int idT=ArbFile.getLayoutID(act,"text00");
					       layoutV.text[i] =(TextView)v.findViewById(idT);
					    }
					    
				  }				  
				// Applies the column widths to the new row view so cells line up with the header.
				setColumn(v);
				v.setTag(layoutV); 		   
		     }		     
	       
				// Every cell is rewritten on each call, because recycled views still hold another
				// row's text.
				for (int i=0;i<Row.length;i++)
				{
		   		    if (Row[i][pos] != null)
		   		    {
		   		    	layoutV.text[i].setText(Row[i][pos]);	   		        		    	 	
				    }else
		   		    	layoutV.text[i].setText("");	 
				}				
							
		   		// تلوين لون خلفية العمود:;
				if (selectRow==pos)				   			
		   			layoutV.setBackgroundColor(selectColor,Row.length);
		   		else if (background[pos]!=-1)				   			
			   		   layoutV.setBackgroundColor(background[pos],Row.length);
				else //==========
		   		   if (pos % 2 == 0) 					        
		   		  	   layoutV.setBackgroundColor(Color.WHITE,Row.length);
		   		  else
		   			   layoutV.setBackgroundColor(rowColor,Row.length);
				
				//========== تلوين لون خط العمود:;
			    if (selectRow==pos)				   			
					layoutV.setTextColor(Color.BLACK,Row.length);	
		   		else if (color[pos]!=-1)				   			
			   		layoutV.setTextColor(color[pos],Row.length);	
		   		else
			   		layoutV.setTextColor(Color.BLACK,Row.length);
			 
			 //==========================================
			return v;
	    }catch(Exception e)
	    {
	    	// Errors are logged as 302 and the view built so far is still returned.
	    	Global.addError("302",e);
	    }
	      
	      return v;
	 }
	//================
	  
	  public void showSource(int posP)
		{
			try{	
			   // In Distribution mode no source dialog is ever shown.
			   if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Distribution) return;	
			   // Saved so the button handler, which runs later, knows which row's GUIDs to use.
			   sourceID=posP;
			   
			   // Throws for a position beyond sourcePreview; the exception is logged as 273.
			   String materialGUID=sourcePreview[sourceID].materialGUID;
			   String accountGUID=sourcePreview[sourceID].accountGUID;
			   String customerGUID=sourcePreview[sourceID].customerGUID;
			   String enterGUID=sourcePreview[sourceID].enterGUID;
			   String posGUID=sourcePreview[sourceID].posGUID;
			   //====
			   String billGUID=sourcePreview[sourceID].billGUID;
			   String bondGUID=sourcePreview[sourceID].bondGUID;
			   String posBondGUID=sourcePreview[sourceID].posBondGUID;
			   String employeeGUID=sourcePreview[sourceID].employeeGUID;
			   String permanenceGUID=sourcePreview[sourceID].permanenceGUID;
			   // No dialog opens when every GUID still equals the SourcePreview default.
			   if (customerGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   materialGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   accountGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   permanenceGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   employeeGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   enterGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   posGUID.equals("00000000-0000-0000-0000-000000000000") && 
				   billGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   bondGUID.equals("00000000-0000-0000-0000-000000000000") &&
				   posBondGUID.equals("00000000-0000-0000-0000-000000000000")
				  )
				   return;
			   
			   
				 // Likewise no dialog when every GUID is empty.
				 if (customerGUID.equals("") &&
					   materialGUID.equals("") &&
					   accountGUID.equals("") &&
					   permanenceGUID.equals("") &&
					   employeeGUID.equals("") && 
					   enterGUID.equals("") &&
					   posGUID.equals("") &&
					   billGUID.equals("") &&
					   bondGUID.equals("") &&
					   posBondGUID.equals("")
					   
					  )
					   return;
				 
				 // Prevents a second dialog while one is already on screen.
				 if (dialog!=null && dialog.isShowing())
					 return;
				   	   
			     // Builds a fresh dialog each time; the field keeps it so source_clicker can
			     // dismiss it.
			     dialog= new  Dialog(act); 
			     dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			     dialog.setContentView(R.layout.source_preview);
			     
			     Global.setLayoutLang(dialog, R.id.layout_main);
			     Global.setColorLayout(null,dialog, R.id.layout_main,true);
			     ((TextView)dialog.findViewById(R.id.textTitle)).setText(Global.act.getLang(R.string.resources));;
			   
			     //==============
			     if (enterGUID.equals("00000000-0000-0000-0000-000000000000") ||
			      enterGUID.equals("") || (!User.isView("entry_bonds")) 
			      || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1) 
				  dialog.findViewById(R.id.layoutEntryBonds).setVisibility(View.GONE);
			     else
			     {
					 Button button = (Button) dialog.findViewById(R.id.butEntryBonds);							
					 button.setTag(entryBondsID);
	  			     button.setOnClickListener(new source_clicker());
			     }
				 			    
			     //===============
			     if (accountGUID.equals("00000000-0000-0000-0000-000000000000") 
				      || accountGUID.equals("") || 
				      (!User.isView("trial_balance"))
				        )
					  dialog.findViewById(R.id.layoutTrialBalance).setVisibility(View.GONE);
					 else
					 {
						Button button = (Button) dialog.findViewById(R.id.butTrialBalance);							
						button.setTag(trialBalanceID);
				  	    button.setOnClickListener(new source_clicker());
					 }
			     
			     //=========== التقرير التفصيلي
			   if (accountGUID.equals("00000000-0000-0000-0000-000000000000") 
				      || accountGUID.equals("") || 
				     (!User.isView("report_ledger"))
				       )
					  dialog.findViewById(R.id.layoutLedgerReport).setVisibility(View.GONE);
			   else
			   {
					 Button button = (Button) dialog.findViewById(R.id.butLedgerReport);							
					 button.setTag(ledgerReportID);
	  			     button.setOnClickListener(new source_clicker());
			   }
				 
			   
				 //===============كارت الحسابات
			      if (accountGUID.equals("00000000-0000-0000-0000-000000000000")
			      					      		|| accountGUID.equals("")
			    		  	                     	|| (!User.isView("card_accounts"))
			    		                          
			    		                          || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)   					 
			    		                        	  dialog.findViewById(R.id.layoutCardAccounts).setVisibility(View.GONE);
			    		                         else
			    		                         {
			    					     				 Button button = (Button) dialog.findViewById(R.id.butCardAccounts);							
			    					     				 button.setTag(cardAccountsID);
			    							  	     	 button.setOnClickListener(new source_clicker());
			    		                         }
			      
			     //===============كارت الموظفين
			      if (employeeGUID.equals("00000000-0000-0000-0000-000000000000")
			      					      		|| employeeGUID.equals("")
			    		  	                     	|| (!User.isView("card_employees"))
			    		                          
			    		                          || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
			    		                        	  dialog.findViewById(R.id.layoutCardEmployees).setVisibility(View.GONE);
			    		                         else
			    		                         {
			    					     				 Button button = (Button) dialog.findViewById(R.id.butCardEmployees);							
			    					     				 button.setTag(cardEmployeesID);
			    							  	     	 button.setOnClickListener(new source_clicker());
			    		                         }
			      
			      
			      
			   //===============كارت الإقامة
			      if (permanenceGUID.equals("00000000-0000-0000-0000-000000000000")
			      					      		|| permanenceGUID.equals("")
			    		  	                     	|| (!User.isView("appointments"))
			                                    	 || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
			    		                        	  dialog.findViewById(R.id.layoutCardPermanence).setVisibility(View.GONE);
			    		                         else
			    		                         {
			    					     				 Button button = (Button) dialog.findViewById(R.id.butCardPermanence);							
			    					     				 button.setTag(cardPermanenceID);
			    							  	     	 button.setOnClickListener(new source_clicker());
			    		                         }
			      
			      //===============كارت الزبائن
			      if (customerGUID.equals("00000000-0000-0000-0000-000000000000")
			      					      		|| customerGUID.equals("")
			    		  	                     	|| (!User.isView("card_customers"))
			                                    	 || TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
			    		                        	  dialog.findViewById(R.id.layoutCardCustomers).setVisibility(View.GONE);
			    		                         else
			    		                         {
			    					     				 Button button = (Button) dialog.findViewById(R.id.butCardCustomers);							
			    					     				 button.setTag(cardCustomersID);
			    							  	     	 button.setOnClickListener(new source_clicker());
			    		                         }
			      
			    //===============كارت المواد
			      if (materialGUID.equals("00000000-0000-0000-0000-000000000000") 
			      		|| materialGUID.equals("") 
			      		|| (!User.isView("card_materials"))
			      		|| TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)
			      	  dialog.findViewById(R.id.layoutCardMaterials).setVisibility(View.GONE);
			      else
			   {		
				 Button button = (Button) dialog.findViewById(R.id.butCardMaterials);							
				 button.setTag(cardMaterialsID);
			     button.setOnClickListener(new source_clicker());					     
			   }
			   
			     //===============الفواتير
				 if ((billGUID.equals("00000000-0000-0000-0000-000000000000") 
			      		|| billGUID.equals(""))
			      		|| TypeApp.modeApp==ArbDbTypeApp.ModeApp.Admin1)		
					 dialog.findViewById(R.id.layoutBill).setVisibility(View.GONE);
				 else
				 {	
			  	     Button button = (Button) dialog.findViewById(R.id.butBill);							
			  	     button.setTag(billID);
			  	     button.setOnClickListener(new source_clicker());
				 }
				 
						   
			   //===============تقرير جرد المواد
			     if (materialGUID.equals("00000000-0000-0000-0000-000000000000") 
			      		|| materialGUID.equals("") 
			      		|| (!User.isView("materials_inventory_report")))
			      	  dialog.findViewById(R.id.layoutMaterialsInventory).setVisibility(View.GONE);
			      else
			   {	
					 Button button = (Button) dialog.findViewById(R.id.butMaterialsInventory);							
					 button.setTag(materialsInventoryID);
				     button.setOnClickListener(new source_clicker());
			   }
			     
			   
			     //===============تقرير حركة المواد
			     if (materialGUID.equals("00000000-0000-0000-0000-000000000000") 
			      		|| materialGUID.equals("") 
			      		|| (!User.isView("article_movement_report")))
			      	  dialog.findViewById(R.id.layoutArticleMovementReport).setVisibility(View.GONE);
			      else
			   {	
					 Button button = (Button) dialog.findViewById(R.id.butArticleMovementReport);							
					 button.setTag(articleMovementReportID);
				     button.setOnClickListener(new source_clicker());
			   }
			     
			     
			  //===============صفحات المستودعات
			    if (posGUID.equals("00000000-0000-0000-0000-000000000000") || posGUID.equals(""))
					  dialog.findViewById(R.id.layoutPOS).setVisibility(View.GONE);
					 else
					 {
						Button button = (Button) dialog.findViewById(R.id.butPOS);							
						button.setTag(posID);
				  	    button.setOnClickListener(new source_clicker());
					 }
				
			    //===============قيود جرد المستودعات
				 if (posBondGUID.equals("00000000-0000-0000-0000-000000000000") || posBondGUID.equals(""))
					  dialog.findViewById(R.id.layoutPosBond).setVisibility(View.GONE);
					 else
					 {
						Button button = (Button) dialog.findViewById(R.id.butPosBond);							
						button.setTag(posBondID);
				  	    button.setOnClickListener(new source_clicker());
					 }
				 
			   // Touching outside closes the dialog without launching anything.
			   dialog.setCanceledOnTouchOutside(true);    		  
			   dialog.show(); 
			      
			} catch (Exception ex) {
			// Any failure while building the dialog is logged as 273 and nothing is shown.
			Global.addError("273",ex);			
			}
		}//============		
	  /**
	   * Handles every button of the source dialog, choosing a target by the integer tag and always
	   * dismissing the dialog afterwards.
	   */
	  private class source_clicker implements View.OnClickListener 
	  {
	    @Override
	    public void onClick(View v1)
	    {
	 	 	try
	 	 	{
			 		// The tag must be one of the Integer IDs set in showSource.
			 		int id=(Integer)v1.getTag();
			 		Intent i;                    
	   
					
					  if (id==entryBondsID)
					  {
						// typeAdd stays 1 when the lookup yields 0, and becomes 0 when the entry
						// bond has a non-zero Number.
						int typeAdd=1;
						// The GUID is inserted straight into the where clause text.
						int number=Global.con().getValueInt("EntryBonds","Number", 
								 "GUID = '"+sourcePreview[sourceID].enterGUID+"'",0);
									
					    if (number!=0) typeAdd=0; 
								
					  	  i=new Intent(act, EntryBonds.class);
	  					  i.putExtra("GUID",sourcePreview[sourceID].enterGUID);							 
	  					  i.putExtra("type",typeAdd);							 
	  					  act.startActivity(i);				                        	  
					  } 
										
					if (id==cardAccountsID)   
		   		      {					 
			                i=new Intent(act, CardAccounts.class);
						    i.putExtra("GUID",sourcePreview[sourceID].accountGUID);							 
						    act.startActivity(i);
				 		}
					 
					//===============كارت الموظفين 
										
					if (id==cardEmployeesID)   
		   		      {					 
			                i=new Intent(act, CardEmployees.class);
						    i.putExtra("GUID",sourcePreview[sourceID].employeeGUID);							 
						    act.startActivity(i);
				 		}
					 
					 //===============كارت الإقامة 
										
					if (id==cardPermanenceID)   
		   		      {					 
			                i=new Intent(act, CardPermanences.class);
						    i.putExtra("GUID",sourcePreview[sourceID].permanenceGUID);							 
						    act.startActivity(i);
				 		}
					 
					//===============كارت الزبائن 
										
					if (id==cardCustomersID)   
		   		      {					 
			                i=new Intent(act, CardCustomers.class);
						    i.putExtra("GUID",sourcePreview[sourceID].customerGUID);							 
						    act.startActivity(i);
				 		}
					  
					// Both account reports receive the GUID under AccountGUID, while the cards use
					// GUID.
					if (id==trialBalanceID)   
		   		      {					 
			                i=new Intent(act, TrialBalanceReport.class);
						    i.putExtra("AccountGUID",sourcePreview[sourceID].accountGUID);							 
						    act.startActivity(i);
				 		}
			
					if (id==ledgerReportID)   
		   		      {					 
			                i=new Intent(act, LedgerReport.class);
						    i.putExtra("AccountGUID",sourcePreview[sourceID].accountGUID);							 
						    act.startActivity(i);
				 		}
					
										
					if (id==cardMaterialsID)   
		   		      {					 
			                i=new Intent(act, CardMaterials.class);
						    i.putExtra("GUID",sourcePreview[sourceID].materialGUID);							 
						    act.startActivity(i);
				 		}
					  //==========
	   					if (id==billID)   
	   		   		      {		
							  // Reads the bill's pattern GUID so that permission is checked per
							  // pattern rather than by a fixed screen name.
							  String billsPatternsGUID=Global.con().getValueGuid("Bills", "BillsPatternsGUID",
									  "GUID = '"+sourcePreview[sourceID].billGUID+"'");
							  
							  // Without permission, a message is shown and no screen opens.
							  if (User.isView(billsPatternsGUID))
							  {
	   		   		          Intent i1=new Intent(act, Bills.class);
						    	  i1.putExtra("GUID",sourcePreview[sourceID].billGUID);
						    	  i1.putExtra("PatternsGUID",billsPatternsGUID);
							    							    							  							 
	   		   		          act.startActivity(i1);	   		   		          
	   		   		          
							  }else
							  {
								  Global.showMes(R.string.mes_you_permission_access);
							  }
	   		   		          
					 		}
					  //===============
					  if (id==materialsInventoryID)   
		   		      {					 
							i=new Intent(act, MaterialsInventoryReport.class);
		  					i.putExtra("MaterialGUID",sourcePreview[sourceID].materialGUID);							 
		  					act.startActivity(i);			  					
					 }
					  //=====
					 if (id==articleMovementReportID)   
		   		      {					 
							i=new Intent(act, ArticleMovementReport.class);
		  					i.putExtra("MaterialGUID",sourcePreview[sourceID].materialGUID);							 
		  					act.startActivity(i);			  					
					 }
					 
					 if (id==posID)   
		   		      {					 
						 // POS and POS bond need a database lookup for their pattern, so they run
						 // through helper methods.
						 showPOS(sourcePreview[sourceID].posGUID);		  					
					 }
					
					if (id==posBondID)   
			   		      {		
						 showPosBond(sourcePreview[sourceID].posBondGUID);		  					
						 }
					
			 	}catch(Exception ex)
			    {				 
		            Global.addError("273",ex);		            
			    }finally
			    {
					// The dialog is dismissed whether the launch worked or threw.
					dialog.dismiss();
			    }
	     }
	    
    }
	  //==========
	  private void showPOS(String posGUID)
	   	 {	   		
	   		try{	   		  
	   		  // Joins Pos to its pattern to get the pattern type and GUID, which choose the screen
	   		  // and the permission.
	   		  String SQL=" select PosPatterns.Type, Pos.PosPatternsGUID as PatternsGUID from Pos "; 
		  		 SQL+=" inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
		  		 SQL+=" where Pos.GUID = '"+posGUID+"' ";
	 		  
	 		  Intent i=null;
	 		  
	         ArbDbCursor cur=null;
	         try{
	           cur=Global.con().rawQuery(SQL);
			   cur.moveToFirst();		  	
			   // An unknown GUID gives no row, so nothing opens and no message is shown.
			   if(!cur.isAfterLast())
			   {
				   int type=cur.getInt("Type");
				   String patternsGUID=cur.getGuid("PatternsGUID");
				   
				   if (User.isView(patternsGUID))
				   {				
					// Types 0 and 2 both open PosTouchBase, and type 1 opens PosSales.
					if (type==0)				  	
					  i=new Intent(act, PosTouchBase.class);
					else if (type==1)				  	
					  i=new Intent(act, PosSales.class);
					else  if (type==2)				  	
						   i=new Intent(act, PosTouchBase.class);
								
					 i.putExtra("GUID",posGUID);
					 i.putExtra("PatternsGUID",patternsGUID);
					 
					 act.startActivity(i);
				
				   }else
	 		    	Global.showMes(R.string.mes_you_permission_access);
			   }
			 }finally{  
					    // The cursor is closed whether or not the launch succeeded.
					    if (cur!=null) cur.close();
					 }
	          
	   		}catch(Exception e)
	   		  {
	   			 Global.addError("273",e);
	   		  }   		
	   	 }
	  //===================
	  private void showPosBond(String posBondGUID)
	   	 {	   		
	   		try{	   		  
	   		  // Only the bond pattern GUID is needed, because every POS bond opens BondsPos.
	   		  String SQL=" select PosBonds.BondsPatternsGUID as PatternsGUID from PosBonds ";	   		
		 		 SQL+=" where PosBonds.GUID = '"+posBondGUID+"' ";
	 		  
	 		  Intent i=null;
	 		  
	         ArbDbCursor cur=null;
	         try{
	           cur=Global.con().rawQuery(SQL);
			   cur.moveToFirst();		  	
			   if(!cur.isAfterLast())
			   {
				   String patternsGUID=cur.getGuid("PatternsGUID");
				   
				   // Permission is checked against the bond pattern, as for bills and POS pages.
				   if (User.isView(patternsGUID))
				   {					
					  i=new Intent(act, BondsPos.class);
					  
					  i.putExtra("GUID",posBondGUID);
					  i.putExtra("PatternsGUID",patternsGUID);
					  
					  act.startActivity(i);
				
				   }else
	 		   	    Global.showMes(R.string.mes_you_permission_access);
			   }
			 }finally{  
					    // Closed in finally for the same reason as in showPOS.
					    if (cur!=null) cur.close();
					 }
	          
	   		}catch(Exception e)
	   		  {
	   			 Global.addError("273",e);
	   		  }   		
	   	 }
	  //=====================; 
	  //=========;
	  public boolean setSearch(String textP)
	    {     
		   try{ 
			  // First pass seeks an exact cell match across all rows; only when none exists does
			  // the second pass accept substrings.
			  for (int r=0;r<rowCount;r++)
			     for (int c=0;c<colReport.length;c++)	 
			  		if (colReport[c].isView && Row[c][r].equals(textP))
			  		{
			  			// Example: searching 12 when row 5 holds 123 and row 9 holds exactly 12
			  			// selects row 9, because exact matches are searched first.
			  			setPosRow(r);
				   		return true;			  		
			  		}
		   
		   
		   // Substring pass; the first row in order that contains the text is chosen, checking
		   // columns left to right.
		   for (int r=0;r<rowCount;r++)
		     for (int c=0;c<colReport.length;c++)	 
		  		if (colReport[c].isView && Row[c][r].indexOf(textP)>=0)				  	
			  	{
					setPosRow(r);
					return true;			  		
			  	}
		   // No match clears the selection and redraws.
		   selectRow=-1;
		   refresh();
		   return false;
			   
		   }catch(Exception e)
		    {
			// Errors are logged as 222 and reported as no match.
			Global.addError("222",e);
			return false;
		    }
	    }
		//=======
	  public void setPosRow(int posP)
		{
			try{
			   // Selection is stored before redrawing so getView paints the row with the select
			   // colour.
			   selectRow=posP; 
			   refresh();
			   // Scrolls the list so the selected row is visible.
			   list.setSelection(posP);
			}catch(Exception e)
		    {
				Global.addError("222",e);
		    }
		}	    
		//=========
		public void refresh()
		{
			try{
			  // Posts the redraw to the UI thread so refresh can be called from any thread.
			  act.runOnUiThread(new Runnable() {                                                                             
		        @Override
		        public void run() {
		        	try{
			        	 notifyDataSetChanged();
			           }catch(Exception e)
			            {
			             Global.addError("345",e);
			            }                       
		        }
			  }); 
				
			}catch(Exception e)
		    {
				Global.addError("218",e);
		    }
		}
	    
  } // end class
//========================================;
