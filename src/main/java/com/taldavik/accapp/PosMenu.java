/*
 * A point-of-sale touch screen built on PosTouchBase that, on creation, hides the bill navigation,
 * gift, drawer, delivery, grid, number and notes panels. It then reads the current user's Hosts
 * row on a background thread to decide which print and drawer controls to show. Material-info
 * requests from the base class are posted to the UI thread, where a fullscreen dialog shows the
 * material's name, price, size, notes and image from Materials. The material GUID is stored in
 * view tags so the dialog's add and image handlers know which material to act on. Only one info
 * dialog is held at a time, and a new request cancels any that is still showing.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbDialogImage;
import com.dalvevex.arbstandard.ArbImage;

public class PosMenu extends PosTouchBase {
    /**
     * The info dialog currently or most recently built by showInfoMaterial2; the add and close
     * handlers cancel it through this field.
     */
    private Dialog dialogInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // These panels start hidden; layoutOpenDrawer can be made visible again by
            // startSettingWaiter when the user may both print and close.
            findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);

            findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
            findViewById(R.id.layoutDelivery).setVisibility(View.GONE);

            findViewById(R.id.layoutGrid).setVisibility(View.GONE);
            findViewById(R.id.layoutNumber).setVisibility(View.GONE);
            findViewById(R.id.layoutNext).setVisibility(View.GONE);
            findViewById(R.id.layoutLast).setVisibility(View.GONE);
            findViewById(R.id.layoutPrior).setVisibility(View.GONE);
            findViewById(R.id.layoutFirst).setVisibility(View.GONE);

            findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);

            // Runs asynchronously, so onCreate returns before the user's print and close rights
            // have been applied to the layout.
            startSettingWaiter();
        }
        catch (Exception ex)
        {
            Global.addError("269", ex);
        }
    }

    public void startSettingWaiter()
    {
        // The Hosts query runs on a separate thread so the database call does not run on the UI
        // thread; view changes are posted back with runOnUiThread.
        new Thread()
        {
            @Override
            public void run() {

                ArbDbCursor cur = null;

                try
                {
                    // get waiter data
                    String sql = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '"+ Global.userGUID +"'";

                    cur = Global.conSync().rawQuery(sql);
                    cur.moveToFirst();

                    boolean isWaiterPrint = false;
                    boolean isWaiterClose = false;

                    // When no Hosts row matches Global.userGUID, both flags stay false and
                    // Setting.isAllowModifyAfterPrinting keeps its previous value.
                    if(!cur.isAfterLast())
                    {
                        isWaiterPrint = cur.getBool("IsPrint");
                        isWaiterClose = cur.getBool("IsClose");

                        Setting.isAllowModifyAfterPrinting = cur.getBool("IsEdit");
                    }

                    // Copied into final locals so the anonymous Runnable below can capture them.
                    final boolean isWaiterPrint2 = isWaiterPrint;
                    final boolean isWaiterClose2 = isWaiterClose;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try
                            {
                                // Waiter print and open drawer need both rights; print right alone
                                // only affects layoutPrintTitle below.
                                if(isWaiterPrint2 && isWaiterClose2)
                                {
                                    findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
                                }

                                if(isWaiterPrint2)
                                {
                                    // When isShowPrint is already true, the print-title layout is
                                    // left as it is and no listener is attached here.
                                    if(!isShowPrint)
                                    {
                                        LinearLayout lay = (LinearLayout)findViewById(R.id.layoutPrintTitle);
                                        lay.setVisibility(View.VISIBLE);

                                        lay.setOnClickListener(new print_title_click());

                                        Global.addMes("layoutPrintTitle");
                                    }
                                }
                                else
                                    findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
                            }
                            catch (Exception ex) { Global.addError("200", ex); }

                        }
                    });
                }
                catch (Exception ex) { Global.addError("200", ex); }
                finally {
                    // The finally block runs once the UI Runnable has been posted, whether the
                    // query succeeded or threw, so the wait dialog is always asked to close.
                    if(cur != null) cur.close();
                    closeDialogWait(null);
                }
            }
        }.start();
    }

    /**
     * Left empty so the base class's info-number update does nothing on this screen.
     */
    @Override
    public void setInfoNumber() throws Exception
    {

    }

    /**
     * Left empty so button-state updates from the base class have no effect here.
     */
    @Override
    public void stateButton()
    {

    }

    /**
     * Calls the base implementation first, then builds the dialog on the UI thread; returns true
     * at once, before the dialog exists.
     */
    @Override
    public boolean showInfoMaterial1(final String guidMat)
    {
        super.showInfoMaterial1(guidMat);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInfoMaterial2(guidMat);
            }
        });

        return true;
    }

    public boolean showInfoMaterial2(final String guidMat)
    {
        try
        {
            // Cancels a dialog that is still showing, so choosing another material replaces it
            // instead of stacking a second dialog.
            if(this.dialogInfo != null && this.dialogInfo.isShowing()) this.dialogInfo.cancel();

            this.dialogInfo = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            this.dialogInfo.setContentView(R.layout.mat_info);

            Global.setLayoutLang(dialogInfo, R.id.layout_main);
            Global.setColorLayout(null, this.dialogInfo, R.id.layout_main, true);
            // INVISIBLE rather than GONE keeps the refresh icon's space in the header layout.
            this.dialogInfo.findViewById(R.id.layoutRefresh).setVisibility(View.INVISIBLE);

            ((ImageView)this.dialogInfo.findViewById(R.id.imageMenu)).setOnClickListener(new info_menu_click());

            ImageView imgInfo = (ImageView)this.dialogInfo.findViewById(R.id.imageView);
            // The GUID travels in the view tag; info_image_click and add_clicker read it back from
            // the clicked view.
            imgInfo.setTag(guidMat);
            imgInfo.setOnClickListener(new info_image_click());

            ArbDbButton btnInfoAdd = (ArbDbButton)this.dialogInfo.findViewById(R.id.butAdd);
            btnInfoAdd.setTag(guidMat);
            btnInfoAdd.setOnClickListener(new add_clicker());

            // The price column comes from getPriceField(), and the material GUID is placed
            // directly into the query text.
            String sql = " select "+ Global.getFieldName() +" as Name, "+ getPriceField() +" as Price, Size, Notes from Materials " +
                    " where GUID = '"+guidMat +"'";

            ArbDbCursor cur = null;

            try {
                cur = Global.conSync().rawQuery(sql);
                cur.moveToFirst();

                // With no matching row, the dialog is still shown, but with the layout's default
                // texts and image.
                if(!cur.isAfterLast())
                {
                    String name = cur.getStr("Name");
                    String price = cur.getStr("Price");

                    String size = cur.getStr("Size");
                    String notes = cur.getStr("Notes");

                    this.dialogInfo.setTitle(name);
                    ((TextView) this.dialogInfo.findViewById(R.id.textName)).setText(name);
                    ((TextView) this.dialogInfo.findViewById(R.id.textPrice)).setText(price);

                    ((TextView) this.dialogInfo.findViewById(R.id.textSize)).setText(size);
                    // An empty size hides the whole size row; for example, Size "" leaves
                    // layoutSize GONE while the name and price stay visible.
                    if(size.equals("")) this.dialogInfo.findViewById(R.id.layoutSize).setVisibility(View.GONE);

                    ((TextView) this.dialogInfo.findViewById(R.id.textNotes)).setText(notes);
                    if(notes.equals("")) this.dialogInfo.findViewById(R.id.layoutNotes).setVisibility(View.GONE);

                    // The "logo" image is tried first and the plain image second; if both are
                    // null, the ImageView keeps its layout image.
                    Bitmap bm = ArbImage.loadImage(this, Const.defPath, guidMat, "logo", true);
                    if(bm == null) bm = ArbImage.loadImage(this, Const.defPath, guidMat, true);

                    if (bm != null) imgInfo.setImageBitmap(bm);

                    ((TextView) this.dialogInfo.findViewById(R.id.textTitle)).setText(name);
                }
            }
            finally
            {
                if(cur != null) cur.close();
            }

            // A touch outside the dialog closes it, as does the menu icon through info_menu_click.
            this.dialogInfo.setCanceledOnTouchOutside(true);
            this.dialogInfo.show();
        }
        catch (Exception ex)
        {
            Global.addError("348", ex);
        }

        return true;
    }

    /**
     * Adds the tagged material with flag true, then closes the dialog; if addMaterial throws, the
     * error is logged and the dialog stays open.
     */
    private class add_clicker implements View.OnClickListener  {
        @Override
        public void onClick(View viewClick) {
            try
            {
                String guid = (String) viewClick.getTag();
                addMaterial(guid, true);
                dialogInfo.cancel();
            }
            catch (Exception ex)
            {
                Global.addError("348", ex);
            }
        }
    }

    public class info_menu_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            try
            {
                dialogInfo.cancel();
            }
            catch (Exception ex)
            {
                Global.addError("348", ex);
            }
        }
    }

    /**
     * Reloads the bitmap by the tagged GUID with the same logo-then-plain order and opens it in an
     * ArbDialogImage; nothing opens when neither image loads.
     */
    public class info_image_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            try
            {
                String guidMat = (String) v.getTag();

                Bitmap bm = ArbImage.loadImage(PosMenu.this, Const.defPath, guidMat, "logo", true);
                if(bm == null) bm = ArbImage.loadImage(PosMenu.this, Const.defPath, guidMat, true);

                if (bm != null) {
                    ArbDialogImage li = new ArbDialogImage();
                    li.Execute(PosMenu.this, bm);
                }
            }
            catch (Exception ex)
            {
                Global.addError("348", ex);
            }
        }
    }
}
