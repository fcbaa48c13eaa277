package un.broker.asysad.client.rules;

import java.util.List;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.KR_PrintDocument;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.P_Sheet;
import un.broker.asysad.client.VD_asysad;

/**
 * Prints the examiner assignment of the declaration (event 11038): its lane and the selectivity
 * control sections with their examiners, criteria, checks and comments.
 */
public class R_P_ExaminerSadDetails extends KR_PrintDocument {

	private static final long serialVersionUID = 1L;

	public R_P_ExaminerSadDetails(VD_asysad vd, D_asysad doc) {
		super(new P_Sheet("Examiner assignment") {
			protected void lines(List<String[]> out) {
				row(out, "Lane", "PTY.COL.DSC");
				table(out, (KNumberedSubDataSet) doc.ds("SEC"), new String[] { "Section", "Examiner", "Type", "Criterion", "Date", "Checked", "Comments" },
						new String[] { "NAM", "EXA.COD", "EXA.TYP", "CRI.COD", "DAT", "FLG", "CMT" });
			}
		}, 1);
	}
}
