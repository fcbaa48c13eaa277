/*
 * Shows one declaration's header fields read-only, above a table of result rows that each give a
 * reference, an administration, an item and a colour, with a right-click menu on each row. The
 * constructor's i18n setup lays out the labels, and initVisualControls calls getTable, which
 * builds the table, its scroll pane, the popup menu and a shared mouse listener the first time.
 * initFacets binds each header field to a path in the D_asysad document and installs the table
 * controller, so it must run before any menu action, because they all read rows through that
 * controller. A menu action takes the selected row's dataset and fires a StartOperationEvent.
 * Retrieve and View Criteria are enabled only when haveAccess finds the row's administration among
 * the user's authorised ones, which are fetched from the middle tier and cached in authorisedAdms
 * and admin.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.search.ResultItem;
import so.swing.IconResourcer;
import so.swing.KBarCode;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.admitmsel.D_AdmItmSel;
import un.broker.asysad.D_asysad;
import un.broker.client.swing.AbstractTableFacetController;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_SadAdmItmSel extends AWVisualTemplate {
	
	
	/**
	 * Barcode of the declaration identifier
	 */
	public transient KBarCode Lbl_BarCode = new KBarCode();
	
	/**
	 * Assigned in initFacets by casting the panel's document, and null before that.
	 */
	D_asysad sad = null;
	 
	private transient ElfField Fld_Model;
	private transient ElfField Fld_Regime;
	private transient ElfField Fld_RegYear;
	private transient ElfField Fld_RegSer;
	private transient ElfField Fld_RegNbr;
	private transient ElfField Fld_RegDat;
	private transient ElfField Fld_DecYea;
	private transient ElfField Fld_DecRef;
	private transient ElfField Fcx_DecCod;
	private transient ElfField Fcx_DecNam;
	private transient ElfField Fld_AssYea;
	private transient ElfField Fld_AssSer;
	private transient ElfField Fld_AssNbr;
	private transient ElfField Fld_AssDat;
	private transient ElfField Fld_PstNum;
	private transient ElfField Fld_NbrItm;


	private transient ElfField fld_ItmNbr;
	private transient ElfField Fcx_OffCod;
	private transient ElfField Fcx_OffNam;
	
	{
		// Instance initializer: it runs after the superclass constructor returns and before the
		// constructor body, so every field is already taken from the pool when the layout code
		// adds it.
		Fld_Model = elfFieldPool.getElfField();
		Fld_Regime = elfFieldPool.getElfField();
		Fld_RegYear = elfFieldPool.getElfField();
		Fld_RegSer = elfFieldPool.getElfField();
		Fld_RegNbr = elfFieldPool.getElfField();
		Fld_RegDat = elfFieldPool.getElfField();
		Fld_DecYea = elfFieldPool.getElfField();
		Fld_DecRef = elfFieldPool.getElfField();
		Fcx_DecCod = elfFieldPool.getElfField();
		Fcx_DecNam = elfFieldPool.getElfField();
		Fld_AssYea = elfFieldPool.getElfField();
		Fld_AssSer = elfFieldPool.getElfField();
		Fld_AssNbr = elfFieldPool.getElfField();
		Fld_AssDat = elfFieldPool.getElfField();
		Fld_PstNum = elfFieldPool.getElfField();
		Fld_NbrItm = elfFieldPool.getElfField();
		
		fld_ItmNbr = elfFieldPool.getKTextField();
		Fcx_OffCod = elfFieldPool.getElfField();
		Fcx_OffNam = elfFieldPool.getElfField();
		
	}
    /**
     * Created lazily by getTable and null until then, which is why enableAdmSelPanel checks for
     * null.
     */
    private transient KTable table;
    /**
     * Assigned only in initFacets; getResultItem, preparePopupMenu and the three menu actions
     * dereference it without a check.
     */
    private  transient AbstractTableFacetController controller;
    /**
     * Registered on both the table and its scroll pane. Clicks on the scroll pane's empty area
     * have a JScrollPane source, so they only disable the View item.
     */
    private class PopupMenuActivator extends MouseAdapter 
	{
    	
    	public void mouseClicked(MouseEvent e) {
			
    		// Final copy so the Runnable below can still read the event after this method has
    		// returned.
    		final MouseEvent event = e;
    		
    		int row = -1;
    		// A left click never opens the menu: it only selects the row under the pointer and
    		// enables View when there is such a row.
    		if (e.getButton() == MouseEvent.BUTTON1){
	    		if ( ! (e.getSource() instanceof KTable))
	    		{
	    			item.setEnabled(false);
	    			return;
	    		}
	    		// rowAtPoint gives -1 when the click lands below the last row, for example in an
	    		// empty table.
	    		row = ((KTable)e.getSource()).rowAtPoint(e.getPoint());
	    		if (row != -1)
	    		{ 
	    			item.setEnabled(true);    		
	    			table.setRowSelectionInterval(row, row);
	    		}
	    		else
	    		{
	    			item.setEnabled(false);
	    		}
	    		return;
    		}
    		
    		
			// Preparation and display are deferred to a later turn of the event thread, so the row
			// selection and item states are worked out when the menu is actually shown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenu(event);
					if (popupMenu != null) {
						popupMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				}
			});
		}
    	
    }
    
    /**
     * Sets the three menu items for the row under the event point and selects that row, consulting
     * haveAccess for the row's administration. View depends only on whether a row was hit, while
     * Retrieve and View Criteria also need access.
     */
    protected void preparePopupMenu(MouseEvent event) {
    	//only rows of the table get an active menu
    	if ( ! (event.getSource() instanceof KTable))
		{
			item.setEnabled(false);
	    	itemRetreive.setEnabled(false);
	    	itemViewCriteria.setEnabled(false);
			return;
		}
		int row = ((KTable) event.getSource()).rowAtPoint(event.getPoint());		
		if (row != -1)
		{ 
			// The controller unwraps the row's ResultItem; the item's "normal" sub-dataset holds
			// the ADM element that is checked for access.
			DataSet dataSet = controller.getDocument(row);
			DataSet admItmSel = dataSet.ds("normal");
			if (haveAccess(admItmSel))
			{
				itemRetreive.setEnabled(true);    
				itemViewCriteria.setEnabled(true);
			} 
			else
			{
				// With only the three items added by createPopupMenu the count is 3, so both items
				// are disabled. A menu that holds exactly four components keeps their previous
				// enabled state.
				if (popupMenu.getComponentCount() != 4)
				{
					itemRetreive.setEnabled(false);    
					itemViewCriteria.setEnabled(false);
				}
			}
			// View stays available for any hit row, whatever the access result.
			item.setEnabled(true);    		
			table.setRowSelectionInterval(row, row);
		}
		else
		{
			item.setEnabled(false);
			itemRetreive.setEnabled(false);    
			itemViewCriteria.setEnabled(false);
		}
    }
    
    /**
   	 * Disable or enable the user action on the panel
   	 * 
   	 * @param action, true to enable and false to disable the action
   	 */
   	public void enableAdmSelPanel(boolean action) 
   	{   		
   		if (table != null)
   		{
   			table.setEnabled(action);
   		}
   	}
   
    protected transient JPopupMenu popupMenu;
    private transient JMenuItem item;
    private JMenuItem itemRetreive;
    private JMenuItem itemViewCriteria;
    
    /**
     * Runs once, from the first getTable call, and adds View, Retrieve and View Criteria in that
     * order. Each listener acts on the table's current selection, which the activator has already
     * set to the clicked row.
     */
    private void createPopupMenu() {
		popupMenu = new JPopupMenu();
		item = new JMenuItem(
			lng("View"), 
			IconResourcer.getIcon("img/Btn_View_Normal.gif"));
		item.addActionListener(new ActionListener() {
			Object[] param = new Object[2];
			public void actionPerformed(ActionEvent e) {				
				param[0] = new Integer(table.getSelectedRow());
	            param[1] = new Integer(0);     	
				viewAdmItmSel();
			}
		});

		popupMenu.add(item);
		
		itemRetreive = new JMenuItem(
				lng("Retrieve"), 
				IconResourcer.getIcon("img/Btn_Open_Normal.gif"));
		itemRetreive.addActionListener(new ActionListener() {
			Object[] param = new Object[2];
			public void actionPerformed(ActionEvent e) {				
				param[0] = new Integer(table.getSelectedRow());
	            param[1] = new Integer(0);     	
				retreiveAdmItmSel();
			}
		});
		popupMenu.add(itemRetreive);
		
    	itemViewCriteria = new JMenuItem(
				lng("View Criteria"), 
				IconResourcer.getIcon("img/Btn_ViewCriteria.gif"));
		itemViewCriteria.addActionListener(new ActionListener() {
			Object[] param = new Object[2];
			public void actionPerformed(ActionEvent e) {				
				param[0] = new Integer(table.getSelectedRow());
	            param[1] = new Integer(0);     			
				viewCriteria();
			}			
		});
		popupMenu.add(itemViewCriteria);
    }
    
	
	/**
	 * Starts the Retrieve operation for the selected administration item.
	 */
	protected void retreiveAdmItmSel() 
	{
		// Uses the "keys" sub-dataset of the selected row's document. When that dataset is absent,
		// nothing is fired.
		DataSet dataSet = controller.getDocument(table.getSelectedRow());
		DataSet keys = dataSet.ds("keys");
		if (keys != null)
		{
			 String binderName = "un.asybrk B_AdmItmSel";
			 KernelEvent evt = new StartOperationEvent(binderName, getDocument(), "Retrieve", keys);
	         getDocument().fire(evt);	        	 
		}		
	}
    
	/**
	 * On the first call, and again on every call while authorisedAdms is still null, it sends the
	 * middle-tier event and reads USR_AUTHORIZED_ADM. "ALL", in any case, sets admin, which stays
	 * true from then on; any other non-empty value is split on commas. Example: "A1,B2" gives
	 * ["A1","B2"], and a row with ADM "b2" matches because the comparison ignores case. The parts
	 * are not trimmed, so "A1, B2" yields " B2". An empty or null result grants nothing, and the
	 * query repeats on the next call.
	 */
	private  boolean haveAccess(DataSet admItmSel) 
	{
		String administration = admItmSel.de("ADM").getString("");
		
		if(authorisedAdms == null)
		{
			TransactionEvent te = getDocument().applyMiddleEvent(3064, new DataSet());
			DataSet result = te.getResult();
			if (result != null)
			{
				
				String usrAuthorizedAdm = result.de("USR_AUTHORIZED_ADM").getString("").trim();
				  
			
				if(usrAuthorizedAdm.equalsIgnoreCase("ALL"))
				{
					admin = true;
				}else if(! usrAuthorizedAdm.equals(""))
				{
					authorisedAdms = usrAuthorizedAdm.split(",");
				}
				
			}
			
		}
		if(admin)
		{
			return true;
		}
		if(authorisedAdms != null && authorisedAdms.length > 0)
		{
			for(int i=0; i < authorisedAdms.length; i++)
			{
				String string = authorisedAdms[i];
				
			
					
				if(string.equalsIgnoreCase(administration)){
					return true;
				}
				
				
			}
		}
		
		return false;
		
	}

	/**
	 * Builds a fresh key set from the selected row: YER, CUO, DEC, NBR and DAT come from its SAD
	 * sub-dataset (YEA is stored as YER), and ITM and ADM come from the row itself.
	 */
	protected void viewCriteria() 
	{	
		String OP_VIEW_RED = "View criteria (red)";
		String OP_VIEW_YELLOW = "View criteria (yellow)";
		String OP_VIEW_BLUE = "View criteria (blue)";
		String OP_VIEW_GREEN = "View criteria (green)";
		String OP_VIEW_QUERY = "View criteria (Query)";
		
		DataSet dataSet = controller.getDocument(table.getSelectedRow());
		DataSet admItmSel = dataSet.ds("normal");
		if (admItmSel != null)
		{
			DataSet keys = new DataSet("keys");
			keys.add("YER");
			keys.de("YER").copyFrom(admItmSel.ds("SAD").de("YEA"));
			
			keys.add("CUO");
			keys.de("CUO").copyFrom(admItmSel.ds("SAD").de("CUO"));
			
			keys.add("DEC");
			keys.de("DEC").copyFrom(admItmSel.ds("SAD").de("DEC"));
			
			keys.add("NBR");
			keys.de("NBR").copyFrom(admItmSel.ds("SAD").de("NBR"));
			
			keys.add("ITM");
			keys.de("ITM").copyFrom(admItmSel.de("ITM"));
			
			keys.add("ADM");
			keys.de("ADM").copyFrom(admItmSel.de("ADM"));
			
			keys.add("DAT");
			keys.de("DAT").copyFrom(admItmSel.ds("SAD").de("DAT"));
			
			// The operation name depends on the colour description compared with the localized
			// colour labels. Example: a description equal to lng("Blue") selects "View criteria
			// (blue)", and a description matching none of them keeps "View".
			String oper = "View";
			if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Red")))
			{
				oper = OP_VIEW_RED;
			}
			else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Blue")))
			{
				oper = OP_VIEW_BLUE;
			}
			else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Yellow")))
			{
				oper = OP_VIEW_YELLOW;
			}
			else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Green")))
			{
				oper = OP_VIEW_GREEN;
			}
			else if (admItmSel.ds("PTY").ds("COL").de("DSC").getString("").equals(lng("Query")))
			{
				oper = OP_VIEW_QUERY;
			}
			
			// The row's own dataset, not the panel's document, is passed as the event's context,
			// unlike the View and Retrieve actions.
			KernelEvent evt = new StartOperationEvent("un.asybrk B_Criteria_nonGCF", admItmSel, oper, keys);				
			getDocument().fire(evt);


		}		
	}

	/**
	 * Starts the View operation for the selected administration item.
	 */
	protected void viewAdmItmSel() 
	{	
		// Same flow as retreiveAdmItmSel, with the "View" operation on the same binder.
		DataSet dataSet = controller.getDocument(table.getSelectedRow());
		DataSet keys = dataSet.ds("keys");
		if (keys != null)
		{
			 String binderName = "un.asybrk B_AdmItmSel";
			 KernelEvent evt = new StartOperationEvent(binderName, getDocument(), "View", keys);
	         getDocument().fire(evt);	        	 
		}		
	}

	// Data paths of the columns shown in the results table
	private static transient Object[]	DATA_NAMES =
		new Object[] {
			"SADDSC",
		    "ADM",
		    "ITM",
		    "PTY.COL.DSC"
				};
	/**
	 * Stays null until the server returns a non-empty list other than "ALL".
	 */
	private String[] authorisedAdms;
	/**
	 * Once set, haveAccess returns true for every administration without checking the list.
	 */
	private boolean admin = false;
	
    /**
     * <p>Constructs a {@link VP_SadAdmItmSel}.</p>
     */
    public VP_SadAdmItmSel() {
		super("asybrk.SAD", 925, 900);
		initVisualControlsI18n();
    }
    
    
    /**
     * y is always 0, so every offset is the literal x value. When ".AW.DecStd.PERefPrint" is "Y",
     * the assessment block moves left by 10 pixels and gains a "/" label and the post-entry field.
     * Otherwise Fld_PstNum is never placed.
     */
    public void initVisualControls() {
    	Integer y = 0;
    	addTitleStripeAndFlag(0, 0, 925, 25, lng("Selectivity lanes - administrations"));
    
    	addTitledBorder(10, 45, 915, 285, "");
    	add(20+y.intValue(), 60, 100, 20, lng("Customs Office"));
    	add(380+y.intValue(), 80, 250, 20, lng("Identification of the declaration"));
    	add(20+y.intValue(), 121, 41, 20, lng("Model"));
    	add(100+y.intValue(), 120, 150, 20, lng("Customs reference"));
    	add(20+y.intValue(), 180, 100, 20, lng("Declarant"));
    	add(380+y.intValue(), 120, 160, 20, lng("Declarant reference"));
    	
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550+y.intValue(), 120, 150, 20, lng("Assessment reference")); 
			add(712+y.intValue(), 140, 3, 20, "/");
			add(840+y.intValue(), 120, 80, 20, lng("Nbr of Items")); 
		}else {
			add(560+y.intValue(), 120, 150, 20, lng("Assessment reference"));
			add(840+y.intValue(), 120, 80, 20, lng("Nbr of Items"));
		}
		
		// Builds the table and scroll pane now; the later call in initFacets returns this same
		// instance.
		getTable();
		
    	add(20+y.intValue(), 80, 41, 20, Fcx_OffCod, lng("Office Code"));
    	add(70+y.intValue(), 80, 150, 20, Fcx_OffNam, lng("Office Name"));
    	add(20+y.intValue(), 140, 30, 20, Fld_Model, lng("Model of Declaration"));
       	add(60+y.intValue(), 140, 10, 20, Fld_Regime, lng("General Regime"));
       	add(100+y.intValue(), 140, 40, 20, Fld_RegYear, lng("Registration Year"));
       	add(150+y.intValue(), 140, 15, 20, Fld_RegSer, lng("Registration serial"));
       	add(170+y.intValue(), 140, 100, 20, Fld_RegNbr, lng("Registration number"));  	
       	add(280+y.intValue(), 140, 80, 20, Fld_RegDat, lng("Registration Date"));	 
       	add(380+y.intValue(), 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
       	add(430+y.intValue(), 140, 100, 20, Fld_DecRef, lng("Declarant reference number")); 
       	add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
       	setBarcodeProperties(Lbl_BarCode);
       	add(20+y.intValue(), 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
       	add(20+y.intValue(), 240, 300, 80, Fcx_DecNam, lng("Declarant Name")); 
       	
       	if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
       		add(550+y.intValue(), 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
           	add(600+y.intValue(), 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
           	add(620+y.intValue(), 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));   
	       	add(727+y.intValue(), 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
	       	add(749+y.intValue(), 140, 80, 20, Fld_AssDat, lng("Assessment Date")); 
       	}else {
       		add(560+y.intValue(), 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
           	add(610+y.intValue(), 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
           	add(630+y.intValue(), 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));  
	       	add(740+y.intValue(), 140, 80, 20, Fld_AssDat, lng("Assessment Date")); 
       	}
        
        // This check reads the "Client.AW.DecStd.PERefPrint" key, not the one used above. Both
        // branches place Fld_NbrItm identically, and only the else branch adds a second titled
        // border.
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
        	add(840+y.intValue(), 140, 30, 20, Fld_NbrItm, lng("Number of items")); 
        }else {
			add(840+y.intValue(), 140, 30, 20, Fld_NbrItm, lng("Number of items")); 
			addTitledBorder(10, 360, 915, 500, "");
		}
    }


	/**
	 * The cast requires the panel's document to be a D_asysad. Each header field is bound to a
	 * document path with a format string, and Fcx_DecNam is bound as a multi-line memo.
	 */
	public void initFacets() {
    	this.sad = (D_asysad)getDocument();
    	
    	addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
    	addFacetText(Fcx_OffCod,sad.ds("IDE").ds("CUO").de("COD"), "UN5");
    	addFacetText(Fcx_OffNam,sad.ds("IDE").ds("CUO").de("NAM"), "X35");
    	addFacetText(Fld_Model,sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
    	addFacetText(Fld_Regime,sad.ds("IDE").ds("TYP").de("PRC"), "N1");
    	addFacetText(Fld_RegYear,sad.ds("AST").de("RYR"), "N4");
    	addFacetText(Fld_RegSer,sad.ds("IDE").ds("REG").de("SER"), "U1");
    	addFacetText(Fld_RegNbr,sad.ds("IDE").ds("REG").de("NBR"), "N11"); 	
    	addFacetDate(Fld_RegDat,sad.ds("IDE").ds("REG").de("DAT"), "Date");
    	addFacetText(Fld_DecYea,sad.ds("DEC").ds("REF").de("YER"), "N4");
    	addFacetText(Fcx_DecCod,sad.ds("DEC").de("COD"), "UX17");
    	addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"), "N4");
    	addFacetText(Fld_AssSer,sad.ds("IDE").ds("AST").de("SER"), "U1");
    	addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"), "N2");
    	addFacetText(Fld_AssNbr,sad.ds("IDE").ds("AST").de("NBR"), "N11");  	
		addFacetDate(Fld_AssDat,sad.ds("IDE").ds("AST").de("DAT"), "Date");
		addFacetMemo(Fcx_DecNam,sad.ds("DEC").de("NAM"), "X110*3*35");
		addFacetText(Fld_DecRef,sad.ds("DEC").ds("REF").de("NBR"), "UN11");
		addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		
		// Headers pair by position with the paths in DATA_NAMES, so the two arrays must keep the
		// same length and order.
		String[] columnNames = { 
				lng("Reference nbr"), 
				lng("Administration"), 
				lng("Item"), 
				lng("Colour") };
		
		// A temporary field wrapping the ADM element, used as the data element of the table facet.
		DataField d = new DataField("TMP", de("ADM"));
		
		// The controller reads its rows as an Object[] of ResultItem. It reports 0 rows when there
		// is no current data or its content is null, and it accepts any data offered to it.
		this.controller = 
			new AbstractTableFacetController(columnNames, DATA_NAMES, null, false, false) {
				public DataSet getDocument(int row) {
					ResultItem item = (ResultItem)getValue(row);
					return item != null ? item.getDocument() : null;
				}
				
				public int getRowSize() {
		    		if (null==getCurrentData()){
		    			return 0;
		    		}else{
		    			return (currentData.getContent()!=null)?((Object[])currentData.getContent()).length:0;
		    		}
					
				}
				
				public Object getValue(int row) {
					return getCurrentData().getContent() != null ? 
							((Object[])getCurrentData().getContent())[row] : null;
				}

				public boolean supportData(Object data) {
					return true;
				}				
			};
		KTable table = getTable();
		addVisualFacet((VisualFacet) new VisualFacetJTable(d, table, controller, true));
		getDocument().getStartedOperation();
		
	 }



	/**
	 * Every header field is disabled, so the panel only displays the declaration; the table also
	 * starts disabled until enableAdmSelPanel(true) is called.
	 */
	public void initRules() {
		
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
	}

    
    /**
     * Every row gives the same class name, so the row argument is ignored.
     */
    public String getDocumentClass(int row) 
    {
    	return D_AdmItmSel.class.getName();
    }
  
    public ResultItem getResultItem(int row)
    {
    	return (ResultItem)controller.getValue(row);
    }
    
    public DataSet getKeys(int row) 
    {
    	ResultItem item = getResultItem(row);
    	return item != null ? item.getKeys() : null;
    }
    
    public void refresh() 
    {
    	
    }
    
    /**
     * A row with no ResultItem has no access to any operation.
     */
    public boolean hasAccess(int row, Operation op) 
    {
    	ResultItem item = getResultItem(row);
    	return item != null ? item.hasAccess(op) : false;
    }
    
    /**
	 * Return the table with administrations<br>
	 * If not yet set, create the table<br>
	 *
	 * @return the table
	 */
	public KTable getTable() 
	{
		
		// Built once: rows alternate between light grey (245) and white, single selection only.
		// Example: on a panel 900 pixels high the scroll pane is 880 by 350 at (30,450), because
		// its height is the panel height at this moment minus 550.
		if (table == null)
		{
			Color evenColor = new Color(245,245,245);
			Color oddColor = new Color (255,255,255);
			
			this.table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, 
					getDefaultJLabelBackground(), getDefaultJLabelForeground());
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.table.setBackground(Color.WHITE);		
			this.table.setOpaque(false);
			this.table.setFocusable(true);
			this.table.setEnabled(false);

			JScrollPane sp = new JScrollPane(this.table);			
			sp.setBorder(BorderFactory.createBevelBorder(
				 BevelBorder.LOWERED,Color.LIGHT_GRAY,
				 Color.LIGHT_GRAY,Color.LIGHT_GRAY, Color.LIGHT_GRAY)
			);

			
			sp.setLocation(30,450);
			sp.setSize(880, getHeight()-550);
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);
			
			// The menu and a single activator instance are created inside the null check, so
			// repeated getTable calls never add duplicate listeners.
			createPopupMenu();
			PopupMenuActivator p = new PopupMenuActivator();
			sp.addMouseListener(p);
			this.table.addMouseListener(p);
			
			sp.setFocusable(true);
	    	add(sp);

		}
		return table;
	}
	
	/**
	 * Retrieve labels
	 * @param property the label key
	 * @return the translated label
	 */
    private static String lng(String property)
    {
    	// Every label is looked up in the "un.asybrk" message bundle.
    	return IntlObj.createMessage("un.asybrk", property);
    }
    
    /**
     * Set the rendering properties for the given KBarCode which is expected to render
	 * the barcode of a given Declaration
	 * 
     * @param barCode, KBarCode
     */
    public void setBarcodeProperties(KBarCode barCode)
	{
		barCode.setBarCodeType(13);

		barCode.setTitle("");
		barCode.setCheckCharacter(true);		
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		// Sizes are in centimetres: bars 1.1 high with 0.1 left and top margins, drawn black on
		// white.
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}
     
	
	
   
}
