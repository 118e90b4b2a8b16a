// Stand-in for the VuDroid fork's codec document (not served); it hands on to PDFBox.
package org.vudroid.core.a;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class b {
    final PDDocument document;
    final PDFRenderer renderer;

    public b(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** Number of pages. */
    public int a() {
        return document.getNumberOfPages();
    }

    /** Page at index (0-based). */
    public c a(int index) {
        return new c(this, index);
    }
}
