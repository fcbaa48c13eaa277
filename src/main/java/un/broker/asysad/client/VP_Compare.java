/*
 * A read-only Swing page showing a declaration's identification header, a table of its versions
 * and a tree table that lists changed fields. The constructor takes the header fields from the
 * pool; initVisualControls lays them out, builds the versions table through getTableDetails and
 * creates the comparison tree. initFacets binds each header field and the versions table to paths
 * in the shared D_asysad document, and initRules disables every header field.
 * popupMenuCreationCompare wires a right-click menu on the versions table. Its action fires a
 * KernelEvent with code 77777781 when a version row is selected and the document's started
 * operation is "View and compare versions". The tables must exist before their facet or menu
 * methods run, because those methods dereference them.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KOptionPane;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.TableTreeData;
import so.swing.tabletree.TableTreeDataAbstract;
import so.swing.tabletree.TableTreeSorterModel;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Page template sized 1400 by 650 through the superclass constructor; the doc field caches the
 * D_asysad document once getDocument returns it.
 */
public class VP_Compare extends AWVisualTemplate {
	private static final long serialVersionUID = 1L;
	
	
	//// VARIABLE DECLARATIONS
	
	private D_asysad doc = null;
	
	// ELFS
	private transient ElfField Fld_Model;
	/**
	 * Each Fld_/Fcx_ field is taken from elfFieldPool in the constructor, bound to a document path
	 * in initFacets and disabled in initRules, so the header can be displayed but not edited.
	 */
	private transient ElfField Fld_Regime;
	private transient ElfField Fld_NbrItm;
	private transient ElfField Fld_DecYea;
	private transient ElfField Fld_DecRef;
	private transient ElfField Fcx_OffCod;
	private transient ElfField Fcx_OffNam;
	private transient ElfField Fld_RegSer;
	private transient ElfField Fld_RegYear;
	private transient ElfField Fld_RegNbr;
	private transient ElfField Fld_RegDat;
	private transient ElfField Fld_AssSer;
	private transient ElfField Fld_AssNbr;
	private transient ElfField Fld_PstNum;
	private transient ElfField Fld_AssYea;
	private transient ElfField Fld_AssDat;
	private transient ElfField Fld_CurVersion;
	private transient ElfField Fld_PrvVersion;
	private transient ElfField Fld_CurOp;
	private transient ElfField Fld_PrvOp;
	private transient ElfField Fld_CurSts;
	private transient ElfField Fld_PrvSts;
	
	/**
	 * Created with the page, styled by setBarcodeProperties during layout and bound to IDE/BAR in
	 * initFacets.
	 */
	public transient KBarCode Lbl_BarCode = new KBarCode();
	
	// TABLES
	private KTable  tableDetails;
	/**
	 * Only getTableGsg assigns this, and initMainTableFacetsGsg dereferences it without a null
	 * check, so getTableGsg has to be called before that method.
	 */
	private KTable  tableGsg;
	private KTable  tableItm;
	
	private JScrollPane spDetails;
	private JScrollPane spGsg;
	private JScrollPane spItm;

	/**
	 * Pixel widths by column index, passed to customizeTable; the 7 entries pair with the 7
	 * Details column names and data names.
	 */
	private int[] table_columns_Details = {100,100,105,325,125,160,80};
	/**
	 * Five widths for the five Gsg columns; the Itm array below has six for its six columns.
	 */
	private int[] table_columns_Gsg = { 40, 50, 255, 325, 325 };
	private int[] table_columns_Itm = { 40, 40 ,50, 255, 305, 305 };

	/**
	 * One alignment value per column, passed with the widths to customizeTable; each array length
	 * matches its table's column count.
	 */
	private int[]    table_align_Gsg = { 0,  0,  0,  0 ,0};
	private int[]    table_align_Itm = { 0,  0,  0,  0,  0, 0 };
	private int[]    table_align_Details = { 0,  0,  0,  0,  0, 0, 0 };
	
