/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.rules;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/**
 * Prints a document with a printable: there is no printer here, so each page is drawn into a PNG
 * file of the print directory. The format is the page's orientation (PageFormat.PORTRAIT is 1).
 */
public class KR_PrintDocument extends Rule {

    private static final long serialVersionUID = 1L;

    private final transient DocumentPrintable printable;
    private final int format;

    public KR_PrintDocument(DocumentPrintable printable, int format) {
        this.printable = printable;
        this.format = format;
    }

    @Override
    protected void apply(KernelEvent e) {
        Document doc = e.getDocument();
        printable.setDocument(doc);
        PageFormat pf = new PageFormat();
        pf.setOrientation(format == PageFormat.PORTRAIT ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        List<String> files = new ArrayList<>();
        try {
            for (int page = 0;; page++) {
                BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.setColor(Color.BLACK);
                int drawn = printable.print(g, pf, page);
                g.dispose();
                if (drawn != Printable.PAGE_EXISTS) break;
                files.add(PrintOutput.writePng(img, printable.getClass().getSimpleName()).getAbsolutePath());
            }
        } catch (PrinterException ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Print failed: " + ex.getMessage());
            return;
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), files.isEmpty() ? "Nothing to print" : "Printed to " + String.join("\n", files));
    }
}
