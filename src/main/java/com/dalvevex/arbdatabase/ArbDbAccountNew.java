/*
 * Creates rows in the Accounts table by building SQL text. One method inserts the fixed customers
 * account under the GUID set in ArbDbSetting; the other adds a child under a given parent, using
 * the next Number and a three-digit sub-code appended to the parent's code. Text values pass
 * through sqlText, which doubles single quotes. Both methods catch any exception, log it with code
 * "0201" and return a fixed fallback GUID.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbAccountNew 
{
	// ------------------------------------------------
	
	public String setAccountCustomer() 
	{
		// Inserts a top-level row with Number 1 and code "121" whose ParentGUID and FinalGUID are
		// the fixed fallback GUID; the key returned is the configured parentCustomerDef.
		try 
		{
			//----------------------------------------------
			
			String guid = ArbDbSetting.parentCustomerDef;
			
			String query = " insert into Accounts ";
			query = query + " ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  ) ";
			query = query + " values ";
			query = query + " ( ";
			query = query + " " + "1" + ",";
			query = query + " " + " '" + "121" + "' " + ",";
			query = query + " " + " '" + "Customers" + "' " + ",";
			query = query + " " + " '" + "الزبائن" + "' " + ",";
			query = query + " " + " '" + "00000000-0000-0000-0000-000000000000" + "' " + ",";
			query = query + " " + " '" + "00000000-0000-0000-0000-000000000000" + "' " + ",";
			query = query + " " + "1" + ",";
			query = query + " " + " '" + "" + "' " + ",";
			query = query + " " + "1" + ",";
			query = query + " " + " '" + ArbDbGlobal.getDateTimeNow() + "' " + ",";
			query = query + " " + " '" + ArbDbGlobal.userGUID + "' " + ",";
			query = query + " " + " '" + guid + "' ";
			query = query + " ) ";
			
			ArbDbGlobal.con().execute(query);	
			return guid;
			
			//----------------------------------------------
		}
		catch (Exception e) 
		{ 
			ArbDbGlobal.addError("0201",e); 
			return "00000000-0000-0000-0000-000000000000"; 
		}
	}	//	public String setAccountCustomer()
	
	// ------------------------------------------------
	
	public String getAccountNew(String parentGuid, String name, String latinName, int typeBalance, boolean noUserAcc)
	{
		// A null latinName or name throws when first used and ends in the catch, which returns the
		// fallback GUID.
		try
		{
			//----------------------------------------------
			
			String query="";
			String code="";
			int number=0;
			int i=0;
			
			if (latinName.equals(""))
			{
				// An empty Latin name falls back to name.
				latinName=name;
			}
			
			query=" select Max(Number) As Num from Accounts ";
			number=ArbDbGlobal.con().getIntSQL(query,"Num",0);
			// The new Number is one above the largest existing Number.
			number++;
			
			//----------------------------------------------
			
			query=" select Count(*) As Count from Accounts  ";
			query=query+" where ParentGuid = '"+sqlText(parentGuid)+"'";
			
			i=ArbDbGlobal.con().getIntSQL(query,"Count",1);
			
			// The sub-code search starts at the sibling count, raised to at least 1 for a parent
			// with no children.
			if (i<=0) i=1;
			
			//----------------------------------------------
			
			query=" select Code from Accounts  where GUID = '"+sqlText(parentGuid)+"'";
			code=ArbDbGlobal.con().getValueSQL(query,"Code","");
			
			//----------------------------------------------
			
			// find the first free three-digit sub-code under the parent
			boolean b=true;
			int j=0;
			String s="";
			
			while (b==true)
			{
				s=Integer.toString(i);
				
				j=s.length();
				// Left-pads with zeros to three digits; a value of 1000 or more stays four digits
				// long.
				while (j<3)
				{
					s="0"+s;
					j=s.length();
				}
				
				query=" select Count(*) as Num from Accounts  ";
				query=query+" where ParentGUID = '"+sqlText(parentGuid)+"' and Code = '"+sqlText(code)+s+"'";
				
				j=ArbDbGlobal.con().getIntSQL(query,"Num",0);
				
				if (j==0)
				{
					b=false;
				}
				// i is incremented even on a hit, but s keeps the free suffix. Example: parent
				// code "121" with two children starts at i=2 and tries "121002"; if that is taken,
				// "121003" is free and s ends as "003".
				i++;
			}
			
			//----------------------------------------------
			
			query=" insert into Accounts ";
			query=query+" ( Number,  Code,  Name,  LatinName,  ParentGUID,  FinalGUID,  Type,  TypeBalance,  Notes,  IsView,  ModifiedDate,  UserGUID,  Guid  ) ";
			// The insert selects from the parent row, so the new row copies the parent's FinalGUID
			// and Type and takes the parent's GUID as its ParentGUID; if no parent row matches, no
			// row is inserted.
			query=query+" Select ";
			query=query+" "+Integer.toString(number)+", ";
			query+=" '"+sqlText(code)+s+"', ";
			query+=" '"+name.replace("'", "''")+"', ";
			query+=" '"+latinName.replace("'", "''")+"', ";
			query+=" GUID,  FinalGUID,  Type, "+Integer.toString(typeBalance)+",  '', 1, ";
			query+=" '"+ArbDbGlobal.getDateTimeNow()+"', '"+ArbDbGlobal.userGUID+"', '"+ArbDbGlobal.newGuid()+"' ";
			query+=" ";
			query+=" from Accounts ";
			query+=" where GUID = '"+sqlText(parentGuid)+"' ";
			
			// A false result from execute returns the fallback GUID before any UserAcc link is
			// made.
			if (ArbDbGlobal.con().execute(query)==false)
			{
				return "00000000-0000-0000-0000-000000000000";
			}
			
			//----------------------------------------------
			
			query=" select GUID from Accounts  where ParentGUID = '"+sqlText(parentGuid)+"' and Code Like '"+sqlText(code)+s+"'";
			String guid=ArbDbGlobal.con().getValueSQL(query,"GUID","00000000-0000-0000-0000-000000000000");
			
			//----------------------------------------------
			
			if (noUserAcc == false)
			{
				// Links the new account to the current user unless noUserAcc is true.
				query=" insert into UserAcc (GUID, UserGUID, AccountGUID) values ('"+ArbDbGlobal.newGuid()+"', '"+ArbDbGlobal.userGUID+"', '"+guid+"')";
				ArbDbGlobal.con().execSQL(query);	
				
				// The same link statement is replayed on the sync connection only when all four
				// startup, application and connection-type checks pass.
				if (ArbDbSetting.isSyncStartup() == true)
				if (ArbDbGlobal.isApplication1() == true)
				if (ArbDbGlobal.isSyncStartup == true)
				if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.SQLite2)
				{
					ArbDbGlobal.conSync().execSQL(query);
				}
			}
			
			//----------------------------------------------
			
            return guid;
            
            //----------------------------------------------
		}
		catch (Exception e)
		{
			ArbDbGlobal.addError("0201",e);
			return "00000000-0000-0000-0000-000000000000";
		}
	}	//	public String getAccountNew(String parentGuid, String name, String latinName, int typeBalance, boolean noUserAcc)
	
	// ------------------------------------------------
	
	private static String sqlText(String value)
	{
		// Doubles single quotes so values can sit inside quoted SQL literals; null passes through,
		// and string concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// ------------------------------------------------

}	//	class
