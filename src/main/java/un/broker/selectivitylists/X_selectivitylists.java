package un.broker.selectivitylists;

import so.kernel.core.xml.Document2XMLSpec;

/**
 * XML layout of a selectivity list, used for both import and export: the header and the six lists.
 */
public class X_selectivitylists implements C_selectivitylists {

	public static Document2XMLSpec getDocumentToXMLSpec() {
		return new Document2XMLSpec("SelectivityList", "COD", "ADM", "CMP", "DEC", "CTY", "TAR", "IDT", "CTN");
	}
}
