/*
 * Shows the chart of accounts as a tree. fullData loads the visible accounts in Code order, then
 * getTreeAcccount walks them depth-first from the root parent GUID into accTree, giving each a
 * level and a parent flag. The filled part of accTree is then copied into the inherited treeNode
 * array, which ArbDbTreeActivity displays. Tapping a row opens CardAccounts for that account's
 * GUID.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ChartAccounts extends ArbDbTreeActivity {

	/**
	 * Flat rows in Code order, as returned by the query.
	 */
	private Accounts[] accounts;
	/**
	 * The same accounts reordered depth-first. It has the same length as accounts, but only slots
	 * 0..indexAccTree are filled.
	 */
	private AccTree[] accTree;
	/**
	 * Index of the last filled accTree slot; -1 means none. It is reset on every fullData call.
	 */
	private int indexAccTree = -1;
	
	 @Override
	 public void fullData() {

	 indexAccTree = -1;

	 TextView textView = (TextView) findViewById(R.id.textTitle);
	 textView.setText(Global.getLang(R.string.chart_accounts));

	 String sql =" select GUID, Code, " + Global.getFieldName() +" as Name, ParentGUID from Accounts "
	 +" where IsView = 1 "
	 +" order by Code ";
	 ArbDbCursor cursor = null; 
	 try {
	 try {

	 cursor = Global.conSync().rawQuery(sql);
	 this.accounts = new Accounts[cursor.getCountRow()];
	 this.accTree = new AccTree[cursor.getCountRow()];

	 cursor.moveToFirst();
	 int index = -1;
	 while (!cursor.isAfterLast()) {
	 index++;
	 this.accounts[index] = new Accounts();
	 this.accounts[index].guid = cursor.getGuid("GUID");
	 this.accounts[index].code = cursor.getStr("Code");
	 this.accounts[index].name = cursor.getStr("Name");
	 this.accounts[index].parentGUID = cursor.getGuid("ParentGUID");
	 cursor.moveToNext();
	 }
	
	 } finally {
	 if (cursor != null) {
	 cursor.close();
	 }
	 }
	 } catch (Exception e) {
		 Global.addError("486", e);
	 }
	
	
	 // Accounts whose ParentGUID equals this constant become level 1. An account whose parent
	 // chain never reaches it is not placed at all.
	 getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);
	
	
	 try {
	
	 // No account was placed, so treeNode is not rebuilt.
	 if(this.indexAccTree == -1){
	 return;
	 }
	
	 this.treeNode = new ArbDbTreeAdapter.TTreeNode[this.indexAccTree + 1];
	
	 // each top-level account is followed by its descendants up to the next top-level account
	 int indexTree = -1;
	 boolean OK;
	 // Because accTree is already in depth-first order, this copy keeps that order. For example,
	 // levels [1,2,3,1,2] become treeNode entries 0..4 with levels [0,1,2,0,1] and ids 0..4, where
	 // each id is an accTree index.
	 for (int i = 0; i < treeNode.length; i++) {
	 if (this.accTree[i].levelParent == 1) {
	 indexTree++;
	 this.treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
	 this.treeNode[indexTree].id = i;
	 this.treeNode[indexTree].guid = this.accTree[i].guid;
	 this.treeNode[indexTree].level = this.accTree[i].levelParent - 1;
	 this.treeNode[indexTree].code = this.accTree[i].code;
	 this.treeNode[indexTree].name = this.accTree[i].name;
	 this.treeNode[indexTree].isParent = this.accTree[i].isParent;
	
	 OK = true;
	
	 for (int j = i + 1; j < this.treeNode.length; j++) {
	 if (OK) {
	 if (this.accTree[j].levelParent == 1) {
	 OK = false;
	 } else {
	 indexTree++;
	 this.treeNode[indexTree] = new ArbDbTreeAdapter.TTreeNode();
	 this.treeNode[indexTree].id = j;
	 this.treeNode[indexTree].guid = this.accTree[j].guid;
	 this.treeNode[indexTree].level = this.accTree[j].levelParent - 1;
	 this.treeNode[indexTree].code = this.accTree[j].code;
	 this.treeNode[indexTree].name = this.accTree[j].name;
	 this.treeNode[indexTree].isParent = this.accTree[j].isParent;
	 }
	 }
	 }
	 }
	 }
	
	
	 } catch (Exception e) {
	 Global.addError("484", e);
	 }
	
	 }

	 @Override
	 public void clickRow(ArbDbTreeAdapter.TTreeNode treeNode) {
	 Intent intent = new Intent(this, CardAccounts.class);     
	 intent.putExtra("GUID", treeNode.guid);
	 startActivity(intent);
	 }

	 /**
	  * Scans every account for children of parentID, in Code order. Each child is appended and
	  * recursed into at once, which yields a pre-order walk. It returns true when at least one
	  * child was found, and the caller uses that to set isParent. Each call scans the whole array.
	  */
	 private boolean getTreeAcccount(String parentID, int parentLevel) { 
	 boolean isChild= false;
	 boolean found = false;
	 try {
	 for (int i = 0; i < this.accounts.length; i++) {
	 if (this.accounts[i].parentGUID.equals(parentID)) {
	 this.indexAccTree++;
	 this.accTree[this.indexAccTree] = new AccTree();
	 this.accTree[this.indexAccTree].guid = this.accounts[i].guid;
	 this.accTree[this.indexAccTree].code = this.accounts[i].code;
	 this.accTree[this.indexAccTree].name = this.accounts[i].name;
	
	 this.accTree[this.indexAccTree].levelParent = parentLevel + 1;
	
	 // The recursive call moves indexAccTree forward, so this node's slot is kept here.
	 int current = this.indexAccTree;
	 if(this.getTreeAcccount(this.accTree[current].guid, this.accTree[current].levelParent)){
	 this.accTree[current].isParent = true;
	 }
	
	 found = true;
	 }
	 }
	 isChild = found;
	 } catch (Exception e) {
	 Global.addError("552", e);
	 }
	
	 return isChild;
	 }
	 

	 private class Accounts {
	 String guid;
	 String code;
	 String name;
	 String parentGUID;
	 }

	 private class AccTree {
	 String guid = "00000000-0000-0000-0000-000000000000";
	 String code = "";
	 String name = "";
	 boolean isParent = false;
	 int levelParent = 0;
	 }

}
