/*
 * Shows material groups and their materials as a single tree. fullData loads every group in Code
 * order and sizes treeNode for all groups plus all materials. getTreeGroup then writes the groups
 * depth-first directly into treeNode. After each group's subgroups it calls fullMaterials to
 * append that group's materials as leaves. Materials under the root GroupGUID are appended last.
 * Tapping a group opens CardGroups; tapping a material opens CardMaterials.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartMaterials extends ArbDbTreeActivity {

	private Groups[] groups;
	
	/**
	 * Shared write position in treeNode, advanced by both getTreeGroup and fullMaterials.
	 */
	private int indexTree = -1;

	 @Override
	 public void fullData() {
	 indexTree = -1;
	
	 TextView textView = (TextView) findViewById(R.id.textTitle);
	 textView.setText(Global.getLang(R.string.chart_materials));
	
	 String sql =" select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Groups "
	 +" order by Code ";
	 try {
	 ArbDbCursor cursor = Global.conSync().rawQuery(sql);
	 groups = new Groups[cursor.getCountRow()];
	
	 // One slot for every group row plus every row in Materials.
	 treeNode = new ArbDbTreeAdapter.TTreeNode[cursor.getCountRow() + Global.conSync().getCount("Materials", "")];
	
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
	
	 // Starting at -1 puts top-level groups at level 0.
	 getTreeGroup("00000000-0000-0000-0000-000000000000", -1);
	 // Materials under the root GroupGUID go at the very end, at level 1.
	 fullMaterials("00000000-0000-0000-0000-000000000000", 0);
	 }
	
	 /**
	  * Runs one query per call and appends that group's materials in Code order at levelParent +
	  * 1. Each leaf's id is its position in treeNode.
	  */
	 public void fullMaterials(String groupGUID, int levelParent) {
	
	 String sql =" select GUID, Code, " + Global.getFieldName() + " as Name from Materials "
	 +" where GroupGUID = '" + groupGUID + "' order by Code ";
	 try {
	 ArbDbCursor cursor = Global.conSync().rawQuery(sql);
	 try {
	 cursor.moveToFirst();
	 while (!cursor.isAfterLast()) {
	 this.indexTree++;
	 treeNode[this.indexTree] = new ArbDbTreeAdapter.TTreeNode();
	 treeNode[this.indexTree].id = this.indexTree;
	 treeNode[this.indexTree].guid = cursor.getGuid("GUID");
	 treeNode[this.indexTree].code = cursor.getStr("Code");
	 treeNode[this.indexTree].name = cursor.getStr("Name");
	 treeNode[this.indexTree].level = levelParent + 1;
	 treeNode[this.indexTree].isParent = false;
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
	
	 }

	 @Override
	 public void clickRow(ArbDbTreeAdapter.TTreeNode treeNode) {
	 Intent intent;
	 // getTreeGroup sets isParent true for every group, including empty ones. Materials always
	 // have it false.
	 if(treeNode.isParent){
	 intent = new Intent(this, CardGroups.class);
	 }else{
	 intent = new Intent(this, CardMaterials.class);
	 }
	 
	 intent.putExtra("GUID", treeNode.guid);
	 startActivity(intent);
	 }

	 /**
	  * For example, top-level group A with subgroup B produces A (level 0), then B (level 1), then
	  * B's materials (level 2), then A's own materials (level 1). A group's subgroups come before
	  * its materials. Group nodes are not given an id.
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
	
	 // The nested calls move indexTree, so this group's slot is kept here.
	 int current = indexTree;
	 getTreeGroup(treeNode[current].guid, treeNode[current].level);
	 fullMaterials(treeNode[current].guid, treeNode[current].level);
	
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
