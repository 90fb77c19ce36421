/*
 * Builds the search query for bond records from tableName. It selects Number as both Number and
 * Name, an empty Code, Date and Notes. It filters by the exact Number when search text is given
 * and by getwhereAdapter, sorts newest first, and caps the result at Setting.showMaxSearch using
 * TOP on MSSQL and LIMIT otherwise.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsBase extends ArbDbPrinterActivity {
	
	@Override
	public String getwhereAdapter() {
		super.getwhereAdapter();
		return whereField;
	}
	
	@Override
	public String getSqlAdapter(String searchName) {
		
		super.getSqlAdapter(searchName);
		String table = tableName;
		String result = "";
		
		try
		{			

			
			String where1 = getwhereAdapter();

			String where2 = "";
			
			if (!searchName.equals(""))
				where2 = " (Number = '" + searchName.replace("'", "''") + "') ";
			
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			{
				result = " select  top " + Integer.toString(Setting.showMaxSearch);
			} else result = " select ";
			
			
			result = result + " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + table;
	      		
			if (!where2.equals(""))
			{
				result += " where " + where2;
				if (!where1.equals(""))
				{
					result += " and " + where1;
				}
			} else
			if (!where1.equals(""))
			{
				result += " where " + where1;
			}		
			
						
			result += " order by Date DESC, Number DESC";
			
			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
			{
				result += " LIMIT " + Integer.toString(Setting.showMaxSearch);
			}
			
		} catch (Exception ex) {
			Global.addError("259",ex);
			Global.addMes(result);
		}
		
		return result;
	}

}
