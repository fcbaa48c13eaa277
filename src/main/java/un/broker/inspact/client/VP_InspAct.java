/*
 * Builds the Swing screen for an inspection act document. It shows header fields for the customs
 * office and declaration references, an editing strip for examination results, and two tables
 * listing the JFRD fraud rows and the JINF information rows. initFacets binds fields to document
 * data elements through facets, and FTMP and ITMP act as scratch records that the tables copy to
 * and from. Buttons either fire numbered KernelEvents at the D_InspAct document or copy FTMP into
 * the selected JFRD row, while table selection listeners refill FTMP and toggle buttons and
 * facets. initFacets and initRules use the tables and buttons that initVisualControls creates, so
 * initVisualControls has to have run first.
 */
package un.broker.inspact.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KOuterPage;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.client.swing.AWComboBox;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.rules.R_Itm_New;
import un.broker.sharedUtils.Utils;

/**
 * Methods called here without a definition, such as add, addFacetText, ds, de, getDocument and
 * elfFieldPool, come from AWVisualTemplate or C_InspAct.
 */
public class VP_InspAct extends AWVisualTemplate implements C_InspAct {
	private static final long serialVersionUID = 1L;

	public VP_InspAct() {
		// The width 915 passed to super matches the title stripe that initVisualControls draws
		// across the full page width.
		super("asybrk.SAD", 915, 1000);
		initVisualControlsI18n();
	}

	/**
	 * Each ElfField is taken from the inherited pool when the object is built; initVisualControls
	 * places it on the page and initFacets binds it to a data element; being transient, none of
	 * them is serialized with the page.
	 */
	transient private ElfField Fcx_CuoCod = elfFieldPool.getElfField();
	transient private ElfField Fld_CuoNam = elfFieldPool.getElfField();
	transient private ElfField Fld_DecCod = elfFieldPool.getElfField();
	transient private ElfField Fld_DecNam = elfFieldPool.getElfField();
	transient private ElfField Fld_DecRefYea = elfFieldPool.getElfField();
	transient private ElfField Fld_DecRefNbr = elfFieldPool.getElfField();
	transient private ElfField Fld_RegSer = elfFieldPool.getElfField();
	transient private ElfField Fld_RegNbr = elfFieldPool.getElfField();
	transient private ElfField Fdt_RegDat = elfFieldPool.getElfField();
	transient private ElfField Fld_AstSer = elfFieldPool.getElfField();
	transient private ElfField Fld_AstNbr = elfFieldPool.getElfField();
	transient private ElfField Fdt_AstDat = elfFieldPool.getElfField();
	transient private ElfField Fld_Mod = elfFieldPool.getElfField();
	transient private ElfField Fld_Itm = elfFieldPool.getElfField();
	transient private ElfField Fld_AmtRev = elfFieldPool.getElfField();
	transient private ElfField Fcx_FrdCod1 = elfFieldPool.getElfField();
	transient private ElfField Fld_Cfm = elfFieldPool.getElfField();
	transient private ElfField Ftx_Inf = elfFieldPool.getElfField();

	/**
	 * Both tables stay null until getFraudTable and getInfoTable run from initVisualControls, and
	 * every method that configures or reads them assumes they exist.
	 */
	public JTable fraudTable;
	public JTable infoTable;
	public JTable instTable;
	public JTable vTable;

	/**
	 * Buttons stay null until initVisualControls builds them; getFraudTable and getInfoTable hide
	 * the delete buttons, so each table is created only after its own delete button.
	 */
	public KButton fraudBtn_add = null;
	public KButton fraudBtn_del = null;
	public KButton fraudBtn_upd = null;
	public KButton fraudBtn_clr = null;
	public KButton infoBtn_add = null;
	public KButton infoBtn_del = null;
	public KButton instBtn_add = null;
	public KButton instBtn_del = null;

	public MenuItem fraudItem;
	/**
	 * Replaced by a new menu each time fraudPopupMenuCreation runs.
	 */
	public JPopupMenu fraudPopupMenu; // This is the Pop up menu code line.

	private  JPopupMenu infoPopupMenu;
	transient private JMenuItem fraudItemView;
	transient private JMenuItem infoItemView;
	private MouseAdapter popupMenuListener;
	transient private ElfField Fld_DecItmNbr = elfFieldPool.getElfField();
	transient private	ElfField Fld_sadInitColor = elfFieldPool.getElfField();
	/**
	 * The selected index is chosen from the SAD color in initFacets, and initRules disables the
	 * combo, so it only displays that choice.
	 */
	public transient JComboBox<?> Fld_rerouteOption = new AWComboBox().getColorList();


	// Fraud JTable Colume widths
	private int fraudTableColumns[] = new int[] { 40, 40, 100, 170, 120, 120, 100, 100, 70 };

