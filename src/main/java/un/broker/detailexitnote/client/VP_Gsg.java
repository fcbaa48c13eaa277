/*
 * Shows and edits one gate pass (exit note) for a declaration as an absolutely positioned
 * Swing/AWT form, with a table of exited packages and an optional release-order print button.
 * initVisualControls places labels and fields and builds the item table through getTableListItem.
 * initFacets binds each field to a data element of the document, and initItemTableFacets binds the
 * table, so the table must already exist. initRules then disables the display-only fields. The
 * table's popup menu deletes a row by firing kernel event 2032. The print button sends middle
 * event 3055 for the selected item and shows the returned PDF. The table, the menu item and the
 * button are shared fields that several of these methods dereference.
 */
package un.broker.detailexitnote.client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.core.KNumberedSubDataSet;
import un.kernel.util.JasperPrintingToolClient;

/**
 * View for SAD Exit note
 *
 */
public class VP_Gsg extends AWVisualTemplate 
							implements C_DetailExitNote, ActionListener {
	/**
	 * Only its text is used: initVisualControls passes getText() to add as the caption over the
	 * barcode field.
	 */
	public transient Label lblBarCode = new Label();
	/**
	 * Bound to IDE.BR1 in initFacets and placed under the "Barcode" caption.
	 */
	public transient ElfField Fld_BarIn = elfFieldPool.getElfField();
	/**
	 * Graphical barcode bound to IDE.BAR and drawn with the settings from setBarcodeProperties.
	 */
	public transient KBarCode Lbl_BarCode = new KBarCode();
	private transient ElfField Fld_IdeYea = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeSer = elfFieldPool.getElfField();
	private transient ElfField Fld_IdeNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValDat = elfFieldPool.getElfField();
	private transient ElfField Fdt_ValTim = elfFieldPool.getElfField();
	private transient ElfField Fld_ValUsr = elfFieldPool.getElfField();
	/**
	 * Shed code and name use the UN_SHD_TAB lookup model in initFacets.
	 */
	private transient ElfField Fcx_ShdCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_ShdNam = elfFieldPool.getElfField();
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField();
	private transient ElfField Ftx_DecNam = elfFieldPool.getElfField();
//Consignee
	private transient ElfField Fld_CmpCod = elfFieldPool.getElfField();
	private transient ElfField Ftx_CmpNam = elfFieldPool.getElfField();
//Transporter
	private transient ElfField Fld_TptIde		= elfFieldPool.getElfField();
	private transient ElfField Fcx_TptNatNam 	= elfFieldPool.getElfField();
	private transient ElfField Fld_MstInf 		= elfFieldPool.getElfField();
	private transient ElfField Fld_MstNam 		= elfFieldPool.getElfField();
//Exit date
	private transient ElfField Fld_ExitPlc = elfFieldPool.getElfField(); // place of exit
	private transient ElfField Fdt_ExitDat = elfFieldPool.getElfField(); // date
	private transient ElfField Fdt_ExitTim = elfFieldPool.getElfField(); // time
	private transient ElfField Fld_ExitUsr = elfFieldPool.getElfField(); // user
//Declaration barcode
	public transient ElfField Fld_BarSad = elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefYea	= elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefSer	= elfFieldPool.getElfField();
	private transient ElfField Fld_RegRefNbr	= elfFieldPool.getElfField();

	/**
	 * Stays null until getTableListItem creates it; popupMenuCreation, viewPopup, actionPerformed,
	 * initItemTableFacets and the print handler all dereference it.
	 */
	private KTable tableItemList ;
	private JScrollPane spItemList ;
	/**
	 * The single popup entry: viewPopup sets whether it is enabled, and actionPerformed compares
	 * the event source with it.
	 */
	private MenuItem item ; // menu item to delete a package exited
	private PopupMenu popupMenu;// menu to delete package exited
	private MouseAdapter popupMenuListener ; // listener on popup menu
	/**
	 * One alignment per table column (11, all zero), passed with table_columns to customizeTable.
	 */
	private int[] table_align = {0,0,0,0, 
    							 0,0,0,0, 
    							 0,0,0};
	/**
	 * Column widths in pixels, in the same column order as columnNames.
	 */
	private int[] table_columns = {75,75,75,75,75,75,75,115,115,120,50};
	/**
	 * The order of headers must match dataNames and the visualFacet array index for index.
	 * viewPopup finds the item-number column by the header text lng("Itm no."), so changing that
	 * text breaks the lookup.
	 */
	String[] columnNames = {lng("Cont. No."),lng("Pkg. exited"),lng("Wgt exited"),lng("Tot. Pkgs"),lng("Tot. wgt"),
			   				lng("Pkg. typ."),lng("Seal Nbr."),lng("Marks & nbr 1"),lng("Marks & nbr 2"),lng("Ast. ref."),lng("Itm no.")};
	/**
	 * Data element paths, one per column in the same order as columnNames; actionPerformed copies
	 * all 11 cells of a row in this order.
	 */
	Object[] dataNames = {"SAD.PCK.EXT.CTN.IDE","SAD.PCK.EXT.NBR","SAD.PCK.EXT.GRS","SAD.PCK.NBR","SAD.WGT.GRS",
				  		  "SAD.PCK.TYP.NAM","SAD.PCK.EXT.SEL","SAD.PCK.MK1","SAD.PCK.MK2", "SAD.ASS.ALL",  "SAD.ITM"};
	/**
	 * Created only when the release-order printing property is "Y"; otherwise it stays null and
	 * every use of it is guarded by the same property check.
	 */
	private transient KButton printReleaseOrder = null; // Button that allows to print the release order
	
/**
 * Creation of the Gate pass i.e SAD Exitnote
 */
public VP_Gsg() {
	super("asybrk.SAD",950,510);
	initVisualControlsI18n();
}
	/**
	 * set the properties of the barcode
	 */
	public void setBarcodeProperties(KBarCode lblBarCode){
		// Remaining settings: a check character, Code 128 character set C, a bar height of 1.1 cm,
		// 0.1 cm margins and black on white.
		lblBarCode.setBarCodeType(13);
		lblBarCode.setTitle("");
		lblBarCode.setCheckCharacter(true);
		lblBarCode.setCode128Set('C');
		lblBarCode.setUPCESytem('1');
		lblBarCode.setBarHeightCM(1.1);
		lblBarCode.setLeftMarginCM(0.1);
		lblBarCode.setTopMarginCM(0.1);
		lblBarCode.setBarCodeForeground(Color.black);			
		lblBarCode.setBarCodeBackground(Color.white);
	}
	//================================================================
	void addCompForTitledBorder(	TitledBorder titledBorder, // border name
				String lblName, // border label
				int justification, // justification for border name
				int position, // position for border name
				Container p	)// panel for border to be added to
	{
		// Justification and position are set before delegating, so the border draws its title in
		// place.
		titledBorder.setTitleJustification(justification);
		titledBorder.setTitlePosition(position);

		addCompForBorder(titledBorder, lblName, p);
	}
	//================================================================
	void addCompForBorder(Border branchBorder, // border name
			String lblName, // border name
			Container p // panel for border to be added to
	) {
		// Wraps the centred label in a one-cell grid panel that carries the border. A
		// 10-pixel-high rigid spacer is added to p first, so each bordered label sits 10 pixels
		// below the previous component.
		JPanel branchPanel = new JPanel(new GridLayout(1, 1), false);
		JLabel brachName = new JLabel(lblName, SwingConstants.CENTER);
		branchPanel.add(brachName);
		branchPanel.setBorder(branchBorder);
		java.awt.Component vBox = Box.createRigidArea(new Dimension(0, 10));
	    p.add(vBox);
		p.add(branchPanel);
	}
	/**
	 * Creates and initializes the visual controls
	 */
	public void initVisualControls() {
		// lowerY shifts the transport row below the item table. baseY is 1 for the upper form and
		// is set to 65 before the transport row.
		int lowerY = 500;
		int baseY = 1;
// Title		******************************************************************************
		addTitleStripeAndFlag(0, 0, 950, 24,  lng("Gate pass general information"));
// Barcode	    ******************************************************************************	
		lblBarCode.setText(lng("Barcode"));
 		// The caption text is taken from lblBarCode rather than passed to lng again.
 		add(670,baseY+PADDING+63, 100, 24,lblBarCode.getText());
// Mega border        ***********************************************************************
		addTitledBorder(10,baseY+PADDING+20, 935, PADDING+590+BOTTOM_PADDING,"");
// Office, declarant and consignee panel
		addTitledBorder(15,baseY+PADDING+40, 410+RIGHT_PADDING, PADDING+265+BOTTOM_PADDING,	lng("Office and Declarant"));
// Identification panel
		addTitledBorder(455,baseY+PADDING+40, 485, PADDING+108+BOTTOM_PADDING,	lng("Identification"));
// GoodsExitedfromCustomsArea panel
		addTitledBorder(455,baseY+PADDING+175, 485, PADDING+83+BOTTOM_PADDING,lng("Goods Exited from Customs Area"));				
// Declaration Registrationnumber panel
		addTitledBorder(455,baseY+PADDING+285, 260, PADDING+20+BOTTOM_PADDING,	lng("Declaration registration number"));	
// Declaration Barcode panel
		addTitledBorder(720,baseY+PADDING+285, 220, PADDING+20+BOTTOM_PADDING,	lng("Declaration barcode"));
//Barcode declaration
		add(730, baseY+PADDING+305, 195, 20, Fld_BarSad, lng("Barcode of declaration"));	
// Customoffice			*****************************************************************
		add(35, baseY+PADDING+63, 150, 24, 	lng("Customs office"));
// Gate pass ID	   ******************************************************************	
		add(465, baseY+PADDING+63, 150, 24, lng("Gate Pass ID"));		
// ValidationDate 		**********************************************************************
		add(465, baseY+PADDING+114, 100, 24, lng("Issued on"));//Validation date
// Location 	 **********************************************************************
		add(35, baseY+PADDING+114, 150,24, lng("Location"));//Location
// Declarant      **********************************************************************	
		add(32, baseY+PADDING+190, 150, 24, lng("Declarant"));
// Consignee      **********************************************************************	
		add(230, baseY+PADDING+190, 150, 24, lng("Consignee"));     //Consignee		
//      Place of exit of good Label
 		add(465, baseY+PADDING+200, 210, 20, lng("Place of exit of goods"));	
// Barcode 		* ********************************************************************			
//      Barcode
		Lbl_BarCode.setBounds(250, 35, 200, 20);
		// Positioned with setBounds before add, so it uses fixed coordinates (250, 35).
		add(Lbl_BarCode);
		setBarcodeProperties(Lbl_BarCode);
		add(670, baseY+PADDING+83, 185, 20, Fld_BarIn, lng("Barcode"));
//      Registration ref		
		add(700, 65, 59, 20, Fld_RegRefYea, lng("Reg. year"));
		add(780, 65, 30, 20, Fld_RegRefSer, lng("Reg. serial"));
		add(830, 65, 100, 20, Fld_RegRefNbr, lng("Reg. number"));
// OFFICE *********       ****************************************************************			
//		customs office code	
		add(35, baseY+PADDING+89, 75, 20, Fld_CuoCod, lng("Customs office code"));
//		customs office name	
		add(140, baseY+PADDING+89, 270, 20, Fld_CuoNam, lng("Customs office name"));
// IDENTITY	*********		****************************************************************
//Gate pass ref year		
		add(465, baseY+PADDING+83, 60, 20, Fld_IdeYea, lng("Year of exit note"));
//Gate pass ref serie		
		add(532, baseY+PADDING+83, 20, 20, Fld_IdeSer, lng("Serial letter of exit note"));
//Gate pass ref number			
		add(560, baseY+PADDING+83, 100, 20, Fld_IdeNbr, lng("Exit note number"));		
//Validation date * ***************************************************************************			
		add(465, baseY+PADDING+139, 100, 20, Fdt_ValDat, lng("Date of validation"));
//Validation time  * **************************************************************************	
		add(569, baseY+PADDING+139, 100, 20, Fdt_ValTim, lng("Time of validation"));
// Validation user * ***********************************************************************		
		add(672, baseY+PADDING+139, 100, 20, Fld_ValUsr, lng("User"));
// LOCATION	***		****************************************************************
//LocationCode				
		add(35, baseY+PADDING+138, 150, 20, Fcx_ShdCod, lng("Transit shed code"));
//Location name			
		add(35, baseY+PADDING+168, 375, 20,	Fcx_ShdNam, lng("Transit shed name"));
// DECLARANT	***			****************************************************************
//	Declarant	code				
		add(32, baseY+PADDING+214, 150, 20, Fld_DecCod, lng("Declarant code"));
// Declarant name			
		add(32, baseY+PADDING+244, 190, 80, Ftx_DecNam, lng("Declarant name and address"));
// CONSIGNEE		********	consignee			****************************************************************
//		Consignee	code					
		add(230, baseY+PADDING+214, 150, 20, Fld_CmpCod, lng("Consignee - code"));
// Consignee		name			
		add(230, baseY+PADDING+244, 195, 80, Ftx_CmpNam, lng("Consignee - name & address"));	
// PLACEOFEXITOFGOODS **				**************************************
//Date     exit of goods            				
		add(465, baseY+PADDING+230, 100, 20, Fdt_ExitDat, lng("Date of exit of goods")); 
//time		exit of goods   					
		add(570, baseY+PADDING+230, 100, 20, Fdt_ExitTim, lng("Time of exit of goods"));
//User exit of goods   
		add(675, baseY+PADDING+230, 100, 20, Fld_ExitUsr, lng("User"));
//place of exit of goods     			
		add(465, baseY+PADDING+255, 310, 20, Fld_ExitPlc, lng("Place of exit of goods"));
// DECLARATIONREGTISTRATIONNUMBER ******		***********************************************
// Registration		year			
		add(465, baseY+PADDING+305, 60, 20, Fld_RegRefYea, lng("Registration Year"));
// Registration	serie			
		add(532, baseY+PADDING+305, 20, 20, Fld_RegRefSer, lng("Registration Serial"));
// Registration			number		
		add(560, baseY+PADDING+305, 100, 20, Fld_RegRefNbr, lng("Registration Number"));		
		// From here, rows use baseY = 65. For example, the transport captions land at 65 + PADDING
		// + 23 + 500 = 588 + PADDING.
		baseY = 65;
// ITEM LIST ************				*************************************************************
		JPanel pantab = getTitledBorder(16,5+PADDING+375, 923, 210, "");			
		getTableListItem(pantab);
// TRANSPORT **************************************************************		
		add(30, baseY+PADDING+23+lowerY, 245, 24, lng("Vehicle Licence Number"));
		add(250, baseY+PADDING+23+lowerY, 240, 24, lng("Driver Licence Number"));
		add(495, baseY+PADDING+23+lowerY, 240, 24, lng("Driver Name"));
//transportation identity number   - Licence Number   		  			
		add(30, baseY+PADDING+lowerY+40, 200, 20, Fld_TptIde, lng("Vehicle Licence Number")); 
//MasterInformation - driver licence number   		  			
		add(250,baseY+PADDING+40+lowerY, 200, 20, Fld_MstInf, lng("Driver Licence Number"));
//MasterName - driver name   		  				
		add(495, baseY+PADDING+40+lowerY, 260, 20, Fld_MstNam, lng("Driver Name"));
//Print Release button
        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
			add(650, 360, 220, 24,  lng("Select the declaration and click to print:"));
         	// The anonymous subclass overrides actionPerformed, so clicks are handled by the
         	// button itself and never reach VP_Gsg.actionPerformed.
         	add(printReleaseOrder = new KButton("Print", lng("Print Release Order")) {
 				private static final long serialVersionUID = -6843589928796527301L;
				public void actionPerformed(ActionEvent e) {
					D_DetailExitNote doc = (D_DetailExitNote) VP_Gsg.this.getDocument();
					// The print dialog is opened first, and each branch below closes it with
					// endPrintDialog.
					int printReleaseOrderDialog = JasperPrintingToolClient.startPrintDialog();
					
		        	// The selected view row is 0-based, and the item is read with at(row + 1): row
		        	// 0 maps to item 1 of the numbered subset.
		        	KNumberedSubDataSet prod_sds =(KNumberedSubDataSet) doc.ds("ITM");
		        	int row = tableItemList.getSelectedRow();
		        
		        	// getSelectedRow returns -1 when nothing is selected; the table is in
		        	// single-selection mode whenever this button exists.
		        	if(row!=-1){
		        			KNumberedSubDocument prod =(KNumberedSubDocument) prod_sds.at(row+1);
		        			DataSet sad = prod.ds("normal").ds("SAD");
		        	
		        			byte[] zippedPDF = null;
		        			// Middle event 3055 receives the SAD data set of the chosen item. The
		        			// dialog is closed as soon as the call returns, before its result is
		        			// inspected.
		        			TransactionEvent te = doc.applyMiddleEvent(3055, sad);
		        			JasperPrintingToolClient.endPrintDialog(printReleaseOrderDialog);
		        			// A PDF is shown only if there is no exception, the result is
		        			// non-null, a "PDF" element exists and its content is non-null;
		        			// otherwise nothing more happens.
		        			if (te.getException() == null && te.getResult() != null) {
		        				if (te.getResult().de("PDF") != null){
		        					zippedPDF = (byte[])te.getResult().de("PDF").getContent();
		        				}
		        			
		        				if(zippedPDF != null){
		        					JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
		        				}
		        			}
		        	} else {
		        		JasperPrintingToolClient.endPrintDialog(printReleaseOrderDialog);
		        	}
				}
			});
			printReleaseOrder.setBounds(870, 412, 50, 50);
			add(printReleaseOrder);
        }
	}
	/**
	 * Initializes all the facets of the view
	 */
	public void initFacets() {
		// The authorized office list is fetched only while the office code is enabled and a
		// transaction is open.
		D_DetailExitNote doc = (D_DetailExitNote) this.getDocument();
        String[] value = null ;// authorized customs office codes returned by the middle event
		Data data = new Data();
		if (ds("IDE").ds("CUO").de("COD").isEnabled() && doc.getTransaction() != null) {
			// Middle event 2030 is sent with an empty data set. Its result carries a
			// comma-separated string of authorized office codes.
			TransactionEvent te = this.getDocument().applyMiddleEvent(2030, new DataSet());
			DataSet result = te.getResult();
			if (result != null) {
				String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
				// An empty trimmed string leaves value null. A string such as "A,B" becomes
				// {"A","B"}; parts are split on commas and not trimmed one by one.
				if (!usrAuthorizedCuos.equals(""))
					value = usrAuthorizedCuos.split(",");
				if (value != null && value.length > 0) {
					data.tryToSetContent(value);
				}
			}
		}
// barcode
		addFacetText(Fld_BarSad, ds("REG").de("BAR"), "UN60");	
// customoffice 
		if (ds("IDE").ds("CUO").de("COD").isEnabled() && value != null) {			
			addFacetHistorizeRestrictedMultipleData(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"),         
	 			 RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB", 0),
																	   FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);
			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"),                              
					 RestrictComboBoxModelMultipleDataFactory.getComponent(data, doc.htModel("UN_CUO_TAB", 3),
																	   		FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), "CUO_NAM"), "CUO_NAM", null);
		} else {
			addFacetHistorize(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"),doc.htModel("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"),doc.htModel("UN_CUO_TAB", 0), "CUO_NAM");
		}
	// Identification
		addFacet(Lbl_BarCode, ds("IDE").de("BAR"));
		addFacetText(Fld_IdeYea, ds("IDE").de("YEA"), "N4");
		addFacetText(Fld_IdeSer, ds("IDE").de("SER"), "UN1");
		addFacetText(Fld_IdeNbr, ds("IDE").de("NBR"), "N6");
	// Validation
		addFacetText(Fld_BarIn, ds("IDE").de("BR1"), "UN60"); 
		addFacetDate(Fdt_ValDat, ds("VAL").de("DAT"), "Date"); 
		addFacetDate(Fdt_ValTim, ds("VAL").de("TIM"), "Time"); 
		addFacetText(Fld_ValUsr, ds("VAL").de("USR"), "X300");
	// location
		addFacetHistorize(Fcx_ShdCod,ds("SHD").de("COD"), doc.htModel("UN_SHD_TAB", 0), "SHD_CODNAM");
		addFacetHistorize(Fcx_ShdNam, ds("SHD").de("NAM"), doc.htModel("UN_SHD_TAB", 0), "SHD_NAM");
	// declarant
		addFacetText(Fld_DecCod, ds("DEC").de("COD"),"DecCod");
		addFacetMemo(Ftx_DecNam, ds("DEC").de("NAM"), "X179*5*35");
	// transport
		addFacetText(Fld_TptIde,ds("TPT").de("IDE"), "X35"); //vehicle licence
		addFacetText(Fld_MstInf,ds("TPT").de("INF"), "X35"); //driver license
       	addFacetText(Fld_MstNam,ds("TPT").de("NAM"), "X35"); // driver name		
       	addFacetText(Fld_ExitPlc, ds("EXT").de("PLC"), "X35"); // place of exit of goods
		addFacetDate(Fdt_ExitDat, ds("EXT").de("DAT"), "Date"); // date of exit of goods
		addFacetDate(Fdt_ExitTim, ds("EXT").de("TIM"), "Time"); // time of exit of goods
		addFacetText(Fld_ExitUsr, ds("EXT").de("USR"), "X20"); // user
	//Registration 		
		addFacetText(Fld_RegRefYea, ds("REG").de("YEA"), "N4");		
		addFacetText(Fld_RegRefSer, ds("REG").de("SER"), "UN1");		
		addFacetText(Fld_RegRefNbr, ds("REG").de("NBR"), "N11");	
	// consignee
		addFacetTextHistory(Fld_CmpCod, ds("CMP").de("COD"), "CmpCod", "history_8a");
		addFacetMemo(Ftx_CmpNam, ds("CMP").de("NAM"), "X179*5*35");
		
	// itemsTable
		initItemTableFacets();
	}
	/**
	 * Initializes all the rules of the view
	 */
	public void initRules() {
		// Disables the fields that are only filled from lookups or by the system: office name,
		// identification, validation stamp, shed name, exit stamp and consignee.
		Fld_CuoNam.setEnabled(false);		
		Fld_IdeYea.setEnabled(false);
		Fld_IdeSer.setEnabled(false);
		Fld_IdeNbr.setEnabled(false);
		Fdt_ValDat.setEnabled(false);		
		Fdt_ValTim.setEnabled(false);		
		Fld_ValUsr.setEnabled(false);
		Fcx_ShdNam.setEnabled(false);
		Fcx_TptNatNam.setEnabled(false);
		Fdt_ExitDat.setEnabled(false);		
		Fdt_ExitTim.setEnabled(false);		
		Fld_ExitUsr.setEnabled(false);	

		Fld_CmpCod.setEnabled(false);
		Ftx_CmpNam.setEnabled(false);
        // The print button starts disabled; the selection listener in popupMenuCreation enables
        // it.
        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
        	printReleaseOrder.setEnabled(false);
        }
	}
	/**
	 * get the table with infort related to the package exited
	 */
	public KTable getTableListItem(JPanel pan) {
		// Creation is lazy. Later calls return the existing table and ignore pan, so the scroll
		// pane is added to only one panel.
		if (tableItemList == null) {
			// Alternating row colours, passed to KTable as the even and odd backgrounds.
			Color evenColor = new Color(237, 243, 254);
			Color oddColor = new Color(204, 200, 250);
			tableItemList = new KTable(getDefaultJLabelFont(),	20, true, evenColor, oddColor,
									   getDefaultJLabelBackground(), getDefaultJLabelForeground())
			{
			private static final long serialVersionUID = 1L;
				// Column 6 is always editable. Columns 1 and 2 are editable only when the column-0
				// cell is exactly "" (null or any text blocks them), and column 1 is also blocked
				// when its value equals Integer 0. Example: container "" with 5 packages exited
				// allows columns 1 and 2; with 0 packages, only column 2.
				public boolean isCellEditable(int row, int column) {
					if(column == 6)
						return true;
					else if(column == 1 || column == 2){
						if (this.getValueAt(row, 0) == null)
							return false;
						else if (!this.getValueAt(row, 0).equals(""))
							return false;
						else if ((this.getValueAt(row, 1).equals(Integer.valueOf(0)) && column ==1))
							return false;
						else 
							return true;						
					}
					else
						return false;
				}
			};
			tableItemList.setRowHeight(22);
			tableItemList.setFocusable(true);
			tableItemList.setEnabled(true);
			tableItemList.setDragEnabled(true);
			tableItemList.setOpaque(false);
	        // Single selection when printing is enabled, because the print handler reads one
	        // selected row; multiple-interval selection otherwise.
	        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
	    		tableItemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        } else {
	        	tableItemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	        }
			spItemList = new JScrollPane(tableItemList);
			spItemList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			pan.add(spItemList);	
			spItemList.getViewport().setOpaque(false);
			spItemList.setOpaque(false);
		    // Bounds are relative to the item panel: 915×200 inside its 923×210 area.
		    spItemList.setBounds(5, 5, 915, 200);
		    // Built here, once both the table and the scroll pane exist, because popupMenuCreation
		    // registers listeners on both.
		    popupMenuCreation();
		}
		return tableItemList;
	}
    /**
    * Menu to delete exited package
    */  
    public void popupMenuCreation( ){
    	// An AWT PopupMenu; viewPopup attaches it to the table before each show, as AWT needs the
    	// menu to have a parent in the invoker's hierarchy.
    	popupMenu = new PopupMenu( lng("Item") );
    	item = new MenuItem ( lng("Delete Item") );
    	popupMenu.add(item);
    	// Menu clicks go to VP_Gsg.actionPerformed, which checks for this item as the source.
    	item.addActionListener(this);
    	
    	popupMenuListener = new MouseAdapter(){
		    public void mousePressed(MouseEvent e){
		    	// The listener sits on both the table and the scroll pane, so presses on the empty
		    	// viewport area are handled too.
		    	if (e.getSource().equals(spItemList) || e.getSource().equals(tableItemList) ) {
		    			// Either the platform popup trigger or a right button press opens the
		    			// menu.
		    			if (e.isPopupTrigger()||SwingUtilities.isRightMouseButton(e)){
		    				viewPopup(e);
		    		}
		    	}
		    }
			};    
		tableItemList.addMouseListener(popupMenuListener);
		spItemList.addMouseListener(popupMenuListener);
        if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.un.broker.detailexitnote.enableReleaseOrderPrinting"))) {
        	// Any selection change enables the print button that initRules disabled.
        	tableItemList.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
        			public void valueChanged(ListSelectionEvent event){
        				printReleaseOrder.setEnabled(true);
        			}
        	});
        }
    }
