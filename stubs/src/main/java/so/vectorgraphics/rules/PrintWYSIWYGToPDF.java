/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.vectorgraphics.rules;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/** Prints the page the window shows, as it shows, into a PDF file of the print directory. */
public class PrintWYSIWYGToPDF extends Rule {

    private static final long serialVersionUID = 1L;

    private final transient VisualDocument vd;

    public PrintWYSIWYGToPDF(VisualDocument vd) {
        this.vd = vd;
    }

    @Override
    protected void apply(KernelEvent e) {
        VisualForm form = vd.getSelectedForm();
        if (form == null || form.getSelectedPage() == null) return;
        BufferedImage image = PrintOutput.image(form.getSelectedPage());
        File file = PrintOutput.newFile(vd.getTitle(), "pdf");
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            pdf.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, image.getWidth(), image.getHeight());
            }
            pdf.save(file);
        } catch (IOException ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Print failed: " + ex.getMessage());
            return;
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Printed to " + file.getAbsolutePath());
    }
}
