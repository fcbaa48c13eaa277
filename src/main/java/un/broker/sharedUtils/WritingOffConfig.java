package un.broker.sharedUtils;

import java.util.Arrays;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.ht.ReferenceTable;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * How previous documents are written off, from the settings WriteOff.*: lists of declarants and of
 * procedures, comma-separated. An extended procedure code (4 digits) is the requested procedure
 * (its first two digits) followed by the previous procedure (its last two).
 */
public class WritingOffConfig {

	private static WritingOffConfig instance;

	public static synchronized WritingOffConfig getInstance() {
		if (instance == null)
			instance = new WritingOffConfig();
		return instance;
	}

	private static List<String> list(String setting) {
		return Arrays.asList(GlobalConfigUtilities.getProperty("WriteOff." + setting, "").replace(" ", "").split(","));
	}

	private static boolean in(String setting, String code) {
		return code != null && !code.trim().isEmpty() && list(setting).contains(code.trim());
	}

	/** The previous procedure of an extended procedure code ("4071" gives "71"), or "". */
	public static String getPreviousProcedure(String extProc) {
		return extProc != null && extProc.trim().length() == 4 ? extProc.trim().substring(2) : "";
	}

	/** The requested procedure of an extended procedure code ("4071" gives "40"), or "". */
	public static String getRequestedProcedure(String extProc) {
		return extProc != null && extProc.trim().length() == 4 ? extProc.trim().substring(0, 2) : "";
	}

	/** A procedure that exists: two digits, other than "00" (no procedure). */
	public static boolean isValidProc(String proc) {
		return proc != null && proc.matches("[0-9]{2}") && !"00".equals(proc);
	}

	public static boolean isValidExtProc(String extProc) {
		return isValidProc(getRequestedProcedure(extProc)) && isValidProc(getPreviousProcedure(extProc));
	}

	/**
	 * Whether the program code is of the product data sheet type: its type in UN_PRG_TAB (PRG_TYP)
	 * is the one of the setting WriteOff.PrgTypeProductDataSheet.
	 */
	public static boolean isPrgTypeProductDataSheet(Document doc, String prgCode) {
		ReferenceTable t = ((so.kernel.core.KDocument) doc).getHistorizeSnapshot("UN_PRG_TAB");
		String type = t == null ? null : t.find(new java.util.Date(), "PRG_TYP", new String[] { "PRG_COD" }, new Object[] { prgCode });
		return type != null && type.equals(GlobalConfigUtilities.getProperty("WriteOff.PrgTypeProductDataSheet"));
	}

	public boolean isInExcludedDeclarants(String decCode) {
		return in("ExcludedDeclarants", decCode);
	}

	public boolean isInDeclarantsUsedSTP(String decCode) {
		return in("DeclarantsUsedSTP", decCode);
	}

	/** Previous procedures whose documents are written off as previous documents. */
	public boolean isInListPrvDocOut(String prvProc) {
		return in("PrvDocOut", prvProc);
	}

	/** Previous procedures checked again at post-entry. */
	public boolean isInListPrvDocIn(String prvProc) {
		return in("PrvDocIn", prvProc);
	}

	/** Extended procedures that write off previous documents whatever their previous procedure. */
	public boolean isInListProcOutPrvDoc(String extProc) {
		return in("ProcOutPrvDoc", extProc);
	}

	/** Previous procedures whose entries (temporary admission) are written off as attachments. */
	public boolean isInListATTOut(String prvProc) {
		return in("ATTOut", prvProc);
	}

	/** Extended procedures that write off both an attachment and the manifest. */
	public boolean isInListATAndManifest(String extProc) {
		return in("ATAndManifest", extProc);
	}

	/** Previous procedures written off by units of the product. */
	public boolean isInListProcWofUnt(String prvProc) {
		return in("ProcWofUnt", prvProc);
	}

	/** Whether the entries to write off are listed automatically (WriteOff.AttAuto=Y). */
	public boolean isListAttAuto() {
		return "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("WriteOff.AttAuto"));
	}
}
