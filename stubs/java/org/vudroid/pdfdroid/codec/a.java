// Stand-in for the app-specific VuDroid fork's PDF codec context (not served); it opens documents with PDFBox.
package org.vudroid.pdfdroid.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.vudroid.core.a.b;

public class a {

    /** Opens the PDF file at path. */
    public b a(String path) throws IOException {
        return new b(PDDocument.load(new File(path)));
    }
}
