package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Before a declaration without examiner is re-routed to the red or yellow lane (286, 287): assigns
 * it, with no dialog, the first section of its office for its flow (middle event 3079) and that
 * section's examiners (3080), taken in turn by registration number; the assignment (SEC, CEX, EXA)
 * goes with the declaration sent. The automatic counterpart of R_ManuelExaminerAssignment.
 */
public class R_ExaminerAssignment extends Rule {

	private D_asysad doc;

	public R_ExaminerAssignment(D_asysad doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation().getID();
		String examiner = doc.ds("EXA").de("EXA").getString("");
		if ((op != 286 && op != 287) || !(examiner.equals("") || examiner.equals("No examiner")))
			return;
		DataSet source = new DataSet();
		source.add("TYP").tryToSetContent(sadUtil.getSADFlow(doc));
		source.seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		TransactionEvent te = doc.applyMiddleEvent(3079, source);
		String[] sections = te.getException() == null && te.getResult() != null ? (String[]) te.getResult().ds("LST").de("LST").getContent()
				: new String[0];
		String section = null;
		for (String s : sections)
			if (section == null && !"No section".equals(s))
				section = s;
		if (section == null)
			return;
		source.add("SEC").tryToSetContent(section);
		te = doc.applyMiddleEvent(3080, source);
		if (te.getException() != null || te.getResult() == null)
			return;
		int turn = doc.ds("IDE").ds("REG").de("NBR").getInt(0);
		DataSet assignment = ev.getResult().seg("ASSIGNMENT");
		assignment.add("SEC").tryToSetContent(section);
		assignment.add("CEX").tryToSetContent(pick((String[]) te.getResult().ds("LST").de("CEX").getContent(), turn));
		assignment.add("EXA").tryToSetContent(pick((String[]) te.getResult().ds("LST").de("EXA").getContent(), turn));
	}

	/** The examiner whose turn it is, or "No examiner". */
	private static String pick(String[] examiners, int turn) {
		return examiners == null || examiners.length == 0 ? "No examiner" : examiners[Math.abs(turn) % examiners.length];
	}
}
