/*
 * Builds and drives the Swing screen for a selectivity control document. The top part is a banner
 * of read-only declaration fields (office, model, registration, declarant, assessment, selection
 * color, item count). Below it is a table with one row per section from the document's "SEC" set.
 * initVisualControls lays out the banner and creates the table. initFacets binds the fields and
 * the table to the document and stores the logged-on user in a static field. initRules then
 * disables the banner, paints the color box, turns completion dates into text and may lock the
 * table. The table's editability check reads that static user field, so the check only works once
 * initFacets has run.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_Sections;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.TextAreaRenderer;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * 
 * Visual Panel class for Selectivity Control 
 * 
 *
 */
public class VP_SelCtl extends AWVisualTemplate implements ActionListener {
	// SAD document
	D_asysad sad = null;
	boolean state = false;
	private static String m_UserId = "";

	/**
	 * Table displaying the current sections of the document
	 */
	private KTable table;
	private DefaultTableModel model;
	private JScrollPane sp;
	/**
	 * Column widths, indexed like columnNames and dataNames; the 0 at index 4 belongs to the
	 * hidden criteria-document column that only feeds the tooltip of column 3.
	 */
	private int[] table_columns = { 40, 40, 30, 40, 0, 50, 20, 240};
	/**
	 * SwingConstants.CENTER is 0, so customizeTable treats the CENTER entries and the placeholder
	 * 0 at index 4 the same way; only index 6 holds LEFT.
	 */
	private int[] table_align = { SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, SwingConstants.CENTER, 0,
			SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.CENTER };

	/**
	 * Eight headers whose order must match dataNames and the fixed indexes 3, 4, 5, 6 and 7 used
	 * later in this class.
	 */
	String[] columnNames = new String[] {
			lng("<html><center>Assigned<br/>Section</center></html>"),
			lng("<html><center>Assigned<br/>Officer</center></html>"),
			lng("Officer Type"), 
			lng("<html><center>Selection<br/>Criteria&nbsp;involved</center></html>"),
			"",
			lng("<html><center>Work<br/>completed</center></html><html>"),
			lng("Check"),
			lng("Comments")
	};
	String[] choice = new String[] { "" };

	public void setChoice(String[] choice) {
		this.choice = choice;
	}

	/**
	 * Section field behind each column: EXA.COD (column 1) is compared with the user, CRI.DOC
	 * fills hidden column 4, DAT (column 5) is rewritten as text in initRules, FLG is the check
	 * column and CMT the comments column.
	 */
	Object[] dataNames = new Object[] {"NAM","EXA.COD","EXA.TYP", "CRI.COD", "CRI.DOC", "DAT", "FLG", "CMT" };

	/**
	 * Declaration banner facets and labels
	 */
	// Model of declaration (SAD)
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	// Procedure (general regime)
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	// Customs registration year
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
	// Customs registration serial
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	// Customs registration number
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	// Customs registration date
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	// Declarant reference year
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	// Declarant reference
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	// Declarant id code
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	// Color selected
	private transient JLabel Fcx_Col = new JLabel();
	// Color Name
	private transient ElfField Fcx_Colnam = elfFieldPool.getElfField();
	// Declarant name
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
	// Assessment year
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
	// Assessment serial
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	// Assessment number
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	// Assessment date
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
	// post-entry number
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	// Total number of items
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	// Customs Office
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	JLabel jl;
		
	public VP_SelCtl() {
		// Passes the template name and a 925 by 900 panel size to the superclass before the
		// localized controls are initialized.
		super("asybrk.SAD", 925, 900);
		initVisualControlsI18n();
	}

	@Override
	public void initVisualControls() {

		// y is added to x positions here, so changing it would shift the whole banner sideways,
		// not down.
		int y = 0;

		// =============================== Banners
		addTitleStripeAndFlag(0, 0, 950, 25, lng("Selectivity control document"));

		// Global frame
		addTitledBorder(10, 45, 915, 285, "");
		// Labels
		add(20 + y, 60, 100, 20, lng("Customs Office"));
		add(20 + y, 121, 41, 20, lng("Model"));
		add(100 + y, 120, 160, 20, lng("Customs reference"));
		add(20 + y, 180, 100, 20, lng("Declarant"));
		add(380 + y, 180, 100, 20, lng("Selected"));
		add(380 + y, 120, 160, 20, lng("Declarant reference"));
		// When the config property is "Y", the layout leaves room for a post-entry number: the
		// assessment label moves to x 550 and a "/" separator at x 712 sits between the assessment
		// number and the post-entry field.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			add(550 + y, 120, 150, 20,lng("Assessment reference"));
			add(712 + y, 140, 3, 20, "/");
			add(840 + y, 120, 80, 20,lng("Nbr of Items"));
		} else {
			add(560 + y, 120, 150, 20,lng("Assessment reference"));
			add(840 + y, 120, 80, 20,lng("Nbr of Items"));
		}

