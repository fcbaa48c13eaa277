/*
 * Builds a sheet with the declarant and the assessment reference, then a heading and the free
 * comments.
 */
package un.broker.asysad.client;

import java.util.List;

import so.kernel.core.rules.KR_PrintDocument;

import un.broker.asysad.D_asysad;

/** Prints the information page (event 4030): the declaration's free comments, line by line. */
public class P_InformationPage extends KR_PrintDocument {

	private static final long serialVersionUID = 1L;

	public P_InformationPage(D_asysad doc) {
		super(new P_Sheet("Information Page") {
			protected void lines(List<String[]> out) {
				row(out, "Declarant", "DEC.NAM");
				row(out, "Assessment reference", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT");
				out.add(new String[] { lng("Free comments") });
				// An empty comment splits to one empty string, which the inner loop skips; a
				// 250-character line prints as pieces of 100, 100 and 50 characters.
				for (String line : text(doc, "GEN.FRE").split("\n"))
					for (int i = 0; i < line.length(); i += 100)
						out.add(new String[] { line.substring(i, Math.min(line.length(), i + 100)) });
			}
		}, 1);
	}
}
