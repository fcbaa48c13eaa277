package un.broker.asysad;

import so.kernel.core.xml.Document2XMLSpec;

/**
 * XML layouts of a declaration. The export writes the whole declaration; the import reads what a
 * declarant prepares (general segment, items, containers, vehicles); the layout kept while saving
 * holds the export's parts.
 */
public class X_asysad implements C_asysad {

	private static final String ROOT = "SAD";

	private static final String[] PREPARED = { "IDE", "PTY", "CMP", "DEC", "GEN", "TPT", "FIN", "VGS", "TRS", "WHS",
			"ITM", "CTN", "VEH" };

	public static Document2XMLSpec getDocumentToXMLSpecImport() {
		return new Document2XMLSpec(ROOT, PREPARED);
	}

	public static Document2XMLSpec getDocumentToXMLSpecExport() {
		return new Document2XMLSpec(ROOT, "IDE", "PTY", "CMP", "DEC", "GEN", "TPT", "FIN", "VGS", "TRS", "AST", "GTX", "WHS",
				"RLS", "ITM", "CTN", "LDL", "VEH", "SCN", "SCN_ITM", "INT");
	}

	public static Document2XMLSpec getDocumentToXMLSpec() {
		return getDocumentToXMLSpecExport();
	}
}