	/**
	 * Headers are translated when the field is initialised, which is why lng is static; their
	 * order must match dataNames_Details and the facet array built in initMainTableFacetsDetails.
	 */
	String[] columnNames_Details = { 
			lng("Version"),
			lng("Date"),
			lng("Status"), 
			lng("Transaction"),
			lng("Owner"),
			lng("Who"),
			lng("Signed") };

	String[] columnNames_Gsg = { 
			lng("No"),
			lng("Code"),
			lng("Field Name"),
			lng("Value in Current Version"),
			lng("Value in Previous Version")};
	
	String[] columnNames_Itm = { 
			lng("No"),
			lng("Item"),
			lng("Code"),
			lng("Field Name"),
			lng("Value in Current Version"),
			lng("Value in Previous Version")};
			
		/**
		 * Field keys read from each DETAILS row, matched by position to columnNames_Details, so
		 * "VERSION" fills the "Version" column.
		 */
		Object[] dataNames_Details = { 
				"VERSION", 
				"DATE", 
				"STATUS", 
				"TRANSACTION",
				"OWNER",
				"WHO",
				"SIGNED"};
				
		/**
		 * Keys of DIFFGEN rows; RNK is column 0, which initMainTableFacetsGsg binds with an
		 * integer facet and a column format.
		 */
		Object[] dataNames_Gsg = { 
				"RNK",
				"COD",
				"NAM",
				"CURRENTVAL",
				"PREVIOUSVAL"};
				
		/**
		 * Keys of DIFFITM rows; RNK and NBR, columns 0 and 1, get integer facets and formats in
		 * initMainTableFacetsItm.
		 */
		Object[] dataNames_Itm = { 
				"RNK",
				"NBR",
				"COD",
				"NAM",
				"CURRENTVAL",
				"PREVIOUSVAL"};
	
	
	//// POPUP MENU
	
	private JMenuItem compareItem;
	/**
	 * Stays null until popupMenuCreationCompare runs; PopupMenuActivatorCompare checks for null
	 * before showing it, but viewPopupCompare does not.
	 */
	protected transient JPopupMenu compareMenu;
	/**
	 * Shared by tableDetails and its scroll pane, so a right-click on the empty viewport below the
	 * rows also opens the menu.
	 */
	private MouseAdapter compareListener;
	
