/*
 * Renderer stand-in: android.graphics.pdf.PdfDocument (and so android.print.pdf.PrintedPdfDocument) for Robolectric,
 * whose native part of it does nothing (the document handle is 0 and startPage throws "document is closed!").
 * Registered for every test and the start in src/test/resources/robolectric.properties (shadows=).
 * Each page is a real bitmap Canvas (white paper, page size in points, drawn at SCALE pixels a point; it needs
 * Robolectric's native graphics, @GraphicsMode(NATIVE)); finishPage puts the picture of the page into a PDF that
 * Apache PDFBox writes, one image a page, and writeTo hands that PDF out. Like the device's renderer, a document
 * without pages writes no bytes.
 */
package eu.selvebex.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /** Pixels a point: 2 gives 144 dpi. */
    private static final int SCALE = 2;

    @RealObject
    private PdfDocument realDocument;

    private final PDDocument pdf = new PDDocument();
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("Previous page not finished!");
        if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth() * SCALE, pageInfo.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(currentBitmap);
        canvas.scale(SCALE, SCALE);
        // the page's content rect: the canvas starts at its top left corner and draws nothing outside it
        Rect content = pageInfo.getContentRect();
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) throw new IllegalArgumentException("page cannot be null");
        if (page != currentPage) throw new IllegalStateException("invalid page");
        if ((Boolean) ReflectionHelpers.callInstanceMethod(page, "isFinished")) throw new IllegalStateException("page already finished");
        pages.add(page.getInfo());
        try {
            addPage(page.getInfo(), currentBitmap);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        currentPage = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
        currentBitmap.recycle();
        currentBitmap = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (out == null) throw new IllegalArgumentException("out cannot be null!");
        if (pdf.getNumberOfPages() > 0) pdf.save(out);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() throws IOException {
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        if (!closed) {
            pdf.close();
            // the document's CloseGuard, which the real close() ends
            ((dalvik.system.CloseGuard) ReflectionHelpers.getField(realDocument, "mCloseGuard")).close();
        }
        closed = true;
    }

    private void throwIfClosed() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    /** One PDF page of the page's size in points, covered by the RGB picture of the bitmap (Flate, 8 bits). */
    private void addPage(PdfDocument.PageInfo info, Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w];
        ByteArrayOutputStream flate = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(flate)) {
            byte[] row = new byte[w * 3];
            for (int y = 0; y < h; y++) {
                bitmap.getPixels(argb, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    row[3 * x] = (byte) (argb[x] >> 16);
                    row[3 * x + 1] = (byte) (argb[x] >> 8);
                    row[3 * x + 2] = (byte) argb[x];
                }
                out.write(row);
            }
        }
        PDImageXObject image = new PDImageXObject(pdf, new ByteArrayInputStream(flate.toByteArray()), COSName.FLATE_DECODE, w, h, 8, PDDeviceRGB.INSTANCE);
        PDPage pdfPage = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
        pdf.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
            content.drawImage(image, 0, 0, info.getPageWidth(), info.getPageHeight());
        }
    }
}
