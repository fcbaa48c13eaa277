package un.broker.clientUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.VisualFacet;

import un.broker.client.swing.AbstractTableFacetController;

/**
 * Table controller of the documents attached to the items of a declaration: the data is the items
 * (ITM) and the rows are their attached documents (ATD.DOC), item after item. Column RNK shows the
 * item a document is attached to; the other columns are fields of the document.
 */
public class TableFacetControllerSAD extends AbstractTableFacetController {

	public TableFacetControllerSAD(String[] columnNames, String[] dataNames, boolean[] editable) {
		super(columnNames, dataNames, (VisualFacet[]) null, editable);
	}

	private List<KNumberedSubDocument> rows() {
		List<KNumberedSubDocument> rows = new ArrayList<KNumberedSubDocument>();
		Data items = getCurrentData();
		if (items instanceof KNumberedSubDataSet)
			for (int i = 1; i <= ((KNumberedSubDataSet) items).countDocuments(); i++) {
				KNumberedSubDataSet docs = (KNumberedSubDataSet) ((KNumberedSubDataSet) items).getDocument(i).ds("ATD").ds("DOC");
				for (int j = 1; j <= docs.countDocuments(); j++)
					rows.add(docs.getDocument(j));
			}
		return rows;
	}

	public Object getValue(int row) {
		List<KNumberedSubDocument> rows = rows();
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public int getRowSize() {
		return rows().size();
	}

	public boolean supportData(Object data) {
		return data == null || data instanceof KNumberedSubDataSet;
	}

	/** The attached document shown on the row, or null. */
	public DataSet getAttDoc(int row) {
		return (DataSet) getValue(row);
	}

	@Override
	protected Data findData(Object dataName, int row) {
		DataSet att = getAttDoc(row);
		if ("RNK".equals(dataName) && att != null)
			return att.getAncestor(KNumberedSubDocument.class).getData("RNK");
		return super.findData(dataName, row);
	}

	/** The table model showing the rows. */
	public TableModel getParent() {
		return parentModel;
	}

	/** Stops following the items. */
	public void uninstallListeners() {
		setData(null);
	}
}
