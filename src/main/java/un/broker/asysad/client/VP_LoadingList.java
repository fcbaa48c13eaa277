/*
 * Builds the loading-list screen of a declaration document. It has a read-only header of
 * identification, declarant and assessment fields, a row of edit fields bound to the "LDL"
 * sub-dataset, and a table listing that sub-dataset's lines. The edit fields and the Add button
 * act as a line editor. Add passes the sub-dataset to LoadingListManager and shows a message for
 * any failed check. Update, in the table's right-click menu, copies a line into the edit fields
 * and makes Add overwrite that line. The same menu removes a line or fires start-operation events
 * on the line's T1 document. A rule set in initRules disables editing once any line carries a T1
 * instance id, and three flags pass that state to the menu items.
 */
package un.broker.asysad.client;

import java.awt.Color;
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
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_LoadingList;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.LoadingListManager;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Screen panel for the "asybrk.SAD" document, laid out on a 925 by 900 area and built through the
 * template's initVisualControls, initFacets and initRules hooks.
 */
public class VP_LoadingList extends AWVisualTemplate{

	
	/**
	 * Cast of getDocument(), set in initFacets and used there to reach the header data elements;
	 * initRules uses its own local copy instead.
	 */
	D_asysad sad = null;
	private static final long serialVersionUID = 1L;
	
	/* Header Fields */
	private transient ElfField Fld_Model = elfFieldPool.getElfField();	//Model
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();	 //Regime Used
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();	//Registration Year
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();  //Registration Serial Number
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();	//Registration Number
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();   //Registration Date
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();	//Declarant Ref Year
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();	//Declarant Ref Number
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();	//Declarant code
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();  //Declarant name
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();	//Assessment Year
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField(); //Assessment Serial Number
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField(); //Assessment Number
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();   //Assessment Date
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();	//post-entry number
    private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();	//Number of Items
    private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();	//Office code
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();  //Office name
	/* Table Fields*/
	private transient ElfField fld_ItmNbr = elfFieldPool.getElfField();  //Item Number
	private transient ElfField fld_VehNbr = elfFieldPool.getElfField(); //Vehicule Nbr
	private transient ElfField fld_CtnNbr = elfFieldPool.getElfField();  //Container Nbr
	private transient ElfField fld_PkgNbr = elfFieldPool.getElfField(); //Number of pkgs
    private transient ElfField fld_GdsWgt = elfFieldPool.getElfField(); //Goods weight
    private transient ElfField fld_GdsDsc = elfFieldPool.getElfField();  //Goods description
    private transient ElfField fld_T1Nbr = elfFieldPool.getElfField(); //T1 Reference Number
	
	/* Buttons/Table */
	private transient KTable table;
	private transient KButton btnAdd;
	/**
	 * Only stored and returned through canContinue and setCanContinue; nothing in this class sets
	 * it to true.
	 */
	private boolean canContinue = false;
	
	private JPopupMenu popMenu;
	private JMenuItem itmRemove;
	private JMenuItem itmUpdate;
	private JMenuItem itmViewT1;
	private JMenuItem itmExitT1;

	/**
	 * One listener shared by all four popup items; it tells them apart by comparing the event
	 * source with each item field.
	 */
	private ActionListener actionListener;
	/**
	 * When true, the Add button updates the line at updateRow instead of adding one. Remove,
	 * View T1, Validate Departure and a completed update reset it.
	 */
	private boolean updateMode;

    /**
     * Table row last settled by the selection listener, or -1 after the selection is cleared. The
     * mouse listener reads it to decide whether to open the popup.
     */
    private int selectedRow;

    /**
     * Row chosen when Update was picked.
     */
    private int updateRow = -1;
    
    /**
     * Created lazily by getLoadingListManager, so one manager instance serves every Add and every
     * Update check of this panel.
     */
    private LoadingListManager loadingListManager;

