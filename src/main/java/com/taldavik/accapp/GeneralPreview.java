/*
 * Shows a report as page bitmaps in a full-screen dialog, with print, PDF export and share
 * actions. The constructor takes either a ready page array or a single bitmap. For the General
 * printer company, a single bitmap is split into pages with printerGlobalA4; otherwise it becomes
 * a one-page array. reload posts RunnableReLoad to the UI thread to add one ImageView per page,
 * and isReload blocks overlapping reloads. Dismissing the dialog frees every page through
 * freeReport, after which createDocument returns without doing anything.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;

public  class GeneralPreview {

    private Dialog dialog;
    private ArbDbStyleActivity act;
    /**
     * The page bitmaps shared by preview, print and export. This field becomes null once
     * freeReport runs.
     */
    private Bitmap[] reportBmp;
    private ArbPrinterClass.PrinterCompany printerCompany;
    private String printerGUID;

    /**
     * Set by reload and cleared at the end of RunnableReLoad.run.
     */
    private boolean  isReload = false;

    public GeneralPreview(ArbDbStyleActivity act, String printerGUID, Bitmap bmpF, Bitmap[] bmpA) {
        try {
            this.act = act;
            this.reportBmp = bmpA;
            this.printerGUID = printerGUID;
            // The printer company is looked up once. It decides page splitting, preview scaling
            // and print order.
            printerCompany = Global.printerGlobal.getPrinterCompany(printerGUID);

            this.dialog = new Dialog(this.act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.setContentView(R.layout.preview);

            Global.setLayoutLang(this.dialog, R.id.layout_main);
            Global.setColorLayout(null, this.dialog, R.id.layout_main, true);

            TextView txtTitle = (TextView) this.dialog.findViewById(R.id.textTitle);
            txtTitle.setText(Global.getLang(R.string.preview));

            ImageView menu = (ImageView) this.dialog.findViewById(R.id.imageMenu);
            menu.setOnClickListener(new GeneralPreview.menu_click());

            ImageView print = (ImageView) this.dialog.findViewById(R.id.imagePrint);
            print.setOnClickListener(new GeneralPreview.print_click());

            ImageView share = (ImageView) this.dialog.findViewById(R.id.imageShare);
            share.setOnClickListener(new GeneralPreview.share_click());

            ImageView pdf = (ImageView) this.dialog.findViewById(R.id.imagePdf);
            pdf.setOnClickListener(new GeneralPreview.pdf_click());

            // A non-null single bitmap replaces the page array passed in.
            if (bmpF != null)
            {
                if (this.printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    this.reportBmp = ArbPrinterGlobal.printerGlobalA4(bmpF);

                    // The source bitmap is freed only when splitting produced pages. If splitting
                    // returns null, reportBmp stays null and the preview shows nothing.
                    if (this.reportBmp != null)
                        Global.freeBitmap(bmpF);
                }
                else
                {
                    this.reportBmp = new Bitmap[1];
                    // For non-General printers, the single bitmap becomes the only page through
                    // Bitmap.createBitmap, and bmpF is not freed here.
                    this.reportBmp[0] = Bitmap.createBitmap(bmpF);
                }
            }

            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    GeneralPreview.this.freeReport();
                }
            });

            this.dialog.setCanceledOnTouchOutside(true);

            // The dialog is shown before reload, so the layoutPreview container exists when images
            // are added to it.
            this.dialog.show();

            this.reload();
        }
        catch (Exception ex)
        {
            Global.addError("159", ex);
        }

    }

    private void reload()
    {
        if (this.isReload)
            return;

        this.isReload = true;

        final android.app.ProgressDialog dialog = android.app.ProgressDialog.show(this.act, "", Global.getLang(R.string.print_please_wait),true);
        // The background thread only posts RunnableReLoad to the UI thread. Its finally clause
        // cancels the progress dialog once the post returns, which can happen before the images
        // are added.
        Thread thread =new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    RunnableReLoad rel = new RunnableReLoad();
                    act.runOnUiThread(rel);
                }
                catch (Exception ex)
                {
                    Global.addError("358", ex);
                }
                finally {
                    dialog.cancel();

                }
            }
        };
        thread.start();
    }

    /**
     * Frees each non-null page, nulls its slot and then drops the array. A second call finds null
     * and does nothing.
     */
    private void freeReport()
    {
        try
        {
            if (this.reportBmp != null) {
                for (int i = 0; i < this.reportBmp.length; i++) {
                    if (this.reportBmp[i] != null)
                    {
                        Global.freeBitmap(this.reportBmp[i]);
                        this.reportBmp[i] = null;
                    }
                }
                this.reportBmp = null;
            }
        }
        catch (Exception ex)
        {
            Global.addError("339", ex);
        }
    }

    /**
     * Dismissing the dialog here fires the dismiss listener, which frees the bitmaps.
     */
    private class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try
            {
                dialog.dismiss();
            }
            catch (Exception ex)
            {
                Global.addError("339", ex);

            }
        }
    }

    /**
     * Returns at once if the pages were already freed. Otherwise, a background thread scales each
     * non-null page with bitmapA4 into a PDF under Const.defPath. It closes the PDF with isShare,
     * which is true for the share button and false for the PDF button.
     */
    private void createDocument(boolean isShare)
    {
        if (this.reportBmp == null)
            return;

        final android.app.ProgressDialog dialog = android.app.ProgressDialog.show(this.act, "", Global.getLang(R.string.print_please_wait),true);

        Thread thread =new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    ArbDbPDF pdf = new ArbDbPDF(act, Const.defPath);
                    for (int i = 0; i < reportBmp.length; i++) {
                        if (reportBmp[i] != null) {
                            pdf.addDocument(ArbPrinterGlobal.bitmapA4(reportBmp[i]));
                        }
                    }

                    sleep(100L);
                    pdf.close(isShare);

                    // The progress dialog is dismissed whether or not the export succeeds.
                }
                catch (Exception ex)
                {
                    Global.addError("359", ex);
                }
                finally {
                    dialog.dismiss();
                }
            }
        };
        thread.start();
    }

    private class share_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                createDocument(true);
            } catch (Exception ex) {
                Global.addError("359", ex);
            }
        }
    }

    private class pdf_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            createDocument(false);
        }
    }

    /**
     * For General printers, pages are printed from last to first, each scaled by bitmapA4. Other
     * printers receive the stored pages from first to last, unscaled.
     */
    private class print_click implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try
            {
                if(printerCompany == ArbPrinterClass.PrinterCompany.General) {
                    for (int i = reportBmp.length - 1; i >= 0; i--) {
                        if (reportBmp[i] != null) {
                            Bitmap newBmp = ArbPrinterGlobal.bitmapA4(reportBmp[i]);
                            Global.printerGlobal.printReport(act, newBmp, GeneralPreview.this.printerGUID);
                        }
                    }
                }
                else {
                    for (int i = 0; i < reportBmp.length; i++) {
                        if (reportBmp[i] != null) {
                            Global.addMes("printBitmapNew0000");
                            Global.printerGlobal.printReport(act, reportBmp[i], GeneralPreview.this.printerGUID);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                Global.addError("360", ex);
            }
        }
    }

    /**
     * Runs on the UI thread. It adds one ImageView per non-null page with 5 px top and bottom
     * padding, scaling pages with bitmapA4 only for General printers.
     */
    class RunnableReLoad implements Runnable {
        @Override
        public void run() {
            try {
                if (reportBmp != null) {
                    LinearLayout layoutPreview = (LinearLayout) dialog.findViewById(R.id.layoutPreview);
                    for (int i = 0; i < reportBmp.length; i++) {
                        if (reportBmp[i] != null) {
                            ImageView image = new ImageView(dialog.getContext());
                            if (printerCompany == ArbPrinterClass.PrinterCompany.General)
                                image.setImageBitmap(ArbPrinterGlobal.bitmapA4(reportBmp[i]));
                            else
                                image.setImageBitmap(reportBmp[i]);

                            image.setPadding(0, 5, 0, 5);
                            layoutPreview.addView(image);
                        }
                    }
                }

                // Clearing the flag lets a later reload run again.
                isReload = false;
            } catch (Exception ex) {
                Global.addError("358", ex);
            }
        }
    }





}
