/*
 * Runs a screen that imports, exports, resets, backs up and restores the app's database tables.
 * startPart builds button groups whose localized labels also serve as button identifiers, and
 * clickPart compares a pressed button's guid with those labels to choose an action. Bulk actions
 * read one checkbox per table; readSetting loads their states from Setting, and writeSetting saves
 * them before each bulk action and on finish. Single-table imports and restores go through a file
 * picker, and the request code that comes back in onActivityResult picks either a database restore
 * or a background import of one table.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.File;

public class Sync extends ArbDbPartActivity {
    /**
     * Localized table labels, filled in by startPart; clickPart and the checkbox lookups match
     * buttons by these strings, so they must be set before readSetting runs and must differ from
     * one another.
     */
    private String accountsID = "";
    private String customersID = "";
    private String hostsID = "";
    private String tablesID = "";
    private String partsID = "";
    private String groupsID = "";
    private String materialsID = "";
    private String storesID = "";
    private String notesID = "";
    private String printersID = "";
    private String taxesID = "";
    private String employeesID = "";
    private String salarySystemID = "";
    private String galleryID = "";

    /**
     * Request codes given to the file picker for single-table imports; they come back in
     * onActivityResult and choose the table in loafFile, so they must stay distinct from the
     * restore code 20.
     */
    private final int accountsIntID = 5;
    private final int customersIntID = 6;
    private final int hostsIntID = 7;
    private final int tablesIntID = 8;
    private final int partsIntID = 9;
    private final int groupsIntID = 10;
    private final int materialsIntID = 11;
    private final int storesIntID = 12;
    private final int notesIntID = 13;
    private final int printersIntID = 14;
    private final int taxesIntID = 15;
    private final int employeesIntID = 16;
    private final int salarySystemIntID = 17;
    private final int galleryIntID = 18;

    /**
     * Labels for the general actions, also used as button identifiers; the three developer labels
     * are assigned only when ArbSecurity.isDeveloper is true and otherwise keep their initial
     * value.
     */
    private String defaultID = "";
    private String importID = "";
    private String exportID = "";
    private String backupID = "";
    private String restoreID = "";
    private String importDeveloperID = "";
    private String exportDeveloperID = "";
    private String demoID = "";
    private String recordUsageID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // startPart has to run before readSetting, because readSetting finds each checkbox through
        // the labels that startPart assigns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync);

        try
        {
            Global.setLayoutLang(this, R.id.layout_main);
            ((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.sync_and_backup));
            ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());

            startPart();

            readSetting();
            Global.setColorLayout(this, R.id.layout_main, true);

            // Write access to external storage is asked for here because backup, restore and file
            // imports all go through files.
            Global.act.permissionWRITE_EXTERNAL_STORAGE();
		} catch (Exception ex){
			Global.addError("334", ex);
		}
    }
	
    @Override
    public void startPart()
    {
        try {
            // Builds the parts in the order they are added: per-table options, then per-table
            // import buttons, then the general sync actions.
            restartButtonMain();

            LinearLayout layoutParts = (LinearLayout) findViewById(R.id.layout_parts);

            accountsID = Global.getLang(R.string.accounts);
            customersID = Global.getLang(R.string.customers);
            hostsID = Global.getLang(R.string.waiters);
            tablesID = Global.getLang(R.string.tables);
            partsID = Global.getLang(R.string.parts);
            groupsID = Global.getLang(R.string.groups);
            materialsID = Global.getLang(R.string.materials);
            storesID = Global.getLang(R.string.stores);
            notesID = Global.getLang(R.string.notes);
            printersID = Global.getLang(R.string.printers);
            taxesID = Global.getLang(R.string.taxes);
            employeesID = Global.getLang(R.string.employee);
            salarySystemID = Global.getLang(R.string.salary_system);
            galleryID = Global.getLang(R.string.gallery);

            // The options part lists the same labels as the import part, so the same label string
            // names both a checkbox and an import button; the bulk actions read the checkboxes,
            // and clickPart handles the import buttons.
            String[] options = new String[]{accountsID, customersID, hostsID, tablesID, partsID, groupsID, materialsID, storesID, notesID, printersID, taxesID, employeesID, salarySystemID, galleryID};

            // In Simplified and Pocket modes neither per-table part is added, so only the general
            // sync part appears.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified &&
                    TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
                layoutParts.addView(getPartMain(Global.getLang(R.string.options), options, options, false));
            }

            String[] imports = new String[]{accountsID, customersID, hostsID, tablesID, partsID, groupsID, materialsID, storesID, notesID, printersID, taxesID, employeesID, salarySystemID, galleryID};

            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified &&
                    TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
                layoutParts.addView(getPartMain(Global.getLang(R.string.import1), imports, imports));
            }

            defaultID = Global.getLang(R.string.default1);
            importID = Global.getLang(R.string.import1);
            exportID = Global.getLang(R.string.export);
            recordUsageID = Global.getLang(R.string.reset_state_record);
            backupID = Global.getLang(R.string.backup);
            restoreID = Global.getLang(R.string.restore);

            // Developer-only actions get real labels only for a developer; the general array below
            // still lists them in every case.
            if (ArbSecurity.isDeveloper(Global.act)){
                importDeveloperID = Global.getLang(R.string.import_all);
                exportDeveloperID = Global.getLang(R.string.export_all);
                demoID = Global.getLang(R.string.demo);
            }

            // The "-" entries sit between groups of actions in the general part: usage reset,
            // backup and restore, and the developer actions.
            String[] general = new String[]{defaultID, importID, exportID, recordUsageID, "-", backupID, restoreID, "-", importDeveloperID, exportDeveloperID, demoID};

            layoutParts.addView(getPartMain(Global.getLang(R.string.sync), general, general));
		} catch (Exception ex){
	    	Global.addError("119", ex);
		}
    }

    @Override
    public void clickPart(ArbDbPartActivity.TButton button, int id) {
        try {
            // The first matching branch wins, so the general actions are checked before the table
            // labels; when two labels are equal, the earlier branch handles the click.
            if (button.guid.equals(defaultID)) {
                clickDefault();
            } else if (button.guid.equals(importID)) {
                clickImport();
            } else if (button.guid.equals(exportID)) {
                clickExport();
            } else if (button.guid.equals(recordUsageID)) {
                // Resetting the usage record clears every row of UserStatus directly, with no
                // confirmation and no table selection.
                Global.con().execSQL("delete from UserStatus");
            }else if (button.guid.equals(importDeveloperID)){
                clickImportDeveloper();
            }else if (button.guid.equals(exportDeveloperID)){
                clickExportDeveloper();
            }else if (button.guid.equals(demoID)) {
                clickDemo();
            }else if (button.guid.equals(backupID)){
                clickBackup();
            }else if (button.guid.equals(restoreID)){
                clickRestore();
            }else if (button.guid.equals(accountsID)){
                // Each table button opens the file picker with that table's request code; the
                // import itself happens later, in onActivityResult through loafFile.
                openImport(accountsIntID);
            }else if (button.guid.equals(customersID)){
                openImport(customersIntID);
            }else if (button.guid.equals(hostsID)){
                openImport(hostsIntID);
            }else if (button.guid.equals(tablesID)){
                openImport(tablesIntID);
            }else if (button.guid.equals(partsID)){
                openImport(partsIntID);
            }else if (button.guid.equals(groupsID)){
                openImport(groupsIntID);
            }else if (button.guid.equals(materialsID)){
                openImport(materialsIntID);
            }else if (button.guid.equals(storesID)){
                openImport(storesIntID);
            }else if (button.guid.equals(notesID)){
                openImport(notesIntID);
            }else if (button.guid.equals(printersID)){
                openImport(printersIntID);
            }else if (button.guid.equals(taxesID)){
                openImport(taxesIntID);
            }else if (button.guid.equals(employeesID)){
                openImport(employeesIntID);
            }else if (button.guid.equals(salarySystemID)){
                openImport(salarySystemIntID);
            }else if (button.guid.equals(galleryID)){
                openImport(galleryIntID);
            }
        } catch (Exception ex) {
            Global.addError("334", ex);
        }
    }

    private void openImport(int act){
        // The request code passed here comes back unchanged to onActivityResult, which is how the
        // chosen file gets matched to its table.
        Global.openFileManger(this, "file/*", act);
    }

    private void loafFile(final String file, final int requestCode){
        // The wait dialog is indeterminate and has no handler to close it; it goes away only when
        // the worker thread below cancels it.
        final ProgressDialog dialogWait = ProgressDialog.show(this, "", "Please wait...", true);

        // The import runs off the UI thread so a large file does not block the screen; the cancel
        // call in finally closes the dialog even when the import throws.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Excel excel = new Excel(Global.con(), Const.defPath, true);

                    // Maps the request code to a table name; a code outside 5 to 18 matches no
                    // branch, so nothing is imported and the dialog simply closes.
                    if (requestCode == accountsIntID) {
                        excel.importTable(false, "Accounts", file);
                    }else if (requestCode == customersIntID){
                        excel.importTable(false, "Customers", file);
                    }else if (requestCode == hostsIntID){
                        excel.importTable(false, "Hosts", file);
                    }else if (requestCode == tablesIntID){
                        excel.importTable(false, "Tables", file);
                    }else if (requestCode == partsIntID){
                        excel.importTable(false, "Parts", file);
                    }else if (requestCode == groupsIntID){
                        excel.importTable(false, "Groups", file);
                    }else if (requestCode == materialsIntID){
                        excel.importTable(false, "Materials", file);

                        // After a materials import, rows with no group or no part are given
                        // generated ones, so that imported materials always end up with both.
                        checkMaterials();
                    }else if (requestCode == storesIntID){
                        excel.importTable(false, "Stores", file);
                    }else if (requestCode == notesIntID){
                        excel.importTable(false, "Notes", file);
                    }else if (requestCode == printersIntID){
                        excel.importTable(false, "Printers", file);
                    }else if (requestCode == taxesIntID){
                        excel.importTable(false, "Taxes", file);
                    }else if (requestCode == employeesIntID){
                        excel.importTable(false, "Employees", file);
                    }else if (requestCode == salarySystemIntID){
                        excel.importTable(false, "SalarySystem", file);
                    }else if (requestCode == galleryIntID){
                        excel.importTable(false, "Gallery", file);
                    }
                } catch (Exception e) {
                    Global.addError("351", e);
                } finally{
                    dialogWait.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * Inserts one visible top-level group named after the given text and returns its new GUID,
     * which checkMaterials then writes into the matching materials.
     */
    private String createGroups(String notes) throws Exception{
        String result = "";

        // The new number is one more than the current maximum, so a table whose highest Number is
        // 7 gets 8.
        int newNumber = Global.getMaxNumber("Groups") + 1;
        final String code = Global.getCode("Groups", "Code", "");
        String name = notes;
        String guid = Global.newGuid();

        // A name that already exists is replaced by "Export" followed by the generated code, so a
        // second "Drinks" group becomes "Export" plus that code.
        if (Global.con().getCount("Groups", "Name='" + name.replace("'", "''") + "'") > 0){
            name = "Export" + code;
        }

        // quotes doubled for the SQL literal
        String nameSql = name.replace("'", "''");

        // The group is stored with an empty note, order 0, colour -1, visible, and the all-zero
        // GUID as its parent, which is the same zero value that checkMaterials treats as "no
        // group".
        String command =
                " Insert into Groups " +
                " (" +
                "Number, " +
                "Code, " +
                "Name, " +
                "LatinName, " +
                "Notes, " +
                "Ord, " +
                "Color, " +
                "IsView, " +
                "ParentGUID, " +

                "ModifiedDate, " +
                "UserGUID, " +
                "GUID) ";

        command +=
                " values (" +
                        Integer.toString(newNumber) + ", " +
                        "'" + code + "', " +
                        "'" + nameSql + "', " +
                        "'" + nameSql + "', " +
                        "'" + "" + "', " +
                        Integer.toString(0) + ", " +
                        Integer.toString(-1) + ", " +
                        Integer.toString(1) + ", " +
                        "'00000000-0000-0000-0000-000000000000'" + ", " +

                        "'" + Global.getDateTimeNow() + "', " +
                        "'" + Global.userGUID + "', " +
                        "'" + guid + "') ";

        Global.con().execute(command);

        // The caller needs the GUID rather than the number, because materials refer to groups by
        // GUID.
        result = guid;

        return result;
    }

    /**
     * Inserts one visible part named "Export", or "Export" followed by the new code if that name
     * is taken, with no printer or host (all-zero GUIDs), and returns its GUID.
     */
    private String createParts() throws Exception{
        String result = "";

        int newNumber = Global.getMaxNumber("Parts") + 1;
        final String code = Global.getCode("Parts", "Code", "");
        String name = "Export";
        String guid = Global.newGuid();

        // The name check compares the name against the table before any fallback, so only the
        // first such part can be named plainly "Export".
        if (Global.con().getCount("Parts", "Name='"+name+"'") > 0){
            name = "Export" + code;
        }
        String notes = "";

        String command =
                " Insert into Parts " +
                        " (" +
                        "Number, " +
                        "Code, " +
                        "Name, " +
                        "LatinName, " +
                        "Notes, " +
                        "IsView, " +
                        "PrinterGUID, " +
                        "HostGUID, " +

                        "ModifiedDate, " +
                        "UserGUID, " +
                        "GUID) ";

        command +=
                " values (" +
                        Integer.toString(newNumber) + ", " +
                        "'" + code + "', " +
                        "'" + name + "', " +
                        "'" + name + "', " +
                        "'" + notes + "', " +
                        Integer.toString(1) + ", " +
                        "'00000000-0000-0000-0000-000000000000'" + ", " +
                        "'00000000-0000-0000-0000-000000000000'" + ", " +

                        "'" + Global.getDateTimeNow() + "', " +
                        "'" + Global.userGUID + "', " +
                        "'" + guid + "') ";

        Global.con().execute(command);

        result = guid;

        return result;
    }

    // Materials without a group get a group per distinct note; those without a part get a new "Export" part
    private void checkMaterials(){
        try {
            String command = "";

            int count = 0;
            count = Global.con().getCount("Materials", " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");
            // Counting first skips the grouped query entirely when every material already has a
            // group.
            if (count > 0) {
                ArbDbCursor cursor = null;

                try {
                    // Grouping by the note gives one row for each distinct note among ungrouped
                    // materials, with NULL and empty notes merged into a single row.
                    command = " select COALESCE(Notes, '') as Notes from Materials  where ";
                    command += " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
                    command += " group by COALESCE(Notes, '') ";

                    cursor = Global.con().rawQuery(command);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String notes = cursor.getStr(cursor.getColumnIndex("Notes"));

                        // An empty note gives a group named "Export". For example, ungrouped
                        // materials with notes "Drinks", "Drinks" and empty produce two groups,
                        // "Drinks" and "Export" (or "Export" plus a code if taken).
                        String nameGroup = "Export";
                        if (!notes.equals("")){
                            nameGroup = notes;
                        }
                        String groupGUID = createGroups(nameGroup);

                        // Only ungrouped materials with this exact note are moved into the new
                        // group, and their note is cleared because it has now become the group
                        // name.
                        command = " update Materials set ";
                        command += " GroupGUID = '" + groupGUID + "' ";
                        command += " , Notes = '' ";
                        command += " ";

                        command += " where ";
                        command += " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
                        // Quotes in the note are doubled so that the comparison literal matches
                        // the stored text, as in createGroups.
                        command += " and COALESCE(Notes, '') = '" + notes.replace("'", "''") + "'";
                        Global.con().execute(command);

                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    Global.addError("026", e);
                } finally {
                    // The cursor is closed even when creating a group or the update fails part way
                    // through, which leaves the materials already handled in their new groups.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Unlike groups, all materials without a part share one newly created part, whatever
            // their notes.
            count = Global.con().getCount("Materials", " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");
            if (count > 0) {
                String PartGUId = createParts();
                command = " update Materials set ";
                command += " PartGUID = '" + PartGUId + "' ";
                command += " ";

                command += " where ";
                command += " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ";
                Global.con().execute(command);
            }
        }catch(Exception ex){
            Global.addError("473", ex);
        }
    }

    /**
     * Each of these accessors reads the checked state of the checkbox found by its table label,
     * which is what the bulk actions use to decide which tables to process.
     */
    private boolean isAccounts(){
        return getCheckBoxPart(accountsID).isChecked();
    }

    private boolean isCustomers(){
        return getCheckBoxPart(customersID).isChecked();
    }

    private boolean isHosts(){
        return getCheckBoxPart(hostsID).isChecked();
    }

    private boolean isTables(){
        return getCheckBoxPart(tablesID).isChecked();
    }

    private boolean isParts(){
        return getCheckBoxPart(partsID).isChecked();
    }

    private boolean isGroups(){
        return getCheckBoxPart(groupsID).isChecked();
    }

    private boolean isMaterials(){
        return getCheckBoxPart(materialsID).isChecked();
    }

    private boolean isStores(){
        return getCheckBoxPart(storesID).isChecked();
    }

    private boolean isNotes(){
        return getCheckBoxPart(notesID).isChecked();
    }

    private boolean isPrinters(){
        return getCheckBoxPart(printersID).isChecked();
    }

    private boolean isTaxes(){
        return getCheckBoxPart(taxesID).isChecked();
    }

    private boolean isEmployees(){
        return getCheckBoxPart(employeesID).isChecked();
    }

    private boolean isSalarySystem(){
        return getCheckBoxPart(salarySystemID).isChecked();
    }

    private boolean isGallery(){
        return getCheckBoxPart(galleryID).isChecked();
    }
	
	/**
	 * Each table starts checked unless a saved value exists; the key names must match the ones
	 * written in writeSetting, or a choice will not survive a restart.
	 */
	private void readSetting()
    {
        try
        {
            getCheckBoxPart(accountsID).setChecked(Setting.getBool("isSyncAccounts", true));
            getCheckBoxPart(customersID).setChecked(Setting.getBool("isSyncCustomers", true));
            getCheckBoxPart(hostsID).setChecked(Setting.getBool("isSyncHosts", true));
            getCheckBoxPart(tablesID).setChecked(Setting.getBool("isSyncTables", true));
            getCheckBoxPart(partsID).setChecked(Setting.getBool("isSyncParts", true));
            getCheckBoxPart(groupsID).setChecked(Setting.getBool("isSyncGroups", true));
            getCheckBoxPart(materialsID).setChecked(Setting.getBool("isSyncMaterials", true));
            getCheckBoxPart(storesID).setChecked(Setting.getBool("isSyncStores", true));
            getCheckBoxPart(notesID).setChecked(Setting.getBool("isSyncNotes", true));
            getCheckBoxPart(printersID).setChecked(Setting.getBool("isSyncPrinters", true));
            getCheckBoxPart(taxesID).setChecked(Setting.getBool("isSyncTaxes", true));
            getCheckBoxPart(employeesID).setChecked(Setting.getBool("isSyncEmployees", true));
            getCheckBoxPart(salarySystemID).setChecked(Setting.getBool("isSyncSalarySystem", true));
            getCheckBoxPart(galleryID).setChecked(Setting.getBool("isSyncGallery", true));

		}catch(Exception ex){
			Global.addError("334", ex);
		}
	}

    /**
     * Saves the current checkbox states; the bulk actions call it first, so the choices are kept
     * even when the action then fails.
     */
    private void writeSetting()
    {
        try
        {
            Setting.setBool("isSyncAccounts", isAccounts());
            Setting.setBool("isSyncCustomers", isCustomers());
            Setting.setBool("isSyncHosts", isHosts());
            Setting.setBool("isSyncTables", isTables());
            Setting.setBool("isSyncParts", isParts());
            Setting.setBool("isSyncGroups", isGroups());
            Setting.setBool("isSyncMaterials", isMaterials());
            Setting.setBool("isSyncStores", isStores());
            Setting.setBool("isSyncNotes", isNotes());
            Setting.setBool("isSyncPrinters", isPrinters());
            Setting.setBool("isSyncTaxes", isTaxes());
            Setting.setBool("isSyncEmployees", isEmployees());
            Setting.setBool("isSyncSalarySystem", isSalarySystem());
            Setting.setBool("isSyncGallery", isGallery());
		}catch(Exception ex){
			Global.addError("335", ex);
		}
	}

    /**
     * The menu icon only closes the screen, and closing goes through finish, which saves the
     * checkbox states.
     */
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Calls defaultTable for each checked table in a fixed order; an exception stops the remaining
     * tables and is logged once.
     */
    private void clickDefault() {
        writeSetting();

        try {
            // Each action builds its own Excel helper on the current connection and Const.defPath;
            // no helper is shared between actions.
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            if (isAccounts()) {
                excel.defaultTable("Accounts");
            }
            if (isCustomers()) {
                excel.defaultTable("Customers");
            }
            if (isHosts()) {
                excel.defaultTable("Hosts");
            }
            if (isTables()) {
                excel.defaultTable("Tables");
            }
            if (isParts()) {
                excel.defaultTable("Parts");
            }
            if (isGroups()) {
                excel.defaultTable("Groups");
            }
            if (isMaterials()) {
                excel.defaultTable("Materials");
            }
            if (isStores()) {
                excel.defaultTable("Stores");
            }
            if (isNotes()) {
                excel.defaultTable("Notes");
            }
            if (isPrinters()) {
                excel.defaultTable("Printers");
            }
            if (isTaxes()) {
                excel.defaultTable("Taxes");
            }
            if (isEmployees()) {
                excel.defaultTable("Employees");
            }
            if (isSalarySystem()) {
                excel.defaultTable("SalarySystem");
            }
            if (isGallery()) {
                excel.defaultTable("Gallery");
            }
        } catch (Exception ex) {
            Global.addError("088", ex);
        }
    }

    private void clickImport() {
        importTables(false);
    }

    /**
     * Exports each checked table in the same fixed order as the import; a failure on one table
     * skips all the tables after it.
     */
    private void clickExport() {
        writeSetting();
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            if (isAccounts()) {
                excel.export("Accounts");
            }
            if (isCustomers()) {
                excel.export("Customers");
            }
            if (isHosts()) {
                excel.export("Hosts");
            }
            if (isTables()) {
                excel.export("Tables");
            }
            if (isParts()) {
                excel.export("Parts");
            }
            if (isGroups()) {
                excel.export("Groups");
            }
            if (isMaterials()) {
                excel.export("Materials");
            }
            if (isStores()) {
                excel.export("Stores");
            }
            if (isNotes()) {
                excel.export("Notes");
            }
            if (isPrinters()) {
                excel.export("Printers");
            }
            if (isTaxes()) {
                excel.export("Taxes");
            }
            if (isEmployees()) {
                excel.export("Employees");
            }
            if (isSalarySystem()) {
                excel.export("SalarySystem");
            }
            if (isGallery()) {
                excel.export("Gallery");
            }
        } catch (Exception ex) {
            Global.addError("078", ex);
        }
    }

    private void clickDemo() {
        Global.act.startDemoDB(this);
    }

    /**
     * The developer import and export walk every name in DbTables.tablesAll, ignore the checkboxes
     * and do not save settings.
     */
    private void clickImportDeveloper() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            for (int i = 0; i < DbTables.tablesAll.length; i++) {
                excel.importTable(false, DbTables.tablesAll[i]);
            }
        } catch (Exception ex) {
            Global.addError("082", ex);
        }
    }

    private void clickExportDeveloper() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            for (int i = 0; i < DbTables.tablesAll.length; i++) {
                excel.export(DbTables.tablesAll[i]);
            }
        } catch (Exception ex) {
            Global.addError("083", ex);
        }
    }

    /**
     * Exports Accounts, BillsPatterns and BondsPatterns through exportName, apart from the
     * checkbox-driven export.
     */
    private void clickExportAccounts() {
        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            excel.exportName("Accounts");
            excel.exportName("BillsPatterns");
            excel.exportName("BondsPatterns");
        } catch (Exception ex) {
            Global.addError("084", ex);
        }
    }

    /**
     * With isAuto true every table is imported whatever the checkboxes say, and the flag is also
     * passed on to importTable; clickImport passes false, so only checked tables are imported
     * then.
     */
    public void importTables(boolean isAuto) {
        writeSetting();

        try {
            Excel excel = new Excel(Global.con(), Const.defPath, true);

            // These imports run on the calling thread, unlike the single-file imports in loafFile,
            // and a failure stops the tables that follow.
            if (isAccounts() || isAuto) {
                excel.importTable(isAuto, "Accounts");
            }
            if (isCustomers() || isAuto) {
                excel.importTable(isAuto, "Customers");
            }
            if (isHosts() || isAuto) {
                excel.importTable(isAuto, "Hosts");
            }
            if (isTables() || isAuto) {
                excel.importTable(isAuto, "Tables");
            }
            if (isParts() || isAuto) {
                excel.importTable(isAuto, "Parts");
            }
            if (isGroups() || isAuto) {
                excel.importTable(isAuto, "Groups");
            }
            if (isMaterials() || isAuto) {
                excel.importTable(isAuto, "Materials");
            }
            if (isStores() || isAuto) {
                excel.importTable(isAuto, "Stores");
            }
            if (isNotes() || isAuto) {
                excel.importTable(isAuto, "Notes");
            }
            if (isPrinters() || isAuto) {
                excel.importTable(isAuto, "Printers");
            }
            if (isTaxes() || isAuto) {
                excel.importTable(isAuto, "Taxes");
            }
            if (isEmployees() || isAuto) {
                excel.importTable(isAuto, "Employees");
            }
            if (isSalarySystem() || isAuto) {
                excel.importTable(isAuto, "SalarySystem");
            }
            if (isGallery() || isAuto) {
                excel.importTable(isAuto, "Gallery");
            }
        } catch (Exception ex) {
            Global.addError("080", ex);
        }
    }

    @Override
    public void finish() {
        // Settings are saved before the activity closes, so any route that ends in finish keeps
        // the current checkbox states.
        writeSetting();

        super.finish();
    }

    private void clickBackup(){
        try{
            // Builds a backup file and hands it to a share chooser with the .gbak extension; no
            // file picker or request code is involved.
            File file = AppBackupAuto.getFileBackup(true, true);

            ArbInternet.shareFile(this, file, ".gbak");
        }catch (Exception ex) {
            Global.addError("351", ex);
        }
    }

    private void clickRestore(){
        // Request code 20 marks a restore, and onActivityResult handles it apart from the
        // table-import codes.
        Global.openFileManger(this, "file/.gbak", 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed picker returns early, so data is only dereferenced after a
        // successful pick.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == 20) {
                // The picked file is used through the path of its URI, not through a content
                // resolver.
                String file = data.getData().getPath();
                File  fileRestore = new File(file);
                // Files under 2024 bytes are turned away with an error message before any restore
                // is tried.
                if (fileRestore.length() < 2024L){
                    Global.showMes(R.string.mes_there_error_file);
                    return;
                }

                // Follow-up steps run only when restoreDB reports success: the update step gets
                // the second element of the restored version converted to an int, settings are
                // reloaded, the user is logged out and the screen closes.
                if (Global.con().restoreDB(fileRestore, Global.getLang(R.string.mes_restoration_process_successfully))){
                    Global.setUpdateFile(this, ArbConvert.StrToInt(Setting.getVersion(Global.con())[1]));
                    
                    Setting.reloadSetting();

                    Global.act.logout();

                    // finish writes the on-screen checkbox states back into Setting, so they
                    // overwrite the matching sync keys that reloadSetting has just read.
                    finish();
                }
            }else{
                // Any other request code is treated as a single-table import, and loafFile then
                // picks the table from the code.
                loafFile(data.getData().getPath(), requestCode);
            }
        } catch (Exception ex){
            Global.addError("352", ex);
        }
    }
}
