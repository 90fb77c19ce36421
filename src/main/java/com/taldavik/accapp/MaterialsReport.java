/*
 * Builds and runs a sales-by-material report: the screen collects date, time, bill, table,
 * customer, waiter, group, material, part, user and bill-state filters, then turns them into one
 * SQL query. startReport wires the editors, loads the group option list and restores two saved
 * check states. reloadColumn declares the output columns whose names match the aliases the query
 * produces. clickOK reads every control, assembles the SELECT, joins, WHERE, GROUP BY and ORDER BY
 * text, and passes the query with a title and date label to MaterialsPreview.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Report screen that takes its date editors, user editor, option list and column helpers from
 * GeneralReport and supplies the fields specific to per-material sales.
 */
public class MaterialsReport extends GeneralReport {

    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    private ArbDBEditText editBillNum;
    private TablesEdit editTables;
    private WaitersEdit editWaiters;
    private CustomersEdit editCustomers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private PartsEdit editParts;
    private StateBillSpinner spinnerState;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkShowDaily;
    private CheckBox checkShowCanceledMaterial;
    private CheckBox checkDetailsBill;

    @Override
    public int getTitleID() {
        return R.string.materials_report;
    }
    
	@Override
	public int getLayoutID() {
		// Assigns optionSaveGUID as a side effect of handing back the layout id.
		optionSaveGUID = "materials_report";
		return R.layout.materials_report;
	}

