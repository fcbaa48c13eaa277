package un.broker.asysad;

/**
 * Constants shared by the classes of the declaration (SAD) document.
 */
public interface C_asysad {

	/**
	 * Errors of the manifest write-off check (middle event 3082), by the code the server answers:
	 * the message, the item fields it concerns (comma-separated paths in the item) and "1" when it
	 * is also reported by the reduced check. Code 0 means no error.
	 */
	String[][] errorManifestWO2 = {
		{ "", "", "0" },
		{ "Bill of lading not found in the manifest", "LNK.TPT", "1" },
		{ "Bill of lading already written off", "LNK.TPT", "1" },
		{ "Bill of lading of another customs office", "LNK.TPT", "1" },
		{ "Bill of lading not yet arrived", "LNK.TPT", "0" },
		{ "Number of packages exceeds the bill of lading", "PCK.NBR,LNK.TPT", "0" },
		{ "Gross mass exceeds the bill of lading", "VIT.WGT.GRS,LNK.TPT", "0" },
		{ "Number of packages differs from the bill of lading", "PCK.NBR", "0" },
		{ "Gross mass differs from the bill of lading", "VIT.WGT.GRS", "0" },
		{ "Package type not in the bill of lading", "PCK.TYP.COD,LNK.TPT", "0" },
		{ "Packages of this type exceed the bill of lading", "PCK.TYP.COD,PCK.NBR", "0" } };
}
