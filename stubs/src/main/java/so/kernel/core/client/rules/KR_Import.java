/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JFileChooser;

import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;
import so.swing.KOptionPane;

/** Asks for an XML file and copies the parts named by the spec from it into the document. */
public class KR_Import extends Rule {

    private static final long serialVersionUID = 1L;

    private final Document doc;
    private final Document2XMLSpec spec;

    public KR_Import(Document doc, int event, Document2XMLSpec spec) {
        this.doc = doc;
        this.spec = spec;
    }

    /**
     * Asks for the file and imports it through the document's window (its importFromXML), or
     * straight into the document when it has none; then fires the event again with the spec as
     * its source, telling the rules bound to it that the import is done.
     */
    @Override
    protected void apply(KernelEvent e) {
        if (e.getSource() instanceof Document2XMLSpec) return;
        JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
        chooser.setDialogTitle("Import from XML");
        if (chooser.showOpenDialog(DesktopMain.sharedInstance()) != JFileChooser.APPROVE_OPTION) return;
        try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
            so.kernel.client.VisualDocument window = so.kernel.client.DocumentHost.get().getWindow(doc);
            if (window != null) window.importFromXML(in, spec);
            else {
                DataSet read = Document2XML.readXml(doc, in, spec);
                for (String path : spec.getPaths()) {
                    Data src = read.getData(path);
                    Data dst = doc.getData(path);
                    if (src == null || dst == null) continue;
                    if (dst instanceof DataSet) ((DataSet) dst).copyFrom(src);
                    else dst.tryToSetContent(src.getContent());
                }
            }
            doc.fire(new KernelEvent(spec, e.getID()));
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Import failed: " + ex.getMessage());
        }
    }
}
