/*
 * Builds a Swing page in three steps: initVisualControls lays out the widgets, initFacets binds
 * them to the declaration, and initRules sets what may be edited. The header fields are bound to
 * the declaration's identification, reference and item count, and they are always read-only. One
 * grid of fields is bound to the TEM data set, where the user types a previous document. A table
 * is bound to the INT list of previous documents. Whether the TEM fields are editable also decides
 * whether the add button shows and whether the table's delete popup opens.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;

/**
 * The previous documents a declaration writes off: the document typed (office, year, serial and
 * number of its registration, item), what remains of it, what this declaration writes off and by
 * which of its items; "Add" (event 2048) adds it to the list below, whose popup removes a line.
 */
public class VP_Int extends AWVisualTemplate {

	private static final long serialVersionUID = 1L;

	/**
	 * TEM and LABELS are parallel arrays of 22 entries each. TEM[i] names a field of the TEM data
	 * set (see initFacets), and LABELS[i] is its caption. Adding to one array without the other
	 * would break the loops that index both.
	 */
	private static final String[] TEM = { "COD", "DAT", "SER", "RNB", "ART", "NB1", "NB2", "NB5", "CTY", "EXT", "NETI",
			"NETR", "QTYI", "QTYR", "NBRI", "NBRR", "NET", "QTY", "NBR", "VLU", "VLC", "ARC" };
	private static final String[] LABELS = { "Office", "Year", "Serial", "Number", "Item", "Commodity code",
			"Precision", "TSC", "Origin", "Procedure", "Initial net mass", "Remaining net mass", "Initial quantity",
			"Remaining quantity", "Initial packages", "Remaining packages", "Net mass", "Quantity", "Packages", "Value",
			"Currency", "Item of this declaration" };
	/**
	 * COLUMNS and ROW are parallel arrays of 11 entries each. COLUMNS holds the table's column
	 * titles, and ROW holds the path of each column's value inside one INT line. Their order must
	 * match.
	 */
	private static final String[] COLUMNS = { "Office", "Year", "Serial", "Number", "Item", "Commodity code", "Origin",
			"Net mass", "Quantity", "Packages", "Item of this declaration" };
	private static final String[] ROW = { "IDE.CUO.COD", "IDE.REG.DAT", "IDE.REG.SER", "IDE.REG.NBR", "TAR.HSC.ART",
			"TAR.HSC.NB1", "GDS.ORG.CTY", "VIT.WGT.NET", "SUP.QTY", "PCK.NBR", "ARC" };

	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	/**
	 * The slots are filled lazily by initVisualControls, which must run before initFacets and
	 * setEntryEnabled use them.
	 */
	private transient ElfField[] Fld_Tem = new ElfField[TEM.length];
	private transient KButton Btn_add;
	private transient KTable table;
	private transient JPopupMenu popup;