/** To set enabled or not the menu item according to the selected cell */
    public void viewPopup(MouseEvent e){
    	// The menu is shown only when the table has rows; with an empty table the item is just
    	// disabled and nothing appears.
    	if (tableItemList.getRowCount() > 0) {
    		if(e.getSource() instanceof KTable){
            	// Only presses on the table itself can enable deletion; presses from the scroll
            	// pane show the menu with the item disabled.
            	int row = ((KTable)e.getSource()).rowAtPoint(e.getPoint());
            	if(row != -1){ 
            		// A row whose item-number cell is null disables the item and returns without
            		// showing the menu.
            		if(tableItemList.getValueAt(row, tableItemList.getColumnModel().getColumnIndex(lng("Itm no."))) == null){
            			item.setEnabled(false);
            			return;
            		}
            		// Selecting the clicked row makes actionPerformed's getSelectedRow act on this
            		// row.
            		tableItemList.setRowSelectionInterval(row, row);
            		Document doc = (Document)getDocument();
                	if (doc != null) {
                		// Deletion is allowed only while the document's started operation is
                		// "New"; a null document also disables it.
                		if (doc.getStartedOperation().equals("New")) {
                    		item.setEnabled(true);
                		}
                		else {
                    		item.setEnabled(false);
                		}
                	}
                	else {
                		item.setEnabled(false);
                	}              	
            	}
            	else{
            		item.setEnabled(false);
            	}
    		}    	
    		else{
    			item.setEnabled(false);
    		}
    		// The menu is attached to the table on every show, so show can use the table as its
    		// origin.
    		tableItemList.add(popupMenu);
    		popupMenu.show(tableItemList, e.getX(), e.getY());
    	}
    	else{
    		item.setEnabled(false);
    	}
    }
    
    /** Listener **/
	public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(item)){
        	// A delete needs a selected row, which viewPopup sets on right click.
        	int row = tableItemList.getSelectedRow();
        	if(row != -1) {
        		int choix =  KOptionPane.showConfirmDialog( DesktopMain.sharedInstance(), 
								lng("Would you like to delete this item ?"),
								lng("Warning!"),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);
        		if (choix==JOptionPane.OK_OPTION) {
        			D_DetailExitNote  doc = (D_DetailExitNote ) getDocument(); 
        			// 11 matches the column count. The row's cells are copied in dataNames order
        			// and sent as the payload of kernel event 2032.
        			Object[] lineRef = new Object[11];
        			TableModel myT = tableItemList.getModel();        			
        			for (int i = 0; i < 11; i++) 
        				lineRef[i] = myT.getValueAt(row, i);        			
        			doc.fire(new KernelEvent(lineRef, 2032));            
        			// The row count is read right after firing. When it is zero, the declarant
        			// code, shed code and office code data elements are enabled again.
        			if (tableItemList.getRowCount() <= 0) { // last item deleted, re-enable the related fields
            			doc.ds("DEC").de("COD").setEnabled(true); 
            			doc.ds("SHD").de("COD").setEnabled(true);
            			doc.ds("IDE").ds("CUO").de("COD").setEnabled(true);        				
        			}
        		}
        	} 
        }
	}   
	    
	/** Specific facet for new table **/
	public void initItemTableFacets() {
		// Wraps the ITM subset in a DataField and gives one facet per column, in the same order as
		// columnNames and dataNames.
		D_DetailExitNote doc = (D_DetailExitNote)getDocument();
		
    	SubDataSet itm_ = (SubDataSet)doc.ds("ITM");
    	DataField d = new DataField("ITM", ds("ITM"));
    	// Columns 1 and 2, the editable exited counts, use JTextField_ editors, so Enter is
    	// consumed in them. Columns 1–4 use double facets and column 10 an integer facet.
    	VisualFacet[] visualFacet = {new VisualFacetJTextField(itm_, new JTextField() ),    
    								 new VisualFacetJDouble(itm_, new JTextField_() ),
    								 new VisualFacetJDouble(itm_, new JTextField_() ),
    								 new VisualFacetJDouble(itm_, new JTextField() ), 
    								 new VisualFacetJDouble(itm_, new JTextField() ),								
                					 new VisualFacetJTextField(itm_, new JTextField() ),
               						 new VisualFacetJTextField(itm_, new JTextField() ),             						 
									 new VisualFacetJTextField(itm_, new JTextField() ),
									 new VisualFacetJTextField(itm_, new JTextField() ),									 
                					 new VisualFacetJTextField(itm_, new JTextField() ),
                					 new VisualFacetJInteger(itm_, new JTextField() )};									 								
    	// Keys are column indexes: 1 and 3 (packages exited, total packages) use "Pack_Nbr", and 2
    	// and 4 (weight exited, total weight) use "WGT".
    	HashMap<Integer, String> numericFormats = new HashMap<Integer, String>();
		numericFormats.put(1, "Pack_Nbr");
		numericFormats.put(2, "WGT");
		numericFormats.put(3, "Pack_Nbr");		
		numericFormats.put(4, "WGT");
    	addVisualFacet(new VisualFacetJTableSDSImpl(d, tableItemList,
    												columnNames, dataNames, visualFacet, true,false,numericFormats, null, null, null));
    	// Widths and alignments are applied after the facet has set up the columns.
    	tableItemList.customizeTable(table_columns, table_align);
	}
	// Text field that swallows the Enter key
	public class JTextField_ extends JTextField 
	{
		private static final long serialVersionUID = -8852104237139966283L;

		JTextField_()
		{ 
		    addKeyListener(new KeyAdapter() 
			{
				public void keyPressed(KeyEvent evt) 
				{
		            int key = evt.getKeyCode();
		        	if (key == KeyEvent.VK_ENTER)
		        		evt.consume();
		        }
			});
		}
	}   
	  /**
	   * Looks up a localized message in the "un.asybrk" bundle; it is static because field
	   * initializers such as columnNames call it.
	   */
	  private static String lng(String property) {
		    return IntlObj.createMessage("un.asybrk", property);
	  }
	transient Border border = null;
}