		int currentObj = 40;
		int z = 30;

		// Customs Office
		add(20 + y, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70 + y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));

		// SAD Model
		add(20 + y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
		add(60 + y, 140, 10, 20, Fld_Regime, lng("General Regime"));
		// Registration year
		add(100 + y, 140, 40, 20, Fld_RegYear, lng("Registration Year"));
		// Registration serial
		add(150 + y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
		// Registration number
		add(170 + y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
		// Registration date
		add(280 + y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
		// Declarant reference
		add(380 + y, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
		add(430 + y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
		// Declarant Code
		add(20 + y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		// Color Name
		add(380 + y, 200, 70, 20, Fcx_Colnam, lng("Selected Color"));
		// Color
		add(460, 200, 30, 20, Fcx_Col, lng("Color"));
		// Declarant Name
		add(20 + y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));

		// Determine the Display Syntax for the Assessment number
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			// The "Y" layout adds the post-entry field at x 727, just after the "/" label, and
			// pushes the date to x 749; the other layout never places Fld_PstNum.
			add(550 + y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(600 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(620 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(727 + y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
			add(749 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		} else {
			add(560 + y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(610 + y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(630 + y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(740 + y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		}
		// Number of items
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
			add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}else{
			add(840 + y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}

		// The section table sits in its own bordered panel below the banner, starting at y 360.
		JPanel pantab = getTitledBorder(10, 360, 915, 570, "");
		getTableListItem(pantab);
	}

	/**
	 * Creates the table only on the first call; later calls return the same table and ignore the
	 * panel argument.
	 */
	public JTable getTableListItem(JPanel pan) {
		if (table == null) {
			model = new DefaultTableModel() {
							@Override
							public boolean isCellEditable(int row, int column) {
									// Only the check column (6) and the comments column (7) are
									// editable at model level.
									if((column==6) || (column == 7)){
										return true;
									}
									else{
										return false;
									}
							}
						
			};
			Color evenColor = new Color(245, 245, 245);
			Color oddColor = new Color(255, 255, 255);
			// Rows alternate light grey and white.
			table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor,getDefaultJLabelBackground(), getDefaultJLabelForeground()) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int column) {
					// A check or comment cell is editable only if its row's officer plus "@aw"
					// equals m_UserId, or the officer is the literal "No examiner". Example:
					// officer "jdoe" with login "jdoe@aw" is editable, but with login "jdoe" it is
					// not.
					if((column==6) || (column == 7)){
						if(((String.valueOf(getValueAt(row,1))+"@aw").equals(m_UserId)) || String.valueOf(getValueAt(row,1)).equals("No examiner")){
							return true;
						}
						else{
							return false;
						}
					}else{
						return false;
					}
				}
			};
			table.setRowSelectionAllowed(true);

			// 0 is ListSelectionModel.SINGLE_SELECTION.
			table.setSelectionMode(0);
			table.setRowHeight(30);

			table.setBackground(Color.WHITE);
			table.setFocusable(true);
			table.setEnabled(true);
			table.setDragEnabled(true);
			table.setOpaque(false);

			sp = new JScrollPane(table); // Scrollbar
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); // lowered bevel border
			pan.add(sp);
			System.out.println("height "+getHeight());
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);
			// Fixed 900 by 530 bounds keep the scroll pane inside the 915 by 570 panel created in
			// initVisualControls.
			sp.setBounds(10, 10, 900, 530);
		}
		return table;
	}

	@Override
	@SuppressWarnings({"cast", "rawtypes"})
	public void initFacets() {

		// sad is kept in a field because initRules reads the color indicator and the started
		// operation from it, so initFacets must run before initRules.
		sad = (D_asysad) getDocument();
		// ========= Get the currently logged-on user name to compare with the examiner names in the table
		m_UserId = sad.ds("normal").de("LOGIN_NAME").getString("");
		
		// Customs Office
		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
		// SAD Model
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
		// Procedure
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
		// Registration year
		addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
		// Registration serial
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		// Registration number
		addFacetText(	Fld_RegNbr,	sad.ds("IDE").ds("REG").de("NBR"), "N11");
		// Registration date
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"),"Date");
		// Declarant reference Year
		addFacetText(	Fld_DecYea,	sad.ds("DEC").ds("REF").de("YER"), "N4");
		// Declarant id code
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
		
		// Color
		addFacetText(Fcx_Colnam, sad.ds("PTY").ds("COL").de("DSC"), "U7");
		// Assessment year
		addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		// Assessment serial
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		// Post-entry number
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
		// Assessment number
		addFacetText(	Fld_AssNbr,	sad.ds("IDE").ds("AST").de("NBR"), "N11");
		// Assessment date
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
		// Declarant name
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");

		// Declarant reference
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
		// Number of items
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		// main facet = main table
		initMainTableFacets();
	}

	/**
	 * The Main table is the table of current sections
	 */
	public void initMainTableFacets() {
		// Binds the "SEC" set to the table, with column headers from columnNames, field paths from
		// dataNames and one text-field facet per column (eight, matching the eight columns).
		D_asysad doc = (D_asysad) getDocument();
		SubDataSet sec_ = (SubDataSet) doc.ds("SEC");
		DataField d = new DataField("SEC", ds("SEC"));
	    	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		VisualFacet[] visualFacet = { (VisualFacet) new VisualFacetJTextField(sec_, new JTextField()),
				(VisualFacet) new VisualFacetJTextField(	sec_, new JTextField()), 
				(VisualFacet) new VisualFacetJTextField(sec_,	new JTextField()),
				(VisualFacet) new VisualFacetJTextField( sec_, new JTextField()),
				(VisualFacet) new VisualFacetJTextField(sec_,	new JTextField()),
				(VisualFacet) new VisualFacetJTextField(sec_,	new JTextField()),
				(VisualFacet) new VisualFacetJTextField(sec_,	new JTextField()),
				(VisualFacet) new VisualFacetJTextField(sec_,	new JTextField())
		};
		addVisualFacet((VisualFacet) new VisualFacetJTableSDS(d, table, columnNames,
				dataNames, visualFacet, true, false));
		// Widths and alignments are applied first; customizeTable then indexes columns 0 to 7,
		// which must exist by this point.
		table.customizeTable(table_columns, table_align);
		customizeTable();
	}
	
	public void customizeTable() {

		TableColumnModel tab;
		tab = table.getColumnModel();

		DefaultTableCellRenderer tcr;
		// This overrides the row selection enabled when the table was created.
		table.setRowSelectionAllowed(false);
	
        TableColumnModel cm = table.getColumnModel();
        // A maximum width of 0 hides column 4; its text stays reachable through the column 3
        // tooltip.
        cm.getColumn(4).setMaxWidth(0);
        table.setColumnModel(cm);

		for (int i = 0; i < table_columns.length; i++) {
			// Because CENTER is 0 and no entry is 4, every column asks for the String default
			// renderer. JTable resolves that to one shared instance, so the centering set below
			// applies to all columns using it.
			tcr = (DefaultTableCellRenderer) table.getDefaultRenderer(table_align[i] == 0 ? String.class
					: table_align[i] == 4 ? Date.class : String.class);
			if (table_align[i] == 0) {
				tcr.setHorizontalAlignment(SwingConstants.CENTER);
				tcr.setHorizontalTextPosition(SwingConstants.CENTER);
			}
			if(i != 6)
			{
				tab.getColumn(i).setCellRenderer(tcr);
			}
			else
			{
				// The check column uses the Boolean renderer, so FLG values appear as check boxes.
				table.getColumnModel().getColumn(6).setCellRenderer(table.getDefaultRenderer(Boolean.class));
			}
		}
		// Comments use TextAreaRenderer instead of the shared centered renderer.
		table.getColumnModel().getColumn(7).setCellRenderer(new TextAreaRenderer());
		
		// Hovering over column 3 shows the hidden column 4 text, with each newline also turned
		// into an HTML line break; any other column shows its own cell value as the tooltip.
		table.addMouseMotionListener( new MouseMotionAdapter()
		    {
		      @Override
		      public void mouseMoved( MouseEvent e )
		      {
		        Point p = e.getPoint();
		        int row = table.rowAtPoint( p );
		        int column = table.columnAtPoint( p );
		        if (column == 3){
		          table.setToolTipText(formatHtml( String.valueOf(table.getValueAt(row, 4)) ));
		        }
		        else{
		        	table.setToolTipText(String.valueOf(table.getValueAt(row, column)));
		        }
		      }
		    });
         // These editors only take effect where the table's isCellEditable allows it.
         table.getColumnModel().getColumn(6).setCellEditor(
        		 new DefaultCellEditor(new JCheckBox()));
         table.getColumnModel().getColumn(7).setCellEditor(
        		 new DefaultCellEditor(new JTextField()));
         // With a row sorter, row indexes passed to getValueAt and setValueAt are view positions.
         // The first toggle sorts column 0 ascending, and it runs only when the table has rows.
         table.setAutoCreateRowSorter(true);
         if(table.getRowCount() != 0)
         table.getRowSorter().toggleSortOrder(0);
         table.setFont(new Font("Arial",Font.PLAIN, 12));
         table.remove(0);
	}

	
	/**
	 * Add rules (e.g. which field to gray, ...) and format the completion
	 * dates shown in the main table
	 */
	@Override
	public void initRules() {

		// Every banner field is read-only on this screen; only table cells can be edited.
		Fcx_OffCod.setEnabled(false);
		Fcx_OffNam.setEnabled(false);
		// Model
		Fld_Model.setEnabled(false);
		// Procedure
		Fld_Regime.setEnabled(false);
		// Registration year
		Fld_RegYear.setEnabled(false);
		// Registration serial
		Fld_RegSer.setEnabled(false);
		// Registration number
		Fld_RegNbr.setEnabled(false);
		// Declarant id code
		Fcx_DecCod.setEnabled(false);
		// Declarant name
		Fcx_DecNam.setEnabled(false);
		// Registration date
		Fld_RegDat.setEnabled(false);
		// Declarant reference year
		Fld_DecYea.setEnabled(false);
		// Declarant reference
		Fld_DecRef.setEnabled(false);

		// Assessment year
		Fld_AssYea.setEnabled(false);
		// Assessment serial
		Fld_AssSer.setEnabled(false);
		// Assessment number
		Fld_AssNbr.setEnabled(false);
		// Assessment date
		Fld_AssDat.setEnabled(false);
		// Number of items
		Fld_NbrItm.setEnabled(false);
		// Post-entry number
		Fld_PstNum.setEnabled(false);

		// Color
		Fcx_Colnam.setEnabled(false);

		// Color box
		Fcx_Col.setEnabled(false);
		// The label must be opaque for its background color to show; white is the default when no
		// indicator matches.
		Fcx_Col.setOpaque(true);
		Fcx_Col.setBackground(new Color(255, 255, 255));
       Fcx_Col.setBorder(BorderFactory.createLineBorder(new Color(24, 103, 86)));
		// color code= 1: blue , 2: yellow, 3: red, 4: magenta
		if(sad.ds("PTY").ds("COL").de("IND").getContent() != null){
			if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("1")) {
				Fcx_Col.setBackground(new Color(0, 0, 255));
			} else if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("3")) {
				Fcx_Col.setBackground(new Color(255, 0, 0));
			} else if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("2")) {
				Fcx_Col.setBackground(new Color(255, 255, 0));
			} else if (sad.ds("PTY").ds("COL").de("IND").getString("").equals("4")) {
				Fcx_Col.setBackground(Color.MAGENTA);
			}
		}

		// format the completion dates of the sections
		D_asysad doc = (D_asysad) getDocument();
		// Section i (numbered from 1) maps to table row i-1; the loop covers every row, so sorting
		// only changes which row is visited when.
		KNumberedSubDataSet sec_ = (KNumberedSubDataSet) doc.ds("SEC");
		String format = "yyyy-MM-dd HH:mm:ss" ;
		for(int i = 1 ; i<=sec_.countDocuments() ; i++){
			DS_Sections ss = (DS_Sections) sec_.at(i);
			if(table.getValueAt(i-1, 5) instanceof java.util.Date){
				// Example: the "yyyy-MM-dd HH:mm:ss" pattern always gives a 19-character string
				// such as year, month, day, then hours, minutes and seconds.
				DateFormat formatter = new SimpleDateFormat(format);
				// Only a date is formatted: a cell already rewritten holds a String.
				table.setValueAt(formatter.format(table.getValueAt(i-1, 5)),i-1,5);
			}
		}
		// The table stays editable only when no operation is started or the started operation is
		// named "Control Results"; any other operation locks the whole table.
		if((sad.getStartedOperation() != null) && (!"Control Results".equals(sad.getStartedOperation().getName())))
		{
			table.setEnabled(false);
		}
	}

    /**
     * Bold 11-point Arial in dark green; the black background is set but not painted because the
     * label is not opaque.
     */
    public void setLabelProp(JLabel label) {
        label.setFont(new Font("Arial",Font.BOLD,11));
        label.setForeground(new Color(0,91,57));
        label.setBackground(Color.black);
        label.setOpaque(false);
    }
    
	/**
	 * Example: "a\nb" becomes "<html>a\n<br/>b</html>", so Swing shows the two lines as separate
	 * lines in the tooltip.
	 */
	public static String formatHtml(String s){
        String res = "<html>" + s + "</html>" ;
        res = res.replace("\n", "\n<br/>") ;
        return res;
     
    }
	
	/**
	 * Get an international string
	 * 
	 * @param property key to search for
	 * @return value for or the same key
	 */
	public static String lng(String property) {
		// Looks the text up in the "un.asybrk" message set.
		return IntlObj.createMessage("un.asybrk", property);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object bt = e.getSource();
		throw new UnsupportedOperationException("Not implemented yet!");
	}
}
