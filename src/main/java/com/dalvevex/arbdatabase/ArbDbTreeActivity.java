/*
 * Activity that shows a tree list of fifteen generated nodes with a search field above it.
 * onCreate wires the close, refresh and search controls and calls execute. execute rebuilds
 * treeNode through fullData, passes it to a new ArbDbTreeAdapter and routes row picks to clickRow.
 * Both the back key and finish go through quit, which lets the parent's quit decide first.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class ArbDbTreeActivity extends ArbDbStyleActivity {

    public ArbDbTreeAdapter adapter;
    public ArbDbTreeAdapter.TTreeNode[] treeNode;

    private ArbDBEditText editSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.arb_tree_activity);

            ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
            ArbDbGlobal.setColorLayout(this, R.id.layout_main, true);

            ImageView imgMenu =(ImageView) findViewById(R.id.imageMenu);
            imgMenu.setOnClickListener(new close_click());

            ImageView imgRefresh =(ImageView) findViewById(R.id.imageRefresh);
            imgRefresh.setOnClickListener(new refresh_click());

            //edit search
            editSearch =(ArbDBEditText) findViewById(R.id.editArbSearch);
            // Only the keyboard search action is handled here; typed changes are handled by the
            // text watcher added in execute.
            editSearch.setOnEditorActionListener(new edit_search());

            execute();
            setEnableAds(true);
        }catch(Exception er){
            ArbDbGlobal.addError("0062", er);
        }
    }


    public void execute(){

        ListView list =(ListView) findViewById(R.id.listTree);

        //load tree
        fullData();

        // A fresh adapter is built on every call, so a refresh replaces the adapter along with its
        // list of nodes.
        adapter = new ArbDbTreeAdapter(this, treeNode, list);

        if (adapter!=null){
            list.setAdapter(adapter);
            adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow(){
                public void onSetRow(ArbDbTreeAdapter.TTreeNode treeRow){
                    clickRow(treeRow);
                }
            });
        }

        editSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                searchEdit() ;
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

    }

    /**
     * Reads the trimmed text and leaves the filtering to the adapter. Its answer decides whether
     * the editor action hides the keyboard.
     */
    private boolean searchEdit(){
        String search = editSearch.getText().toString().trim();
        return adapter.setSearch(search);
    }

    /**
     * Builds sample nodes whose level rises by one at each odd index and resets to 0 at index 5.
     * Traced: node 0 is level 0, nodes 1 and 2 are level 1, 3 and 4 are level 2, 5 and 6 are level
     * 0, 7 and 8 are level 1, and so on up to 13 and 14 at level 4. Only level 0 nodes are named
     * as folders, so nodes 0, 5 and 6 are folders and the rest are docs.
     */
    public void fullData(){

        int count =15;
        treeNode = new ArbDbTreeAdapter.TTreeNode[count];

        int level = 0;
        for (int i=0; i<count; i++){
            treeNode[i] =new ArbDbTreeAdapter.TTreeNode();
            treeNode[i].id = i;

            if (i%2 !=0)
                level++;

            if (i==5)
                level = 0;

            treeNode[i].level =level ;

            if (treeNode[i].level ==0)
                treeNode[i].name ="Folder: "+Integer.toString(i);
            else
                treeNode[i].name ="Doc: "+Integer.toString(i);

        }

    }

    /**
     * Empty here. A subclass overrides it to act on the tapped node, which the adapter passes in
     * through OnSetRow.
     */
    public void clickRow(ArbDbTreeAdapter.TTreeNode treeRow){

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Routes every close through quit, including the back key and close_click from the parent.
     */
    @Override
    public void finish() {
        quit();
    }


    // end Activity
    public boolean quit(){
        // If the parent's quit reports that it handled the exit, quitFinish is skipped. Either way
        // the method returns true.
        if (super.quit())
            return true;

        quitFinish();

        return true;
    }

    public class refresh_click implements OnClickListener{
        public void onClick(View v) {
            execute();
        }
    }

    private class edit_search implements OnEditorActionListener {
        public boolean onEditorAction(TextView v, int actionId,  KeyEvent event) {
            // Returning true consumes the search action even when the adapter reports no result
            // and the keyboard stays open. Other actions return false and get default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchEdit())
                    hideKeyboard();
                return true;
            }
            return false;
        }
    }


}