	/**
	 * A left click only enables or disables the compare item and selects the clicked row; any
	 * other button defers preparing and showing the menu through invokeLater. The row index comes
	 * from whichever KTable was clicked, but the selection is always applied to tableDetails.
	 */
	private class PopupMenuActivatorCompare extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent e) {
			// Kept in a final local so the deferred Runnable can use the event after mouseClicked
			// returns.
			final MouseEvent event = e;
			
			int row = -1;
			
			// Left click
			if (e.getButton() == MouseEvent.BUTTON1) {
				// A click on anything other than a table, such as the scroll pane, disables the
				// item, so the compare action cannot run without a row.
				if (!(e.getSource() instanceof KTable)) {
					compareItem.setEnabled(false);
					return;
				}

				// rowAtPoint gives -1 for a point below the last row or on an empty table, which
				// leads to the disabling branch.
				row = ((KTable) e.getSource()).rowAtPoint(e.getPoint());

				if (row != -1) {
					compareItem.setEnabled(true);
					tableDetails.setRowSelectionInterval(row, row);
				} 
				else {
					compareItem.setEnabled(false);
				}
				
				return;
			}

			// Deferring to a later turn of the event queue lets the click finish before the menu
			// is prepared and shown.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					preparePopupMenuCompare(event);
					if (compareMenu != null) {
						compareMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				}
			});
		}
	}

	/**
	 * Repeats the left-click logic for the deferred path; it needs compareItem, which exists only
	 * after popupMenuCreationCompare.
	 */
	protected void preparePopupMenuCompare(MouseEvent event) {
		if (!(event.getSource() instanceof KTable)) {
			compareItem.setEnabled(false);
			return;
		}

		int row = ((KTable) event.getSource()).rowAtPoint(event.getPoint());

		if (row != -1) {
			compareItem.setEnabled(true);
			tableDetails.setRowSelectionInterval(row, row);
		}
		else {
			compareItem.setEnabled(false);
		}
	}
	
	/**
	 * Needs tableDetails and spDetails, so it must follow getTableDetails; each call builds a new
	 * menu and adds another listener to both components.
	 */
	public void popupMenuCreationCompare() {
		compareMenu = new JPopupMenu(lng("Compare with current version"));

		compareItem = new JMenuItem(lng("Compare with current version"), IconResourcer.getIcon("img/comparison.png"));
		compareMenu.add(compareItem);

		compareItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The document is fetched again on each click, so a page with no document yet
				// ignores the action.
				doc = (D_asysad) getDocument();
				if (doc == null)
					return;
				// In any other started operation, or with none, the click does nothing and shows
				// no message.
				if (doc.getStartedOperation() != null && doc.getStartedOperation().equals("View and compare versions")) {
					// getSelectedRow returns an int, so the boxed value is never null; it is -1
					// when no row is selected, which leads to the "No version is selected"
					// message.
					final Integer selectedRow = tableDetails.getSelectedRow();
					
					if (selectedRow != null && selectedRow >= 0) {						
						// The document itself is the event source; what code 77777781 triggers is
						// decided by the document's listeners, not here.
						doc.fire(new KernelEvent(doc, 77777781));	
					} else {
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
								lng("No version is selected"));
					}
				}
			}
		});

		// On a right press over the table, the row under the pointer is selected first, so the
		// compare action uses the row that was clicked. A press on the scroll pane keeps the
		// existing selection.
		compareListener = new MouseAdapter(){
			public void mousePressed(MouseEvent e) {
				if ((e.getSource().equals(spDetails) || e.getSource().equals(tableDetails) )
						&& (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
					if (e.getSource().equals(tableDetails)) {
						int row = tableDetails.rowAtPoint(e.getPoint());
						if (row != -1) {
							tableDetails.setRowSelectionInterval(row, row);
						}
					}
					viewPopupCompare(e);
				}
			}
		};
		
		tableDetails.addMouseListener(compareListener);
		spDetails.addMouseListener(compareListener);
	}
	
	/**
	 * The menu is added to tableDetails and shown at the event's coordinates relative to the
	 * component that received the event.
	 */
	public void viewPopupCompare(MouseEvent e) {
		// compareMenu must already exist, so this relies on popupMenuCreationCompare having run.
		tableDetails.add(compareMenu);
		compareMenu.show(e.getComponent(), e.getX(), e.getY());
	}
	
	/**
	 * Looks up the label in the "un.asybrk" message set; being static, it can be used by the
	 * column-name field initialisers before the constructor body runs.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property); //$NON-NLS-1$
	}
	
	
	/**
	 * Constructor of VP_Compare
	 */
	public VP_Compare() {
		// Passes the page key and the 1400 by 650 size used by the layout coordinates below.
		super("asybrk.SAD", 1400, 650);  //$NON-NLS-1$
		
	//// ELFS

		Fld_Model = elfFieldPool.getElfField();		//MODEL OF DECLARATION
		Fld_Regime = elfFieldPool.getElfField();	//GENERAL REGIME
		Fld_NbrItm = elfFieldPool.getElfField();	//NUMBER OF ITEMS	
		Fld_DecYea = elfFieldPool.getElfField();	//DECLARANT REF YEAR
		Fld_DecRef = elfFieldPool.getElfField();	//DECLARANT REF NUMBER
		Fcx_OffCod = elfFieldPool.getElfField();	//CUSTOMS OFFICE CODE
		Fcx_OffNam = elfFieldPool.getElfField();	//CUSTOMS OFFICE NAME
		Fld_RegSer = elfFieldPool.getElfField();	//REGISTRATION SERIAL
		Fld_RegYear= elfFieldPool.getElfField(); 	//REGISTRATION YEAR
		Fld_RegNbr = elfFieldPool.getElfField(); 	//REGISTRATION NUMBER
		Fld_RegDat = elfFieldPool.getElfField(); 	//REGISTRATION DATE
		Fld_AssSer = elfFieldPool.getElfField(); 	//ASSESSMENT SERIAL
		Fld_AssNbr = elfFieldPool.getElfField(); 	//ASSESSMENT NUMBER	
		Fld_PstNum = elfFieldPool.getElfField(); 	//POST-ENTRY NUMBER
		Fld_AssYea = elfFieldPool.getElfField(); 	//ASSESSMENT YEAR
		Fld_AssDat = elfFieldPool.getElfField(); 	//ASSESSMENT DATE
		Fld_CurVersion = elfFieldPool.getElfField(); 	//CURRENT VERSION
		Fld_PrvVersion = elfFieldPool.getElfField(); 	//PREVIOUS VERSION
		Fld_CurOp = elfFieldPool.getElfField(); 	//CURRENT TRANSACTION
		Fld_PrvOp = elfFieldPool.getElfField(); 	//PREVIOUS TRANSACTION
		Fld_CurSts = elfFieldPool.getElfField(); 	//CURRENT STATUS
		Fld_PrvSts = elfFieldPool.getElfField(); 	//PREVIOUS STATUS
		
		// Comes after every pool assignment, so anything it does with the header fields finds them
		// set.
		initVisualControlsI18n();
	}
	
	public void intermediateReinit() {
		initVisualPage();
		initVisualControlsI18n();
	}
	
	@Override
	public void initVisualControls() {
		String titleStripeLabel = lng("SAD")+" - "+lng("Comparing Versions");
		// The stripe spans the full 1400-pixel page width at the top.
		addTitleStripeAndFlag(0, 0, 1400, 25, titleStripeLabel);
		
		addTitledBorder(10, 45, 1380, 125, "");		
		add(410, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));		
		setBarcodeProperties(Lbl_BarCode);			
		add(20,  60, 100, 20,	lng("Customs Office"));  
		add(380, 80, 300, 20,	lng("Identification of the declaration"));
		add(20,  121, 41, 20,	lng("Model")); 
		add(100, 120, 160, 20,	lng("Customs reference"));
		add(380, 120, 160, 20,	lng("Declarant reference"));
		
		// When the ".AW.DecStd.PERefPrint" property is "Y", the assessment label moves 10 pixels
		// left and a "/" is drawn at x 712. That places it between the assessment number (610 to
		// 710) and the post-entry field at 717.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) { //$NON-NLS-1$
			//Display Post Entry reference when specified by customer  
			add(550, 120, 150, 20,	lng("Assessment reference")); 
			add(712, 140, 3, 20,	"/"); 
			add(840, 120, 80, 20,	lng("Nbr of Items")); 
		} else {
			add(560, 120, 150, 20,	lng("Assessment reference")); 
			add(840, 120, 80, 20,	lng("Nbr of Items")); 
		}

		add(20, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
		add(20,  140, 30, 20,	Fld_Model,  lng("Model of Declaration"));
		add(60,  140, 10, 20,	Fld_Regime,  lng("General Regime"));
		add(100,  140, 35, 20,	Fld_RegYear,   lng("Registration Year"));
		add(140, 140, 15, 20,	Fld_RegSer,  lng("Registration serial"));
		add(160, 140, 100, 20,	Fld_RegNbr,  lng("Registration number"));
		add(270, 140, 80, 20,	Fld_RegDat,  lng("Registration Date"));
		add(380, 140, 35, 20,	Fld_DecYea,   lng("Declarant reference Year"));
		add(420, 140, 100, 20,	Fld_DecRef,  lng("Declarant reference number"));
		
		// Only the "Y" layout adds Fld_PstNum; otherwise the post-entry number is still bound in
		// initFacets but never placed on the page.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) { //$NON-NLS-1$
			//Display Post Entry reference when specified by customer  
			add(550, 140, 35, 20,		Fld_AssYea,   lng("Assessment Year"));
			add(590, 140, 15, 20,		Fld_AssSer,  lng("Assessment Serial"));
			add(610, 140, 100, 20,		Fld_AssNbr,  lng("Assessment Number"));
			add(717, 140, 18, 20,		Fld_PstNum,  lng("Post-entry nb."));
			add(739, 140, 80, 20,		Fld_AssDat,   lng("Assessment Date"));

		} else {
			add(560, 140, 35, 20,		Fld_AssYea,   lng("Assessment Year"));
			add(600, 140, 15, 20,		Fld_AssSer,  lng("Assessment Serial"));
			add(620, 140, 100, 20,		Fld_AssNbr,  lng("Assessment Number"));
			add(730, 140, 80, 20,		Fld_AssDat,   lng("Assessment Date"));
		}
		// Both branches place the item count at 840,140 with width 40, so the property's value
		// does not change the result.
		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) { //$NON-NLS-1$
			add(840, 140, 40, 20, 
				Fld_NbrItm,  lng("Number of items"));
		} else {
			add(840, 140, 40, 20,
				Fld_NbrItm,  lng("Number of items"));
		}
		
		//VERSIONS TABLE
		getTableDetails();
		
		// Frames the comparison tree that is added below at 20,330.
		addTitledBorder(5, 310, 1390, 530, "Modified Document Fields");
		//comparisonTable init
		initComparisonTable();
		// initComparisonTable must run first, because it creates versionComparionTable, which this
		// scroll pane wraps.
		spComparionTable = new JScrollPane(this.versionComparionTable,javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spComparionTable.setBorder(BorderFactory.createLineBorder(getDefaultJLabelForeground(),1));
		spComparionTable.getViewport().setOpaque(false);
		spComparionTable.setOpaque(false);
		spComparionTable.setFocusable(true);
		spComparionTable.setBackground(Color.WHITE);
		add(20,330,1360,500,spComparionTable);
	}
	
	/**
	 * Applies every setting to the argument; initVisualControls passes Lbl_BarCode. Heights and
	 * margins are given in centimetres.
	 */
	public void setBarcodeProperties(KBarCode barCode) {
		KBarCode code= Lbl_BarCode;  					
		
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
	
			/**
			 * The first call builds the table and its 1380 by 70 scroll pane at 10,240 and adds
			 * them to the page; later calls return the same table. Multiple-interval selection set
			 * here is narrowed to single selection in initMainTableFacetsDetails.
			 */
			public KTable getTableDetails() {
				if (tableDetails == null)
				{
			    	tableDetails = new KTable(
			    			getDefaultJLabelFont(), 20,
			    			true, new Color(0xEDFCF1), Color.WHITE,
			    			getDefaultJLabelBackground(), getDefaultJLabelForeground());

					tableDetails.setRowHeight(25);
					tableDetails.setBackground(Color.WHITE);
					tableDetails.setFocusable(true);
					tableDetails.setEnabled(true);
					tableDetails.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
					
	
					tableDetails.setRowSelectionAllowed(true);
			    	
			    	
					spDetails = new JScrollPane(tableDetails);
					spDetails.setBorder(BorderFactory.createLineBorder(getDefaultJLabelForeground(),1));
					spDetails.setLocation(10,240);
					spDetails.setSize(1380,70);
					spDetails.getViewport().setOpaque(false);
					spDetails.setOpaque(false);
					spDetails.setFocusable(true);
					spDetails.setEnabled(true);
					this.add(spDetails);
				}
		    		
				return tableDetails;
			}
			
			/**
			 * Lazily builds the Gsg table, with a 1050 by 190 bevelled scroll pane at 20,480, once
			 * and adds it to the page.
			 */
			public KTable getTableGsg() {
				if (tableGsg == null)
				{
			    	tableGsg = new KTable(
			    			getDefaultJLabelFont(), 20,
			    			true, new Color(0xEDFCF1), Color.WHITE,
			    			getDefaultJLabelBackground(), getDefaultJLabelForeground());

					tableGsg.setRowHeight(25);
					tableGsg.setBackground(Color.WHITE);
					tableGsg.setFocusable(true);
					tableGsg.setEnabled(true);
					tableGsg.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			    	
	
					tableGsg.setRowSelectionAllowed(true);
			    	
			    	
					spGsg = new JScrollPane(tableGsg);
					spGsg.setBorder(javax.swing.BorderFactory.createBevelBorder(
	                        javax.swing.border.BevelBorder.LOWERED,
	                        Color.LIGHT_GRAY, Color.LIGHT_GRAY,
	                        Color.LIGHT_GRAY, Color.LIGHT_GRAY));
					spGsg.setLocation(20,480);
					spGsg.setSize(1050,190);
					spGsg.getViewport().setOpaque(false);
					spGsg.setOpaque(false);
					spGsg.setFocusable(true);
			    	
					this.add(spGsg);
				}
		    		
				return tableGsg;
			}
			
			/**
			 * Lazily builds the Itm table, with a 1050 by 210 scroll pane at 20,730, once and adds
			 * it to the page.
			 */
			public KTable getTableItm() {
				if (tableItm == null)
				{
			    	tableItm = new KTable(
			    			getDefaultJLabelFont(), 20,
			    			true, new Color(0xEDFCF1), Color.WHITE,
			    			getDefaultJLabelBackground(), getDefaultJLabelForeground());

					tableItm.setRowHeight(25);
					tableItm.setBackground(Color.WHITE);
					tableItm.setFocusable(true);
					tableItm.setEnabled(true);
					tableItm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					
	
					tableItm.setRowSelectionAllowed(true);
			    	
			    	
					spItm = new JScrollPane(tableItm);
					spItm.setBorder(javax.swing.BorderFactory.createBevelBorder(
	                        javax.swing.border.BevelBorder.LOWERED,
	                        Color.LIGHT_GRAY, Color.LIGHT_GRAY,
	                        Color.LIGHT_GRAY, Color.LIGHT_GRAY));  
					spItm.setLocation(20,730);
					spItm.setSize(1050,210);
					spItm.getViewport().setOpaque(false);
					spItm.setOpaque(false);
					spItm.setFocusable(true);
			    	
					this.add(spItm);
				}
		    		
				return tableItm;
			}
			
	//FACETS
	
	public void initFacets() {
		// Resolves the document on first use and returns without binding anything if none is
		// attached yet.
		if (doc == null)
			doc = (D_asysad) getDocument();
		if (doc == null)
			return;
		
		addFacet(Lbl_BarCode, doc.ds("IDE").de("BAR")); 
		// The third argument is the format string given to addFacetText for that field.
		addFacetText(Fcx_OffCod, doc.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, doc.ds("IDE").ds("CUO").de("NAM"), "X35"); 
		
		addFacetText(Fld_Model, doc.ds("IDE").ds("TYP").de("SAD"), "UN3");	
		addFacetText(Fld_Regime, doc.ds("IDE").ds("TYP").de("PRC"), "N1");
		
		addFacetText(Fld_NbrItm, doc.ds("PTY").ds("NBR").de("ITM"), "N3");	
		addFacetText(Fld_DecYea, doc.ds("DEC").ds("REF").de("YER"), "N4");	
		addFacetText(Fld_DecRef, doc.ds("DEC").ds("REF").de("NBR"), "X11");
		addFacetText(Fld_RegSer, doc.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, doc.ds("IDE").ds("REG").de("NBR"), "N11");
		addFacetText(Fld_RegDat, doc.ds("IDE").ds("REG").de("DAT"), "X11");
		addFacetText(Fld_AssSer, doc.ds("IDE").ds("AST").de("SER"), "U1"); 
		addFacetText(Fld_AssNbr, doc.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetText(Fld_AssDat, doc.ds("IDE").ds("AST").de("DAT"), "X11");
		// The registration and assessment years come from the top-level AST data set rather than
		// from IDE.
		addFacetText(Fld_RegYear,doc.ds("AST").de("RYR"), "N4");			
		addFacetText(Fld_AssYea, doc.ds("AST").de("AYR"), "N4");	
		addFacetText(Fld_PstNum, doc.ds("IDE").ds("PST").de("NBR"), "N2");	
		// The current and previous version, transaction and status fields are bound here and
		// disabled in initRules, but initVisualControls places none of them on the page.
		addFacetText(Fld_CurVersion, 
				doc.ds("COMPARE").ds("CURRENT").de("VER"), "N2");
		addFacetText(Fld_PrvVersion, 
				doc.ds("COMPARE").ds("PREVIOUS").de("VER"), "N2");
		addFacetText(Fld_CurOp, 
				doc.ds("COMPARE").ds("CURRENT").de("TRANSACTION"), "X50");
		addFacetText(Fld_PrvOp, 
				doc.ds("COMPARE").ds("PREVIOUS").de("TRANSACTION"), "X50");
		addFacetText(Fld_CurSts, 
				doc.ds("COMPARE").ds("CURRENT").de("STATUS"), "X50");
		addFacetText(Fld_PrvSts, 
				doc.ds("COMPARE").ds("PREVIOUS").de("STATUS"), "X50");	
		
		// Requires tableDetails, which initVisualControls creates through getTableDetails.
		initMainTableFacetsDetails();
	}
	
	
	/**
	 * Binds the DETAILS rows of the document to tableDetails, with one text facet per column and
	 * no column formats.
	 */
	public void initMainTableFacetsDetails() {
		if (doc == null)
			doc = (D_asysad) getDocument();
		if (doc == null)
			return;
	
	    
	    SubDataSet details_ = (SubDataSet)doc.ds("DETAILS");
		DataField d = new DataField("DETAILS",ds("DETAILS")); 
		
		// Narrows the selection so that getSelectedRow in the compare action refers to exactly one
		// version.
		tableDetails.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableDetails.setRowSelectionAllowed(true);
		
		// Seven facets, one for each of the seven columns and data names, in the same order.
		VisualFacet[] visualFacet =
			{
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() ),
		             new VisualFacetJTextField ( details_, new JTextField() )
			
			} ;
		
		
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		
		addVisualFacet(
				    new VisualFacetJTableSDSImpl( 
				    d, tableDetails, columnNames_Details, dataNames_Details,
					visualFacet,
					false,
					false,
					columnFormats));
		
		// Applies the 7 widths and alignments once the table facet has been registered.
		tableDetails.customizeTable(table_columns_Details, table_align_Details);
	}
	

	/**
	 * Binds DIFFGEN rows to tableGsg, using an integer facet for the RNK column.
	 */
	public void initMainTableFacetsGsg() {
		if (doc == null)
			doc = (D_asysad) getDocument();
		if (doc == null)
			return;
	
	    
	    SubDataSet gen_ = (SubDataSet)doc.ds("DIFFGEN");
		DataField d = new DataField("DIFFGEN",ds("DIFFGEN")); 
		
		tableGsg.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableGsg.setRowSelectionAllowed(true);
		
		VisualFacet[] visualFacet =
			{
			 	  new VisualFacetJInteger( gen_, new JTextField() ),
		          new VisualFacetJTextField( gen_, new JTextField() ),
		          new VisualFacetJTextField( gen_, new JTextField() ),
		          new VisualFacetJTextField( gen_, new JTextField() ),
		          new VisualFacetJTextField( gen_, new JTextField() )
			
			} ;
		
		
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		// Format keys are column indexes, so 0 targets the RNK column.
		columnFormats.put(0, "Nbr_of_Items");
		
		
		
		addVisualFacet(
				    new VisualFacetJTableSDSImpl( 
				    d, tableGsg, columnNames_Gsg, dataNames_Gsg,
					visualFacet,
					false,
					false,
					columnFormats));
		
		tableGsg.customizeTable(table_columns_Gsg, table_align_Gsg);
	}
	
	/**
	 * Binds DIFFITM rows to tableItm; the RNK and NBR columns, 0 and 1, get integer facets and the
	 * same format.
	 */
	public void initMainTableFacetsItm() {
		if (doc == null)
			doc = (D_asysad) getDocument();
		if (doc == null)
			return;
	
	    
	    SubDataSet itm_ = (SubDataSet)doc.ds("DIFFITM");
		DataField d = new DataField("DIFFITM",ds("DIFFITM")); 
		
		tableItm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableItm.setRowSelectionAllowed(true);
		
		VisualFacet[] visualFacet =
			{
			 	  new VisualFacetJInteger( itm_, new JTextField() ),
			 	  new VisualFacetJInteger( itm_, new JTextField() ),
		          new VisualFacetJTextField( itm_, new JTextField() ),
		          new VisualFacetJTextField( itm_, new JTextField() ),
		          new VisualFacetJTextField( itm_, new JTextField() ),
		          new VisualFacetJTextField( itm_, new JTextField() )
			
			} ;
		
		
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		columnFormats.put(0, "Nbr_of_Items");
		columnFormats.put(1, "Nbr_of_Items");
		
		
		addVisualFacet(
				    new VisualFacetJTableSDSImpl( 
				    d, tableItm, columnNames_Itm, dataNames_Itm,
					visualFacet,
					false,
					false,
					columnFormats));
		
		tableItm.customizeTable(table_columns_Itm, table_align_Itm);
	}
	
	/**
	 * Disables all 22 header fields; the barcode is not touched.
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
		Fld_RegSer.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_RegDat.setEnabled(false);
		Fld_AssSer.setEnabled(false);
		Fld_AssNbr.setEnabled(false);
		Fld_AssDat.setEnabled(false);
		Fld_CurVersion.setEnabled(false);
		Fld_PrvVersion.setEnabled(false);
		Fld_CurOp.setEnabled(false);
		Fld_PrvOp.setEnabled(false);
		Fld_CurSts.setEnabled(false);
		Fld_PrvSts.setEnabled(false);
		
	}
	
	public KTableTree getVersionComparionTable() {
		return versionComparionTable;
	}
	
	/**
	 * spComparionTable is assigned only in initVisualControls, so this needs that to have run
	 * first.
	 */
	public int getScrollPaneWidth() {
		return spComparionTable.getWidth();
	}
	
	
	private transient KTableTree versionComparionTable;

	private transient TableTreeSorterModel modelVersionComparionTable;
	private transient JScrollPane spComparionTable;
	
	
	/**
	 * The warning suppression covers the cast of the new TableTreeData to TableTreeDataAbstract.
	 */
	@SuppressWarnings("unchecked")
	private void initComparisonTable() {
		// The tree table starts with a single translated "Data Field" column of String values.
		String [] columnNames = {lng("Data Field")};      
		Class<?>[] columnClasses = {String.class};          
		boolean[] isColumnEditable = {false,false,false,false,false,false}; 

		// Starts from an empty TableTreeData, so the tree has no rows until data is put into the
		// model.
		modelVersionComparionTable = new TableTreeSorterModel((TableTreeDataAbstract) new TableTreeData(),
														columnNames,
														columnClasses,
														isColumnEditable);

		versionComparionTable = new KTableTreeCustomized(modelVersionComparionTable, 
				new Color(0xEDFCF1), Color.WHITE);
		versionComparionTable.setRowHeight(20);
		versionComparionTable.setBackground(Color.WHITE);
		versionComparionTable.setFocusable(true);
		versionComparionTable.setEnabled(true);
		//change property font, color to table header
        JTableHeader th = versionComparionTable.getTableHeader();

        th.setFont(getDefaultJLabelFont());
        th.setResizingAllowed(true);
        th.setReorderingAllowed(false);
        th.setBackground(new Color(0xEDFCF1)); 
        th.setForeground(new Color(0x005B39));	       
        th.setBorder(null);
		
        // The header has not been laid out yet, so getWidth is 0 and the minimum becomes 100 by
        // 40.
        Dimension headerSize = new Dimension(th.getWidth()+100, 40);
        
        
        th.setMinimumSize(headerSize);

		versionComparionTable.getTableHeader().setReorderingAllowed(false);
		// Hiding the root makes its children appear as the first visible rows.
		versionComparionTable.getTree().setRootVisible(false);
		versionComparionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	}
}
