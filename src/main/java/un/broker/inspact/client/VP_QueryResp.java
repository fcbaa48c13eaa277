/*
 * Builds the query and response page. Six facets edit the query and the response being typed in
 * QTMP, and a read-only table lists the act's queries from QINF. Selecting a row copies its query
 * and response texts into QTMP and switches the buttons from adding to editing or deleting. Clear
 * empties the texts and returns the buttons to adding. Add, Edit and Delete fire kernel events
 * 1054, 1056 and 1055 on the document. initRules splits the roles: the officer types queries, the
 * declarant types responses, and the four stamp fields stay disabled for both.
 */
package un.broker.inspact.client;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.sharedUtils.Utils;

/**
 * The page "Query - Response": the officer raises queries on the declaration (Add 1054, Delete
 * 1055), the declarant answers them (Update 1056); the table lists the queries of the act.
 */
public class VP_QueryResp extends AWVisualTemplate implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public VP_QueryResp() {
		super("asybrk.SAD", 915, 700);
		// Field initializers, including the ElfFields and the column arrays below, run after
		// super() and before this call.
		initVisualControlsI18n();
	}

	transient private ElfField Ftx_QryInf = elfFieldPool.getElfField();
	transient private ElfField Fld_QryOff = elfFieldPool.getElfField();
	transient private ElfField Fld_QryDat = elfFieldPool.getElfField();
	transient private ElfField Ftx_RseInf = elfFieldPool.getElfField();
	transient private ElfField Fld_RseRep = elfFieldPool.getElfField();
	transient private ElfField Fld_RseDat = elfFieldPool.getElfField();

	public JTable queryRespTable;
	private KButton btnAdd;
	private KButton btnUpd;
	private KButton btnClr;
	private KButton btnDel;

	/**
	 * Parallel to dataNames: column i is titled columnNames[i] and shows the field at path
	 * dataNames[i] of each QINF row, so both arrays must keep the same length and order.
	 */
	String[] columnNames = { lng("Query"), lng("Officer"), lng("Date"), lng("Response"), lng("Declarant"), lng("Date") };
	Object[] dataNames = { "QRY.INF", "QRY.OFF", "QRY.DAT", "RSE.INF", "RSE.REP", "RSE.DAT" };

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 915, 25, lng("Query - Response"));
		addTitledBorder(10, 40, 890, 130, lng("Query"));
		add(20, 60, 600, 100, Ftx_QryInf, lng("Query"));
		add(640, 60, 100, 20, lng("Officer"));
		add(640, 80, 250, 20, Fld_QryOff, lng("Officer"));
		add(640, 110, 100, 20, lng("Date"));
		add(640, 130, 150, 20, Fld_QryDat, lng("Query date"));
		addTitledBorder(10, 180, 890, 130, lng("Response"));
		add(20, 200, 600, 100, Ftx_RseInf, lng("Response"));
		add(640, 200, 100, 20, lng("Declarant"));
		add(640, 220, 250, 20, Fld_RseRep, lng("Declarant"));
		add(640, 250, 100, 20, lng("Date"));
		add(640, 270, 150, 20, Fld_RseDat, lng("Response date"));

		// The four buttons share one row at y 320, thirty pixels apart starting at x 775. Clear
		// acts only on the page; the other three send their event to the document.
		btnAdd = addButton("Add", lng("Add the query"), 775, () -> fire(1054));
		btnUpd = addButton("Edit", lng("Update the selected query"), 805, () -> fire(1056));
		btnClr = addButton("Clear", lng("Reset/Clear"), 835, () -> {
			clearQueryRespFacets();
			resetButtons();
		});
		btnDel = addButton("Delete", lng("Remove the selected query"), 865, () -> fire(1055));

		// Cells are never editable, so rows change only through the facets above and the buttons.
		queryRespTable = new KTable(getDefaultJLabelFont(), 20, true, new Color(245, 245, 245), Color.WHITE,
				getDefaultJLabelBackground(), getDefaultJLabelForeground()) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// Single selection, since the listener loads one query at a time.
		queryRespTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane(queryRespTable);
		sp.setBounds(20, 350, 880, 300);
		sp.getViewport().setBackground(getBackgroundFilter());
		add(sp);
	}

	private KButton addButton(String name, String toolTip, int x, Runnable action) {
		KButton b = new KButton(name, toolTip) {
			private static final long serialVersionUID = 1L;

			// Delegates the click to the Runnable given, so each button's behaviour is set where
			// the button is created.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				action.run();
			}
		};
		add(b);
		// Placed after add, on the shared button row between the response border (ending at y 310)
		// and the table (starting at y 350).
		b.setLocation(x, 320);
		return b;
	}

	private void fire(int event) {
		getDocument().fire(new KernelEvent(getDocument(), event));
	}

	public void initFacets() {
		DataSet qtmp = ds("QTMP");
		addFacetMemo(Ftx_QryInf, qtmp.ds("QRY").de("INF"));
		addFacetText(Fld_QryOff, qtmp.ds("QRY").de("OFF"), "X35");
		addFacetText(Fld_QryDat, qtmp.ds("QRY").de("DAT"), "X20");
		addFacetMemo(Ftx_RseInf, qtmp.ds("RSE").de("INF"));
		addFacetText(Fld_RseRep, qtmp.ds("RSE").de("REP"), "X35");
		addFacetText(Fld_RseDat, qtmp.ds("RSE").de("DAT"), "X20");

		SubDataSet rows = (SubDataSet) ds("QINF");
		// One cell facet per column, each bound to the same row set.
		VisualFacet<?>[] cells = new VisualFacet[dataNames.length];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new VisualFacetJTextField(rows, new JTextField());
		}
		addVisualFacet(new VisualFacetJTableSDS(new DataField("QTMP", rows), queryRespTable, columnNames, dataNames,
				cells, false, false));
		// A selected query is loaded for its answer or its correction; the stamps stay the user's.
		queryRespTable.getSelectionModel().addListSelectionListener(e -> {
			int row = queryRespTable.getSelectedRow();
			// Ignores intermediate selection events and the -1 reported when the selection is
			// cleared, as it is in resetButtons.
			if (e.getValueIsAdjusting() || row == -1) return;
			// JTable rows count from 0 while at() is given row + 1, so table row 0 reads entry 1
			// and row 4 reads entry 5.
			KNumberedSubDocument query = ((KNumberedSubDataSet) ds("QINF")).at(row + 1);
			qtmp.ds("QRY").de("INF").tryToSetContent(query.ds("QRY").de("INF").getContent());
			qtmp.ds("RSE").de("INF").tryToSetContent(query.ds("RSE").de("INF").getContent());
			// Clear stays enabled so the user can leave this editing mode.
			enableBtnAdd(false);
			enableBtnUpd(true);
			enableBtnDel(true);
		});
	}

	/**
	 * The officer writes the queries and the declarant the responses; the stamps are the server's.
	 */
	public void initRules() {
		// isDecl drives every role switch below. For the declarant, Add and Delete are hidden, not
		// merely disabled.
		boolean isDecl = Utils.isDeclarant((D_InspAct) getDocument());
		DataSet qtmp = ds("QTMP");
		qtmp.ds("QRY").de("INF").setEnabled(!isDecl);
		qtmp.ds("RSE").de("INF").setEnabled(isDecl);
		// The four stamp fields are disabled for officer and declarant alike.
		for (DataField stamp : new DataField[] { qtmp.ds("QRY").de("OFF"), qtmp.ds("QRY").de("DAT"),
				qtmp.ds("RSE").de("REP"), qtmp.ds("RSE").de("DAT") }) {
			stamp.setEnabled(false);
		}
		btnAdd.setVisible(!isDecl);
		btnDel.setVisible(!isDecl);
		// Starts in adding mode with no row selected.
		resetButtons();
	}

	private void resetButtons() {
		// Clearing the selection fires the listener with row -1, which returns at once, so the
		// button states set next are the ones that stay.
		queryRespTable.clearSelection();
		enableBtnAdd(true);
		enableBtnUpd(false);
		enableBtnClr(true);
		enableBtnDel(false);
	}

	public JTable getQueryRespTable() {
		return queryRespTable;
	}

	/** Clears the query and response being typed. */
	public void clearQueryRespFacets() {
		// Only the two texts are emptied; the stamp fields keep their content.
		ds("QTMP").ds("QRY").de("INF").tryToSetContentNull();
		ds("QTMP").ds("RSE").de("INF").tryToSetContentNull();
	}

	public void enableBtnAdd(boolean enabled) {
		btnAdd.setEnabled(enabled);
	}

	public void enableBtnUpd(boolean enabled) {
		btnUpd.setEnabled(enabled);
	}

	public void enableBtnClr(boolean enabled) {
		btnClr.setEnabled(enabled);
	}

	public void enableBtnDel(boolean enabled) {
		btnDel.setEnabled(enabled);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
