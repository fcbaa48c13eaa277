/*
 * Shows a declaration's header fields read-only above a table of historic write-off rows, with a
 * popup menu that opens a row. initVisualControls lays out labels and fields and builds the table
 * through getTable. initFacets binds the fields to the D_asysad document and the table to its
 * "HIS" data through controller, so getResultItem, getKeys and hasAccess work only after
 * initFacets has run. A click on the table or its scroll pane selects the row under the pointer,
 * and the menu item fires kernel event 21725 to the document with that row's index.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.client.facets.table.TableFacetController;
import so.kernel.core.search.ResultItem;
import so.swing.IconResourcer;

import un.adtcommons.client.swing.ArrayResultItemTableFacetController;
import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.broker.writeoff.historic.D_HisWriteOff;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_HisWriteOff extends AWVisualTemplate {

	private static final long serialVersionUID = 1L;

	private transient JTable table;
	private transient TableFacetController controller;
	protected transient JPopupMenu popupMenu;
 	private transient JMenuItem item;
 	
	/**
	 * Every field comes from the shared pool; fld_ItmNbr alone is a KTextField.
	 */
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField(); 
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField(); 
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	private transient ElfField fld_ItmNbr = elfFieldPool.getKTextField();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	
	/**
      * Mouse clicked listener for activating the popup menu.
      */
     private class PopupMenuActivator extends MouseAdapter{
     	/**
     	 * The event is copied into a final local so the Runnable can use it; invokeLater runs the
     	 * row selection and show after the current event has been handled, and the menu opens on
     	 * any click, not only on a popup-trigger click.
     	 */
     	public void mouseClicked(MouseEvent e) {
                final MouseEvent event = e;
                SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                           preparePopupMenu(event);
                           if(popupMenu != null) {
                                popupMenu.show(event.getComponent(), event.getX(), event.getY());
                           }
                     }
                });
           }
      }

 	/**
 	 * Decides whether the menu item applies: it is enabled only when the click landed on a table
 	 * row, and that row becomes the selection that the action later reads.
 	 */
 	protected void preparePopupMenu(MouseEvent event) {
 		

 		// Clicks on the scroll pane outside the table arrive with the JScrollPane as source, so
 		// the menu still opens but with the item disabled.
 		if (!(event.getSource() instanceof JTable)) {
			item.setEnabled(false);
			return;
		}
 		
 		// rowAtPoint returns -1 below the last row, for example on an empty table.
 		int row = ((JTable)event.getSource()).rowAtPoint(event.getPoint());
 	
 		if (row != -1) {
            item.setEnabled(true);
        	// The table is disabled, so clicks do not select rows; this call is the only source of
        	// the selection, and a click on row 3 selects exactly row 3.
        	table.setRowSelectionInterval(row, row);
		} else {
			item.setEnabled(false);
		}
 	}

 	private void createPopupMenu(){
 		popupMenu = new JPopupMenu();
 		item = new JMenuItem(lng("View last version"), IconResourcer.getIcon("img/Btn_View_Normal.gif"));
 		item.addActionListener(new ActionListener() {
 			// This one array is reused on every click: slot 0 holds the selected row and slot 1 is
 			// always 0.
 			Object[] param = new Object[2];
 			public void actionPerformed(ActionEvent e){
				param[0] = new Integer(table.getSelectedRow());
 				param[1] = new Integer(0);
 				// Event code 21725 carries the array as payload; refresh uses 21724.
 				getDocument().fire(new KernelEvent(param, 21725));
			}
		});
 		popupMenu.add(item);
 		}
 	
 	/**
 	 * Matched by index with columnNames in initFacets, so column i shows data name i; the two
 	 * arrays must keep the same order and length.
 	 */
 	private static transient String[] DATA_NAMES = {
		"keys.IDE.TYP",
		"keys.IDE.REF",
		"SAD.ITM",
		"EXT.CTN",
		"EXT.NBR",
		"EXT.WGT"		
	};
	
	public VP_HisWriteOff() {
		// The size matches the 925-wide title stripe drawn in initVisualControls.
		super("asybrk.SAD", 925, 900);
		initVisualControlsI18n();
	}
	
	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 925, 25,lng("SAD - Write off Historic"));
				
		addTitledBorder(10,  45, 915, 285, "");
		add(20,  60, 100, 20,lng("Customs Office"));
		add(20, 121, 41, 20,lng("Model"));
		add(100, 120, 160, 20,lng("Customs reference"));

		add(20, 180, 100, 20,lng("Declarant"));
		add(380, 120, 160, 20,lng("Declarant reference"));
		// With the property set to "Y", the assessment block moves 10 pixels left and gains a "/"
		// label; the field layout below checks the same key and must stay in step.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			add(550, 120,150, 20,lng("Assessment reference"));
			add(712, 140,3, 20,"/");
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}
		else{
			add(560, 120,150, 20,lng("Assessment reference"));
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}
		
		
		addTitledBorder(10, 370, 915, 500, "");
		
	
		add(20, 80, 41, 20, Fcx_OffCod,lng("Office Code"));
		add(70, 80, 150,20, Fcx_OffNam,lng("Office Name"));
		add(20, 140, 30, 20, Fld_Model,lng("Model of Declaration"));
		add(60, 140, 10, 20,Fld_Regime,lng("General Regime"));
		add(100, 140, 40, 20,Fld_RegYear,lng("Registration Year"));
		add(150, 140, 15, 20,Fld_RegSer ,lng("Registration serial"));
		add(170, 140, 100, 20,Fld_RegNbr,lng("Registration number"));
		add(280, 140, 80, 20,Fld_RegDat,lng("Registration Date"));
		add(380, 140, 40, 20,Fld_DecYea,lng("Declarant reference Year"));
		add(430, 140, 100, 20,Fld_DecRef,lng("Declarant reference number"));
		add(20, 200, 140, 20,Fcx_DecCod,lng("Declarant Code"));
		add(20, 240, 300, 80,Fcx_DecNam,lng("Declarant Name"));
		// The "Y" layout adds Fld_PstNum at x 727, just after the "/" label at 712, between the
		// assessment number and the date.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			add(550, 140, 40, 20,Fld_AssYea,lng("Assessment Year"));
			add(600, 140,15, 20,Fld_AssSer,lng("Assessment Serial"));
			add(620, 140, 100, 20,Fld_AssNbr,lng("Assessment Number"));
			add(727, 140,18, 20,Fld_PstNum,lng("Post-entry nb."));
			add(749, 140, 80, 20,Fld_AssDat,lng("Assessment Date"));
		}
		else{
			add(560, 140, 40, 20,Fld_AssYea,lng("Assessment Year"));
			add(610, 140,15, 20,Fld_AssSer,lng("Assessment Serial"));
			add(630, 140, 100, 20,Fld_AssNbr,lng("Assessment Number"));
			add(740, 140, 80, 20,Fld_AssDat,lng("Assessment Date"));
		}
		// Both branches put the item count at the same spot, so this key does not change the
		// layout.
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){	
			add(840, 140, 30, 20, Fld_NbrItm,lng("Number of items"));
		}
		else{
			add(840, 140, 30, 20, Fld_NbrItm,lng("Number of items"));
		}
			
		
		// Builds the table and adds its scroll pane inside the lower border at (20, 380); later
		// calls return the same instance.
		getTable();
		
		
	}

	@SuppressWarnings("deprecation")
	public void initFacets(){
		// The document must be a D_asysad, or the cast fails.
		D_asysad sad = (D_asysad)getDocument();
		addFacetText (Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"),"UN5");
		addFacetText (Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"),"X35");
		addFacetText (Fld_Model,sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
		addFacetText (Fld_Regime,sad.ds("IDE").ds("TYP").de("PRC"),"N1");
		addFacetText (Fld_RegYear, sad.ds("AST").de("RYR"),"N4");
		addFacetText (Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"),"U1");
		addFacetText (Fld_RegNbr,sad.ds("IDE").ds("REG").de("NBR"),"N11");
		addFacetDate(Fld_RegDat,sad.ds("IDE").ds("REG").de("DAT"),"Date");
		addFacetText(Fld_DecYea,sad.ds("DEC").ds("REF").de("YER"),"N4");
		addFacetText(Fcx_DecCod,sad.ds("DEC").de("COD"),"DecCod");
		addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"),"N4");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"),"U1");
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"),"N2");
		addFacetText(Fld_AssNbr,sad.ds("IDE").ds("AST").de("NBR"),"N11");
		addFacetDate(Fld_AssDat,sad.ds("IDE").ds("AST").de("DAT"),"Date");
		addFacetMemo(Fcx_DecNam,sad.ds("DEC").de("NAM"),"X110*3*35");
		addFacetText(Fld_DecRef,sad.ds("DEC").ds("REF").de("NBR"),"UN11"); 
		addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"),"N3");
		
		// Bound through the panel's own ds() rather than through sad.
		addFacetNumeric(fld_ItmNbr, ds("TEM").ds("CTN").de("ITN"),"~@##0");
		
      	String[] columnNames = {
			lng("Type"),
			lng("Reference"),
			lng("Item in SAD"),
			lng("Container"),
			lng("Number of packages"),
			lng("Gross weight")
      	};

     	// The table reads its rows from the document element "HIS", wrapped in a data field named
     	// "TMP".
     	DataField d = new DataField("TMP", de("HIS"));
		controller = new ArrayResultItemTableFacetController(columnNames, DATA_NAMES, null, false, false);
		// This local shadows the field, but getTable returns that same field instance.
		JTable table = getTable();
		addVisualFacet(new VisualFacetJTable(d, table, controller, true));	 

	
	}
	
	/**
	 * Every row maps to D_HisWriteOff, whatever its index.
	 */
	public String getDocumentClass(int row) {
		return D_HisWriteOff.class.getName();
	}

	/**
	 * Needs the controller from initFacets; before that, controller is null and this call throws.
	 */
	public ResultItem getResultItem(int row) {
		return (ResultItem)controller.getValue(row);
	}
	
	public DataSet getKeys(int row) {
		ResultItem item = getResultItem(row);
		// Returns null when the row has no result item.
		return item!=null ? item.getKeys() : null;
	}
	
	public void refresh(){
		// Passes the document itself as the payload of event 21724.
		getDocument().fire(new KernelEvent(getDocument(), 21724));
	}
	
	public boolean hasAccess(int row, Operation op) {
		ResultItem item = getResultItem(row);
		// A row without a result item grants no operation.
		return item!=null ? item.hasAccess(op) : false;
	}
	
	/**
	 * Disables every header field so the panel is read-only; fld_ItmNbr is not on this list.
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
		Fld_PstNum.setEnabled(false);
		Fld_NbrItm.setEnabled(false);
	}
	
	/**
	 * Lazily builds the table once, with alternating rows of light grey 245 and white.
	 */
	public JTable getTable() {
		if (table == null) {
			Color evenColor = new Color(245, 245, 245);
			Color oddColor = new Color(255, 255, 255);
			table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The alpha of 0 and the non-opaque table, viewport and scroll pane let the panel
			// background show through.
			table.setBackground(new Color(255, 255, 255, 0));
			table.setOpaque(false);
			table.setFocusable(true);
			// A disabled table ignores clicks, so row selection is left to preparePopupMenu.
			table.setEnabled(false);			
			

			
			JScrollPane sp= new JScrollPane(table);
            sp.getViewport().setOpaque(false);
            sp.setOpaque(false);
			// Creating the menu before the listeners are attached ensures item exists when
			// preparePopupMenu runs.
			createPopupMenu();
			PopupMenuActivator p = new PopupMenuActivator();
			// The listener sits on both the scroll pane and the table, so clicks on empty viewport
			// space also open the menu.
			sp.addMouseListener(p);
			table.addMouseListener(p);
			table.setOpaque(false);
			sp.setFocusable(true);
			add(20, 380, 880,480, sp);
		}
		return table;
	}
	
	/**
	 * Looks up each label in the "un.asybrk" message bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
