/*
 * Collects bitmaps as pages of a PDF written to a fixed preview file, then shares or opens that
 * file. The constructor creates the folder and opens the output stream. addDocument adds one page
 * per bitmap, and close writes everything, closes the stream and hands the file on. Calls must
 * therefore go in this order: the constructor, addDocument any number of times, then close once.
 * Below KitKat the document is never created, the constructor shows a not-supported message, and
 * the other methods return early.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ArbDbPDF {

    private AppCompatActivity act;
    private OutputStream outPdf;
    /**
     * Number of the last page added. It is raised before each page, so numbering starts at 1, and
     * a null bitmap does not advance it.
     */
    private int indexPage = 0;
    /**
     * Path relative to the external storage root. The stream is opened on the full path, while
     * close passes this relative form to share or open.
     */
    private String filePdf;
    private PdfDocument document;

    public ArbDbPDF(AppCompatActivity activity, String path) {
        try {
            act = activity;
            File fileDownload = Environment.getExternalStorageDirectory();
            ArbDirctory.createDir(path + "documents//");
            filePdf = path + "documents//preview.pdf";
            // The stream is opened before the version check, so the file is created even on
            // systems below KitKat.
            outPdf = new FileOutputStream(fileDownload.getAbsolutePath() + filePdf);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                ArbDbGlobal.showMes(R.string.mes_not_support_versions_android);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                return;
            document = new PdfDocument();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0220", ex);
        }
    }

    public void addDocument(Bitmap bitmap) {
        if (bitmap == null)
            return;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                return;
            indexPage++;
            // Each page is 1190 by 1684 units and takes the running page number.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1190, 1684, indexPage).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Rect bounds = new Rect(0, 0, 1190, 1684);
            Canvas canvas = page.getCanvas();
            // A null source rectangle draws the whole bitmap, stretched to fill the page whatever
            // its own size or ratio.
            canvas.drawBitmap(bitmap, null, bounds, null);
            document.finishPage(page);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0221", ex);
        }
    }

    /**
     * Writing and handing on run in separate try blocks, so after a write failure is logged the
     * share or open is still tried. Both blocks log under code 0222.
     */
    public void close(boolean isShare) {
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                return;
            document.writeTo(outPdf);
            document.close();
            outPdf.flush();
            outPdf.close();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0222", ex);
        }
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
                return;
            if (isShare) {
                ArbInternet.shareFile(act, filePdf, "pdf", "", false);
            } else {
                // Opening runs on the UI thread, while sharing is called on the current thread.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArbInternet.openFile(act, filePdf, "application/pdf", false);
                    }
                });
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0222", ex);
        }
    }
}
