package un.broker.asysad.client.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Items imported from an Excel sheet (event 1344): the first sheet of the .xls file chosen has a
 * header row of item fields (paths in the item, such as TAR.HSC.NB1, GDS.DSC, PCK.NBR or
 * TAR.SUP.1.QTY for a numbered line) and one row per item. The first item takes the first row
 * when it is still empty, the others are added; each value is entered as a user types it, so
 * the field's checks and lookups run. Unknown columns and refused values are reported.
 */
public class R_ImportXLS extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_ImportXLS(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
		chooser.setDialogTitle(R_TaxesList.lng("Import items from XLS"));
		chooser.setFileFilter(new FileNameExtensionFilter("Excel 97-2003 (*.xls)", "xls"));
		if (chooser.showOpenDialog(DesktopMain.sharedInstance()) != JFileChooser.APPROVE_OPTION)
			return;
		List<String> problems = new ArrayList<String>();
		int imported = 0;
		try (InputStream in = new FileInputStream(chooser.getSelectedFile()); HSSFWorkbook book = new HSSFWorkbook(in)) {
			Sheet sheet = book.getSheetAt(0);
			DataFormatter cells = new DataFormatter();
			Row header = sheet.getRow(sheet.getFirstRowNum());
			KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null)
					continue;
				if (imported > 0 || !((DS_Itm) items.getDocument(items.countDocuments())).isEmpty())
					doc.fire(new KernelEvent(doc, 1026));
				DataSet itm = items.getDocument(items.countDocuments());
				DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm, false);
				imported++;
				for (int c = header.getFirstCellNum(); c < header.getLastCellNum(); c++) {
					String path = cells.formatCellValue(header.getCell(c)).trim();
					String value = cells.formatCellValue(row.getCell(c)).trim();
					DataField field = field(itm, path);
					if (field == null && r == sheet.getFirstRowNum() + 1)
						problems.add(R_TaxesList.lng("Unknown column:") + " " + path);
					else if (field != null && !value.isEmpty() && !field.userSetContent(value))
						problems.add(R_TaxesList.lng("Row") + " " + (r + 1) + ", " + path + ": " + R_TaxesList.lng("value refused") + " " + value);
				}
			}
		} catch (Exception ex) {
			problems.add(R_TaxesList.lng("The file cannot be read:") + " " + ex.getMessage());
		}
		StringBuilder text = new StringBuilder(imported + " " + R_TaxesList.lng("items imported"));
		for (String p : problems)
			text.append('\n').append(p);
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), text.toString(), R_TaxesList.lng("Import items from XLS"),
				problems.isEmpty() ? KOptionPane.INFORMATION_MESSAGE : KOptionPane.WARNING_MESSAGE);
	}

	/** The item's field at the path; a number in the path is a line of a numbered list. */
	private static DataField field(DataSet itm, String path) {
		Data d = itm;
		for (String part : path.split("\\.")) {
			if (!(d instanceof DataSet))
				return null;
			DataSet ds = (DataSet) d;
			d = ds instanceof KNumberedSubDataSet && part.matches("[1-9][0-9]?") ? ((KNumberedSubDataSet) ds).at(Integer.parseInt(part))
					: ds.getData(part) != null ? ds.getData(part) : ds.ds(part) != null ? ds.ds(part) : ds.de(part);
		}
		return d instanceof DataField ? (DataField) d : null;
	}
}