	@Override
	public void startReport(View view) {
	    super.startReport(view);
	    
	    editStartTime = (TimeEdit) view.findViewById( R.id.editStartTime );
	    editStartTime.execute(this);
	    // The start and end times default to 00:00 and 23:59, so the chosen start and end dates
	    // cover whole days unless the user narrows them.
	    editStartTime.setTime(0, 0);
	    
	    editEndTime = (TimeEdit) view.findViewById( R.id.editEndTime );
	    editEndTime.execute(this);
	    editEndTime.setTime(23, 59);
	    
	    editBillNum = (ArbDBEditText) view.findViewById(R.id.editBillNum);
	    
	    editTables = (TablesEdit) view.findViewById(R.id.editTables);
	    editTables.execute(this);
	    
	    editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
	    editCustomers.execute(this);
	    editCustomers.addWherePos();

	    editWaiters = (WaitersEdit) view.findViewById(R.id.editWaiters);
	    editWaiters.execute(this);
	    
	    editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
	    editGroups.execute(this);

	    editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
	    editMaterials.execute(this);
	    
	    editParts = (PartsEdit) view.findViewById(R.id.editParts);
	    editParts.execute(this);
	    
	    spinnerState = (StateBillSpinner) view.findViewById(R.id.spinnerState);
	    spinnerState.execute(this, true);
	    
        checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
        checkShowCanceledMaterial = (CheckBox) view.findViewById(R.id.checkShowCanceledMaterial);
        
        checkDetailsBill = (CheckBox) view.findViewById(R.id.checkDetailsBill);
        checkDetailsBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDetailsBill();
            }
        });
        
        // Only groups with IsView = 1 are offered, sorted by Ord and then by the localized name
        // field; clickOK later places the ticked entries from getOption into an IN clause on
        // Materials.GroupGUID.
        String sql = " select GUID, " + Global.getFieldName() + " as Name from Groups "
                + " where IsView = 1 "
                + " order by Ord, " +  Global.getFieldName();            
		startOption(Global.conSync(), sql, R.string.groups);

		// Both check states are restored under a key made of the report title, an underscore and
		// the checkbox label, and the box's current state is the default when nothing has been
		// saved yet.
		checkDetailsBill.setChecked(Setting.getBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked()));
		checkShowDaily.setChecked(Setting.getBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked()));
        changeDetailsBill();

        // اگر قسمت تقسیم بندی نداشت برخی از ستون ها دیگر نمایش داده نشود
        if (Setting.isPartRestaurant == false) {
            View viewRest = view.findViewById(R.id.layoutRestaurant);
            viewRest.setVisibility(View.GONE);

            View viewPart = view.findViewById(R.id.layoutParts);
            viewPart.setVisibility(View.GONE);
        }

	}
	
	private void changeDetailsBill() {
	}
	
    @Override
    public void reloadColumn() {
    	super.reloadColumn();
    	
		// Exactly 15 columns are added below, one for each alias the query in clickOK selects.
		startColumn(15);

		// These column names must match the SQL aliases exactly, because the preview maps result
		// fields to columns by name.
		addColumnStr(1, "Number", R.string.bill_number);
		addColumnStr(1, "NumberDay", R.string.no_daily);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnStr(2, "CustomerName", R.string.customer );
		// Without restaurant parts, TableName and HostName are still added, but through
		// addColumnGuid, so the column list keeps lining up with the query's TableName and
		// HostName aliases.
		if (Setting.isPartRestaurant) {
		    addColumnStr(1, "TableName", R.string.table );
		    addColumnStr(1, "HostName", R.string.waiter );
		} else {
            addColumnGuid("TableName");
            addColumnGuid("HostName");
		}
		addColumnGuid("Code");
		addColumnStr(2, "Name", R.string.material);
		addColumnQty(1, "Qty", R.string.qty );
		addColumnPrice(1, "Price", R.string.price );
		addColumnPrice(1, "Total", R.string.total );
        // Unity becomes a text column, hidden by default, only when showUnityCount is 2 or more;
        // otherwise it is added through addColumnGuid.
        if (Setting.showUnityCount < 2)
            addColumnGuid("Unity");
        else
            addColumnStr(1, "Unity", R.string.unity ).isView = false;
		addColumnStr(1, "UserName", R.string.user ).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("PosGUID");
	}
	
	@Override
	public void clickOK(boolean latin) {
		super.clickOK(latin);
		
		try
		{
		    boolean showIntegratedBills = checkShowIntegratedBills.isChecked();
		    boolean showDaily = checkShowDaily.isChecked();
		    boolean showDetailsBill = checkDetailsBill.isChecked();
		    boolean showCanceledMaterial = checkShowCanceledMaterial.isChecked();
		    
		    CheckBox checkShowUser = getCheckBoxPart(Global.getLang(R.string.user));
		    // If no part checkbox labelled with the user string exists, user names are included as
		    // though it were checked.
		    boolean showUser = (checkShowUser != null) ? checkShowUser.isChecked() : true;
		    
		    // Hiding the bill columns has to be done before the preview opens, because
		    // ReportPreview receives the column set directly. Daily rows keep their date.
		    if (showDetailsBill == false) {
		        // Setting isView here changes the shared column set before ReportPreview.setColumn
		        // receives it.
		        getColumn("Number").isView = false;
		        getColumn("NumberDay").isView = false;
                if (showDaily == false)
                    getColumn("Date").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("TableName").isView = false;
                getColumn("HostName").isView = false;
                ReportPreview.setColumn(colReport);
		    }
			
		    String fieldName = Global.getFieldName();

		    if (latin)
	        	fieldName = Global.getFieldLatinName();
		    
		    // A bill number of 0 adds no Pos.Number filter.
		    int billNum = ArbConvert.StrToInt(editBillNum.getText().toString());
			String startTime = editStartTime.getDateTime( editStartDate.getDate() );
			String endTime = editEndTime.getDateTime( editEndDate.getDateEnd() );
	        String tableGUID = editTables.getGUID();
	        String customerGUID = editCustomers.getGUID();
	        String groupGUID = editGroups.getGUID();
	        String materialGUID = editMaterials.getGUID();
	        String partGUID = editParts.getGUID();
	        String userGUID = editUsers.getGUID();
	        int index = spinnerState.getIndex();
	        String waiterGUID = editWaiters.getGUID();
	        
	        String name = "";
	        
	        // Only one name goes into the title, checked in this order: customer, then group, then
	        // material. For example, a chosen customer "Ali" gives the title suffix ": Ali" even
	        // if a material is also chosen.
	        if ( ! customerGUID.equals( "00000000-0000-0000-0000-000000000000")) {
	            name = editCustomers.getName();
	        } else if ( ! groupGUID.equals( "00000000-0000-0000-0000-000000000000")) {
	            name = editGroups.getName();
	        } else if ( ! materialGUID.equals( "00000000-0000-0000-0000-000000000000")) {
	            name = editMaterials.getName();
	        }

	        if ( ! name.equals( "")) {
	            name = ": " + name;
	        }
	        
	        String sql = "";
	        
	        // Each of the three SELECT heads yields the same six aliases in the same order, so the
	        // rest of the row and the column list line up; summary modes return '' for bill
	        // fields, and daily mode keeps only Pos.Date.
	        if (showDetailsBill) {
	        
                sql = " select "
                        + " Pos.Number, "
                        + " Pos.NumberDay, "
                        + " Pos.Date, "
                        + " Coalesce(Customers." + fieldName + ", '') as CustomerName, "
                        + " Coalesce(Tables." + fieldName + ", '') as TableName, "
                        + " Coalesce(Hosts." + fieldName + ", '') as HostName, "
                        ;
	            
	        } else if (showDaily) {
	            sql = " select "
                        + " '' as Number, "
                        + " '' as NumberDay, "
                        + " Pos.Date, "
                        + " '' as CustomerName, "
                        + " '' as TableName, "
                        + " '' as HostName, "
	                    ;
	        } else {
	            sql = " select "
                        + " '' as Number, "
                        + " '' as NumberDay, "
                        + " '' as Date, "
                        + " '' as CustomerName, "
                        + " '' as TableName, "
                        + " '' as HostName, "
	                    ;
	        }
	        
	        // Quantities are turned into the item's sale unit by dividing by the matching unit
	        // factor: Unity 2 divides by Unit3Fact, so Qty 12 with Unit3Fact 6 gives 2; Total then
	        // multiplies that by the item price, for example 2 * 5 = 10. Unity 0 or any other
	        // value divides by 1, and Price is always 0.
	        sql += " Materials.Code, Materials." + fieldName + " as Name "
	                + " , sum( "
                    + "  PosItems.Qty / "
                    + "   Case PosItems.Unity "
                    + "     When 4 then Materials.Unit5Fact "
                    + "     When 3 then Materials.Unit4Fact "
                    + "     When 2 then Materials.Unit3Fact "
                    + "     When 1 then Materials.Unit2Fact "
                    + "     else 1 "
                    + "   end) as Qty "
	                + " , 0 as Price "
                    + " , sum( "
                    + "  PosItems.Qty / "
                    + "   Case PosItems.Unity "
                    + "     When 4 then Materials.Unit5Fact "
                    + "     When 3 then Materials.Unit4Fact "
                    + "     When 2 then Materials.Unit3Fact "
                    + "     When 1 then Materials.Unit2Fact "
                    + "     else 1 "
                    + "   end * PosItems.Price) as Total "
                    + " , Case PosItems.Unity "
                    + "     When 4 then Materials.Unit5 "
                    + "     When 3 then Materials.Unit4 "
                    + "     When 2 then Materials.Unit3 "
                    + "     When 1 then Materials.Unit2 "
                    + "     else Materials.Unity "
                    + "   end as Unity "
                    ;
	        
	        // The Users join and the Users name in GROUP BY are added under the same showUser
	        // test, so the selected column always has a matching join and grouping term.
	        if (showUser)
	            sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
	        else
	            sql += " , '' as UserName ";

	        sql += " , Materials.GUID as MaterialGUID ";

	        // Pos.GUID is selected only in detail mode, where it is also grouped on; summary rows
	        // carry a constant instead.
	        if (showDetailsBill)
	            sql += " , Pos.GUID as PosGUID ";
	        else
                sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
	        	        	               
	        // The inner joins drop items whose bill or material row is missing, while the left
	        // joins keep bills that have no customer, table or host, and Coalesce turns those
	        // missing names into ''.
	        sql += " from PosItems "
                + " inner join Pos on Pos.Guid = PosItems.ParentGUID "
                + " inner join Materials on Materials.Guid = PosItems.MaterialGUID "
                + " left join Customers on Customers.Guid = Pos.CustomerGUID "
                + " left join Tables on Tables.Guid = Pos.TableGUID "
                + " left join Hosts on Hosts.Guid = Pos.HostGUID " ;
	        
	        if (showUser)
	            sql += " left join Users on Users.Guid = PosItems.UserGUID ";
	        
	        // Both bounds compare Pos.DateTime, and both are built from the chosen date combined
	        // with the time editors.
	        sql += " where Pos.DateTime >= '" + startTime + "'"
                + " and Pos.DateTime <= '" + endTime + "'";
	        
			// Each filter below is appended only when its editor's GUID differs from the all-zero
			// value, and every clause starts with " and " so they can be chained after the date
			// range in any combination.
			if ( ! tableGUID.equals( "00000000-0000-0000-0000-000000000000")) {
			    sql += " and Pos.TableGUID = '" + tableGUID + "'"; 
			}
			
			if ( ! customerGUID.equals( "00000000-0000-0000-0000-000000000000")) {
			    sql += " and Pos.CustomerGUID = '" + customerGUID + "'"; 
			}

			if ( ! groupGUID.equals( "00000000-0000-0000-0000-000000000000")) {
			    // The group filter uses the list returned by Global.getParentGroup for the chosen
			    // group, inserted directly into an IN clause.
			    sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) "; 
			}
			
            if ( ! partGUID.equals( "00000000-0000-0000-0000-000000000000")) {
                sql += " and Materials.PartGUID = '" + partGUID + "' "; 
            }

            if ( ! materialGUID.equals( "00000000-0000-0000-0000-000000000000")) {
                sql += " and PosItems.MaterialGUID = '" + materialGUID + "'"; 
            }
            
			if ( ! userGUID.equals( "00000000-0000-0000-0000-000000000000")) {
			    sql += " and Pos.UserGUID = '" + userGUID + "'"; 
			}

			if ( ! waiterGUID.equals( "00000000-0000-0000-0000-000000000000")) {
			    sql += " and Pos.HostGUID = '" + waiterGUID + "' "; 
			}
			
            // Spinner position 0 adds no state filter; other positions map to StateBill = index -
            // 1, so position 3 selects StateBill 2.
            if ( index > 0 ) {
                sql += " and Pos.StateBill = " + Integer.toString(index - 1);
            }   
            
            if ( billNum != 0) {
                sql += " and Pos.Number = " + Integer.toString(billNum); 
            }

			// Unless integrated bills are shown, only bills with IsExport = 0 are included.
			if (showIntegratedBills == false) {
			    sql += " and Pos.IsExport = 0 ";
			}
			
			// When checked, only item lines with a negative quantity are kept, so the report then
			// lists only those lines.
			if (showCanceledMaterial)
                sql += " and (PosItems.Qty < 0) ";
			
            String optionSql = getOption();

            // An empty option string adds nothing; otherwise it is placed inside an IN list on the
            // material's group.
            if (optionSql.equals("") == false) 
                sql += " and Materials.GroupGUID in (" + optionSql + ")"; 
			
			// Grouping by PosItems.Unity and the unit-name CASE keeps each unit of a material on
			// its own row, so quantities in different units are not added together.
			sql += " group by " 
					+ " Materials.Code"
					+ ", PosItems.Unity "
					+ ", Materials." + fieldName
					+ ", Materials.GUID "
                    + " , Case PosItems.Unity "
                    + "     When 4 then Materials.Unit5 "
                    + "     When 3 then Materials.Unit4 "
                    + "     When 2 then Materials.Unit3 "
                    + "     When 1 then Materials.Unit2 "
                    + "     else Materials.Unity "
                    + "   end  "
					;
            
			if (showUser)
			    sql += " , Users." + fieldName;
			
			// In detail mode every bill field that is selected is also grouped on, which yields
			// one row per bill, material and unit; daily mode groups only by date, giving one row
			// per day, material and unit.
			if (showDetailsBill) {
                sql += ", Pos.GUID"
                    + ", Pos.Number"
                    + ", Pos.NumberDay"
                    + ", Pos.Date"
                    + ", Customers." + fieldName 
                    + ", Tables." + fieldName 
                    + ", Hosts." + fieldName 
                    + " ";
			} else if (showDaily) {
	             sql += ", Pos.Date ";
			}
			
			// Rows are always sorted by the material name in the chosen language field, whichever
			// grouping mode is active.
			sql += " order by Materials." + fieldName;
			
	        // The preview gets the finished SQL text together with the title, name suffix and a
	        // date label built from the same start and end strings used in the WHERE clause.
	        Intent intent = new Intent( this, MaterialsPreview.class );	
            intent.putExtra( "title", Global.getLang(R.string.materials_preview) + name );
            intent.putExtra( "date", Global.getDateReport(startTime, endTime) );
            intent.putExtra( "sql", sql );
	        startActivity( intent );

			// The detail and daily choices are saved only after the preview has been started,
			// under the same keys startReport reads.
			Setting.setBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked());
			Setting.setBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked());
			
		}
		catch (Exception e) {
			// Any exception while building the query or starting the preview is reported through
			// Global.addError with code "289" and is not rethrown.
			Global.addError("289", e);
		}
		
	}
		
}