	/**
	 * set GUI table presentation
	 */
	public void customizeFraudTable() {
		TableColumnModel tab = fraudTable.getColumnModel();
		fraudTable.setGridColor(Color.LIGHT_GRAY); // Set the grid color
		fraudTable.getTableHeader().setReorderingAllowed(false); // Prevent columns from being moved
		/* Make columns unresizable and define booth right align & center align */
		TableColumnModel cm = fraudTable.getColumnModel();
		cm.setColumnMargin(1); // The margin between columns is set to 1 pixel.
        // cm is the table's own column model, so this hands back the same instance the table
        // already uses.
        fraudTable.setColumnModel(cm); // Resume columns

		// The loop walks fraudTableColumns, so that array, fraudTableAlign, fraudColumnNames,
		// fraudDataNames and the facet array in initFraudTableFacets must all keep nine entries;
		// getColumn(i) throws if the table has fewer columns. The widths add to 860
		// (40+40+100+170+120+120+100+100+70), the width of the scroll pane set in getFraudTable.
		for (int i = 0; i < fraudTableColumns.length; i++) {
			tab.getColumn(i).setResizable(false);// prevent columns from being resized
			tab.getColumn(i).setMinWidth(fraudTableColumns[i]);// set the width of the column
			tab.getColumn(i).setMaxWidth(fraudTableColumns[i]);// We need setMinWidth & setMaxWidth to make
															// sure non of the columns can be resized.
			DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) fraudTable
					.getDefaultRenderer(fraudTableAlign[i] == 0 ? String.class : Double.class);
			// Every entry of fraudTableAlign is 0, so the String renderer is fetched and centred
			// on each pass; it is the table's shared default renderer, so the centring also
			// reaches any other String cell that uses the default.
			if (fraudTableAlign[i] == 0) {
				tcr.setHorizontalAlignment(JLabel.CENTER);
				tcr.setHorizontalTextPosition(JLabel.CENTER);
			}
			// Column 8 is the AGR column ("Post Audit?"), matched by position to the ninth entry
			// of fraudDataNames; every other column gets the centred renderer.
			if (i != 8) {
				tab.getColumn(i).setCellRenderer(tcr);
			} else {
				// Use check box for column agr
				fraudTable.getColumnModel().getColumn(8).setCellRenderer(fraudTable.getDefaultRenderer(Boolean.class));

				// Pairs the Boolean renderer with a checkbox editor, so the AGR value shows as a
				// box instead of true or false text.
				fraudTable.getColumnModel().getColumn(8).setCellEditor(
						new DefaultCellEditor(new JCheckBox())
						);


				// tool tip for column agr
				fraudTable.addMouseMotionListener(new MouseMotionAdapter() {
					// The table-wide tooltip is updated only while the pointer is over column 8;
					// moving to another column does not reset it, so the last AGR value seen stays
					// as the tooltip.
					public void mouseMoved(MouseEvent e) {
						Point p = e.getPoint();
						int row = fraudTable.rowAtPoint(p);
						int column = fraudTable.columnAtPoint(p);
						if (column == 8) {
							fraudTable.setToolTipText(String.valueOf(fraudTable.getValueAt(row, column)));
						}
					}
				});
			}
			
		}

