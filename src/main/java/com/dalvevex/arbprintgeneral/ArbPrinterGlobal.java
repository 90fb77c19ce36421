/*
 * Prints bitmaps through the platform print framework and cuts tall bitmaps into fixed-size pages.
 * printBitmap gives PrintManager an adapter that lays out a single photo page and, on write, draws
 * the bitmap scaled and centred into a PDF page. The Uri variant first decodes the image
 * downsampled so its longer side is at most MAX_PRINT_SIZE. printPageA4 slices a bitmap with
 * printerGlobalA4, pads each slice onto a white page with bitmapA4, and sends every page as its
 * own print job.
 */
package com.dalvevex.arbprintgeneral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ArbPrinterGlobal {
    private static final String LOG_TAG = "PrintHelperKitkat";

    /**
     * Used for the print service, PDF page creation and the content resolver;
     * loadConstrainedBitmap and loadBitmap throw IllegalArgumentException when it is null.
     */
    final Context mContext;
    /**
     * The image is scaled to fit inside the output.
     */
    public static final int SCALE_MODE_FIT = 1;
    /**
     * The image is scaled to fill the output.
     */
    public static final int SCALE_MODE_FILL = 2;

    /**
     * Maximum side length, in pixels, of an image loaded for printing.
     */
    private static final int MAX_PRINT_SIZE = 3500;

    /**
     * The image is printed in monochrome.
     */
    public static final int COLOR_MODE_MONOCHROME = 1;

    /**
     * The image has color.
     */
    public static final int COLOR_MODE_COLOR = 2;

    public ArbPrinterGlobal(Context context) {
        mContext = context;
    }

    /**
    Whether the scaling factor for the Bitmap must be the one that fits the content
    in the page or to fill the page. Default is: {@link #SCALE_MODE_FILL}
     */
    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
    }

    public int getScaleMode() {
        return mScaleMode;
    }

    /**
     * Read once at the start of each printBitmap call, so a change affects only later jobs.
     */
    int mScaleMode = SCALE_MODE_FILL;

    public void setColorMode(int colorMode) {
        mColorMode = colorMode;
    }

    public int getColorMode() {
        return mColorMode;
    }

    /**
     * Passed to PrintAttributes.Builder.setColorMode when each job starts.
     */
    int mColorMode = COLOR_MODE_COLOR;

    @SuppressLint("NewApi")
    public void printBitmap(final String jobName, final Bitmap bitmap)
    {
        // A null bitmap, such as loadConstrainedBitmap returns for unreadable or too-small images,
        // starts no job and reports nothing.
        if (bitmap == null) {
            return;
        }

        // Copied into a final local so the anonymous adapter uses the mode in force when the job
        // began.
        final int fittingMode = mScaleMode;

        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);

        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;

        // A bitmap wider than it is tall requests landscape media; a square or taller one requests
        // portrait.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
        }

        PrintAttributes attr = new PrintAttributes.Builder()
                .setMediaSize(mediaSize)
                .setColorMode(mColorMode)
                .build();

        printManager.print(jobName, new PrintDocumentAdapter()
        {
            private PrintAttributes mAttributes;

            @Override
            public void onLayout(PrintAttributes oldPrintAttributes, PrintAttributes newPrintAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // Kept for onWrite, which builds the PDF page with these attributes; the framework
                // calls onLayout before onWrite.
                mAttributes = newPrintAttributes;
                PrintDocumentInfo info = new PrintDocumentInfo
                        .Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                        .setPageCount(1)
                        .build();
                // The second argument tells the framework whether the layout changed, which here
                // means the new attributes differ from the old ones.
                callback.onLayoutFinished(info, !newPrintAttributes.equals(oldPrintAttributes));
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                PrintedPdfDocument pdfDocument = new PrintedPdfDocument(mContext, mAttributes);
                try {
                    PdfDocument.Page page = pdfDocument.startPage(1);

                    RectF content = new RectF(page.getInfo().getContentRect());

                    Matrix matrix = new Matrix();

                    // Compute and apply scale to fill or fit the page.
                    float scale = content.width() / bitmap.getWidth();
                    // FILL takes the larger of the width and height ratios, so the page is covered
                    // and the overflow cropped. FIT takes the smaller, so the whole image shows.
                    // Example: content 500x700 and bitmap 1000x1000 give ratios 0.5 and 0.7, so
                    // FILL uses 0.7 and FIT uses 0.5.
                    if (fittingMode == SCALE_MODE_FILL) {
                        scale = Math.max(scale, content.height() / bitmap.getHeight());
                    } else {
                        scale = Math.min(scale, content.height() / bitmap.getHeight());
                    }
                    matrix.postScale(scale, scale);

                    // Center the content.
                    final float translateX = (content.width() - bitmap.getWidth() * scale) / 2;
                    // The offset is half the leftover space and goes negative when the scaled
                    // image is larger. In the FILL example above, translateX is (500 - 700) / 2 =
                    // -100 and translateY is 0.
                    final float translateY = (content.height() - bitmap.getHeight() * scale) / 2;
                    matrix.postTranslate(translateX, translateY);

                    // Draw the bitmap.
                    page.getCanvas().drawBitmap(bitmap, matrix, null);

                    // The page has to be finished before writeTo, which refuses to write while a
                    // page is still open.
                    pdfDocument.finishPage(page);

                    try {
                        pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Error writing printed content", e);
                        callback.onWriteFailed(null);
                    }
                } finally {
                    // The PDF document and the destination descriptor are both closed whether or
                    // not the write succeeded; a failure closing the descriptor is ignored.
                    if (pdfDocument != null) {
                        pdfDocument.close();
                    }
                    if (destination != null) {
                        try {
                            destination.close();
                        } catch (IOException ioe) {
                            // Ignore.
                        }
                    }
                }
            }
        }, attr);
    }

    /**
     * Throws FileNotFoundException when the Uri cannot be opened; a decode that yields null starts
     * no job.
     */
    public void printBitmap(String jobName, Uri imageFile) throws FileNotFoundException {
            printBitmap(jobName, loadConstrainedBitmap(imageFile, MAX_PRINT_SIZE));
    }


    /**
     * Decodes in two passes. A bounds-only pass reads the size without pixels, then a real decode
     * uses a power-of-two inSampleSize that doubles while the halved longer side still exceeds
     * maxSideLength. Example: 8000x6000 with a limit of 3500 goes 8000 to 4000 to 2000, a factor
     * of 4, so the result is about 2000x1500. Returns null when the size cannot be read or the
     * shorter side would shrink below one pixel.
     */
    private Bitmap loadConstrainedBitmap(Uri uri, int maxSideLength)
            throws FileNotFoundException {
        if (maxSideLength <= 0 || uri == null || mContext == null) {
            throw new IllegalArgumentException("bad argument to getScaledBitmap");
        }
        // Get width and height of the image
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        loadBitmap(uri, opt);
        int w = opt.outWidth;
        int h = opt.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Find the largest power-of-2 by which both sides can be divided by.
        // We want the scaled image to be some multiple of 2 away from the
        // original image since fractional down-sampling will introduce
        // blurriness in the output image.
        int imageSide = Math.max(w, h);
        int powerOf2 = 1;
        while (imageSide > maxSideLength) {
            imageSide >>>= 1;
            powerOf2 <<= 1;
        }
        // Find out whether the Bitmap's smaller side is divisible by this
        // power-of-2 factor.
        int smallSide = Math.min(w, h);
        if (powerOf2 <= 0 || (smallSide / powerOf2) <= 0) {
            return null;
        }
        // We want the actual image width and height overridden by powerOf2 to
        // ensure a known loss of quality.
        opt = new BitmapFactory.Options();
        // A fresh Options object drops inJustDecodeBounds so pixels are decoded; inMutable
        // requests a bitmap that can be modified.
        opt.inMutable = true;
        opt.inSampleSize = powerOf2;
        return loadBitmap(uri, opt);
    }

    /**
     * Opens the Uri through the content resolver, decodes it with the given options and closes the
     * stream in every case. With inJustDecodeBounds set, the decode returns null and only fills
     * outWidth and outHeight in opt.
     */
    private Bitmap loadBitmap(Uri uri, BitmapFactory.Options opt)
            throws FileNotFoundException {
        if (uri == null || mContext == null)
        {
            throw new IllegalArgumentException("bad argument to loadBitmap");
        }
        InputStream is = null;
        try
        {
            is = mContext.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, opt);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException t)
                {
                    Log.w(LOG_TAG, "close fail ", t);
                }
            }
        }
    }

    /**
     * Each page is sent as a separate print job named jobName, an underscore and the page index,
     * for example "Bill_0" then "Bill_1".
     */
    public void printPageA4(String jobName, Bitmap bitmapIn) throws Exception
    {
        Bitmap[] PageBitmaps=printerGlobalA4(bitmapIn);
        for(int z=0;z<PageBitmaps.length;z++)
        {
            Bitmap bitmap=bitmapA4(PageBitmaps[z]);
            String fileName=jobName +"_"+Integer.toString(z);
            printBitmap(fileName,bitmap);
        }
    }

    /**
     * Returns the input itself when it already measures exactly maxWidthA4 by maxHeightA4.
     * Otherwise it draws the input unscaled at the top of a new white page of that size, centred
     * horizontally. Example: an 800-pixel-wide slice runs from x = (1190 - 800) / 2 = 195 to 995.
     * Anything wider or taller than the page falls outside the canvas and is cut off, and any
     * exception returns the input unchanged.
     */
    public static Bitmap bitmapA4(Bitmap Bitmap1)
    {
        try
        {
            if(Bitmap1.getWidth()==ArbPrinterConst.maxWidthA4&&Bitmap1.getHeight()==ArbPrinterConst.maxHeightA4)
                return Bitmap1;
            else
            {
                Bitmap PageBitmap = Bitmap.createBitmap(ArbPrinterConst.maxWidthA4, ArbPrinterConst.maxHeightA4, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(PageBitmap);
                canvas.drawColor(Color.WHITE);

                Rect src = new Rect(0, 0, Bitmap1.getWidth(), Bitmap1.getHeight());
                Rect dest = new Rect(src);

                dest.left =(ArbPrinterConst.maxWidthA4-src.width())/2;
                dest.right=dest.left+src.width();
                dest.top = 0;
                dest.bottom = Bitmap1.getHeight();

                // draw the given bitmap inside the new bitmap
                canvas.drawBitmap(Bitmap1, src, dest, null);

                // return the new bitmap
                return PageBitmap;
            }
        }
        catch (Exception ex)
        {
            return Bitmap1;
        }
    }

    /**
     * Returns null for a null or recycled bitmap, or on any exception. A bitmap taller than
     * maxHeightA4 is cut into full-width strips of that height, with a shorter last strip. Any
     * other bitmap is returned as a one-element array holding Bitmap.createBitmap(vBitmap).
     */
    public static Bitmap[] printerGlobalA4(Bitmap vBitmap) {
        if (vBitmap == null) return null;
        try {
            if (vBitmap.isRecycled()) return null;
            if (vBitmap.getHeight() > ArbPrinterConst.maxHeightA4) {
                // The page count is the height divided by the page height, rounded up. For
                // example, 4000 / 1684 = 2 and 2 * 1684 = 3368 < 4000, so there are 3 pages.
                int bHeight = vBitmap.getHeight() / ArbPrinterConst.maxHeightA4;
                if (bHeight * ArbPrinterConst.maxHeightA4 < vBitmap.getHeight())
                    bHeight += 1;

                boolean isEdn = false;
                int numbOfPage = bHeight;
                Bitmap[] vBitmaps = new Bitmap[numbOfPage];
                int startY = 0;
                int currPage = -1;
                while (!isEdn) {
                    // endY starts as the strip's bottom edge and is then reused as the strip
                    // height passed to createBitmap. For height 4000 the strips start at 0, 1684
                    // and 3368 and are 1684, 1684 and 4000 - 3368 = 632 pixels high.
                    int endY = startY + ArbPrinterConst.maxHeightA4;
                    // With >=, a height that is an exact multiple stops on its last full strip. A
                    // height of 3368 gives two 1684-pixel strips, matching the array size of 2.
                    if (endY >= vBitmap.getHeight()) {
                        isEdn = true;
                        endY = vBitmap.getHeight() - startY;
                    } else {
                        endY = ArbPrinterConst.maxHeightA4;
                    }
                    currPage += 1;
                    vBitmaps[currPage] = Bitmap.createBitmap(vBitmap, 0, startY, vBitmap.getWidth(), endY);
                    startY += ArbPrinterConst.maxHeightA4;
                }
                return vBitmaps;
            }
        } catch (Exception ex) {
            return null;
        }
        // Reached only when the height is at most maxHeightA4, including exactly equal to it.
        try {
            Bitmap[] vNewBitmap = new Bitmap[1];
            vNewBitmap[0] = Bitmap.createBitmap(vBitmap);
            return vNewBitmap;
        } catch (Exception ex) {
            return null;
        }
    }
}
