/*
 * Collects per-user money figures into an array of ArbDbClass.AdminUsers. getBalanceAll first
 * loads the visible users, then fills in unexported POS totals by pay type, unexported POS bond
 * balances, and box and bank balances from entry bonds. Each later step matches its rows to the
 * array by user GUID, so users missing from the first query get no figures. Any exception is
 * logged under code "333", and the method returns null instead of a partial array.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BalanceAll{
	
	public BalanceAll(){};
	
	public ArbDbClass.AdminUsers[] getBalanceAll(){
		ArbDbClass.AdminUsers[] listUsers = null;
		
		try{			
			ArbDbCursor cur = null;
			try{				
				String sql = " select GUID, " + Global.getFieldName() + " as Name from Users ";
				sql += " where IsView = 1 ";
				
				// All visible users are listed only in Admin1 mode, or when the user holds the
				// "merger_and_send_user_billing" view right and the mode is not Distribution. In
				// every other case, only Global.userGUID is listed.
				if((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1) && ((!User.isView("merger_and_send_user_billing")) || (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution))){
					sql += " and GUID = '" + Global.userGUID + "'";
				}
												
				cur = Global.con().rawQuery(sql);
				// The array is sized from the row count, and i starts at -1 so that each pass
				// increments it before filling a slot.
				listUsers = new ArbDbClass.AdminUsers[cur.getCountRow()];
				
				int i = -1;
				cur.moveToFirst();
				
				while(!cur.isAfterLast()){
					i++;
					listUsers[i] = new ArbDbClass.AdminUsers();
					listUsers[i].guid = cur.getGuid("GUID");
					listUsers[i].name = cur.getStr("Name");
					listUsers[i].boxPOS = 0;
					listUsers[i].bankPOS = 0;
					listUsers[i].futuresPOS = 0;
					listUsers[i].paymentPOS = 0;
					listUsers[i].box = 0;
					listUsers[i].bank = 0;
								
					cur.moveToNext();
				}
			}finally{
				if(cur != null){
					cur.close();
					cur = null;
				}
			}
			
			try{
				// Only POS rows with StateBill 2 and IsExport 0 count. Grouping by user and
				// PayType gives at most one row per pay type: 0 fills boxPOS, 1 fills futuresPOS
				// and paymentPOS, and 2 fills bankPOS. Other types are ignored.
				String sql = " select UserGUID, sum(TotalNet) as Total, sum(Payment) as Payment, PayType from Pos ";
				sql += " where (StateBill = " + Integer.toString(2) + ")";
				sql += " and (IsExport = 0) ";
				sql += " group by UserGUID, PayType ";
				
				cur = Global.con().rawQuery(sql);
				cur.moveToFirst();
				
				while(!cur.isAfterLast()){
					for(int i=0; i<listUsers.length; i++){
						if(listUsers[i].guid.equals(cur.getGuid("UserGUID"))){							
							int type = cur.getInt("PayType");
							if(type == 0){								
								listUsers[i].boxPOS = cur.getDouble("Total");
							}else if(1 == type){
								listUsers[i].futuresPOS = cur.getDouble("Total");
								listUsers[i].paymentPOS = cur.getDouble("Payment");
							}else if(2 == type){
								listUsers[i].bankPOS  = cur.getDouble("Total");
							}													
						}
					}
					
					cur.moveToNext();
				}
			}finally{
				if(cur != null){
					cur.close();
					cur = null;
				}
			}
			
			try{
				// bondPOS is the net Debit minus Credit of the user's unexported PosBonds.
				String sql = " select sum(Debit-Credit) as Total, UserGUID from PosBonds ";
				sql += " where (IsExport = 0) ";
				sql += " group by UserGUID ";
				
				cur = Global.con().rawQuery(sql);
				cur.moveToFirst();
				
				while(!cur.isAfterLast()){
					for(int i=0; i<listUsers.length; i++){
						if(listUsers[i].guid.equals(cur.getGuid("UserGUID"))){
							listUsers[i].bondPOS = cur.getDouble("Total");								
						}
					}
					
					cur.moveToNext();
				}
			}finally{
				if(cur != null){
					cur.close();
					cur = null;
				}
			}
						
			for(int i=0; i<listUsers.length; i++){								
				// The box account GUID comes from the user's Options row keyed accountBox, with
				// the given GUID as fallback. The balance is Debit minus Credit over every entry
				// line whose account is in the list from Global.getParentAcccount, read as text
				// with default "0" and then converted.
				String accGUID = Global.con().getValueStr("Options", "Name", " KeyName = 'accountBox' and UserGUID = '" + listUsers[i].guid + "' ", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
				if(!accGUID.equals("00000000-0000-0000-0000-000000000000")){
					String sql = "";
					sql += " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
					sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
					sql += " where EntryBondsItems.AccountGUID in (";
					sql += Global.getParentAcccount(accGUID);
					sql += ") ";
					
					String total = Global.con().getValueSQL(sql, "Total", "0");
					listUsers[i].box = ArbConvert.StrToDouble(total);
				}
								
				// The bank balance is computed the same way, from the user's accountBank option
				// and its own fallback GUID.
				accGUID = Global.con().getValueStr("Options", "Name", " KeyName = 'accountBank' and UserGUID = '" + listUsers[i].guid + "' ", "35FEBB40-3C8C-4128-B25F-57DA55DB125A");
				if(!accGUID.equals("00000000-0000-0000-0000-000000000000")){
					String sql = "";
					sql += " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
					sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
					sql += " where EntryBondsItems.AccountGUID in (";
					sql += Global.getParentAcccount(accGUID);
					sql += ") ";
					
					String total = Global.con().getValueSQL(sql, "Total", "0");
					listUsers[i].bank = ArbConvert.StrToDouble(total);					
				}
			}
		}catch(Exception e){
			Global.addError("333", e);
			return null;
		}
		
		return listUsers;		
	}
}
