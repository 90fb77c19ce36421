/*
 * Computes a per-unit cost for a material from the purchase lines of bills whose pattern is marked
 * to affect cost price, and finds the last sale price to a customer. getCost picks one of four
 * costing queries by an index. Each query builds SQL text that joins BillItems to Bills,
 * BillsPatterns and Materials, and reads one number through Global.con(). Prices become per-unit
 * figures by dividing by the Materials factor column that BillItems.Unity selects, and every query
 * appends the optional VAT and end-date parts the same way. Any exception is logged and the method
 * returns 0.
 */
package com.taldavik.accapp;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class Materials {

	
	/**
	 * Index 1 and 5 both give the weighted average, 0 gives the maximum, 3 gives the last purchase
	 * scaled by bill discounts, and every other value, negative ones included, gives the plain
	 * last purchase. EndDate must not be null, since each query calls equals on it; a null ends in
	 * the catch and returns 0.
	 */
	public static double getCost(String GUID,int IndexCost,boolean IsTax,String EndDate){
		try{
			
			Double Result=0.0;
			
			if(IndexCost==1||IndexCost==5){
				
				Result=getCostMiddle(GUID, IsTax, EndDate);
				
			}else if(IndexCost==0){
				
				Result=getCostMaximum(GUID, IsTax, EndDate);
				
			}else if(IndexCost==3) {
				
				Result=getCostLastPurchaseDeductions(GUID,IsTax, EndDate);
				
			}else {//IndexCostLastPurchase
				
				Result=getCostLastPurchase(GUID,IsTax, EndDate);
				
			}
			
			return Result;
			
		}catch(Exception e){
			Global.addError("088",e);
		}
		return 0;
	}
	
	//متوسط گيرى
	public static double getCostMiddle(String GUID,boolean IsTax,String EndDate){
		
		ArbDbCursor cur=null;
		try{
			
			String SQL=" select ";
			
			SQL+=" sum( ";
			
			// With IsTax, a line's whole VAT is added to its converted amount before summing, so
			// here the tax is not divided by the unit factor, unlike in the other queries.
			if(IsTax){
				SQL+=" BillItems.VAT + ";
			}
			
			// Total is the sum of Price × Qty divided by the factor for the line's unit, and Qty
			// is the raw quantity sum. For example, lines of 2 at 10 and 3 at 20, both with Unity
			// 0, give Total 80 and Qty 5.
			SQL+=" BillItems.Price " +
					" *  BillItems.Qty" +
					" /  Case BillItems.Unity" +
					"    When 1 then Materials.Unit2Fact" +
					"    When 2 then Materials.Unit3Fact" +
					"    When 3 then Materials.Unit4Fact" +
					"    When 4 then Materials.Unit5Fact" +
					"    else 1  end " +
					" ) as Total ," +
					" sum(BillItems.Qty) as Qty" +
					" from BillItems " +
					" inner join Bills on Bills.GUID = BillItems.ParentGUID "+
					" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "+
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
					" where BillItems.MaterialGUID = '"+GUID+"' "+
					" and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			
			// An empty EndDate means no upper date bound; otherwise only bills dated on or before
			// it count.
			if(!EndDate.equals("")){
				SQL+=" and (Bills.Date <= '"+EndDate+"') ";
			}

			
			cur= Global.con().rawQuery(SQL);
			cur.moveToFirst();
			
			if(!cur.isAfterLast()){
				
				double fQty= cur.getDouble("Qty");
				double fTotal= cur.getDouble("Total");
				
				
				// A zero quantity would mean dividing by zero, so the cost falls back to the
				// latest purchase price.
				if(fQty==0){
					return getCostLastPurchase(GUID,IsTax, EndDate);
				}
				
				// Continuing the example, 80 / 5 gives a cost of 16.
				return fTotal/fQty;
				
			}
			
		}catch(Exception e){
			Global.addError("088",e);
		}finally{
			// Close errors are swallowed so they cannot replace a result that has already been
			// returned.
			if(cur!=null){
				try{
					cur.close();
				}catch(Exception e){
				}
			}
		}
		// Reached when the cursor has no row or the query failed.
		return 0;
	}
	
	
	//بيشترين مقدار
	public static double getCostMaximum(String GUID,boolean IsTax,String EndDate){
		try{
			
			String SQL=" select Max(";
			
			if(IsTax){
				// Here VAT is spread per unit: it is divided by Qty and then by the unit factor,
				// then added to the per-unit price, so the maximum is taken over tax-inclusive
				// unit prices.
				SQL+=" BillItems.VAT / BillItems.Qty/" +
						"  Case BillItems.Unity" +
						"    When 1 then Materials.Unit2Fact" +
						"    When 2 then Materials.Unit3Fact" +
						"    When 3 then Materials.Unit4Fact" +
						"    When 4 then Materials.Unit5Fact" +
						"    else 1  end + ";
			}
			
			// A line priced 120 with Unity 1 and Unit2Fact 12 contributes 10; Max picks the
			// largest such value across all qualifying lines.
			SQL+=" BillItems.Price" +
					" /  Case BillItems.Unity" +
					"    When 1 then Materials.Unit2Fact" +
					"    When 2 then Materials.Unit3Fact" +
					"    When 3 then Materials.Unit4Fact" +
					"    When 4 then Materials.Unit5Fact" +
					"    else 1  end " +
					" ) as Price " +
					" from BillItems " +
					" inner join Bills on Bills.GUID = BillItems.ParentGUID "+
					" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "+
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
					" where BillItems.MaterialGUID = '"+GUID+"' "+
					" and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			
			if(!EndDate.equals("")){
				SQL+=" and (Bills.Date <= '"+EndDate+"') ";
			}

			
			// 0.0 is the default passed in for when no value comes back.
			return Global.con().getDoubleSQL(SQL, "Price", 0.0);
			
		}catch(Exception e){
			Global.addError("088",e);
		}
		return 0;
	}

	//آخرين خريد
	public static double getCostLastPurchase(String GUID,boolean IsTax,String EndDate){
		try{
			String SQL=" select ";
			
			// The row limit depends on the SQL dialect: MSSQL takes top 1 right after select, and
			// other engines get LIMIT 1 appended after the order by.
			if(Global.con().typeSQL==ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" top 1 ";
			}
			
			if(IsTax){
				SQL+=" BillItems.VAT / BillItems.Qty/" +
						"  Case BillItems.Unity" +
						"    When 1 then Materials.Unit2Fact" +
						"    When 2 then Materials.Unit3Fact" +
						"    When 3 then Materials.Unit4Fact" +
						"    When 4 then Materials.Unit5Fact" +
						"    else 1  end + ";
			}
			
			SQL+=" BillItems.Price" +
					" /  Case BillItems.Unity" +
					"    When 1 then Materials.Unit2Fact" +
					"    When 2 then Materials.Unit3Fact" +
					"    When 3 then Materials.Unit4Fact" +
					"    When 4 then Materials.Unit5Fact" +
					"    else 1  end " +
					" as Price " +
					" from BillItems " +
					" inner join Bills on Bills.GUID = BillItems.ParentGUID "+
					" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "+
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
					" where (BillItems.MaterialGUID = '"+GUID+"') " +
					" and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1) ";
			
			if(!EndDate.equals("")){
				SQL+=" and (Bills.Date <= '"+EndDate+"') ";
			}

			
			// The newest bill date wins, and the bill number breaks ties between bills of the same
			// date.
			SQL+=" order by Bills.Date DESC, Bills.Number DESC ";
			
			if(Global.con().typeSQL!=ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" LIMIT 1 ";
			}
			
			return Global.con().getDoubleSQL(SQL, "Price", 0.0);
			
		}catch(Exception e){
			Global.addError("088",e);
		}
		
		return 0;
	}
	

	//آخرين خريد منهاى تخفيفات فاكتور
	public static double getCostLastPurchaseDeductions(String GUID,boolean IsTax,String EndDate){
		ArbDbCursor cur=null;
		try{
			String SQL=" select ";
			
			if(Global.con().typeSQL==ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" top 1 ";
			}
			
			if(IsTax){
				SQL+=" BillItems.VAT / BillItems.Qty/" +
						"  Case BillItems.Unity" +
						"    When 1 then Materials.Unit2Fact" +
						"    When 2 then Materials.Unit3Fact" +
						"    When 3 then Materials.Unit4Fact" +
						"    When 4 then Materials.Unit5Fact" +
						"    else 1  end + ";
			}
			
			SQL+=" BillItems.Price" +
					" /  Case BillItems.Unity" +
					"    When 1 then Materials.Unit2Fact" +
					"    When 2 then Materials.Unit3Fact" +
					"    When 3 then Materials.Unit4Fact" +
					"    When 4 then Materials.Unit5Fact" +
					"    else 1  end " +
					" as Price, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet " +
					" from BillItems " +
					" inner join Bills on Bills.GUID = BillItems.ParentGUID "+
					" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "+
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
					" where BillItems.MaterialGUID = '"+GUID+"' "+
					" and (IsInput = 1) and (BillsPatterns.IsAffectCostPrice = 1)";
			
			if(!EndDate.equals("")){
				SQL+=" and (Bills.Date <= '"+EndDate+"') ";
			}
	
			SQL+=" order by Bills.Date DESC, Bills.Number DESC ";
			
			if(Global.con().typeSQL!=ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" LIMIT 1 ";
			}
			
			// The inner finally closes the cursor even when a value is returned from inside the
			// try.
			try{
				cur= Global.con().rawQuery(SQL);
				cur.moveToFirst();
				
				
				if(!cur.isAfterLast()){
					double Price= cur.getDouble("Price");
					double BillTotal= cur.getDouble("BillTotal");
					double BillTotalNet= cur.getDouble("BillTotalNet");

					
					// A zero bill total would make the ratio below divide by zero, so the
					// undiscounted unit price is returned instead.
					if(BillTotal==0){
						return Price;
					}
					
					// This is TotalNet as a percentage of Total. With Total 1000 and TotalNet 900
					// it is 90, so a unit price of 50 becomes 50 × 90 / 100 = 45.
					double VoroodyAfterCozm=BillTotalNet*100 / BillTotal;
					
					double PriceVoroody= Price*VoroodyAfterCozm/100;
					
					return PriceVoroody;
					
				}
			}finally{
				if(cur!=null)cur.close();
			}
			
		}catch(Exception e){
			Global.addError("088",e);
		}
		
		// Returned when no purchase line matches or an error was logged.
		return 0;
	}
	
	/**
	 * Finds the latest price at which a material was sold in the given unit, from output bills
	 * whose pattern affects customer price. The price is read as stored, without dividing by a
	 * unit factor, because the Unity filter already fixes the unit.
	 */
	public static double getLastCustSales(String MaterialGUID,int Unity,String CustGUID){
		
		try{
			String SQL=" select ";
			
			if(Global.con().typeSQL==ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" top 1 ";
			}
			
			SQL+="  BillItems.Price as Price" +
					" from BillItems " +
					" inner join Bills on Bills.GUID = BillItems.ParentGUID "+
					" inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "+
					" inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
					" where BillItems.MaterialGUID = '"+MaterialGUID+"' " +
					" and (IsInput = 0) and (BillsPatterns.IsAffectCustPrice = 1)" +
					" and (BillItems.Unity = "+Integer.toString(Unity)+") ";
			
			// Only a CustGUID other than the all-zero one limits the search to that customer's
			// bills; with the all-zero one, sales to any customer count.
			if(!CustGUID.equals("00000000-0000-0000-0000-000000000000")){
				SQL+=" and (Bills.CustGUID = '"+CustGUID+"') ";
			}
			
	
			// Unlike the purchase queries, this one orders rows by bill number alone, with no
			// date.
			SQL+=" order by Bills.Number DESC ";
			
			if(Global.con().typeSQL!=ArbSQLClass.TypeSQL.MSSQL){
				SQL+=" LIMIT 1 ";
			}
			
			return Global.con().getDoubleSQL(SQL, "Price", 0.0);
			
		}catch(Exception e){
			Global.addError("088",e);
		}
		
		return 0;
	}
	
}
