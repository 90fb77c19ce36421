/*
 * Robolectric shadow for PdfDocument's native calls, keyed by a numeric handle. Creating a
 * document hands out a new handle with an empty page list, each started page adds its width and
 * height, writing builds a minimal PDF from those sizes, and closing drops the handle's entry. The
 * calls must come in the order create, pages, write, close, because starting a page or writing
 * needs the handle's entry to exist.
 */
package com.taldavik.accapp;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's PDF engine in the tests: Robolectric's Android has no native part for
 * PdfDocument (in either graphics mode), so the document's native calls are played here. It keeps
 * each page's size and writes a plain PDF with one blank page of that size each; what was
 * drawn on a page is not kept.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Static and concurrent because nativeStartPage is static and has only the handle to find its
     * document. Each entry holds one {width, height} pair per page, in page order.
     */
    private static final Map<Long, List<int[]>> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    @Implementation
    protected long nativeCreateDocument() {
        // Handles start at 1 and never repeat within the JVM, so documents cannot share a page
        // list.
        long document = HANDLES.incrementAndGet();
        PAGES.put(document, new ArrayList<>());
        return document;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height,
            int left, int top, int right, int bottom) {
        // The margins are ignored; only the page size is kept.
        PAGES.get(document).add(new int[] {width, height});
        return document;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = PAGES.get(document);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Objects are numbered with 1 as the catalog, 2 as the page tree and 3 + i as page i. For
        // example, two pages give kids "3 0 R 4 0 R ".
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        // Each object's byte offset is recorded just before it is written, for the xref table.
        offsets.add(pdf.size());
        write(pdf, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (3 + i) + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                    + pages.get(i)[0] + " " + pages.get(i)[1] + "] >> endobj\n");
        }
        int xref = pdf.size();
        // The count is one more than the number of objects because entry 0 is the free-list head.
        // For example, two pages give 4 objects and 5 entries.
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each xref entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, "n", a
            // space and a newline.
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        // startxref gives the byte offset of the "xref" keyword, which was taken before the table
        // was written.
        write(pdf, "trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    @Implementation
    protected void nativeClose(long document) {
        // Dropping the entry keeps the map from growing; after this the handle can no longer be
        // written.
        PAGES.remove(document);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // text.length() serves as the byte count because US-ASCII encodes one byte per character.
        out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }
}
