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

    @Override
    protected void apply(KernelEvent e) {
        JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
        chooser.setDialogTitle("Import from XML");
        if (chooser.showOpenDialog(DesktopMain.sharedInstance()) != JFileChooser.APPROVE_OPTION) return;
        try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
            DataSet read = Document2XML.readXml(doc, in, spec);
            for (String path : spec.getPaths()) {
                Data src = read.getData(path);
                Data dst = doc.getData(path);
                if (src == null || dst == null) continue;
                if (dst instanceof DataSet) ((DataSet) dst).copyFrom(src);
                else dst.tryToSetContent(src.getContent());
            }
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Import failed: " + ex.getMessage());
        }
    }
}
