package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import so.kernel.client.DesktopMain;
import so.kernel.client.PrintOutput;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XML;
import so.kernel.core.xml.Document2XMLSpec;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Exports the declaration as XML into a file of the print directory (event 21094) and keeps that
 * file saved: each later export, and the closing of the declaration, writes the declaration into
 * the same file again, so the work in hand is not lost.
 */
public class R_ExportAndKeepSaving extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient Document2XMLSpec spec;
	private transient File file;

	public R_ExportAndKeepSaving(D_asysad doc, Document2XMLSpec spec) {
		this.doc = doc;
		this.spec = spec;
	}

	@Override
	protected void apply(KernelEvent e) {
		boolean closing = e.getID() == KernelEventConstants.DOCUMENT_CLOSED.getID();
		if (closing && file == null)
			return;
		if (file == null)
			file = PrintOutput.newFile(spec.getRootName(), "xml");
		try (OutputStream out = new FileOutputStream(file)) {
			Document2XML.writeXml(doc, out, spec);
			if (!closing)
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_TaxesList.lng("Exported to") + " " + file.getAbsolutePath() + "\n"
						+ R_TaxesList.lng("It is saved again when the declaration is closed."));
		} catch (Exception ex) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_TaxesList.lng("Export failed:") + " " + ex.getMessage());
		}
	}
}
