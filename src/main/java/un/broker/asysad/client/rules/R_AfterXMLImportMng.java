package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XMLSpec;

import un.broker.asysad.D_asysad;

/**
 * After an XML import (event 1324 once the import is done, its source the import's XML layout): the declaration read from the file is
 * a new one, so what the customs gave the declaration it was exported from (registration,
 * assessment and receipt references, assessment statuses) is cleared, and the number of items
 * (box 5) is the items imported.
 */
public class R_AfterXMLImportMng extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_AfterXMLImportMng(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		if (!isImported(e))
			return;
		DataSet ide = doc.ds("IDE");
		for (String ref : new String[] { "REG", "AST", "RCP" })
			for (String f : new String[] { "SER", "NBR", "DAT" })
				ide.ds(ref).de(f).tryToSetContentNull();
		ide.ds("PST").de("NBR").tryToSetContentNull();
		for (String f : new String[] { "RYR", "AYR", "STN", "STS", "STD" })
			doc.ds("AST").de(f).tryToSetContentNull();
		doc.ds("PTY").ds("NBR").de("ITM").tryToSetContent(((KNumberedSubDataSet) doc.ds("ITM")).countDocuments());
	}

	/**
	 * Whether the event announces an import done: the import fires its event again with its XML
	 * layout as its source, where the user's event has the declaration.
	 */
	static boolean isImported(KernelEvent e) {
		return e.getSource() instanceof Document2XMLSpec;
	}
}
