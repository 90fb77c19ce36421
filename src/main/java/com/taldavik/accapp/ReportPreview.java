/*
 * Shows a tabular report in a list and lets the user search it, print it as page bitmaps, or
 * export it to Excel or CSV. Column definitions reach the screen through the static colReportHold,
 * which setColumn fills before the activity starts. onCreate copies those columns into colReport,
 * reads title, date and SQL from the intent extras and wires the toolbar buttons. It then builds
 * the PreviewAdapter on a worker thread. The print and export paths share that adapter and the
 * footer totals stored by setFooter; each runs on its own thread behind a progress dialog and
 * hands the adapter, title, date and non-empty footer strings to a report writer.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbFile;

public class ReportPreview extends ArbDbStyleActivity {

	private ListView listReport;
	/**
	 * Instance copy of the column definitions, filled by setColumn2 from colReportHold and handed
	 * to the PreviewAdapter.
	 */
	public PreviewAdapter.ColReport colReport[];
	private String sql;
	public String sql2 = "";
	private PreviewAdapter detailsAdapter;
	private String title;
	private String date;
	/**
	 * Ten footer total strings indexed by setFooter's ind; onCreate fills every slot with "" so
	 * the print and export loops can call equals without a null check, and only non-empty slots
	 * are passed on.
	 */
	private String[] footer;
	public final int maxRow = 100000;
	private ArbDBEditText editSearch;
	/**
	 * True while the search field replaces the title bar; search_click flips it.
	 */
	private boolean isViewSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			footer = new String[10];
			for(int i=0;i<footer.length;i++){
				footer[i] = "";
			}
			
			// setColumn must have been called before this activity starts; with colReportHold
			// still null, as after the process was recreated, the screen is closed.
			if(colReportHold == null){
				finish();
				return;
			}
			// Copies colReportHold into this instance's own ColReport objects, so a later
			// setColumn call for another report builds new holder objects and leaves these
			// untouched.
			setColumn2();
			title = getIntent().getExtras().getString("title");
			date = getIntent().getExtras().getString("date");
			sql = getIntent().getExtras().getString("sql");
			try{
				sql2 = getIntent().getExtras().getString("sql2");
			} catch(Exception ex){}
			
			// Empty hook here; called after the standard extras are read and before the layout is
			// inflated.
			reloadExtras();
			
			setContentView(R.layout.report_preview);
			
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(title);
			
			textTitle.setOnClickListener(new clear_mes_click());
			textTitle.setOnLongClickListener(new processor_click());
			
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			
			ImageView image = (ImageView) findViewById(R.id.imageMenu);
			image.setOnClickListener(new menu_click());
	        
			ImageView imagePrint = (ImageView) findViewById(R.id.imagePrint);
			imagePrint.setOnClickListener(new print_click());
	        
			ImageView imageExcel = (ImageView) findViewById(R.id.imageExcel);
			imageExcel.setOnClickListener(new excel_click());
	        
			ImageView imageCSV = (ImageView) findViewById(R.id.imageCSV);
			imageCSV.setOnClickListener(new csv_click());
	        
			editSearch = (ArbDBEditText)findViewById(R.id.editSearch);

			ImageView imageSearch = (ImageView) findViewById(R.id.imageSearch);
			imageSearch.setOnClickListener(new search_click());
			
			// Each text change reruns the search, including the change made by setText("") when
			// the field opens; searchWord ignores empty text.
			editSearch.addTextChangedListener(new TextWatcher(){
			    public void afterTextChanged(Editable s) {
			    	searchWord();
			    }
			    public void beforeTextChanged(CharSequence s, int start, 
			      int count, int after){
			    }
			    public void onTextChanged(CharSequence s, int start, 
			      int before, int count) {
			    }
			}); 
			
			// Runs last, after the layout exists, because the adapter is given the list view from
			// this layout.
			reloadReportThred();
		} catch(Exception ex){
			Global.addError("303", ex);
		}
	}
	
	/**
	 * Toggles between the title bar and the search field. Opening clears the field, focuses it and
	 * asks for the soft keyboard; closing restores the title and applies whatever text remains in
	 * the field.
	 */
	private class search_click implements View.OnClickListener{

		public void onClick(View v) {
			try {
				if(isViewSearch){
					isViewSearch = false;
					findViewById(R.id.include_title_main).setVisibility(View.VISIBLE);
					editSearch.setVisibility(View.GONE);
					searchWord();
				} else {
					isViewSearch = true;
					findViewById(R.id.include_title_main).setVisibility(View.GONE);
					editSearch.setVisibility(View.VISIBLE);
					editSearch.setText("");
					editSearch.requestFocus();

					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.toggleSoftInput(0, 0);
						inputMethodManager.showSoftInput(editSearch, 2);
					}
				}
			} catch (Exception e) {
				Global.addError("351", e);
			}
		}
		
	};
	/**
	 * Passes the current search text to the adapter; empty text is not passed on. If the adapter
	 * has not been built yet, the null access is caught and logged with "351".
	 */
	private void searchWord() {
		try {
			String search = editSearch.getText().toString();
			if(!search.equals("")){
				detailsAdapter.setSearch(search);
			}
		} catch (Exception e) {
			Global.addError("351", e);
		}
	}

	/**
	 * Closes the preview.
	 */
	private class menu_click implements View.OnClickListener{

		public void onClick(View v) {
			finish();
		}
		
	};
	/**
	 * Builds the PreviewAdapter on a worker thread behind a modal progress dialog, then attaches
	 * it to the list on the UI thread, since views may only be changed there. The dialog is
	 * cancelled in finally so it closes even when construction throws; that cancel can run before
	 * the posted setAdapter does.
	 */
	@SuppressWarnings("deprecation")
	private void reloadReportThred(){
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				Global.getLang(R.string.report_please_wait), true);
		new Thread() {
			public void run() {
				try {
					listReport = (ListView) findViewById(R.id.listReport);
					detailsAdapter = new PreviewAdapter(ReportPreview.this, listReport, colReport, sql, sql2);

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								listReport.setAdapter(detailsAdapter);
							} catch (Exception e) {
								Global.addError("351", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("351", e);
				} finally {
					dialog.cancel();
				}
			}
		}.start();
		
	}

	/**
	 * Renders page bitmaps off the UI thread and, when getBitmapFromView returns non-null, builds
	 * a GeneralPreview with them on the UI thread using the report printer setting. A null result,
	 * as for a PDF-sized report or a render error, leads to nothing further.
	 */
	private class print_click implements View.OnClickListener{

		public void onClick(View v) {
			try{
				final ProgressDialog dialog = ProgressDialog.show(ReportPreview.this, "",
								Global.getLang(R.string.report_please_wait), true);
				new Thread() {
					public void run() {
						try{
							final Bitmap[] bmp = getBitmapFromView();
							if(bmp != null){
								runOnUiThread(new Runnable(){
									public void run(){
										@SuppressWarnings("unused")
										GeneralPreview mGeneralPreview = new GeneralPreview(ReportPreview.this, Setting.printerReportsDef, null, bmp);
									}
								});
							}
						} catch(Exception ex){
							Global.addError("454", ex);
						} finally {
							dialog.cancel();
						}
					}
				}.start();
			} catch(Exception ex){
				Global.addError("454", ex);
			}
		}
		
	};

	/**
	 * Runs exportExcel on a worker thread; the progress dialog is cancelled in finally whether or
	 * not the export succeeds.
	 */
	private class excel_click implements View.OnClickListener{

		public void onClick(View v) {
			try{
				final ProgressDialog dialog = ProgressDialog.show(ReportPreview.this, "",
								Global.getLang(R.string.report_please_wait), true);
				new Thread() {
					public void run() {
						try{
							exportExcel();
						} catch(Exception ex){
							Global.addError("454", ex);
						} finally {
							dialog.cancel();
						}
					}
				}.start();
			} catch(Exception ex){
				Global.addError("454", ex);
			}
		}
		
	};

	/**
	 * Same pattern as excel_click, running exportCSV instead.
	 */
	private class csv_click implements View.OnClickListener{

		public void onClick(View v) {
			try{
				final ProgressDialog dialog = ProgressDialog.show(ReportPreview.this, "",
								Global.getLang(R.string.report_please_wait), true);
				new Thread() {
					public void run() {
						try{
							Thread.sleep(1);
							exportCSV();
						} catch(Exception ex){
							Global.addError("454", ex);
						} finally {
							dialog.cancel();
						}
					}
				}.start();
			} catch(Exception ex){
				Global.addError("454", ex);
			}
		}
		
	};
	public void reloadExtras(){
		
	}
	/**
	 * Stores a footer total and shows it in the view named "textTotal0" followed by ind, so ind 3
	 * looks up textTotal03. The work is posted to the UI thread so callers on other threads can
	 * use it. ind must be 0 to 9 to fit footer; any other index throws inside the try, is logged
	 * with "310", and the total row is not made visible.
	 */
	public void setFooter(int ind, String str){
		

		runOnUiThread(new Runnable(){
			 public void run()
			 {
				try{
					int ind3 = ArbFile.getLayoutID(ReportPreview.this, "textTotal0" + Integer.toString(ind));
					footer[ind] = str;
					TextView textTotal = (TextView)findViewById(ind3);
					textTotal.setText(str);
					textTotal.setVisibility(View.VISIBLE);

					findViewById(R.id.linearTotalMain).setVisibility(View.VISIBLE);
				} catch(Exception ex){
					Global.addError("310", ex);
				}
			 }
		});
	}
	/**
	 * Fills a ReportPrint with the translated title, the date, the adapter and the non-empty
	 * footers packed in index order, so footers set at slots 0 and 4 become total[0] and total[1].
	 * It then renders with the print font size and bold settings. Returns null on error, and also
	 * when ReportPrint.Excute writes a PDF instead of bitmaps.
	 */
	public Bitmap[] getBitmapFromView() {
		
		ReportPrint mData = new ReportPrint();
		try{
			mData.title = Global.getLang(title);
			mData.date = date;
			mData.details = detailsAdapter;
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					mData.total[mData.totalCount] = footer[i];
					mData.totalCount++;
				}
			}
			
			return mData.Excute(this, Setting.sizeFontPrintReport, Setting.isPrintBoldFontReport);

		} catch(Exception ex){
			Global.addError("453", ex);
		}
		return null;
	}
	/**
	 * Copies five fields of each given column into new objects in the static holder, so later
	 * changes the caller makes to its own array do not reach the preview.
	 */
	public static void setColumn(PreviewAdapter.ColReport colReport_[]){
		colReportHold = new PreviewAdapter.ColReport[colReport_.length];
		for(int i=0;i<colReportHold.length;i++){
			colReportHold[i] = new PreviewAdapter.ColReport();
			colReportHold[i].size1 = colReport_[i].size1;
			colReportHold[i].name = colReport_[i].name;
			colReportHold[i].field = colReport_[i].field;
			colReportHold[i].type = colReport_[i].type;
			colReportHold[i].isView = colReport_[i].isView;
		}
	}
	public void setColumn2(){
		colReport = new PreviewAdapter.ColReport[colReportHold.length];
		for(int i=0;i<colReport.length;i++){
			colReport[i] = new PreviewAdapter.ColReport();
			colReport[i].size1 = colReportHold[i].size1;
			colReport[i].name = colReportHold[i].name;
			colReport[i].field = colReportHold[i].field;
			colReport[i].type = colReportHold[i].type;
			colReport[i].isView = colReportHold[i].isView;
		}

	}
	/**
	 * Packs the translated title, date, adapter and non-empty footers the same way as
	 * getBitmapFromView and hands them to ReportExcel. Errors are logged with "453" and not
	 * rethrown, so the caller's dialog still closes.
	 */
	private void exportExcel(){

		ReportExcel mData = new ReportExcel(Global.getLang(title));
		try{
			mData.date = date;
			mData.details = detailsAdapter;
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					mData.total[mData.totalCount] = footer[i];
					mData.totalCount++;
				}
			}
			mData.Excute(this, 15);
		} catch(Exception ex){
			Global.addError("453", ex);
		}
	}
	/**
	 * As exportExcel, but writes through ReportCSV.
	 */
	private void exportCSV(){

		ReportCSV mData = new ReportCSV(Global.getLang(title));
		try{
			mData.date = date;
			mData.details = detailsAdapter;
			for(int i=0;i<footer.length;i++){
				if(!footer[i].equals("")){
					mData.total[mData.totalCount] = footer[i];
					mData.totalCount++;
				}
			}
			mData.Excute(this, 15);
		} catch(Exception ex){
			Global.addError("453", ex);
		}
	}
	public void endReloadAdapter(PreviewAdapter _detailsAdapter){
		
	}
	/**
	 * Static hand-off for column definitions between setColumn and onCreate; it outlives each
	 * activity instance and is shared by all of them.
	 */
	public static PreviewAdapter.ColReport colReportHold[];

}
