/*
 * For each item with attached documents, adds a heading with the item's position and a table of
 * their code, name, reference and date; items without any are skipped.
 */
package un.broker.asysad.client;

import java.util.List;

import so.kernel.core.KNumberedSubDataSet;

/** The print of the documents attached to the declaration's items. */
public class P_attdoc extends P_Sheet {

	public P_attdoc() {
		super("Attached documents");
	}

	protected void lines(List<String[]> out) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			KNumberedSubDataSet attached = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
			// Skipping here keeps items without attachments from printing a bare heading and
			// column titles.
			if (attached.countDocuments() == 0)
				continue;
			out.add(new String[] { lng("Item") + " " + i });
			table(out, attached, new String[] { "Code", "Name", "Reference", "Date" }, new String[] { "COD", "NAM", "REF", "DAT" });
		}
	}
}
