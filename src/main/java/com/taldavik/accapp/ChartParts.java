/*
 * Shows the Parts table as a tree of groups with no leaf items. fullData loads all rows in Code
 * order. getTreeGroup then writes them depth-first into treeNode, one node per row, all marked
 * isParent. Tapping any node opens CardParts for its GUID.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartParts extends ArbDbTreeActivity {

	private Groups[] groups;

	private int indexTree = -1;

	 @Override
	 public void fullData() {
	 indexTree = -1;
	
	 TextView textView = (TextView) findViewById(R.id.textTitle);
	 textView.setText(Global.getLang(R.string.chart_parts));
	
	 String sql =" select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Parts "
	 +" order by Code ";
	 try {
	 ArbDbCursor cursor = Global.conSync().rawQuery(sql);
	 groups = new Groups[cursor.getCountRow()];
	
	 // One node per Parts row. Rows whose parent chain does not reach the root stay null at the
	 // end of the array.
	 treeNode = new ArbDbTreeAdapter.TTreeNode[cursor.getCountRow()];
	
	 try {
	 cursor.moveToFirst();
	 int index = -1;
	 while (!cursor.isAfterLast()) {
	 index++;
	 groups[index] = new Groups();
	 groups[index].guid = cursor.getGuid("GUID");
	 groups[index].code = cursor.getStr("Code");
	 groups[index].name = cursor.getStr("Name");
	 groups[index].parentGUID = cursor.getGuid("ParentGUID");
	 cursor.moveToNext();
	 }
	 } finally {
	 if (cursor != null) {
	 cursor.close();
	 }
	 }
	
	 } catch (Exception e) {
	 Global.addError("550", e);
	 }
	
	 // Starting at -1 puts top-level parts at level 0.
	 getTreeGroup("00000000-0000-0000-0000-000000000000", -1);
	 }

	 @Override
	 public void clickRow(ArbDbTreeAdapter.TTreeNode treeNode) {
	 Intent intent = new Intent(this, CardParts.class);     
	 intent.putExtra("GUID", treeNode.guid);
	 startActivity(intent);
	 }

	 /**
	  * Pre-order walk that appends each child of parentID and recurses into it. The return value
	  * is not used here.
	  */
	 private boolean getTreeGroup(String parentID, int parentLevel) {
	 boolean isChild = false;
	 boolean found = false;
	 try {
	 for (int i = 0; i < groups.length; i++) {
	 if (this.groups[i].parentGUID.equals(parentID)) {
	 indexTree++;
	 treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
	 treeNode[indexTree].guid = groups[i].guid;
	 treeNode[indexTree].code = groups[i].code;
	 treeNode[indexTree].name = groups[i].name;
	 treeNode[indexTree].level = parentLevel + 1;
	 treeNode[indexTree].isParent = true;
	
	 // The arguments are evaluated before the call, so they still refer to this node's slot even
	 // though the recursion advances indexTree.
	 getTreeGroup(treeNode[indexTree].guid, treeNode[indexTree].level);
	
	 found = true;
	 }
	 }
	 isChild = found;
	 } catch (Exception e) {
	 Global.addError("553", e);
	 }
	 return isChild;
	 }
	 

	 private class Groups {
	 String guid;
	 String code;
	 String name;
	 String parentGUID;
	 }

}
