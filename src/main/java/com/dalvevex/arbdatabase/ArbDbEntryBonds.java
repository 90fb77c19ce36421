/*
 * Creates an EntryBonds header row and returns its new GUID, numbering it one above the table's
 * current maximum; the shorter overload takes the user from the global current user.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBonds 
{

	public static String addEntryBonds(String date, String notes, String currencyGUID, double currencyVal)
	{
		return addEntryBonds(date, notes, ArbDbGlobal.userGUID, currencyGUID, currencyVal);
	}
	
	public static String addEntryBonds(String date, String notes, String userGUID, String currencyGUID, double currencyVal)
	{
		try
		{
			// E.g. a current maximum of 41 gives 42.
			int number = ArbDbGlobal.getMaxNumber("EntryBonds", "") + 1;
			
			String sql =  " insert into EntryBonds "
						+ " (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID) "
						+ " values ";
			
				sql +=  " (?, ?, ?, ?, ?, ?, ?, ?) ";
			
			ArbDbStatement statement = ArbDbGlobal.con().compileStatement(sql);

			String guid = ArbDbGlobal.newGuid();

			statement.bindInt(1, number);			
			statement.bindGuid(2, guid );			
			statement.bindDate(3, date);
			statement.bindStr(4, notes);
			statement.bindGuid(5, currencyGUID);
			statement.bindDouble(6, currencyVal);
			statement.bindDateTime(7, ArbDbGlobal.getDateTimeNow());
			statement.bindGuid(8, userGUID);

			statement.executeInsert();

			return guid;
		}
		catch(Exception ex)
		{
			// On any failure the error is logged with code 0147 and the all-zero GUID is returned
			// instead of throwing.
			ArbDbGlobal.addError("0147", ex);
			return "00000000-0000-0000-0000-000000000000";
		}

	}
	
}