		fraudTable.setBackground(Color.WHITE);
		fraudTable.setFont(new Font("Arial", Font.PLAIN, 12));
		fraudTable.remove(0);


	}

	// Information JTable Colume widths
  	private int infoTableColumns[] = new int[] { 510, 200, 150 };
  
  	/**
  	 * set GUI table presentation
  	 */
	public void customizeInfoTable() {
		// Uses the same fixed-width scheme as customizeFraudTable, without a checkbox column;
		// 510+200+150 also totals 860, the width of the info scroll pane.
		TableColumnModel tab = infoTable.getColumnModel();
		infoTable.setGridColor(Color.LIGHT_GRAY); // Set the grid color
		infoTable.getTableHeader().setReorderingAllowed(false); // Prevent columns from being moved
        /* Make columns unresizable and define booth right align & center align */
        TableColumnModel cm = infoTable.getColumnModel();
        cm.setColumnMargin(1); // The margin between columns is set to 1 pixel.
        infoTable.setColumnModel(cm); // Resume columns

		for (int i = 0; i < infoTableColumns.length; i++) {
			tab.getColumn(i).setResizable(false);// prevent columns from being resized
			tab.getColumn(i).setMinWidth(infoTableColumns[i]);// set the width of the column
			tab.getColumn(i).setMaxWidth(infoTableColumns[i]);// We need setMinWidth & setMaxWidth to make
			DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) infoTable
					.getDefaultRenderer(infoTableAlign[i] == 0 ? String.class : Double.class);
			if (infoTableAlign[i] == 0) {
				tcr.setHorizontalAlignment(JLabel.CENTER);
				tcr.setHorizontalTextPosition(JLabel.CENTER);
			}
			tab.getColumn(i).setCellRenderer(tcr);
		}

		infoTable.setBackground(Color.WHITE);
		infoTable.setFont(new Font("Arial", Font.PLAIN, 12));


	}

	// text alignment of each column (0=center 1=right)
	private int fraudTableAlign[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * One entry per info column: 0 selects the centred String renderer, and a non-zero value would
	 * fetch the Double renderer, left uncentred.
	 */
	private int infoTableAlign[] = new int[] { 0, 0, 0 };

	// Fraud Title of each column in table document
	String[] fraudColumnNames = { lng("Code"), lng("Item"), lng("Segment"), lng("Field"), lng("Current"),
			lng("Reponse"), lng("User"), lng("Time"), lng("Post Audit?") };

	// Information Title of each column in table document
	String[] infoColumnNames = { lng("Information"), lng("User"), lng("Time") };

	// Data element names shown in each column of the tables
	Object[] fraudDataNames = { "COD", "ITM", "SEG","FLD", "CUR", "NEW", "USR", "TDAT", "AGR"};
	/**
	 * Names of the row data elements shown in each info column, paired by position with
	 * infoColumnNames; viewInPopupWindow reads INF, USR and TDAT from the same rows.
	 */
	Object[] infoDataNames = { "INF", "USR", "TDAT" };



	/**
	 * Editing fields of the FTMP scratch record; initFacets binds them to FTMP SEG, FLD, CUR and
	 * NEW.
	 */
	transient private	ElfField Fld_sadSegment = elfFieldPool.getElfField();
	transient private	ElfField Fld_sadSegmentFields = elfFieldPool.getElfField();
	transient private	ElfField Fld_sadCurrentValue = elfFieldPool.getElfField();
	transient private	ElfField Fld_sadNewValue = elfFieldPool.getElfField();

	/**
	 * Bound to FTMP SDS_RNK in initFacets and nulled with the other FTMP elements by
	 * clearFraudFacets.
	 */
	transient private	ElfField Fld_SDSRank = elfFieldPool.getElfField();

	/**
	 * initVisualControls : Initialize all control in user interface.
	 * 
	 * @param: Void
	 * @return: Void
	 */
	public void initVisualControls() {
		// Places every label and field at absolute pixel positions on the 915-wide page; two
		// titled borders group the declaration header and the examination results, and the tables
		// sit in scroll panes that getFraudTable (y 440) and getInfoTable (y 850) add.
		addTitleStripeAndFlag(0, 0, 915, 25, lng("Inspection Act"));
		add(20, 60, 200, 20, lng("Customs Office"));// Title
		add(20, 80, 70, 20, Fcx_CuoCod, lng("Customs Office Code"));
		add(100, 80, 215, 20, Fld_CuoNam, lng("Customs Office Name"));
		addTitledBorder(10, 110, 890, 150, lng("Declaration"));
		add(20, 130, 150, 20, lng("Declarant Code"));
		add(20, 150, 150, 20, Fld_DecCod, lng("Declarant Code"));
		add(20, 170, 300, 20, lng("Name"));
		add(20, 190, 300, 20, Fld_DecNam, lng("Declarant Name"));
		add(20, 210, 240, 20, lng("Declarant reference"));
		add(20, 230, 50, 20, Fld_DecRefYea, lng("Declarant reference year"));
		add(80, 230, 10, 20, "/");
		add(100, 230, 160, 20, Fld_DecRefNbr, lng("Declarant reference number"));
		add(330, 210, 50, 20, lng("Model"));
		add(330, 230, 40, 20, Fld_Mod, lng("Model"));
		add(380, 210, 90, 20, lng("Items")); // Items
		add(380, 230, 30, 20, Fld_Itm, lng("Items"));
		add(530, 170, 190, 20, lng("Customs reference"));
		add(530, 190, 20, 20, Fld_RegSer, lng("Customs Reference Serial Letter"));
		add(560, 190, 160, 20, Fld_RegNbr, lng("Customs Reference Number"));
		add(730, 170, 110, 20, lng("Date"));
		add(730, 190, 110, 20, Fdt_RegDat, lng("Customs Reference Date"));
		add(530, 210, 190, 20, lng("Assessment Reference"));
		add(530, 230, 20, 20, Fld_AstSer, lng("Assessment Serial Letter"));
		add(560, 230, 160, 20, Fld_AstNbr, lng("Assessment Number"));
		add(730, 210, 110, 20, lng("Date"));
		add(730, 230, 110, 20, Fdt_AstDat, lng("Assessment Date"));
		addTitledBorder(10, 270, 890, 750, lng("Examination Results"));
		add(30, 285, 70, 20, lng("Error code")); // Title
		add(30, 305, 70, 20, Fcx_FrdCod1, lng("Error code 1"));
		add(110, 285, 300, 20, lng("Current value")); // Title
		add(110, 305, 300, 20,  Fld_sadCurrentValue, lng("Current value"));
		add(420, 285, 300, 20, lng("Response value")); // Title
		add(420, 305, 300, 20, Fld_sadNewValue, lng("Response value"));
		add(30, 330, 180, 20,  lng("SAD segment")); // Title
		add(30, 350, 180, 20,  Fld_sadSegment, lng("SAD segment"));
		add(220, 330, 110, 20, lng("Dec.item #"));
		add(220, 350, 110, 20, Fld_DecItmNbr, lng("Declaration Item(s) #"));
		
		add(340, 330, 35, 20, lng("Rnk"));
		add(340, 350, 35, 20, Fld_SDSRank, lng("Rank"));
		add(385, 330, 110, 20, lng("Fields"));
		add(385, 350, 500, 20, Fld_sadSegmentFields, lng("SAD fields"));
		// The reroute combo sits at the top right, outside both titled borders, and is made opaque
		// so its own background shows.
		add(770, 30, 120, 82, Fld_rerouteOption, lng("Reroute option"));
		Fld_rerouteOption.setOpaque(true);
		add(440, 210, 80, 20, lng("Init.Color")); // Title
		add(440, 230, 80, 20, Fld_sadInitColor, lng("SAD color"));

		add(30, 590, 200, 20, lng("Revenue loss/recovered"));
		add(30, 610, 200, 20, Fld_AmtRev, lng("Revenue loss/recovered"));
		add(30, 630, 55, 20, lng("Conform"));
		add(30, 650, 20, 20, Fld_Cfm, lng(""));
		add(120, 630, 100, 20, lng("Information"));
		add(120, 650, 700, 120, Ftx_Inf, lng("Information"));



		// Add, both Delete buttons and the info New button only fire a KernelEvent with a numeric
		// code at the document; the document handles that code, and this page does not change JFRD
		// or JINF for these buttons itself.
		add(fraudBtn_add = new KButton("Add", lng("Add a Item")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				doc.fire(new KernelEvent(doc, 1044));
			}
		});
		fraudBtn_add.setLocation(775, 342);



		// Edit writes FTMP back into the selected JFRD row. The row is taken from the "all" view
		// with the zero-based table index, whereas the selection listener uses the one-based
		// at(row + 1).
		add(fraudBtn_upd = new KButton("Edit", lng("Edit/Update")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				int selectedRow;
				selectedRow = fraudTable.getSelectedRow();
				if (selectedRow != -1) {
					DataSet sdsAll = doc.ds("JFRD").getDataSet("all");
					DataSet toDS =	((DataSet) sdsAll.getDataPos(selectedRow)).ds("normal");
					// FTMP is the source and the row's "normal" data set the target here, the
					// reverse of the call in the selection listener, which loads a row into FTMP.
					D_InspAct.fillFrdItm(doc.ds("FTMP"), toDS);		
					// FLG 1 is the mark the selection listener checks before it loads a row back
					// into FTMP and shows the delete button.
					toDS.de("FLG").tryToSetContent(1);
					// FTMP is cleared only after the copy; clearing it earlier would hand empty
					// values to the row.
					clearFraudFacets();
					resetEnableFraudButtons(true, true, true, true);
					// Leaves code, segment and field editable and locks item, current value and
					// response value.
					resetEnableFraudFacets(true, true, false, true, false, false);
				} else {
					// With no selection, getSelectedRow returns -1 and only an error dialog is
					// shown; nothing is written.
					JOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							"Nothing selected to update",
							"Error",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		fraudBtn_upd.setLocation(805, 342);
		



		add(fraudBtn_clr = new KButton("Clear", lng("Reset/Clear")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				// clearFraudFacets keeps AGR when it is true, so the test below still sees the AGR
				// of the record just cleared. True enables all four buttons; false leaves them as
				// they were.
				clearFraudFacets();
				if(doc.ds("FTMP").de("AGR").getBoolean(false))
					resetEnableFraudButtons(true, true, true, true);
				// Unlike after Edit, the response value stays editable here, since the last
				// argument is true.
				resetEnableFraudFacets(true, true, false, true, false, true);					
			}
		});
		fraudBtn_clr.setLocation(835, 342);
	
		add(fraudBtn_del = new KButton("Delete", lng("Remove item")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				doc.fire(new KernelEvent(doc, 1047));
			}
		});
		fraudBtn_del.setLocation(865, 342);
		// Must follow the creation of fraudBtn_del, because getFraudTable disables and hides that
		// button and would hit a null before it exists.
		getFraudTable();




		add(infoBtn_add = new KButton("New", lng("Add a Item")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				doc.fire(new KernelEvent(doc, 1045));
			}
		});
		infoBtn_add.setLocation(830, 690);



		add(infoBtn_del = new KButton("Delete", lng("Remove item")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				D_InspAct doc = (D_InspAct) getDocument();
				doc.fire(new KernelEvent(doc, 1048));
			}
		});
		infoBtn_del.setLocation(865, 690);
		// Same ordering rule as for the fraud table: infoBtn_del must exist before getInfoTable
		// hides it.
		getInfoTable();

	}

	/**
	 * initFacets : Initialize all facets in user interface for its functionality.
	 * 
	 * @param: Void
	 * @return: Void
	 */
	public void initFacets() {
		D_InspAct doc = (D_InspAct) getDocument();
		DataSet cuo=ds("IDE").ds("CUO");
		String [] value = null;
		Data data = new Data();
		// Only when the office code is editable and a transaction is open is middle event 2578
		// applied with an empty DataSet. Its result may carry USR_AUTHORIZED_CUOS as a
		// comma-separated list.
		if (cuo.de("COD").isEnabled() && doc.getTransaction() != null) {
			TransactionEvent te = getDocument().applyMiddleEvent(2578, new DataSet());
			DataSet result = te.getResult();
			if (result != null) {
				String usrAuthorizedCuos = result.de("USR_AUTHORIZED_CUOS").getString("").trim();
				// A blank list leaves value null, and both office fields then use the unrestricted
				// lookup. Only the whole string is trimmed, so "A, B" splits into "A" and " B".
				if(!usrAuthorizedCuos.equals(""))
					value = usrAuthorizedCuos.split(",");
				if (value != null && value.length > 0)
					data.tryToSetContent(value);
			}
		}
		// In the restricted branch, the code field (lookup column 0) and the name field (column 3)
		// of UN_CUO_TAB share the same authorized list held in data.
		if (cuo.de("COD").isEnabled() && value!= null) {
			addFacetHistorizeRestrictedMultipleData(Fcx_CuoCod, cuo.de("COD"),
				RestrictComboBoxModelMultipleDataFactory.getComponent(data,
						doc.htModel("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), 
						"CUO_COD"), "CUO_CODNAM", null);
			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, cuo.de("NAM"), 
				RestrictComboBoxModelMultipleDataFactory.getComponent(data,
						doc.htModel("UN_CUO_TAB", 3), FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), 
						"CUO_NAM"), "CUO_NAM", null);
		}else {
			// Used when the code is disabled or no list came back: plain historized lookups over
			// the whole UN_CUO_TAB model.
			addFacetHistorize(Fcx_CuoCod, cuo.de("COD"), doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, cuo.de("NAM"), doc.htModel("UN_CUO_TAB", 3), "CUO_NAM");
		}
		// Header fields show SAD data elements using format strings; initRules disables all of
		// them except the registration serial, number and date.
		addFacetText(Fld_DecRefYea, ds("SAD").ds("DEC").ds("REF").de("YEA"), "N4");
		addFacetText(Fld_DecRefNbr, ds("SAD").ds("DEC").ds("REF").de("NBR"), "AN17[-/]");
		addFacetText(Fld_DecCod, ds("SAD").ds("DEC").de("COD"), "DecCod");
		addFacetText(Fld_DecNam, ds("SAD").ds("DEC").de("NAM"), "AX35");
		addFacetText(Fld_RegSer, ds("SAD").ds("REG").de("SER"), "UN1");
		addFacetText(Fld_RegNbr, ds("SAD").ds("REG").de("NBR"), "X11");
		addFacetDate(Fdt_RegDat, ds("SAD").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AstSer, ds("SAD").ds("AST").de("SER"), "UN1");
		addFacetText(Fld_AstNbr, ds("SAD").ds("AST").de("NBR"), "X11");
		addFacetDate(Fdt_AstDat, ds("SAD").ds("AST").de("DAT"), "Date");
		addFacetText(Fld_Itm, ds("SAD").de("ITM"), "UN3");
		addFacetText(Fld_Mod, ds("SAD").de("MOD"), "N4");
		addFacetNumericPositive(Fld_AmtRev, ds("SAD").ds("AMT").de("REV"), "NMU");
		// Fraud-entry fields bind to the FTMP scratch record, not to a JFRD row. The Edit button
		// copies FTMP into a row, and the selection listener loads a row into FTMP.
		addFacetHistorize(Fcx_FrdCod1, ds("FTMP").de("COD"), doc.ht("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetHistorize(Fld_sadSegment, ds("FTMP").de("SEG"), doc.ht("UN_SADSEG_TAB", 0), "SEGMENT_COD [X50] * 200");
		addFacetText(Fld_DecItmNbr, ds("FTMP").de("ITM"), "X50");
		addFacetText(Fld_SDSRank, ds("FTMP").de("SDS_RNK"), "N3");


		// FTMP SEG, the element bound to the segment field just above, is passed as the last
		// argument, tying this field lookup to the segment element.
		addFacetHistorizeRestricted(Fld_sadSegmentFields, 
				ds("FTMP").de("FLD"), 
				DHMMapManager.getModel(doc, "UN_SADFLD_TAB", 4),
				"SEGMENT_COD 1;FIELD_DSC [X200] * 500",
				ds("FTMP").de("SEG")
				);
		
		addFacetText(Fld_sadCurrentValue, ds("FTMP").de("CUR"), "X200");
		addFacetText(Fld_sadNewValue, ds("FTMP").de("NEW"), "UN200");


		// CFM is read from the document root, not from a sub data set.
		addFacetCheckBox(Fld_Cfm, de("CFM"));

		addFacetMemo(Ftx_Inf, ds("ITMP").de("INF"));
		addFacetText(Fld_sadInitColor, ds("SAD").de("COL"), "AX20");
		// The table facets are attached after the plain facets; both methods use the tables built
		// in initVisualControls.
		initFraudTableFacets();
		initInfoTableFacets();
		AbstractOperation started_operation = doc.getStartedOperation();
		// The reroute combo is set only once an operation has started. TMP_COL is trimmed and
		// matched exactly: Green selects 0, Blue 1, Yellow 2, Red 3, Query and Response both 4. An
		// empty value selects 5, and any other text leaves the selection unchanged.
		if(started_operation != null ) {
			String currSADColor=doc.ds("SAD").de("TMP_COL").getString("");
			
			if(!"".equals(currSADColor )) {
				if(currSADColor.trim().equals("Green")) { 
					Fld_rerouteOption.setSelectedIndex(0);
				}else if(currSADColor.trim().equals("Blue")) { 
					Fld_rerouteOption.setSelectedIndex(1);	
				}else if(currSADColor.trim().equals("Yellow")) { 
					Fld_rerouteOption.setSelectedIndex(2);
				}else if(currSADColor.trim().equals("Red")) { 
					Fld_rerouteOption.setSelectedIndex(3);
				}else if(currSADColor.trim().equals("Query")) { 
					Fld_rerouteOption.setSelectedIndex(4);	
				}else if(currSADColor.trim().equals("Response")) { 
					Fld_rerouteOption.setSelectedIndex(4);	
				}
			}else {
				Fld_rerouteOption.setSelectedIndex(5);
			}
			
			
		}


	}// end initFacets
	/**
	 * clear fraud table facets when having nothing selected
	 */
	public void clearFraudFacets() {
		// Nulls every FTMP element that the edit strip and the rows use, including NAM and DOM,
		// which have no field on this page.
		D_InspAct doc = (D_InspAct) getDocument();

		doc.ds("FTMP").de("COD").tryToSetContentNull();
		doc.ds("FTMP").de("NAM").tryToSetContentNull();
		doc.ds("FTMP").de("SEG").tryToSetContentNull();
		doc.ds("FTMP").de("ITM").tryToSetContentNull();
		doc.ds("FTMP").de("SDS_RNK").tryToSetContentNull();
		doc.ds("FTMP").de("FLD").tryToSetContentNull();
		doc.ds("FTMP").de("CUR").tryToSetContentNull();
		doc.ds("FTMP").de("NEW").tryToSetContentNull();
		doc.ds("FTMP").de("DOM").tryToSetContentNull();
		// AGR is never nulled. When getBoolean reports false it is written as false, and a true
		// value is kept; the Clear button relies on this.
		if (!doc.ds("FTMP").de("AGR").getBoolean(false))
			doc.ds("FTMP").de("AGR").tryToSetContent(false);
		doc.ds("FTMP").de("FLG").tryToSetContentNull();

	}
	/**
	 * set the enable of facets under  fraud table
	 * @param cod,seg,itm,fld,cur,newValue:enable of each facet
	 */
	public void resetEnableFraudFacets(boolean cod, boolean seg, boolean itm, boolean fld, boolean cur, boolean newValue) {
		// Enablement is set on the FTMP data elements rather than on the Swing fields, so it
		// reaches whatever facet is bound to each element. The arguments are in the order code,
		// segment, item, field, current, response.
		D_InspAct doc = (D_InspAct) getDocument();
		doc.ds("FTMP").de("COD").setEnabled(cod);
		doc.ds("FTMP").de("SEG").setEnabled(seg);
		doc.ds("FTMP").de("ITM").setEnabled(itm);
		doc.ds("FTMP").de("FLD").setEnabled(fld);
		doc.ds("FTMP").de("CUR").setEnabled(cur);
		doc.ds("FTMP").de("NEW").setEnabled(newValue);
	}
	
	/**
	 * set the enable of buttons under fraud table
	 * 
	 * @param enableAdd,enableUpd,enableClr,enableDel:enable of each button
	 */
	public void resetEnableFraudButtons(boolean enableAdd, boolean enableUpd, boolean enableClr, boolean enableDel) {
		// The arguments are in the order add, update, clear, delete; only enablement changes here,
		// and the selection listener and initButtonAndFacets set the delete button's visibility.
		fraudBtn_add.setEnabled(enableAdd);
		fraudBtn_upd.setEnabled(enableUpd);
		fraudBtn_clr.setEnabled(enableClr);
		fraudBtn_del.setEnabled(enableDel);
	}
		
	/**
	 * initialize fraud facets when it is not blank 
	 */
	public void initFraudTableFacets() {
		D_InspAct doc = (D_InspAct) getDocument();
		// Binds fraudTable to the JFRD rows through a VisualFacetJTableSDS whose record field is
		// named FTMP; the nine text-field facets line up with the nine columns.
		SubDataSet visualDataSet = (SubDataSet) doc.ds("JFRD");
		DataField fraudData = new DataField("FTMP",ds("JFRD"));
		// Replaces the single-interval mode that getFraudTable set when it built the table.
		fraudTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		VisualFacet<?>[] visualFacet = 
				new VisualFacet[] { new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()) };
		addVisualFacet(new VisualFacetJTableSDS(fraudData, fraudTable, fraudColumnNames, fraudDataNames, visualFacet,true,false));
		
        fraudTable.addMouseListener(popupMenuListener);
		// Runs after the table facet is added, because it sizes columns 0 to 8 and replaces the
		// renderer of column 8.
		customizeFraudTable();
	}

	/**
	 * Initialize fraud table and set behavior/style for no data selected
	 */
	public JTable getFraudTable() {

		// The table is built only once, but every call still runs fraudPopupMenuCreation, so each
		// call adds another selection listener and builds a new popup menu.
		if (fraudTable == null) {
			Color evenColor=new Color(245, 245, 245);
			Color oddColor=new Color(255, 255, 255);
			// A KTable with rows alternating between grey 245 and white; the anonymous subclass
			// refuses in-cell editing, so rows change only through the edit strip and the buttons.
			fraudTable = new KTable( 
				getDefaultJLabelFont(), 20, 
				true, evenColor, oddColor, 
				getDefaultJLabelBackground(), 
				getDefaultJLabelForeground() 
			)
			{
				private static final long serialVersionUID = 1L;
				public boolean isCellEditable(int row, int column) {
					return false; // User sould not edit the document table cells directly.
				}
			};
			fraudTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// Alpha 0 makes the table background transparent so the viewport color shows through;
			// customizeFraudTable later sets it to white.
			fraudTable.setBackground(new Color(255, 255, 255, 0));
			fraudTable.setOpaque(false);
			// Delete starts hidden and disabled; the selection listener shows it only for rows
			// with FLG 1.
			fraudBtn_del.setEnabled(false);
			fraudBtn_del.setVisible(false);
			JScrollPane sp = new JScrollPane(fraudTable);
			// The 860-pixel width equals the sum of the fixed column widths.
			sp.setLocation(30, 440);
			sp.setSize(860, 200);
			sp.getViewport().setBackground(getBackgroundFilter());
			// The same activator listens on the pane and on the table: clicks on rows reach the
			// table, and clicks on empty pane space reach the pane, which makes View disabled.
			fraudPopupMenuActivator qp = new fraudPopupMenuActivator();
			sp.addMouseListener(qp);
			fraudTable.addMouseListener(qp);
			sp.setFocusable(true);
			add(sp);
		}
		fraudPopupMenuCreation();
		return fraudTable;
	}

	public void fraudPopupMenuCreation() {
		// Listen for list selection changes
		fraudTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				D_InspAct doc = (D_InspAct) getDocument();
				KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("JFRD");

				// Get the index of the table row user clicked on
				int row = fraudTable.getSelectedRow();

				if(row!=-1){
					// FTMP is cleared first so no value from the previously selected row survives
					// into either branch.
					clearFraudFacets();
					KNumberedSubDocument prod = prod_sds.at(row + 1);
					int flg = prod.ds("normal").de("FLG").getInt(0);
					// Only rows flagged FLG 1, for a user who is not a declarant, are loaded for
					// editing. checkFrdItm runs on JFRD and FTMP, then FTMP is filled from the
					// row; delete is shown, add is disabled, and code, field and response become
					// editable.
					if(flg==1 && !Utils.isDeclarant(doc)){
						fraudBtn_del.setVisible(true);
						resetEnableFraudButtons(false, true, true, true);
						R_Itm_New.checkFrdItm(prod_sds,doc.ds("FTMP"));						
						D_InspAct.fillFrdItm(prod, doc.ds("FTMP"));
						resetEnableFraudFacets(true, false, false, true, false, true);

					}
					else{
						// Any other row only resets the strip: add and clear are enabled, update
						// and delete are disabled, and delete is hidden.
						fraudBtn_del.setVisible(false);
						resetEnableFraudButtons(true, false, true, false);
						clearFraudFacets();
					}	
				}
			}
		});

		// This part below will generate the code behind the pop up menu_buttons of
		// Document.
		fraudPopupMenu = new JPopupMenu();
		// A fresh View item and menu are built on each call, replacing the previous menu rather
		// than extending it.
		fraudItemView = new JMenuItem(lng("View"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		fraudItemView.addActionListener(new ActionListener() {
			Object[] param = new Object[2];

			public void actionPerformed(ActionEvent e) {
				param[0] = new Integer(fraudTable.getSelectedRow());
				param[1] = new Integer(0);
				// View shows the currently selected row, which need not be the row under the
				// right-click, since prepareFraudPopupMenu does not change the selection.
				viewInPopupWindow(fraudTable,"JFRD");
			}
		});
		fraudPopupMenu.add(fraudItemView); // Adds the view menu item to the pop up menu.

	}

	// This part below will prepare the Menuitem for use.
	private class fraudPopupMenuActivator extends MouseAdapter {
		/**
		 * A left click on the table selects the row under the pointer, which fires the selection
		 * listener; a left click on the pane does nothing. Any other button opens the popup later
		 * on the event thread through invokeLater.
		 */
		public void mouseClicked(final MouseEvent e) {
			MouseEvent event=e;
			int row = -1;
			if (e.getButton() == MouseEvent.BUTTON1) {
				if ( !(e.getSource() instanceof JTable) )
					return;
				// rowAtPoint returns -1 below the last row, in which case the selection is left as
				// it was.
				row = ((JTable)e.getSource()).rowAtPoint(e.getPoint());
				// select
				if (row != -1)
					fraudTable.setRowSelectionInterval(row, row);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// prepareFraudPopupMenu runs before show, so the View item is enabled or
						// disabled for the component that was clicked.
						prepareFraudPopupMenu(event);
						if (fraudPopupMenu != null)
							fraudPopupMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				});

			}
		}
	}

	protected void prepareFraudPopupMenu(MouseEvent event) {
		// A click on the scroll pane, outside the table, gets a disabled View item.
		if ( !(event.getSource() instanceof JTable) ){
			fraudItemView.setEnabled(false);
			return;
		}
		fraudItemView.setEnabled(true);
		D_InspAct doc = (D_InspAct) getDocument();
		KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("JFRD");
		int row = ((JTable)event.getSource()).rowAtPoint(event.getPoint());
		if (row != -1) {
			prod_sds.at(row + 1);
		}
	}

	/**
	 * initialize info facets when it is not blank
	 */
	public void initInfoTableFacets() {
		D_InspAct doc = (D_InspAct) getDocument();
		// Uses the same wiring as initFraudTableFacets, with the JINF rows, the ITMP record field
		// and three text-field facets for the three columns; the second-to-last constructor
		// argument is false here and true for the fraud table.
		SubDataSet visualDataSet = (SubDataSet) doc.ds("JINF");
		DataField infoData = new DataField("ITMP",ds("JINF"));
		infoTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		VisualFacet<?>[] visualFacet = 
				new VisualFacet[] { new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField()),
				new VisualFacetJTextField(visualDataSet, new JTextField())};
		addVisualFacet(new VisualFacetJTableSDS(infoData, infoTable, infoColumnNames, infoDataNames, visualFacet,false,false));
		infoTable.addMouseListener(popupMenuListener);
		
		AbstractOperation started_operation = doc.getStartedOperation();
		if(started_operation != null ){
			if(started_operation.equals("New")){
				infoPopupMenuCreation();
			}
		}
		// Column sizing runs last, after the table facet exists.
		customizeInfoTable();
	}

	/**
	 * Initialize Information table and set behavior/style for no data selected
	 */
	public JTable getInfoTable() {

		// Built only once, with the same striping and read-only cells as the fraud table;
		// infoPopupMenuCreation still runs on every call.
		if (infoTable == null) {
			Color evenColor=new Color(245, 245, 245);
			Color oddColor=new Color(255, 255, 255);
			infoTable = new KTable( 
					getDefaultJLabelFont(), 20, 
					true, evenColor, oddColor, 
					getDefaultJLabelBackground(), 
					getDefaultJLabelForeground() 
				)
				{
					private static final long serialVersionUID = 1L;
					public boolean isCellEditable(int row, int column) {
						return false; // User sould not edit the document table cells directly.
					}
				};
			// Multiple intervals can be selected, but the selection listener and View use only the
			// row returned by getSelectedRow.
			infoTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			infoTable.setBackground(new Color(255, 255, 255, 0));
			infoTable.setOpaque(false);
			infoBtn_del.setEnabled(false);
			infoBtn_del.setVisible(false);
			JScrollPane sp = new JScrollPane(infoTable);
			sp.setLocation(30, 850);
			sp.setSize(860, 200);
			sp.getViewport().setBackground(getBackgroundFilter());
			infoPopupMenuActivator qp = new infoPopupMenuActivator();
			sp.addMouseListener(qp);
			infoTable.addMouseListener(qp);
			sp.setFocusable(true);
			add(sp);
		}
		infoPopupMenuCreation();
		return infoTable;
	}


	
	public void infoPopupMenuCreation() {
		// Listen for list selection changes
		infoTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			// Unlike the fraud listener, this one copies nothing into ITMP. It only shows and
			// enables delete for FLG 1 rows when the user is not a declarant, and hides and
			// disables it otherwise.
			public void valueChanged(ListSelectionEvent event) {
				D_InspAct doc = (D_InspAct) getDocument();
				KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("JINF");

				// Get the index of the table row user clicked on
				int row = infoTable.getSelectedRow();
				if (row != -1) {
					// row + 1 converts the zero-based table index to the one-based numbering of
					// at().
					KNumberedSubDocument prod = prod_sds.at(row + 1);
					int flg = prod.ds("normal").de("FLG").getInt(0);
					if (flg == 1 && !Utils.isDeclarant(doc)) {
						infoBtn_del.setVisible(true);
						infoBtn_del.setEnabled(true);
					} else {
						infoBtn_del.setVisible(false);
						infoBtn_del.setEnabled(false);
					}

				}
			}
		});

		// This part below will generate the code behind the pop up menu_buttons of
		// Document.
		infoPopupMenu = new JPopupMenu();
		// Like the fraud menu, a new item and menu replace the earlier ones on each call.
		infoItemView = new JMenuItem(lng("View"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		infoItemView.addActionListener(new ActionListener() {
			Object[] param = new Object[2];
			public void actionPerformed(ActionEvent e) {
				param[0] = new Integer(infoTable.getSelectedRow());
				param[1] = new Integer(0);
				viewInPopupWindow(infoTable,"JINF");
			}
		});
		infoPopupMenu.add(infoItemView); // Adds the view menu item to the pop up menu.
		
	}
	// This part below will prepare the Menuitem for use.
	private class infoPopupMenuActivator extends MouseAdapter {
		/**
		 * Handles clicks the same way as fraudPopupMenuActivator, but selects rows of infoTable
		 * and opens infoPopupMenu.
		 */
		public void mouseClicked(final MouseEvent e) {
			MouseEvent event=e;
			int row = -1;
			if (e.getButton() == MouseEvent.BUTTON1) {
				if ( !(e.getSource() instanceof JTable) )
					return; // if this not clicked the popupMenuTable (infoTable, fraudTable), just quit process
				row = ((JTable)e.getSource()).rowAtPoint(e.getPoint());
				// select
				if (row != -1)
					infoTable.setRowSelectionInterval(row, row);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						prepareInfoPopupMenu(event);
						if (infoPopupMenu != null)
							infoPopupMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				});

			}
		}
	}
	protected void prepareInfoPopupMenu(MouseEvent event) {
		// Clicks outside the table, on the pane, disable the View item.
		if ( !(event.getSource() instanceof JTable) ){
			infoItemView.setEnabled(false);
			return;
		}
		D_InspAct doc = (D_InspAct) getDocument();
		KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("JINF");
		int row = ((JTable)event.getSource()).rowAtPoint(event.getPoint());
		
		if (row != -1) {
			prod_sds.at(row + 1);
		
		}
	}	
	/**
	 * viewInPopupWindow : A KEndOfTransactionDialog dialog to view active Item in a detail view.
	 * @param: two parameter: JTable table: the table you want to view in popup window
	 *       String dom:which subdataset used in table
	 * @return: Void
	 */
	protected void viewInPopupWindow(JTable table,String dom) {
		// Works on the currently selected row of the given table, with dom naming its sub data
		// set; with no selection, no dialog is shown.
		D_InspAct doc = (D_InspAct) getDocument();
		KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds(dom);
		int row =table.getSelectedRow();
	
		if (row != -1) {
			// row + 1 again maps the zero-based selection to the one-based row numbering.
			KNumberedSubDocument prod = prod_sds.at(row + 1);
		    String title = "";
		    String subjectItem1 = "";
		    String subjectItem2 = "";
		    String subjectItem3 = "";
		    String subTitle1= "";
		    String subTitle2= "";
		    String subTitle3= "";
			// For a fraud row, the title joins segment, field and item with spaces, so SEG "A",
			// FLD "B" and ITM "3" give "A B 3". The fraud code subtitle joins COD and NAM with a
			// space.
			if(dom.equals("JFRD")) {
				String segment = prod.ds("normal").de("SEG").getString("");
				String field = prod.ds("normal").de("FLD").getString("");
				String item = prod.ds("normal").de("ITM").getString("");
				String currentValue = prod.ds("normal").de("CUR").getString("");
				String responseValue = prod.ds("normal").de("NEW").getString("");
				String fraudCode = prod.ds("normal").de("COD").getString("") +" "+prod.ds("normal").de("NAM").getString("");
				title = segment + " " +field + " "+item;
				subTitle1= "Current value: ";
				subjectItem1=currentValue;
				subTitle2= "Response value: ";
				subjectItem2=responseValue;
				subTitle3= "Fraud code: ";
				subjectItem3=fraudCode;

			}

			// An information row fills only the first subtitle; the other two stay empty strings,
			// so their paragraphs show no text.
			if(dom.equals("JINF")) {
				title= "Conform/Information";
				subTitle1= "Information: ";
				subjectItem1 = prod.ds("normal").de("INF").getString("");
			}	
			// USR and TDAT are read for both kinds of row and open the dialog text.
			String qryUser = prod.ds("normal").de("USR").getString("");
			String qryDate = prod.ds("normal").de("TDAT").getString("");
	
			// The reference joins office code, declaration reference year, registration serial and
			// number, and declarant code, with one or two spaces between them; an empty element
			// leaves only its spaces.
			String sadRef = doc.ds("IDE").ds("CUO").de("COD").getString("") + "  "
				+ doc.ds("SAD").ds("DEC").ds("REF").de("YEA").getString("") + " "
				+ doc.ds("SAD").ds("REG").de("SER").getString("") + "  "
				+ doc.ds("SAD").ds("REG").de("NBR").getString("") + "  "
				+ doc.ds("SAD").ds("DEC").de("COD").getString(""); 
			String qryHeader= "SAD reference: "+sadRef+"\n"+"Examination results: "+title;
			
			int typeBox=1;
			KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),qryHeader,typeBox);
			KOuterPage codePanel = new KOuterPage(getVisualDocument());
			codePanel.setLayout(new BoxLayout(codePanel, BoxLayout.Y_AXIS));
		
			JLabel qryInfoLabel = new JLabel( title);
			JLabel qryDialog = new JLabel();
			// The body is HTML inside a JLabel: user in green, date in small text, then the
			// paragraphs in the order third, first and second subtitle.
			qryDialog.setText("<html><font color='green'>" + qryUser + "</font>"
			 +"<small>("+qryDate+")"+ "</small>"
			 +"<p><strong>"+subTitle3+"</strong>"+subjectItem3+"</p>"
			 +"<p><strong>"+subTitle1+ "</strong>"+subjectItem1+"</p>"
			 +"<p><strong>"+subTitle2+ "</strong>"+subjectItem2+"</p>"
			 +"</br></html>");
			qryDialog.setFont(new Font("Arial", Font.PLAIN, 14));

			codePanel.add(qryInfoLabel);
			codePanel.add(qryDialog);

			
			// The panel is added to the dialog before it is sized, and show then makes it visible.
			dlg.addSelectionComponent(codePanel);
			// Set the size of the dialog.
			dlg.setSize(500, 300);
			dlg.show(); // Makes the dialog be visible.

		}
	}
	/**
	 * initRules : Initialize all logic rules in user interface.
	 * 
	 * @param: Void
	 * @return: Void
	 */
	public void initRules() {

		// Declarant, assessment, amount, color and value fields become read-only. This method
		// leaves the office code, registration fields, error code, segment, item number, rank,
		// segment fields, conform box and information memo as they are.
		Fld_CuoNam.setEnabled(false);
		Fld_DecCod.setEnabled(false);
		Fld_DecNam.setEnabled(false);
		Fld_DecRefYea.setEnabled(false);
		Fld_DecRefNbr.setEnabled(false);
		Fld_AstSer.setEnabled(false);
		Fld_AstNbr.setEnabled(false);
		Fdt_AstDat.setEnabled(false);
		Fld_Mod.setEnabled(false);
		Fld_Itm.setEnabled(false);
		Fld_AmtRev.setEnabled(false);
		Fld_sadInitColor.setEnabled(false);
		Fld_sadCurrentValue.setEnabled(false);
		Fld_sadNewValue.setEnabled(false);
		Fld_rerouteOption.setEnabled(false);
		// Runs after the read-only settings and, for a declarant, also hides the buttons and
		// disables the editing elements.
		initButtonAndFacets();
	}// end initRules

	/**
	 * initButtonAndFacets : Hide and disable the editing buttons and facets for a declarant
	 * 
	 * @param: Void
	 * @return: Void
	 */
	public void initButtonAndFacets() {
		D_InspAct doc = (D_InspAct) getDocument();
		boolean isDecl = Utils.isDeclarant(doc);
		// For a declarant, every fraud and info button is hidden and disabled, and the FTMP
		// editing elements and ITMP INF are disabled at the data-element level. For any other user
		// nothing changes here.
		if (isDecl) {
			fraudBtn_add.setVisible(false);
			fraudBtn_upd.setVisible(false);
			fraudBtn_clr.setVisible(false);
			fraudBtn_del.setVisible(false);
			infoBtn_add.setVisible(false);
			infoBtn_del.setVisible(false);

			fraudBtn_add.setEnabled(false);
			fraudBtn_upd.setEnabled(false);
			fraudBtn_clr.setEnabled(false);
			fraudBtn_del.setEnabled(false);
			infoBtn_add.setEnabled(false);
			infoBtn_del.setEnabled(false);
			
			doc.ds("FTMP").de("COD").setEnabled(false);
			doc.ds("FTMP").de("SEG").setEnabled(false);
			doc.ds("FTMP").de("ITM").setEnabled(false);
			doc.ds("FTMP").de("FLD").setEnabled(false);
			doc.ds("FTMP").de("CUR").setEnabled(false);
			doc.ds("FTMP").de("NEW").setEnabled(false);
			doc.ds("ITMP").de("INF").setEnabled(false);
		}
	}

	private static String lng(String property) {
		// Looks up the localized text for a label key in the un.asybrk message set; each key is
		// the English label written in the code.
		return IntlObj.createMessage("un.asybrk", property);
	}
}