    /**
     * Set to true only by the table's setEnabled override when the table is disabled. From then on
     * the View T1 and Validate Departure items may be offered.
     */
    private boolean t1ViewEnabled = false;

    private boolean removeEnabled = false;

    private boolean updateEnabled = false;
	
	
	/**
	 * Scroll pane around the table, created once by getSp and added to the panel at that time.
	 */
	private JScrollPane sp;
	
	public VP_LoadingList() {
		super("asybrk.SAD", 925, 900);
		initVisualControlsI18n();
	}
	
	/**
	 * Positions are absolute pixels. y is a horizontal offset kept at 0, so every x value is used
	 * as written.
	 */
	public void initVisualControls() {
        int y = 0;
        // Title stripe across the top, with the translated "SAD - Loading List" text.
        addTitleStripeAndFlag(0, 0, 950, 25, lng("SAD") + " - " + lng("Loading List"));



        addTitledBorder(10, 45, 915, 285, ""); // HEADER
        add(20+y,60,100,20,lng("Customs Office"));
        add(380+y, 80, 250, 20, lng("Identification of the declaration"));
        
        add(20+y,121,41,20,lng("Model"));
		add(100+y,120,116,20,lng("Customs reference"));
        
        add(20+y, 180, 100, 20, lng("Declarant"));
        add(380+y, 120, 160, 20, lng("Declarant reference"));
        
        // When the PERefPrint setting is "Y", the assessment block starts at x 550 instead of 560.
        // It also gets a "/" separator label that leaves room for the post-entry number field
        // placed at 727 further down.
        if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
        	add(550+y, 120, 150, 20, lng("Assessment reference"));
            add(712+y,140,3,20,"/");
            add(840+y, 120, 80, 20, lng("Nbr of Items"));
        }
        else{
        	 add(560+y, 120, 150, 20, lng("Assessment reference"));
        	 add(840+y, 120, 80, 20, lng("Nbr of Items"));
        }
       
