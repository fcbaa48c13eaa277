/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;
import so.swing.KOptionPane;

/** Asks for a file and writes the document's parts named by the spec to it as XML. */
public class KR_Export extends Rule {

    private static final long serialVersionUID = 1L;

    private final Document doc;
    private final Document2XMLSpec spec;
    private boolean direct;

    public KR_Export(Document doc, int event, Document2XMLSpec spec) {
        this.doc = doc;
        this.spec = spec;
    }

    /** The flag writes the file at once, named after the spec's root, in the print directory. */
    public KR_Export(Document doc, int event, boolean direct, Document2XMLSpec spec) {
        this(doc, event, spec);
        this.direct = direct;
    }

    @Override
    protected void apply(KernelEvent e) {
        File file;
        if (direct) file = so.kernel.client.PrintOutput.newFile(spec.getRootName(), "xml");
        else {
            JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
            chooser.setDialogTitle("Export to XML");
            chooser.setSelectedFile(new File(spec.getRootName() + ".xml"));
            if (chooser.showSaveDialog(DesktopMain.sharedInstance()) != JFileChooser.APPROVE_OPTION) return;
            file = chooser.getSelectedFile();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            Document2XML.writeXml(doc, out, spec);
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Exported to " + file.getAbsolutePath());
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Export failed: " + ex.getMessage());
        }
    }
}
