package un.broker.asysad.client.rules;

import java.util.Arrays;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;

import un.broker.asysad.R_TestContainers;

/**
 * The lines of the loading list: checks the line typed (the fields the list holds for it) and adds
 * it to the list. A line names an existing item, the vehicle (one for the whole list) and the
 * container it is loaded in; the item, vehicle and container together name one line only. A
 * container number is 3 letters, U and 7 digits, the last the ISO 6346 check digit.
 */
public class LoadingListManager {

	public enum BusinessCheckResult {
		SUCCESS, EMPTY_FIELD, NO_ITEM, KEY_COMBINATION_USED, CONTAINER_SYNTAX_INCORRECT, BIC_CHECK_ERROR, DUPLICATE_VEHICLE_NBR
	}

	private static final List<String> FIELDS = Arrays.asList("ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.TYP", "PCK.NAM", "PCK.NBR",
			"GDS.WGT", "GDS.DSC");

	private static final String[] MANDATORY = { "ITM.NBR", "TPT.NBR", "PCK.NBR", "GDS.WGT" };

	private String bicCheckErrorMsg = "";

	/** The fields of a line that the list holds for the line being typed. */
	public static Iterable<String> getFieldsToCopy() {
		return FIELDS;
	}

	public String getBicCheckErrorMsg() {
		return bicCheckErrorMsg;
	}

	/** Checks the line typed in "from" and, when it is right, adds it to the list "to". */
	public BusinessCheckResult addLoadingListLine(KNumberedSubDataSet from, KNumberedSubDataSet to) {
		BusinessCheckResult result = checkLoadingList(from, to, 0);
		if (result != BusinessCheckResult.SUCCESS)
			return result;
		KNumberedSubDocument line = to.at(to.countDocuments() + 1);
		for (String name : FIELDS) {
			line.findDataField(name).tryToSetContent(from.getData(name).getContent());
			from.getData(name).tryToSetContent(null);
		}
		return BusinessCheckResult.SUCCESS;
	}

	/** Checks the line typed in "from" against the lines of "to", but line "row" (from 1; 0 none). */
	public BusinessCheckResult checkLoadingList(KNumberedSubDataSet from, KNumberedSubDataSet to, int row) {
		for (String name : MANDATORY)
			if (text(from, name).isEmpty())
				return BusinessCheckResult.EMPTY_FIELD;
		int item = ((Number) from.getData("ITM.NBR").getContent()).intValue();
		if (item < 1 || item > ((KNumberedSubDataSet) from.getDocument().ds("ITM")).countDocuments())
			return BusinessCheckResult.NO_ITEM;
		String container = text(from, "CTN.NBR").toUpperCase();
		if (!container.isEmpty()) {
			if (!container.matches("[A-Z]{3}U[0-9]{7}"))
				return BusinessCheckResult.CONTAINER_SYNTAX_INCORRECT;
			int digit = R_TestContainers.checkDigit(container);
			if (digit != container.charAt(10) - '0') {
				bicCheckErrorMsg = IntlObj.createMessage("un.asybrk", "Wrong check digit of the container number, expected") + " " + digit;
				return BusinessCheckResult.BIC_CHECK_ERROR;
			}
		}
		for (int i = 1; i <= to.countDocuments(); i++) {
			if (i == row)
				continue;
			DataSet line = to.getDocument(i);
			if (!text(line, "TPT.NBR").equals(text(from, "TPT.NBR")))
				return BusinessCheckResult.DUPLICATE_VEHICLE_NBR;
			if (text(line, "ITM.NBR").equals(text(from, "ITM.NBR")) && text(line, "CTN.NBR").equalsIgnoreCase(container))
				return BusinessCheckResult.KEY_COMBINATION_USED;
		}
		return BusinessCheckResult.SUCCESS;
	}

	private static String text(DataSet ds, String name) {
		Data d = ds.getData(name);
		if (d == null)
			d = ds.getData("normal." + name);
		return d == null || d.getContent() == null ? "" : d.toString().trim();
	}
}
