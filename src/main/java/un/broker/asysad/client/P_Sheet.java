package un.broker.asysad.client;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.DocumentPrintable;

import un.broker.asysad.D_asysad;

/**
 * A print of the declaration drawn as lines of text under a title and the declaration's
 * identification: each line a row of cells in equal columns, on as many pages as they need.
 */
public abstract class P_Sheet implements DocumentPrintable {

	private static final int LINE = 13;

	protected D_asysad doc;
	private final String title;
	private List<String[]> lines;

	protected P_Sheet(String title) {
		this.title = title;
	}

	public void setDocument(Document doc) {
		this.doc = (D_asysad) doc;
		lines = null;
	}

	/** Adds the lines of the print. */
	protected abstract void lines(List<String[]> out);

	public int print(Graphics g, PageFormat format, int page) {
		if (lines == null) {
			lines = new ArrayList<>();
			row(lines, "Customs Office", "IDE.CUO.COD", "IDE.CUO.NAM");
			row(lines, "Customs reference", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT");
			row(lines, "Declarant reference", "DEC.COD", "DEC.REF.YER", "DEC.REF.NBR");
			lines.add(new String[0]);
			lines(lines);
		}
		int x = (int) format.getImageableX();
		int y = (int) format.getImageableY();
		int width = (int) format.getImageableWidth();
		int perPage = ((int) format.getImageableHeight() - 3 * LINE) / LINE;
		if (page > 0 && page * perPage >= lines.size())
			return NO_SUCH_PAGE;
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		g.drawString(lng(title) + "   " + lng("Page") + " " + (page + 1), x, y + LINE);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		FontMetrics fm = g.getFontMetrics();
		for (int i = page * perPage; i < Math.min(lines.size(), (page + 1) * perPage); i++) {
			String[] cells = lines.get(i);
			int cell = width / Math.max(cells.length, 1);
			for (int c = 0; c < cells.length; c++) {
				String text = cells[c] == null ? "" : cells[c];
				while (!text.isEmpty() && fm.stringWidth(text) > cell - 4)
					text = text.substring(0, text.length() - 1);
				g.drawString(text, x + c * cell, y + (i - page * perPage + 3) * LINE);
			}
		}
		return PAGE_EXISTS;
	}

	/** A line: the label, then the fields' values joined. */
	protected void row(List<String[]> out, String label, String... paths) {
		StringBuilder b = new StringBuilder();
		for (String p : paths)
			b.append(text(doc, p)).append(' ');
		out.add(new String[] { lng(label), b.toString().trim() });
	}

	/** The column titles, then one line per row of the list with the fields' values. */
	protected static void table(List<String[]> out, KNumberedSubDataSet rows, String[] titles, String[] paths) {
		String[] head = new String[titles.length];
		for (int i = 0; i < titles.length; i++)
			head[i] = lng(titles[i]);
		out.add(head);
		for (int r = 1; r <= rows.countDocuments(); r++) {
			DataSet row = rows.getDocument(r).ds("normal");
			String[] cells = new String[paths.length];
			for (int i = 0; i < paths.length; i++)
				cells[i] = "RNK".equals(paths[i]) ? String.valueOf(r) : text(row, paths[i]);
			out.add(cells);
		}
	}

	/** The text of the field at the path, "" when absent or empty. */
	protected static String text(DataSet ds, String path) {
		Data d = ds.getData(path);
		return d == null ? "" : d.toString();
	}

	protected static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
