/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.vectorgraphics.rules;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.client.VisualDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.rules.DocumentPrintable;
import so.swing.KOptionPane;

/**
 * Prints a document with a printable into a PDF file of the print directory, one PDF page per page
 * of the printable (drawn at twice the screen resolution). The format is the page's orientation
 * (PageFormat.PORTRAIT is 1, any other landscape).
 */
public class DocumentToPDF extends Rule {

    private static final long serialVersionUID = 1L;

    private final transient VisualDocument vd;
    private final transient DocumentPrintable printable;
    private final int format;

    public DocumentToPDF(VisualDocument vd, DocumentPrintable printable, int format) {
        this.vd = vd;
        this.printable = printable;
        this.format = format;
    }

    @Override
    protected void apply(KernelEvent e) {
        printable.setDocument(vd.getDocument());
        PageFormat pf = new PageFormat();
        pf.setOrientation(format == PageFormat.PORTRAIT ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE);
        File file = PrintOutput.newFile(vd.getTitle(), "pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (int n = 0;; n++) {
                BufferedImage page = new BufferedImage(2 * (int) pf.getWidth(), 2 * (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g = page.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, page.getWidth(), page.getHeight());
                g.setColor(Color.BLACK);
                g.scale(2, 2);
                boolean exists = printable.print(g, pf, n) == Printable.PAGE_EXISTS;
                g.dispose();
                if (!exists) break;
                PDPage p = new PDPage(new PDRectangle((float) pf.getWidth(), (float) pf.getHeight()));
                pdf.addPage(p);
                try (PDPageContentStream content = new PDPageContentStream(pdf, p)) {
                    content.drawImage(LosslessFactory.createFromImage(pdf, page), 0, 0, (float) pf.getWidth(), (float) pf.getHeight());
                }
            }
            pdf.save(file);
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Print failed: " + ex.getMessage());
            return;
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Printed to " + file.getAbsolutePath());
    }
}
