/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Where prints go: there is no printer, so a page is rendered into a PNG file in the print
 * directory (setting "host.print.dir").
 */
public class PrintOutput {

    public static File directory() {
        File dir = new File(GlobalConfigUtilities.getProperty("host.print.dir"));
        dir.mkdirs();
        return dir;
    }

    public static File newFile(String title, String extension) {
        String base = (title == null || title.isEmpty() ? "print" : title).replaceAll("[^A-Za-z0-9]+", "_");
        return new File(directory(), base + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "." + extension);
    }

    public static File writePng(Component c, String title) {
        return writePng(image(c), title);
    }

    /** The component drawn as it shows, at its full size. */
    public static BufferedImage image(Component c) {
        Dimension d = c.getPreferredSize();
        int w = Math.max(d.width, c.getWidth());
        int h = Math.max(d.height, c.getHeight());
        BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (c.getWidth() < w || c.getHeight() < h) {
            c.setSize(w, h);
            c.doLayout();
        }
        c.printAll(g);
        g.dispose();
        return img;
    }

    /** Writes an image drawn by the caller into a PNG file of the print directory. */
    public static File writePng(BufferedImage img, String title) {
        File f = newFile(title, "png");
        try {
            ImageIO.write(img, "png", f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }
}
