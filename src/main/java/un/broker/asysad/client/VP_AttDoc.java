/*
 * Builds the attached-documents page of a customs declaration: a header of read-only fields bound
 * to the declaration, an editor row bound to the temporary "TEM"/"ATD" data set, and a table
 * listing the attached documents. initFacets binds the fields and creates the
 * TableFacetControllerSAD, which feeds the table model, the row lookup in the cell renderer and
 * the popup-menu actions, so it must run before the table is used. The buttons and popup items do
 * no editing here: each fires a KernelEvent on the document, carrying either the editor data set
 * or the selected row's data set, and the document's handling of the event code does the work.
 * initRules then locks fields by operation, and languageChanged tears down and rebuilds all
 * facets.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.events.StartOperationEvent;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.i18n.format.DateFormatProxy;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.clientUtils.PopupMenu;
import un.broker.clientUtils.TableFacetControllerSAD;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

public class VP_AttDoc extends AWVisualTemplate {

	private static final long serialVersionUID = 1L;
	/**
	 * Bound to the declaration's "IDE"/"BAR" element in initFacets and styled by
	 * setBarcodeProperties.
	 */
	public transient KBarCode Lbl_BarCode = new KBarCode();
	/**
	 * These header fields are bound to declaration elements in initFacets and are all made
	 * read-only in initRules.
	 */
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
	/**
	 * Backed by a VisualFacetJComboBox offering only an empty choice and "EXEMPTION"; exposed to
	 * other classes through getAuthorityField.
	 */
	private transient KComboBox Fld_Aut = new KComboBox();
	private transient ElfField Fld_Cod = elfFieldPool.getElfField();
	private transient ElfField Fld_Nam = elfFieldPool.getElfField();
	private transient ElfField Fld_Ref = elfFieldPool.getElfField();
	private transient ElfField Fld_Dat = elfFieldPool.getElfField();
	private transient ElfField Fld_Itm = elfFieldPool.getElfField();
	/**
	 * Both buttons fire the given event code with the editor data set as source (see
	 * createButton); they sit at the same spot, and updVisibleButton decides which one shows.
	 */
	private transient KButton Btn_add = createButton("New", 3124);
	private transient KButton Btn_upd = createButton("Refresh", 3127);
	/**
	 * Used only for the table header height: 20 * 1.4 gives a 28-pixel header.
	 */
	private int localRowHeight = 20;
	private Color selectedBackground = new Color(0, 0, 111);
	private Color selectedForeground = new Color(255, 255, 255);

	/**
	 * Toggles editing of the whole attached-document area: both buttons, the seven editor
	 * elements, the table and the document's "SCN" data set. Button visibility is left as
	 * updVisibleButton last set it.
	 */
	public void enableAttachedDocPanel(boolean action) {
		Btn_add.setEnabled(action);
		Btn_upd.setEnabled(action);

		DataField[] fields = { ds("TEM").ds("ATD").de("ITM"), ds("TEM").ds("ATD").de("COD"), ds("TEM").ds("ATD").de("NAM"),
				ds("TEM").ds("ATD").de("AUT"), ds("TEM").ds("ATD").de("REF"), ds("TEM").ds("ATD").de("IMG"), ds("TEM").ds("ATD").de("DAT") };

		for (DataField df : fields) {
			df.setEnabled(action);
		}

		if (attDocTable != null) {
			attDocTable.setEnabled(action);
		}

		((D_asysad) getDocument()).ds("SCN").setEnabled(action);
	}

	public KComboBox getAuthorityField() {

		return Fld_Aut;
	}

	/**
	 * Striping colours, shared by the KTable constructor and colorForRow.
	 */
	private Color evenColor = new Color(237, 243, 254);
	private Color oddColor = new Color(204, 200, 250);

	/**
	 * Resizing the table also resizes its header through correctHeader, so the header keeps pace
	 * with the table width.
	 */
	private transient KTable attDocTable = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor,
			getDefaultJLabelBackground(), getDefaultJLabelForeground()) {

		@Override
		public void setPreferredSize(Dimension preferredSize) {

			super.setPreferredSize(preferredSize);
			correctHeader(preferredSize);
		}

		@Override
		public void setSize(Dimension d) {

			super.setSize(d);
			correctHeader(d);
		}

		// Widens the header only when it is not already wider than the new size; for a 890-pixel
		// table it asks for a 990 x 28 header.
		private void correctHeader(Dimension newSize) {

			if (getTableHeader().getWidth() <= newSize.getWidth()) {
				Dimension headerSize = new Dimension(newSize.width + 100, (int) (localRowHeight * 1.4));
				getTableHeader().setPreferredSize(headerSize);
			}
		}
	};
	/**
	 * Positioned and sized by hand in initVisualControls instead of through the add(x, y, w, h)
	 * helper.
	 */
	private transient JScrollPane spAttDoc = new JScrollPane(attDocTable);
	/**
	 * Assigned in initFacets; stays null if there is no document, which the popup menu's show
	 * check relies on.
	 */
	private transient TableFacetControllerSAD controller;

	/**
	 * A single JLabel is reused for every cell, so each call must reset text, colours, font and
	 * border; a property left unset would carry over from the cell painted before.
	 */
	private class AttachedCellRenderer implements TableCellRenderer {

		private JLabel component = new JLabel();
		private Border emptyBorder;

		public AttachedCellRenderer() {

			component.setOpaque(true);
			emptyBorder = new EmptyBorder(5, 5, 5, 5);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			component.setText(getText(value));

			// The view row index is passed straight to the controller; the table allows single
			// selection, and no sorter is installed here.
			DataSet attDoc = controller.getAttDoc(row);

			// With no data set for the row, the label shows the new text with the plain selection
			// or striping colours, font and border, and no error colour.
			if (attDoc == null) {
				component.setForeground(isSelected ? selectedForeground : UIManager.getColor("Table.foreground"));
				component.setBackground(isSelected ? selectedBackground : colorForRow(row));
				component.setFont(getDefaultJTextFieldFont());
				component.setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : emptyBorder);
				return component;
			}

			// A row whose reference is empty or only whitespace is flagged: "  " trims to "" and
			// gets the error background.
			boolean error = "".equals(attDoc.de("REF").getString("").trim());

			// Selected error rows use the focused-error background, unselected ones the plain
			// error background; rows without error use the selection colour or the stripe colour.
			if (isSelected) {
				component.setForeground(selectedForeground);

				if (error) {
					component.setBackground(getDefaultFocusedErrorJTextFieldBackground());
				} else {
					component.setBackground(selectedBackground);
				}
			} else {
				component.setForeground(UIManager.getColor("Table.foreground"));

				if (error) {
					component.setBackground(getDefaultErrorJTextFieldBackground());
				} else {
					component.setBackground(colorForRow(row));
				}
			}

			component.setFont(getDefaultJTextFieldFont());

			if (hasFocus) {
				component.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				component.setBorder(emptyBorder);
			}

			return component;
		}

		/**
		 * Null gives a null label text; a Date is formatted with the "Date" format from
		 * FormatDictionary, which is cast to DateFormatProxy; any other value uses toString.
		 */
		private String getText(Object value) {

			if (value == null) {
				return null;
			} else {
				return Date.class.isInstance(value) ? ((DateFormatProxy) FormatDictionary.getInstance().getDateFormat("Date")).getDateFormat()
						.format(value) : value.toString();
			}
		}
	}

	/**
	 * Controls are laid out and translated as soon as the page is built, before any document is
	 * bound.
	 */
	public VP_AttDoc() {

		super("asybrk.SAD", 925, 925);
		initVisualControlsI18n();
	}

	/**
	 * Places fixed labels first, then the bound fields, at absolute x, y, width, height positions
	 * on the 925-pixel-wide page.
	 */
	public void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Attached Documents Page"));
		addTitledBorder(10, 45, 915, 285, "");
		add(20, 60, 100, 20, lng("Customs Office"));
		add(380, 80, 250, 20, lng("Identification of the declaration"));
		add(20, 121, 41, 20, lng("Model"));
		add(100, 120, 160, 20, lng("Customs reference"));
		add(20, 180, 100, 20, lng("Declarant"));
		add(380, 120, 160, 20, lng("Declarant reference"));

		// With PERefPrint set to "Y", the assessment block starts at 550 instead of 560 to make
		// room for the "/" at 712 and the post-entry number field.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 120, 150, 20, lng("Assessment reference"));
			add(712, 140, 3, 20, "/");
			add(840, 120, 80, 20, lng("Nbr of Items"));
		} else {
			add(560, 120, 150, 20, lng("Assessment reference"));
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}

		add(50, 370, 100, 18, lng("Item"));
		add(90, 370, 100, 20, lng("Code"));
		add(155, 370, 100, 20, lng("Description"));
		add(460, 370, 125, 20, lng("Authority"));
		add(515, 370, 100, 20, lng("Reference"));
		add(825, 370, 100, 20, lng("Date"));

		add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
		setBarcodeProperties(Lbl_BarCode);
		add(20, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
		add(20, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
		add(60, 140, 10, 20, Fld_Regime, lng("General Regime"));
		add(100, 140, 40, 20, Fld_RegYear, lng("Registration Year"));
		add(150, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
		add(170, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
		add(280, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
		add(380, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
		add(430, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
		add(20, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		add(20, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));

		// Must test the same property as the label branch above, or the assessment labels and
		// fields would sit 10 pixels apart.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(600, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(620, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(727, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
			add(749, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));

		} else {
			add(560, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(610, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(630, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(740, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		}

		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		} else {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}

		addTitledBorder(10, 360, 915, 500, "");

		add(50, 400, 30, 20, Fld_Itm, lng("Item Number"));
		add(90, 400, 55, 20, Fld_Cod, lng("Attached Document - Code"));
		add(155, 400, 300, 20, Fld_Nam, lng("Attached Document - Description"));
		add(460, 400, 125, 20, Fld_Aut, lng("Attached Document - Authority"));
		add(590, 400, 230, 20, Fld_Ref, lng("Attached Document - Reference"));
		add(826, 400, 80, 20, Fld_Dat, lng("Attached Document - Date"));
		// Both buttons share a position; only one is visible at a time
		add(10, 390, 25, 25, Btn_add, lng("Add Attached Document"));
		add(10, 390, 25, 25, Btn_upd, lng("Update Attached Document"));

		// The scroll pane is added without the positioning helper, so its size and location are
		// set explicitly here.
		spAttDoc.getViewport().setBackground(getBackgroundFilter());
		spAttDoc.setSize(890, 300);
		spAttDoc.setLocation(30, 510);
		add(spAttDoc);
	}

	/**
	 * The event source is the editor data set "TEM"/"ATD", read when the button is clicked,
	 * together with the code passed in.
	 */
	private KButton createButton(String icon, final int event) {

		return new KButton(icon) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				getDocument().fire(new KernelEvent(getDocument().ds("TEM").ds("ATD"), event));
			}
		};
	}

	/**
	 * With no document nothing is bound and controller stays null.
	 */
	public void initFacets() {

		D_asysad sad = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		if (sad == null) {
			return;
		}

		// The visual document's stored language wins over the component locale; the second element
		// of sadUtil's language indexes is appended to the lookup key given to the code facet.
		String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);
		String index_ = (String) indexes[1];

		addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UX11");
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
		addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
		addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");

		// The editor row binds to the temporary "ATD" data set, separate from the table rows.
		addFacetNumericPositive(Fld_Itm, ds("TEM").ds("ATD").de("ITM"), "~@###");

		addFacetHistorize(Fld_Cod, ds("TEM").ds("ATD").de("COD"), DHMMapManager.getModel(sad, "UN_ATD_TAB", 0), "ATD_CODNAM" + index_);
		addFacetText(Fld_Nam, ds("TEM").ds("ATD").de("NAM"), "X70");

		// The stored values are the raw objects "" and "EXEMPTION"; only the displayed labels are
		// translated.
		VisualFacetJComboBox<KComboBox> cbx = new VisualFacetJComboBox<KComboBox>(ds("TEM").ds("ATD").de("AUT"), Fld_Aut, new Object[] { "", "EXEMPTION" },
				new String[] { lng(""), lng("EXEMPTION") });
		addVisualFacet(cbx);

		addFacetText(Fld_Ref, ds("TEM").ds("ATD").de("REF"), "X35");
		// Adds a multimedia menu to the reference field, bound to the "IMG" element.
		addMenuMultiMedia(Fld_Ref, ds("TEM").ds("ATD").de("IMG"), 0, "Document scan");
		addFacetDate(Fld_Dat, ds("TEM").ds("ATD").de("DAT"), "Date");

		// These three arrays are matched by index; the first column shows "RNK", and no cell is
		// editable, since edits go through the editor row.
		String[] columnNames = { lng("Itm"), lng("Code"), lng("Description"), lng("Authority"), lng("Reference"), lng("Date") };
		boolean[] columnEditable = { false, false, false, false, false, false };
		String[] dataNames = { "RNK", "COD", "NAM", "AUT", "REF", "DAT" };
		controller = new TableFacetControllerSAD(columnNames, dataNames, columnEditable);
		addVisualFacet((VisualFacet) new VisualFacetJTable(new DataField("ITM_ATT_DOC", ds("ITM")), attDocTable, controller, false));
		initTableFacet();
	}

	/**
	 * Must follow controller creation, because the table model is the controller's parent. The six
	 * widths assume at least six columns; a shorter column model would make getColumn throw. One
	 * renderer instance is shared by every column.
	 */
	private void initTableFacet() {

		attDocTable.addMouseListener(new PopupMenu(getTableMenuPopup()));
		attDocTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attDocTable.setModel(controller.getParent());

		TableColumnModel cm = attDocTable.getColumnModel();

		final int[] columns = { 40, 80, 400, 175, 250, 130 };
		final TableCellRenderer tcr = new AttachedCellRenderer();

		for (int i = 0; i < columns.length; i++) {
			cm.getColumn(i).setResizable(true);
			cm.getColumn(i).setPreferredWidth(columns[i]);
			cm.getColumn(i).setCellRenderer(tcr);
		}
	}

	/**
	 * Header fields are always read-only. The editor starts in add mode; with no started
	 * operation, or a "View" operation, the buttons are disabled, and the three listed operation
	 * classes also lock the editor data set and the table.
	 */
	public void initRules() {

		Fcx_OffCod.setEnabled(false);
		Fcx_OffNam.setEnabled(false);
		Fld_RegYear.setEnabled(false);
		Fld_AssYea.setEnabled(false);
		Fld_PstNum.setEnabled(false);
		Fld_Model.setEnabled(false);
		Fld_Regime.setEnabled(false);
		Fld_NbrItm.setEnabled(false);
		Fld_DecYea.setEnabled(false);
		Fld_DecRef.setEnabled(false);
		Fcx_DecCod.setEnabled(false);
		Fcx_DecNam.setEnabled(false);
		Fld_RegSer.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_RegDat.setEnabled(false);
		Fld_AssSer.setEnabled(false);
		Fld_AssNbr.setEnabled(false);
		Fld_AssDat.setEnabled(false);

		D_asysad sad = (D_asysad) getDocument();

		Fld_Nam.setEnabled(false);

		updVisibleButton(true, true);

		if (sad.getStartedOperation() == null || "View".equals(sad.getStartedOperation().getName())) {
			Btn_add.setEnabled(false);
			Btn_upd.setEnabled(false);
		}

		DataSet att = getAttachedDataSet();

		if (sad.getOperationClassName().equals("Control Results") || sad.getOperationClassName().equals("Retrieve")
				|| sad.getOperationClassName().equals("Query response")) {
			if (att != null) {
				att.setEnabled(false);
			}
			Btn_add.setEnabled(false);
			Btn_upd.setEnabled(false);
			attDocTable.setEnabled(false);
		}
	}

	/**
	 * show only opens with a selected row and a controller, so the menu actions below can use
	 * getSelectedRow without checking for -1.
	 */
	private JPopupMenu getTableMenuPopup() {

		JPopupMenu menu = new JPopupMenu() {

			private static final long serialVersionUID = 1L;

			public void show(Component invoker, int x, int y) {

				if ((attDocTable.getSelectedRow() != -1) && (controller != null)) {
					super.show(invoker, x, y);
				}
			}
		};

		// After firing the modify event, the update button replaces the add button at the shared
		// spot, so the next click fires the update code.
		JMenuItem item = new JMenuItem(lng("Modify"), IconResourcer.getIcon("img/Update_Operation.gif"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDocument()
						.fire(new KernelEvent(controller.getAttDoc(attDocTable.getSelectedRow()), 3126));
				Btn_add.setVisible(false);
				Btn_upd.setVisible(true);
			}
		});
		menu.add(item);

		item = new JMenuItem(lng("Delete"), IconResourcer.getIcon("img/Delete_Operation.gif"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDocument().fire(new KernelEvent(controller.getAttDoc(attDocTable.getSelectedRow()), 3125));
			}
		});
		menu.add(item);

		item = new JMenuItem(lng("View eScan-Document"), IconResourcer.getIcon("img/View_Operation.gif"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A scan exists when "SCAN_EDOC" has content; that content becomes the
				// "instanceId" key of the scan operation started by class name, otherwise an error
				// dialog is shown.
				DataSet att = controller.getAttDoc(attDocTable.getSelectedRow());
				if (att.de("SCAN_EDOC").getContent() != null) {

					DataSet doc_keys = new DataSet("keys");
					doc_keys.add("instanceId").tryToSetContent(att.de("SCAN_EDOC").getContent());
					getDocument().fire(new StartOperationEvent(getDocument(), "un.asyscan.scan.D_Scan", 2, doc_keys));
				} else {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No Scan avaiable for this document"), lng("ALERT"),
							KOptionPane.ERROR_MESSAGE);
				}
			}
		});

		menu.add(item);

		return menu;
	}

	/**
	 * Passing true shows the add button and lets the item number be edited; false shows the update
	 * button and locks the item number. The code field is set on its own by codeEnable.
	 */
	public void updVisibleButton(boolean addButton, boolean codeEnable) {

		Btn_upd.setVisible(!addButton);
		Btn_add.setVisible(addButton);
		Fld_Itm.setEnabled(addButton);
		Fld_Cod.setEnabled(codeEnable);
	}

	/**
	 * Returns before the superclass call when the page is not bound to a document. The new
	 * language is stored on the visual document so initFacets picks it up, and the old controller
	 * stops listening before the facets are removed and rebuilt.
	 */
	public void languageChanged(Locale l) {

		D_asysad doc = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();

		if (vd == null || doc == null) {
			return;
		}

		super.languageChanged(l);
		vd.locale = l.getLanguage();
		if (controller != null) {
			controller.uninstallListeners();
		}
		removeAllFacets();
		reinit();
	}

	/**
	 * Even rows get oddColor and odd rows evenColor: row 0 is (204, 200, 250) and row 1 is (237,
	 * 243, 254).
	 */
	protected Color colorForRow(int row) {

		return row % 2 == 0 ? oddColor : evenColor;
	}

	/**
	 * Rebuilds the page and its translated controls without touching facets.
	 */
	public void intermediateReinit() {

		initVisualPage();
		initVisualControlsI18n();
	}

	/**
	 * Looks up a translated message for the given key in the "un.asybrk" message set.
	 */
	private static String lng(String property) {

		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Draws black bars 1.1 cm high on white, with 0.1 cm left and top margins and an empty title.
	 */
	public void setBarcodeProperties(KBarCode barCode) {

		barCode.setBarCodeType(13);
		barCode.setTitle("");
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}
}