	public VP_Int() {
		super("asybrk.SAD", 925, 900);
		initVisualControlsI18n();
	}

	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Previous documents"));
		addTitledBorder(10, 35, 905, 70, "");
		add(20, 45, 120, 18, lng("Customs Office"));
		add(20, 65, 80, 18, Fcx_OffCod, lng("Office Code"));
		add(180, 45, 160, 18, lng("Declarant reference"));
		add(180, 65, 40, 18, Fld_DecYea, lng("Declarant reference Year"));
		add(225, 65, 120, 18, Fld_DecRef, lng("Declarant reference number"));
		add(380, 45, 160, 18, lng("Customs reference"));
		add(380, 65, 20, 18, Fld_RegSer, lng("Registration serial"));
		add(405, 65, 100, 18, Fld_RegNbr, lng("Registration number"));
		add(560, 45, 100, 18, lng("Nbr of Items"));
		add(560, 65, 40, 18, Fld_NbrItm, lng("Number of items"));
		addTitledBorder(10, 115, 905, 250, lng("Previous document"));
		// Lays the fields out four to a row, 225 px apart, with rows 36 px apart and the caption
		// 16 px above each field. For example, i = 5 gives x = 20 + 1·225 = 245 and y = 135 + 1·36
		// = 171.
		for (int i = 0; i < TEM.length; i++) {
			if (Fld_Tem[i] == null)
				Fld_Tem[i] = elfFieldPool.getElfField();
			int x = 20 + (i % 4) * 225;
			int y = 135 + (i / 4) * 36;
			add(x, y, 200, 16, lng(LABELS[i]));
			add(x, y + 16, 200, 18, Fld_Tem[i], lng(LABELS[i]));
		}
		// The null checks mean a second run of initVisualControls reuses the same button and table
		// rather than making new ones.
		if (Btn_add == null)
			Btn_add = new KButton("New", lng("Add the previous document")) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// The page itself adds nothing; it only fires event 2048 on the document.
					getDocument().fire(new KernelEvent(getDocument(), 2048));
				}
			};
		add(830, 330, 70, 24, Btn_add);
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true, new Color(245, 245, 245), Color.WHITE, getDefaultJLabelBackground(),
					getDefaultJLabelForeground());
			popup = new JPopupMenu();
			JMenuItem delete = new JMenuItem(lng("Delete"));
			// Swing table rows count from 0 and the INT list counts from 1, so row r is deleted as
			// rank r + 1. A row of -1 means nothing is selected, and then nothing is deleted.
			delete.addActionListener(e -> {
				int row = table.getSelectedRow();
				if (row >= 0)
					((KNumberedSubDataSet) getDocument().ds("INT")).deleteDocument(row + 1);
			});
			popup.add(delete);
			table.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					int row = table.rowAtPoint(e.getPoint());
					// The popup opens only while Btn_add is visible, so a page with entry disabled
					// cannot delete lines either.
					if (SwingUtilities.isRightMouseButton(e) && row >= 0 && Btn_add.isVisible()) {
						table.setRowSelectionInterval(row, row);
						popup.show(table, e.getX(), e.getY());
					}
				}
			});
		}
		// A new scroll pane wraps the table on each run, even when the table is reused.
		JScrollPane sp = new JScrollPane(table);
		add(10, 380, 905, 500, sp);
	}

	public void initFacets() {
		D_asysad sad = (D_asysad) getDocument();
		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		DataSet tem = sad.ds("TEM");
		// Only the office field gets history and lookup from UN_CUO_TAB. The other 21 fields are
		// plain text with no format.
		addFacetHistorize(Fld_Tem[0], tem.de("COD"), DHMMapManager.getModel(sad, "UN_CUO_TAB", 0), "CUO_CODNAM");
		for (int i = 1; i < TEM.length; i++)
			addFacetText(Fld_Tem[i], tem.de(TEM[i]), null);
		// Each of the 11 columns gets its own text-field editor over the INT list.
		VisualFacet[] editors = new VisualFacet[COLUMNS.length];
		for (int i = 0; i < editors.length; i++)
			editors[i] = new VisualFacetJTextField(sad.ds("INT"), new JTextField());
		String[] titles = new String[COLUMNS.length];
		for (int i = 0; i < titles.length; i++)
			titles[i] = lng(COLUMNS[i]);
		addVisualFacet(new VisualFacetJTableSDSImpl<KTable>(new DataField("INT", sad.ds("INT")), table, titles, ROW, editors,
				false, false, null));
	}

	public void initRules() {
		for (ElfField f : new ElfField[] { Fcx_OffCod, Fld_DecYea, Fld_DecRef, Fld_RegSer, Fld_RegNbr, Fld_NbrItm })
			f.setEnabled(false);
		D_asysad sad = (D_asysad) getDocument();
		// Entry is enabled only while an operation is started and that operation is not "View".
		// With no operation started, entry is disabled.
		setEntryEnabled(sad.getStartedOperation() != null && !"View".equals(sad.getStartedOperation().getName()));
	}

	/** Whether a previous document can be typed and added here. */
	protected void setEntryEnabled(boolean enabled) {
		// Btn_add is assigned only in initVisualControls, so this method must run after it.
		// Subclasses that call it from initRules rely on that order.
		for (ElfField f : Fld_Tem)
			f.setEditable(enabled);
		Btn_add.setVisible(enabled);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
