package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

/**
 * After an operation is done: the text that tells the user what the server gave the declaration
 * (registration, assessment, receipt, lane, examiner), shown at the end of the transaction. One
 * instance serves every declaration.
 */
public class R_OperationDone extends Rule {

	private static final R_OperationDone INSTANCE = new R_OperationDone();

	private String text = "";

	public static R_OperationDone sharedInstance() {
		return INSTANCE;
	}

	/** The text of the last operation done. */
	public String getText() {
		return text;
	}

	protected void apply(KernelEvent e) {
		DataSet res = ((OperationDoneEvent) (Object) e).getServerEvent().getDataSet().ds("RES").ds("normal");
		StringBuilder b = new StringBuilder();
		String[][] numbers = { { "Registration", "IDE.REG" }, { "Assessment", "IDE.AST" }, { "Receipt", "IDE.RCP" } };
		for (String[] n : numbers) {
			DataSet ref = res.ds(n[1]);
			if (!ref.de("NBR").getString("").trim().equals(""))
				b.append(lng(n[0])).append(": ").append(ref.de("SER").getString("")).append(" ").append(ref.de("NBR").getString(""))
						.append(" ").append(lng("of")).append(" ").append(ref.de("DAT").getString("")).append("\n");
		}
		if (!res.ds("PTY").ds("COL").de("DSC").getString("").equals(""))
			b.append(lng("Lane")).append(": ").append(lng(res.ds("PTY").ds("COL").de("DSC").getString(""))).append("\n");
		if (!res.ds("EXA").de("EXA").getString("").equals(""))
			b.append(lng("Examiner")).append(": ").append(res.ds("EXA").de("EXA").getString("")).append(" (")
					.append(res.ds("EXA").de("SEC").getString("")).append(")\n");
		text = b.toString().trim();
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
