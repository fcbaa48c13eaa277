/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.swing.KOptionPane;

/**
 * Shows the prints the server makes. There is no printer or viewer here: a zipped PDF is unzipped
 * into the print directory and the user is told where it is. While a print is made, a plain
 * progress message is shown.
 */
public class JasperPrintingToolClient {

    private static final Map<Integer, JDialog> dialogs = new HashMap<>();
    private static int lastDialog;

    /** Shows the progress message; the number given back closes it. */
    public static synchronized int startPrintDialog() {
        JDialog d = new JOptionPane("Printing, please wait...", JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[0]).createDialog(DesktopMain.sharedInstance(), "Print");
        d.setModal(false);
        d.setVisible(true);
        dialogs.put(++lastDialog, d);
        return lastDialog;
    }

    public static synchronized void endPrintDialog(int dialog) {
        JDialog d = dialogs.remove(dialog);
        if (d != null) d.dispose();
    }

    /** Writes the PDF of the zip (its first entry) to the print directory and tells where. */
    public static void showZippedPDFPrint(byte[] zippedPDF) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zippedPDF))) {
            ZipEntry entry = in.getNextEntry();
            if (entry == null) throw new IOException("Empty print");
            File f = PrintOutput.newFile(entry.getName().replaceFirst("\\.pdf$", ""), "pdf");
            Files.write(f.toPath(), in.readAllBytes());
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Printed to " + f.getAbsolutePath());
        } catch (IOException e) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), e.getMessage(), "Print", KOptionPane.ERROR_MESSAGE);
        }
    }
}
