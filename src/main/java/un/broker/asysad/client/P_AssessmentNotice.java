package un.broker.asysad.client;

import java.util.List;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.KR_PrintDocument;

import un.broker.asysad.D_asysad;

/**
 * Prints the assessment notice (event 4026): the assessment, the company and declarant, the taxes
 * of the items and the global taxes, the totals and how they are paid.
 */
public class P_AssessmentNotice extends KR_PrintDocument {

	private static final long serialVersionUID = 1L;

	public P_AssessmentNotice(D_asysad doc) {
		super(new P_Sheet("Assessment Notice") {
			protected void lines(List<String[]> out) {
				row(out, "Assessment reference", "AST.AYR", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT");
				row(out, "Declarant", "DEC.NAM");
				row(out, "Company", "CMP.CON.COD", "CMP.EXP.COD", "CMP.NAM");
				row(out, "Account", "FIN.ACC");
				row(out, "Mode of payment", "FIN.MPN");
				out.add(new String[0]);
				table(out, (KNumberedSubDataSet) doc.ds("AST").ds("ITX"), new String[] { "Tax", "Description", "Amount", "MP" },
						new String[] { "COD", "DSC", "AMT", "MOP" });
				table(out, (KNumberedSubDataSet) doc.ds("GTX").ds("GLT"), new String[] { "Global tax", "Description", "Amount" },
						new String[] { "COD", "DSC", "AMT" });
				out.add(new String[0]);
				row(out, "Total assessed", "AST.TOT");
				row(out, "Total fees", "FIN.AMT.FEE");
				row(out, "Total duties", "FIN.AMT.DTY");
				row(out, "Total amount to be paid", "FIN.AMT.TBP");
			}
		}, 1);
	}
}
