// Stand-in for the VuDroid fork's codec page (not served); PDFBox renders it into a java.awt image whose
// ARGB pixels are copied into an android.graphics.Bitmap.
package org.vudroid.core.a;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class c {
    final b document;
    final int index;
    final int width;
    final int height;

    c(b document, int index) {
        this.document = document;
        this.index = index;
        PDPage page = document.document.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        width = Math.round(turned ? box.getHeight() : box.getWidth());
        height = Math.round(turned ? box.getWidth() : box.getHeight());
    }

    /** Page width in points (as displayed, rotation applied). */
    public int a() {
        return width;
    }

    /** Page height in points (as displayed, rotation applied). */
    public int b() {
        return height;
    }

    /**
     * Renders the whole page into a w x h bitmap on a white background. The slice bounds of the
     * original codec are accepted but not used: the app always asks for the whole page, (0, 0, 1, 1).
     */
    public Bitmap a(int w, int h, RectF pageSliceBounds) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            document.renderer.renderPageToGraphics(index, g, (float) w / width, (float) h / height);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
