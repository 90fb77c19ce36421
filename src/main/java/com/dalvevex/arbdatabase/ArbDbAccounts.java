/*
 * Builds a flat, depth-first list of the account tree from the Accounts table on the sync
 * connection. Each method queries rows and appends each one as an AccTree with its level. Through
 * getTreeAcccount it then appends that account's children right after it, so the array is in
 * pre-order with siblings sorted by Code. The array is sized once to the table's row count, and
 * all calls share one write position.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;

@SuppressWarnings("WeakerAccess")
public class ArbDbAccounts 
{
	// ------------------------------------------------

	public ArbDbClass.AccTree[] accTree;

	/**
	 * Index of the last filled accTree slot, -1 before any entry; it is never reset, so a later
	 * build appends after earlier entries.
	 */
	private int indexAccTree = -1;
	
	// ------------------------------------------------
	
	private void checkStart()
	{
		// Allocated once to the Accounts row count, which bounds how many entries the traversal
		// can store.
		if (accTree == null)
		{
			accTree = new ArbDbClass.AccTree[ArbDbGlobal.conSync().getCount("Accounts")];
		}
	}

	// ------------------------------------------------
	
    public boolean getTreeAcccount(String parentGUID, int levelParent)
    {
    	// Appends each child of parentGUID at level levelParent+1, followed by its descendants;
    	// returns true when at least one child row was read.
    	checkStart();

    	boolean parent = false;
    	String query;

    	query=" select GUID, Name, Code, LatinName from Accounts  where ParentGUID = '"+sqlText(parentGUID)+"'  order by Code ";

        try
        {
            ArbDbCursor cur = ArbDbGlobal.conSync().rawQuery(query);
            try
            {
                cur.moveToFirst();

                while (cur.isAfterLast() == false)
                {
                	indexAccTree++;

                	accTree[indexAccTree] = new ArbDbClass.AccTree();

                	accTree[indexAccTree].guid = cur.getGuid(cur.getColumnIndex("GUID"));
                	accTree[indexAccTree].code = cur.getStr(cur.getColumnIndex("Code"));
                	accTree[indexAccTree].name = cur.getStr(cur.getColumnIndex("Name"));
                	accTree[indexAccTree].latin = cur.getStr(cur.getColumnIndex("LatinName"));
                	// Example: the children of a level-1 account are stored with level 2.
                	accTree[indexAccTree].levelParent = levelParent+1;

                	// the recursive call advances indexAccTree, so keep this entry's index
                	int index = indexAccTree;
					if (getTreeAcccount(accTree[index].guid, accTree[index].levelParent))
					{
						// isParent is set only on entries whose recursive call found children.
						accTree[index].isParent = true;
					}
                	
                	cur.moveToNext();
                	parent = true;
                }
            }
            finally 
            { 
                if (cur != null) cur.close();
            }

        }
        catch (Exception e)
        {
        	// A failure inside a nested call is caught at that depth and reads to its caller only
        	// as "no children".
        	parent = false;
        	ArbDbGlobal.addError("0216",e);
        }

    	return parent;
    }	//	public boolean getTreeAcccount(String parentGUID, int levelParent)
    
	// ------------------------------------------------

    public boolean getTreeAcccountMaster(String parentGUID, int levelParent)
    {
    	// Same traversal, but the query matches the row whose GUID equals parentGUID, so the
    	// starting account itself is stored first and its descendants follow. Example: called with
    	// level 0, the root gets level 1 and its children level 2.
    	checkStart();

    	boolean parent = false;
    	String query;

    	query=" select GUID, Name, Code, LatinName from Accounts  where GUID = '"+sqlText(parentGUID)+"'  order by Code ";

        try
        {
            ArbDbCursor cur = ArbDbGlobal.conSync().rawQuery(query);
            try
            {
                cur.moveToFirst();

                while (cur.isAfterLast() == false)
                {
                	indexAccTree++;

                	accTree[indexAccTree] = new ArbDbClass.AccTree();

                	accTree[indexAccTree].guid = cur.getGuid(cur.getColumnIndex("GUID"));
                	accTree[indexAccTree].code = cur.getStr(cur.getColumnIndex("Code"));
                	accTree[indexAccTree].name = cur.getStr(cur.getColumnIndex("Name"));
                	accTree[indexAccTree].latin = cur.getStr(cur.getColumnIndex("LatinName"));
                	accTree[indexAccTree].levelParent = levelParent+1;

                	// the recursive call advances indexAccTree, so keep this entry's index
                	int index = indexAccTree;
					if (getTreeAcccount(accTree[index].guid, accTree[index].levelParent))
					{
						accTree[index].isParent = true;
					}
                	
                	cur.moveToNext();
                	parent = true;
                }
            }
            finally 
            { 
                if (cur != null) cur.close();
            }

        }
        catch (Exception e)
        {
        	parent = false;
        	ArbDbGlobal.addError("0216",e);
        }

    	return parent;
    }	//	public boolean getTreeAcccountMaster(String parentGUID, int levelParent)
    
	// ------------------------------------------------

    private static String sqlText(String value)
    {
    	// Doubles single quotes for quoted SQL literals; null is returned unchanged.
    	return value == null ? null : value.replace("'", "''");
    }

	// ------------------------------------------------

}	//	public class ArbDbAccounts