        // z shifts the loading-list captions and edit fields down by 30. For example, captions sit
        // at 340+30 = 370 and the edit fields at 370+30 = 400.
        addTitledBorder(10, 360, 915, 570, ""); // LOADING LIST
        int currentObj = 40;
        int z = 30;
        add(50+y,340+z,80,20,lng("Item"));
        add(130+y, 340+z, 100, 20, lng("Conveyance Nbr"));
        add(230+y, 340+z, 120, 20, lng("Container Nbr"));
        add(520+y, 340+z, 110, 20, lng("Nbr of pack."));
        add(620+y, 340+z, 80, 20, lng("Weight"));
        add(715+y, 340+z, 320, 20, lng("Goods Description"));
        
       	
        
        
        
        
        // Header fields bound in initFacets; initRules disables all of them, so they only display
        // the document's values.
        add(20+y,80, 41, 20, Fcx_OffCod, lng("Office Code"));
        add(70+y, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
        
        add(20+y, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
    	add(60+y, 140, 10, 20, Fld_Regime, lng("General Regime"));    	
        add(100+y, 140, 40, 20, Fld_RegYear, lng("Registration Year"));
        add(150+y, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
        add(170+y, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
        add(280+y, 140, 80, 20, Fld_RegDat, lng("Registration Date"));
        
        add(380+y, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
        add(430+y, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
        
        add(20+y, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
        add(20+y, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));
        
        // Same setting as above. In "Y" mode the post-entry number is shown between the assessment
        // number and date; otherwise Fld_PstNum is never added to the panel.
        if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
        	 add(550+y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
             add(600+y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
             add(620+y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
        	 add(727+y, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
        	 add(749+y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }
        else{
       	 add(560+y, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
         add(610+y, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
         add(630+y, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
       	 add(740+y, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }
        
          
        if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
        	 add(840+y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
    	}
    	else{
    		add(840+y, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
    	}
        
        
        /* Table Attributes*/
        add(50+y, 370+z, 30, 20, fld_ItmNbr, lng("Item")); 
        add(130+y, 370+z, 90, 20, fld_VehNbr, lng("Vehicule Number"));
        add(230+y, 370+z, 90, 20, fld_CtnNbr, lng("Container Number"));
        add(520+y, 370+z, 90, 20, fld_PkgNbr, lng("Number of packages"));
        add(620+y, 370+z, 90, 20, fld_GdsWgt, lng("Weight"));
        add(715+y, 370+z, 190, 20, fld_GdsDsc, lng("Goods Description"));
        // The Add button sits at the left edge beside the edit row. Its action depends on
        // updateMode.
        add(0+y, 375, 50, 50, getBtnAdd(), lng("Add Line"));  
        
        // Called for its side effect: it creates the table, scroll pane and popup menu and adds
        // the scroll pane to the panel.
        getSp();
                
    }


	/**
	 * Binds each edit field to a data element. Header fields point into the main document; line
	 * fields point into the "LDL" sub-dataset, whose current elements act as the edit buffer for a
	 * new or updated line.
	 */
	public void initFacets() {
		sad = (D_asysad)getDocument();
		// The sub-dataset behind both the edit row and the table. retrieveLine and updateLine copy
		// values between its elements and its numbered sub-documents.
		DataSet loadingList = getDocument().ds("LDL");
		
		 // The last argument of each addFacet call is the format name the field uses, such as
		 // "X17", "N4" or "Date".
		 addFacetNumeric(fld_ItmNbr, loadingList.ds("ITM").de("NBR"), "###");
		 addFacetText(fld_VehNbr, loadingList.ds("TPT").de("NBR"), "X17");
		 addFacetText(fld_CtnNbr, loadingList.ds("CTN").de("NBR"), "X17");
		 addFacetText(Fcx_OffCod,sad.ds("IDE").ds("CUO").de("COD"),"UN5");
		 addFacetText(Fcx_OffNam,sad.ds("IDE").ds("CUO").de("NAM"),"X35");

	    addFacetText(Fld_Model,sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
	    addFacetText(Fld_Regime,sad.ds("IDE").ds("TYP").de("PRC"),"N1");
	 	addFacetText(Fld_RegYear,sad.ds("AST").de("RYR"),"N4");
	 	addFacetText(Fld_RegSer,sad.ds("IDE").ds("REG").de("SER"),"U1");
	 	addFacetText(Fld_RegNbr,sad.ds("IDE").ds("REG").de("NBR"),"N11");
	 	addFacetDate(Fld_RegDat,sad.ds("IDE").ds("REG").de("DAT"),"Date");
	 	addFacetText(Fld_DecYea,sad.ds("DEC").ds("REF").de("YER"),"N4");
	 	addFacetText(Fcx_DecCod,sad.ds("DEC").de("COD"),"DecCod");
	 	addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"),"N4");
	 	addFacetText(Fld_AssSer,sad.ds("IDE").ds("AST").de("SER"),"U1");
	 	addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"),"N2");
	 	
	 	addFacetText(Fld_AssNbr,sad.ds("IDE").ds("AST").de("NBR"),"N11");

	 	addFacetDate(Fld_AssDat,sad.ds("IDE").ds("AST").de("DAT"),"Date");
	    addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
	 	addFacetText(Fld_DecRef,sad.ds("DEC").ds("REF").de("NBR"),"UN11");
	 	addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"),"N3");
		
	 	// The package count and weight use the named formats "Pack_Nbr" and "WGT"; the table
	 	// reuses "WGT" for its weight column.
	 	addFacetNumeric(fld_PkgNbr, loadingList.ds("PCK").de("NBR"),"Pack_Nbr"); 
		DataSet goods = loadingList.ds("GDS");
		addFacetNumeric(fld_GdsWgt, goods.de("WGT"),"WGT"); 
		addFacetText(fld_GdsDsc, goods.de("DSC"), "X35"); 
		// fld_T1Nbr is bound to the line's T1 number but never added to the layout, so the T1
		// reference shows only in the table.
		addFacetText(fld_T1Nbr, loadingList.ds("T1").de("NBR"), "X50"); 
		
		// Builds the table facet after all field facets are added.
		createTableFacet();

     }
	
	
	/**
	 * Binds the table to the "LDL" sub-dataset so that each numbered sub-document shows as one
	 * row.
	 */
	private void createTableFacet() { 
 
		String[] columnNames = {
				lng("Item Nbr"), lng("Vehicle Nbr"), lng("Container Nbr"), lng("Packaging code"), lng("Packaging name"), 
				lng("Nbr of pack."), lng("Weight"), lng("Goods Desc."), lng("T1 reference")}; 
		// Paths inside a line, matched by position to columnNames and facets. For example, index 6
		// is "GDS.WGT" under the "Weight" heading with a double facet.
		Object[] dataNames = {
				"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.TYP", "PCK.NAM", "PCK.NBR", "GDS.WGT", "GDS.DSC", "T1.NBR"}; 
		// Cast to SubDataSet because the table facet constructors take the repeating sub-dataset.
		SubDataSet sds = (SubDataSet) getDocument().ds("LDL"); 
		VisualFacet[] facets = 
		{
				new VisualFacetJDouble(sds, new JTextField()), 
				new VisualFacetJTextField(sds, new JTextField()), 
				new VisualFacetJTextField(sds, new JTextField()), 
				new VisualFacetJTextField(sds, new JTextField()), 
				new VisualFacetJTextField(sds, new JTextField()),
				new VisualFacetJInteger(sds, new JTextField()),
				new VisualFacetJDouble(sds, new JTextField()),
				new VisualFacetJTextField(sds, new JTextField()),
				new VisualFacetJTextField(sds, new JTextField()),
	 	}; 
		// A field named "TMP" on the sub-dataset, passed as the first argument of the table facet.
		DataField tmp = new DataField("TMP", sds); 
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		// Key 6 is the zero-based column index of "GDS.WGT", so the weight column is formatted
		// with "WGT" like its edit field.
		columnFormats.put(6, "WGT"); 
		addVisualFacet(new VisualFacetJTableSDSImpl(tmp, getTable(), columnNames, dataNames, facets, false, false, columnFormats)); 
	}
	
	/**
	 * Lazy getter: the first call builds and adds the pane, and later calls return the same pane.
	 */
	public JScrollPane getSp() {
		if(sp == null) {
			sp = new JScrollPane(getTable());
			sp.setLocation(30, 500);
			// The pane starts at y 500 and fills the rest of the panel height. With the 900-high
			// layout that leaves 400 pixels, if the height is still 900 here.
			sp.setSize(880, getHeight() - 500);
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);
			add(sp);
			sp.setBackground(Color.WHITE);
			// Creating the popup here ensures its menu items and their shared listener exist once
			// the table is shown.
			getPopMenu();
		}
		return sp;
	}
	
	
	/**
	 * This method initializes table	
	 * 	
	 */    
	@SuppressWarnings("serial")
	private KTable getTable() {
		// Builds the table once: striped rows, single selection, fixed column order, a right-click
		// popup and a listener that keeps selectedRow current.
		if (table == null) { 	
				Color evenColor = new Color(245, 245, 245);
				Color oddColor= new Color(255, 255, 255);
				// Even rows are drawn light grey (245) and odd rows white (255). 20 is the row
				// height passed to KTable.
				table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground()) {
				@Override
				public void setEnabled(boolean enabled) {
					// Remove and Update follow the requested state. Disabling also turns on the T1
					// items and refreshes the menu, while enabling leaves t1ViewEnabled unchanged.
					removeEnabled = updateEnabled = enabled;
					if (!enabled) {
						t1ViewEnabled = true;
						refreshMenuItemStates();
					}
					// The table itself stays enabled whatever the argument, so rows can still be
					// selected and the popup opened. Only the menu flags change.
					super.setEnabled(true);
				}
			};
			// Single selection means getSelectedRow names the one line every popup action works
			// on.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTableHeader().setReorderingAllowed(false);
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e)
				{
					// Reacts only to a popup trigger or right button release while a row is
					// selected. selectedRow is -1 after Remove clears the selection.
					if (!(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) || selectedRow == -1)
						return;
					//Getting the t1ID associated with line and setting the buttons accordingly
					KNumberedSubDataSet sds =  (KNumberedSubDataSet) getDocument().ds("LDL");
					// Table row r is sub-document r+1; for example, the first row (0) reads
					// sub-document 1.
					Integer t1ID = sds.getDocument(selectedRow+1).ds("T1").de("instanceId").getContentInteger();
					// View T1 and Validate Departure are enabled only when the T1 actions are
					// allowed and this line has a T1 instance id. The state set by
					// refreshMenuItemStates is overridden per click.
					getItmViewT1().setEnabled(t1ViewEnabled && (t1ID != null));
					getItmExitT1().setEnabled(t1ViewEnabled && (t1ID != null));
					getPopMenu().show(table, e.getX(), e.getY());
				}
			});
			// Records the settled selection for the mouse listener; events still adjusting during
			// a drag are ignored.
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if(e.getValueIsAdjusting()) return;
					selectedRow = table.getSelectedRow();
				}
			});
		}
        return table;
    }
	
	/**
	 * The popup order is Remove, Update, View T1, Validate Departure.
	 */
	private JPopupMenu getPopMenu() {
		if (popMenu == null) {
			popMenu = new JPopupMenu();
			popMenu.add(getItmRemove());
			popMenu.add(getItmUpdate());
			popMenu.add(getItmViewT1());
			popMenu.add(getItmExitT1());
		}
		return popMenu;
	}

	/**
	 * Each item getter is lazy and attaches the shared listener once, so each item fires its
	 * action only once per click.
	 */
	private JMenuItem getItmRemove() {
		if (itmRemove == null) {
			itmRemove = new JMenuItem(lng("Remove"));
			itmRemove.setMnemonic('R');
			itmRemove.addActionListener(getActionListener());
		}
		return itmRemove;
	}

	private JMenuItem getItmUpdate() {
		if (itmUpdate == null) {
			itmUpdate = new JMenuItem(lng("Update"));
			itmUpdate.setMnemonic('U');
			itmUpdate.addActionListener(getActionListener());
		}
		return itmUpdate;
	}
	
	/**
	 * Public getter; its enabled state is set both by refreshMenuItemStates and by the mouse
	 * listener just before the popup shows.
	 */
	public JMenuItem getItmViewT1() {
		if (itmViewT1 == null) {
			itmViewT1 = new JMenuItem(lng("View T1"));
			itmViewT1.setMnemonic('V');
			itmViewT1.addActionListener(getActionListener());
		}
		return itmViewT1;
	}
	
	/**
	 * The item is labelled "Validate Departure" and runs exitTruck.
	 */
	public JMenuItem getItmExitT1() {
		if (itmExitT1 == null) {
			itmExitT1 = new JMenuItem(lng("Validate Departure"));
			itmExitT1.setMnemonic('v');
			itmExitT1.addActionListener(getActionListener());
		}
		return itmExitT1;
	}
	
	
	private ActionListener getActionListener() {
		if (actionListener == null) {
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object src = e.getSource();
					// After Remove, update mode ends and the selection is cleared so later actions
					// do not act on a shifted row.
					if (src == itmRemove) {
						removeLine();
						updateMode = false; // cancel update selection
						getTable().clearSelection();
					} else if (src == itmUpdate) {
						updateMode = true;
						updateRow = getTable().getSelectedRow();
						retrieveLine();
					} else if (src == itmViewT1) {
						updateMode = false; // cancel update mode
						VP_LoadingList.this.viewT1();
					}  else if (src == itmExitT1) {
						updateMode = false; // cancel update mode
						VP_LoadingList.this.exitTruck();
					} 
				}
			};
		}
		return actionListener;
	}
	
	/**
	 * Deletes the selected line from the sub-dataset and does nothing when no row is selected.
	 */
	private void removeLine() {
		int row = getTable().getSelectedRow();
		if (row == -1) return;

		KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
		// Table rows are zero-based and sub-documents one-based, so row 2 removes sub-document 3.
		sds.deleteDocument(row+1);

	}

	
	/**
	 * Loads the selected line into the edit fields. It does the reverse of updateLine's first loop
	 * and uses the same field list from LoadingListManager.
	 */
	private void retrieveLine() {
		int row = getTable().getSelectedRow();
		if (row == -1) return;

		KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
		SubDocument subDoc = sds.at(row+1);
		// Each listed field is copied from the stored line into the element of the same name on
		// the sub-dataset, which backs the edit row.
		for (String name : LoadingListManager.getFieldsToCopy()) {
			sds.getData(name).tryToSetContent(subDoc.findDataField(name).getContent());
		}
	}

    /**
     * Opens the selected line's T1 document in "View" mode, if the user holds access right 2 on
     * that operation.
     */
    private void viewT1() {
        int row = getTable().getSelectedRow();
        if (row == -1) return;
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        SubDocument subDoc = sds.at(row+1);
        // getting the truck
        DataSet keys = new DataSet();
        // The key set holds only the T1 instance id of the line, and it is passed as both the keys
        // and the data of the start event.
        keys.add("instanceId").tryToSetContent(subDoc.ds("T1").de("instanceId").getContentInteger());

        StartOperationEvent ste = new StartOperationEvent(keys,
                "un.nattrs.t1.D_T1", "View", keys);
        // The rights check comes before firing, so a user without the right gets an error dialog
        // and no event is sent.
        if (!ste.getShortcut().checkAccessRight(2)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("you do not have the right to view the T1 document"),lng("Error"),
                    KOptionPane.ERROR_MESSAGE);
        } else {
            getDocument().fire(ste);
        }
    }
	
    /**
     * Same steps as viewT1, but starts the "Validate Departure" operation and checks access right
     * 304.
     */
    private void exitTruck() {
        int row = getTable().getSelectedRow();
        if (row == -1) return;
        KNumberedSubDataSet sds = (KNumberedSubDataSet) getDocument().ds("LDL");
        SubDocument subDoc = sds.at(row+1);
        // getting the truck
        DataSet keys = new DataSet();
        keys.add("instanceId").tryToSetContent(subDoc.ds("T1").de("instanceId").getContentInteger());

        StartOperationEvent ste = new StartOperationEvent(keys,
                "un.nattrs.t1.D_T1", "Validate Departure", keys);
        if (!ste.getShortcut().checkAccessRight(304)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("you do not have access to this operation"),lng("Error"),
                    KOptionPane.ERROR_MESSAGE);
        } else {
            getDocument().fire(ste);
        }
    }
	
	/**
	 * Lazy getter for the Add button. Its action adds a new line, or checks and writes back the
	 * line chosen for update.
	 */
	private KButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new KButton("New") {
				private static final long serialVersionUID = 1L;
				public void actionPerformed(ActionEvent e) {
					 KNumberedSubDataSet loadingList = (KNumberedSubDataSet) getDocument().ds("LDL");
					 
					 // When not updating, each press adds a new line after the manager's business
					 // checks. In update mode the check is done against the line chosen for update
					 // (updateRow+1) before writing. On a failed check updateMode stays on, so
					 // the user can correct and retry.
					 if (!updateMode) {
						 // The same sub-dataset is passed as both arguments; any result other than
						 // SUCCESS is shown by getErrorMessage.
						 LoadingListManager.BusinessCheckResult result = getLoadingListManager().addLoadingListLine(loadingList, loadingList);
						 if(result != LoadingListManager.BusinessCheckResult.SUCCESS) {
							 getErrorMessage(result);
						 }
					 } else {
						 LoadingListManager.BusinessCheckResult res = getLoadingListManager().checkLoadingList(loadingList, loadingList, updateRow+1);
						 if (res != LoadingListManager.BusinessCheckResult.SUCCESS) getErrorMessage(res);
						 else updateLine();
					 }
				}

			}; 
		}
		return btnAdd;
	}

	/**
	 * Lazy getter so that the manager's state, such as the BIC error text read in getErrorMessage,
	 * belongs to this panel.
	 */
	private LoadingListManager getLoadingListManager() {
		if (loadingListManager == null) loadingListManager = new LoadingListManager();
		return loadingListManager;
	} 
	 

	/**
	 * Maps a failed check result to a translated message and shows it in an error dialog. It shows
	 * a message and returns nothing.
	 */
	private void getErrorMessage(LoadingListManager.BusinessCheckResult checkResult) {
		String errorMsg = "";
		switch (checkResult) {
			case EMPTY_FIELD :
				errorMsg = lng("Be sure to fill all the required fields");
				break;
			case NO_ITEM:
				errorMsg = lng("referred item does not exist or already in use");
				break;
			case KEY_COMBINATION_USED:
				errorMsg = lng("a line already exists with the same vehicule,container and SAD item reference");
				break;
			case CONTAINER_SYNTAX_INCORRECT:
				errorMsg = lng("Container reference does not match the [3 letters + U + 7 digits] syntax");
				break;
			case BIC_CHECK_ERROR:
				// The text for a BIC failure comes from the manager, from the check that produced
				// this result.
				errorMsg = getLoadingListManager().getBicCheckErrorMsg();
				break;
			case DUPLICATE_VEHICLE_NBR:
				errorMsg = lng("Only 1 Conveyance Number can be loaded");
				break;
			// Any other result, SUCCESS included, gets the generic message, so callers pass only
			// failures.
			default :
				errorMsg = lng("please check the fields and try again");
		}
		 KOptionPane.showMessageDialog(getVisualDocument(), errorMsg, lng("Error"), KOptionPane.ERROR_MESSAGE);
	}

	
	/**
	 * Writes the edit fields back into the line at updateRow, then clears the edit fields and
	 * leaves update mode.
	 */
	private void updateLine() {
		 KNumberedSubDataSet loadingList = (KNumberedSubDataSet) getDocument().ds("LDL");
		 // This uses the stored updateRow and not the table's current selection, so the row
		 // chosen when Update was picked is the one written.
		 SubDocument subDoc = (SubDocument) loadingList.at(updateRow+1);
		 System.out.println("Selected row "+selectedRow);
		 // Copies the edit values into the stored line, using the same field list as retrieveLine
		 // so the two stay matched.
		 for (String name : LoadingListManager.getFieldsToCopy()) {
			 subDoc.findDataField(name).tryToSetContent(loadingList.getData(name).getContent());
		 }
		 
		 // Setting each edit field to null empties the row for the next entry, after the values
		 // are copied.
		 for (String to_copy : LoadingListManager.getFieldsToCopy()) {
	    		loadingList.getData(to_copy).tryToSetContent(null);
		 }
		 
		 // Cleared only after a successful write. A failed check in the Add button leaves update
		 // mode on.
		 updateMode = false;
	}

	/**
	 * Returns false at the first listed "LDL" field that isFieldEmpty reports, and true if none
	 * are empty or the list is empty.
	 */
	private boolean checkFieldsNotEmpty(String[] fieldsToCheck) {
		Document doc  = getDocument();
		DataSet loading = doc.ds("LDL");
		
		boolean res = true;
		
		for (String s : fieldsToCheck) {
			if (isFieldEmpty((DataField) loading.getData(s))) {
				res = false;
				break;
			}
		}
		return res;
	}

	/**
	 * Null content, or a String that is blank after trimming, counts as empty. For example, "  "
	 * gives true and an Integer 0 gives false.
	 */
	public boolean isFieldEmpty(DataField fieldToCheck) {
        assert fieldToCheck != null;
        Object content = fieldToCheck.getContent();
        return (content == null || content instanceof String
                && ((String) content).trim().length() == 0);
    }
	
	/**
	 * Registers the lock rule, makes all header fields read-only, and fully locks the line editor
	 * for "Control Results". btnAdd is read directly, so getBtnAdd must run first, as
	 * initVisualControls does.
	 */
	public void initRules() {
        
 	 	// Runs on document events with priority 50 and recomputes whether the loading list may
 	 	// still be edited.
 	 	addRule(getDocument(),new RuleInterface(){
				public void execute(KernelEvent e){
					boolean enabled = true;
				 	KNumberedSubDataSet ldl_sds = (KNumberedSubDataSet)getDocument().ds("LDL");
				      // Sub-documents are numbered 1 to countDocuments. A single line with a T1
				      // instance id turns editing off for the whole list.
				      for(int j =1; j<=ldl_sds.countDocuments();j++){
				      	DS_LoadingList ldl = (DS_LoadingList) (Object) ldl_sds.getDocument(j);
				      	if(ldl.ds("normal").ds("T1").de("instanceId").getContentInteger()!=null){
				      		enabled = false;
				      	}
				      }
 	 	
				    // Through the table's override, passing false also enables the T1 menu items.
				    getTable().setEnabled(enabled);
					getBtnAdd().setEnabled(enabled);
					
					// Set again after the table call so that the menu reflects this rule's result
					// in both the enabled and disabled cases.
					removeEnabled = updateEnabled = enabled;
					getDocument().ds("normal").ds("LDL").setEnabled(enabled);
					refreshMenuItemStates();
				}
		 },50);

		 			 
		 // Header fields only display document data and are never edited on this screen.
		 Fcx_OffCod.setEnabled(false);
		 Fcx_OffNam.setEnabled(false);
		 Fld_Model.setEnabled(false);
		 Fld_Regime.setEnabled(false);
			Fld_RegYear.setEnabled(false);
			Fld_RegSer.setEnabled(false);
			Fld_RegNbr.setEnabled(false);
			 Fcx_DecCod.setEnabled(false);
			 Fcx_DecNam.setEnabled(false);
			Fld_RegDat.setEnabled(false);
		 	Fld_DecYea.setEnabled(false);
		 	Fld_DecRef.setEnabled(false);
		 	Fld_AssYea.setEnabled(false);
		 	Fld_AssSer.setEnabled(false);
		 	Fld_AssNbr.setEnabled(false);
		 	Fld_AssDat.setEnabled(false);
			Fld_NbrItm.setEnabled(false);
			Fld_PstNum.setEnabled(false);

			D_asysad sad =(D_asysad)getDocument();
		 	// In the "Control Results" operation the loading list, table and Add button are
		 	// disabled, whatever the lock rule decided.
		 	if(sad.getOperationClassName().equals("Control Results")){
		 			DataSet loadingList = sad.ds("LDL");
				 	loadingList.setEnabled(false);
				 	/* Buttons/Table */
					getTable().setEnabled(false);
					btnAdd.setEnabled(false);
			}
	}
	
    /**
     * Pushes the three flags to the four menu items. View T1 and Validate Departure share
     * t1ViewEnabled.
     */
    private void refreshMenuItemStates() {
        getItmRemove().setEnabled(removeEnabled);
        getItmUpdate().setEnabled(updateEnabled);
        getItmViewT1().setEnabled(t1ViewEnabled);
        getItmExitT1().setEnabled(t1ViewEnabled);
    }
	
	/**
	 * Plain getter and setter pair for canContinue.
	 */
	public boolean canContinue() {
		return canContinue;
	}
	
	public void setCanContinue(boolean canContinue) {
		this.canContinue = canContinue;
	}
	
	/**
	 * Looks up a translated message under the "un.asybrk" bundle, keyed by the given text.
	 */
	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}

}
