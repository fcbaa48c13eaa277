/*
 * A page of the declaration form that shows the declaration's identification fields as read-only
 * and lets the user attach scanned documents to the general segment or to a numbered item. The
 * user fills a staging data set, SCNTMP for the general segment or SCNITMTMP for items. An Add
 * button validates it with checkFields, copies its fields into a new numbered sub-document of SCN
 * or SCN_ITM, and then clears the staging fields. Two KTables, bound through
 * VisualFacetJTableSDSImpl, show SCN and SCN_ITM, and one popup menu shared by both tables views
 * or deletes the selected row; viewing fires a StartOperationEvent keyed by the scan's instanceId.
 * initVisualControls must run before initFacets, because the table facets and customizeTable use
 * the tables that initTable creates there.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.KR_DataMandatory;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.client.format.BigDecimalFormat;

/**
 * SAD page listing the scanned documents attached to the general segment
 * and to the items of the declaration.
 */
public class VP_SwScanDoc
    extends AWVisualTemplate
{
    private static final long serialVersionUID = 1;

    // declarations of visual field
    private transient ElfField Fld_Model = elfFieldPool.getElfField();
    /**
     * Together with Fld_Model, the identification fields declared here are bound to declaration
     * data in initFacets and each one is disabled in initRules, so the page only displays them.
     */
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
     * Bound to IDE.BAR in initFacets and given its drawing settings by setBarcodeProperties from
     * initVisualControls.
     */
    public transient KBarCode Lbl_BarCode = new KBarCode();
    /**
     * Edits SCAN.COD; when sc_List is set, its lookup combo offers only the codes in that list.
     */
    private transient ElfField Fcx_Att_Cod = elfFieldPool.getElfField();
    private transient ElfField Fld_Att_Nam = elfFieldPool.getElfField();

    /**
     * The two general-segment fields edit the SCNTMP staging set, and the three _Itm fields below
     * edit SCNITMTMP; Add copies the staging content into the table data sets.
     */
    private transient ElfField Fld_DocDate = elfFieldPool.getElfField();
    private transient ElfField Fld_DocRef = elfFieldPool.getElfField();
    private transient ElfField Fld_DocDate_Itm = elfFieldPool.getElfField();
    private transient ElfField Fld_DocRef_Itm = elfFieldPool.getElfField();
    private transient ElfField Fld_Doc_Itm = elfFieldPool.getElfField();

      /**
       * Headers line up index by index with colDOMMapper and table_columns; the last column holds
       * the scan instanceId that the View popup item reads at index 5.
       */
      private static final transient String[] colHeader = new String[] {
                lng("Type"),
                lng("Type name"),
                lng("Date"),
                lng("Reference"),
                lng("Submitter"),
                "instanceID"
 };

 /**
  * Paths are resolved inside each SCN sub-document; SCN.DAT at index 2 is the column that
  * initFacets marks with the "Date" format.
  */
 private static final transient String[] colDOMMapper = new String[] {
                "DOC.COD",
                "DOC.NAM",
                "SCN.DAT",
                "SCN.REF",
                "OWN",
                "SCN.instanceId"

 };

 /**
  * Column widths in display order; the instanceId column gets width 0.
  */
 private final int[] table_columns = {
     60, 260, 60, 100, 50, 0
 };

 /**
  * The item table puts ITM first, so every other column moves right by one: the date is at index 3
  * and the instanceId at index 6.
  */
 private static final transient String[] colHeaderItm = new String[] {
                lng("Itm"),
                lng("Type"),
                lng("Type name"),
                lng("Date"),
                lng("Reference"),
                lng("Submitter"),
                "instanceID"
 };

 /**
  * Paths inside each SCN_ITM sub-document, with the same order as colHeaderItm.
  */
 private static final transient String[] colDOMMapperItm = new String[] {
                "ITM",
                "DOC.COD",
                "DOC.NAM",
                "SCN.DAT",
                "SCN.REF",
                "OWN",
                "SCN.instanceId"

 };

 /**
  * Widths for the seven item columns, with the instanceId column again set to 0.
  */
 private final int[] table_columnsItm = {
     50, 60, 260, 60, 100, 50, 0
 };

 private transient KButton Btn_addScn = null;
 private transient KButton Btn_addScnItm = null;

 /**
  * Set by updateScanList; initFacets restricts the document-code combo to this list only when it
  * is non-null and SCAN.COD is enabled.
  */
 private String[] sc_List; // contains the scan codes allowed.


 private transient KButton btn_ScanViewSgs = null;
 private transient KButton btn_ScanViewItm = null;


  /**
   * Created once by initTable; the popup action compares the clicked table with these by identity
   * to choose between SCN and SCN_ITM.
   */
  private transient KTable gsgtable = null;
  private transient KTable itmTable = null;

  boolean loaded;


   public KTable getGsgtable() {
   return gsgtable;
 }

 public KTable getItmTable() {
   return itmTable;
 }

   /**
    * Scroll panes wrapping gsgtable and itmTable, created together with their tables.
    */
   JScrollPane sp = null;
   JScrollPane spItem = null;

   /**
    * The two menu items and the menu are shared by both tables; viewPopup attaches popupMenu to
    * whichever table was clicked.
    */
   private MenuItem itemView;
   private MenuItem itemDel;
   private PopupMenu popupMenu;
   private MouseAdapter popupMenuListener;


    public VP_SwScanDoc()
    {
        // The page size of 925 by 800 matches the 925-pixel width of the title stripe added below.
        super("asybrk.SAD", 925, 800);
        initVisualControlsI18n();
    }


    @Override
	public void initVisualControls() {

        // Page title stripe across the full page width.
        addTitleStripeAndFlag(0, 0, 925, 25,
                              lng("SAD") + " - " +
                              lng("Single window attached Scanned Documents Page"));



 		// Frame around the declaration identification block.
 		addTitledBorder(10, 45, 915, 285, "");

    add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
    setBarcodeProperties(Lbl_BarCode);

 		add(20,60,100,20, lng("Customs Office"));
 		add(380,80,250,20, lng("Identification of the declaration"));


        add(20,121,41,20, lng("Model"));
        add(100,120,160,20, lng("Customs reference"));
        add(20,180,100,20, lng("Declarant"));
        add(380,120,160,20, lng("Declarant reference"));
        // When the PERefPrint property is "Y", the assessment reference labels sit further left to
        // leave room for the "/" separator and the post-entry number field.
        if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
            add(550,120,150,20, lng("Assessment reference"));
            add(712,140,3,20, "/");
            add(840,120,80,20, lng("Nbr of Items"));
        }else{
            add(560,120,150,20, lng("Assessment reference"));
            add(840,120,80,20, lng("Nbr of Items"));
        }

        add(20,80,41,20, Fcx_OffCod, lng("Office Code"));
        add(70,80,150,20, Fcx_OffNam, lng("Office Name"));
        add(20,140,30,20, Fld_Model, lng("Model of Declaration"));
        add(60,140,10,20, Fld_Regime, lng("General Regime"));
        add(100,140,40,20, Fld_RegYear, lng("Registration Year"));
        add(150,140,15,20, Fld_RegSer, lng("Registration serial"));
        add(170,140,100,20, Fld_RegNbr, lng("Registration number"));
        add(280,140,80,20, Fld_RegDat, lng("Registration Date"));

        add(380,140,40,20, Fld_DecYea, lng("Declarant reference Year"));
        add(430,140,100,20, Fld_DecRef, lng("Declarant reference number"));
        add(20,200,140,20, Fcx_DecCod, lng("Declarant Code"));
        add(20,240,300,80, Fcx_DecNam, lng("Declarant Name"));

        // Only in the "Y" layout is Fld_PstNum placed; in the other layout the assessment fields
        // are shifted right and the post-entry number is not shown.
        if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
            add(550,140,40,20, Fld_AssYea, lng("Assessment Year"));
            add(600,140,15,20, Fld_AssSer, lng("Assessment Serial"));
            add(620,140,100,20, Fld_AssNbr, lng("Assessment Number"));
            add(727,140, 18,20, Fld_PstNum, lng("Post-entry nb."));
            add(749, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }else{
            add(560,140,40,20, Fld_AssYea, lng("Assessment Year"));
            add(610,140,15,20, Fld_AssSer, lng("Assessment Serial"));
            add(630,140,100,20, Fld_AssNbr, lng("Assessment Number"));
            add(740, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
        }

        if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
            add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        }else{
            add(840,140,30,20, Fld_NbrItm, lng("Number of items"));
        }

        // Views the scan currently in the general staging set; getInt(-1) yields -1 when
        // instanceId is empty, so the click does nothing until a scan id is present.
        btn_ScanViewSgs = new KButton("View", lng("View document")) {
          public void actionPerformed(ActionEvent e) {
                D_asysad doc = (D_asysad) getDocument();
                if (doc.ds("SCNTMP").de("instanceId").getInt(-1) >= 0) {
                    viewDoc(doc.ds("SCNTMP").de("instanceId").getInt(-1));
                }
          }
        };
        btn_ScanViewSgs.setLocation(410, 425);
        add(btn_ScanViewSgs);

        // Same as the general View button, but reads the instanceId from the item staging set
        // SCNITMTMP.
        btn_ScanViewItm = new KButton("View", lng("View document")) {
          public void actionPerformed(ActionEvent e) {
                D_asysad doc = (D_asysad) getDocument();
                if (doc.ds("SCNITMTMP").de("instanceId").getInt(-1) >= 0) {
                    viewDoc(doc.ds("SCNITMTMP").de("instanceId").getInt(-1));
                }
          }
        };
        btn_ScanViewItm.setLocation(410, 655);
        add(btn_ScanViewItm);


    // Adds a row to SCN only if checkFields accepts the staging data and SCNTMP already holds a
    // non-negative instanceId.
    Btn_addScn = new KButton("Add", lng("Add document")) {
      public void actionPerformed(ActionEvent e) {
        D_asysad doc = (D_asysad) getDocument();
        // check first
        if (checkFields(doc,doc.ds("SCNTMP"),false) &&
            doc.ds("SCNTMP").de("instanceId").getInt(-1) >= 0) {
          // then add data to main
          KNumberedSubDataSet sds = (KNumberedSubDataSet)doc.ds("SCN");
          // Sub-documents are numbered from 1, so count + 1 addresses the slot after the last one;
          // with three scans attached, the new scan goes to position 4.
          KNumberedSubDocument scn = sds.at(sds.countDocuments() + 1);
          // Each staging field is copied to the matching path of the new sub-document; the DOC
          // code and name come from the nested DOC set of SCNTMP.
          scn.ds("SCN").de("DAT").tryToSetContent(doc.ds("SCNTMP").de("DAT").getContent());
          scn.ds("SCN").de("REF").tryToSetContent(doc.ds("SCNTMP").de("REF").getContent());
          scn.ds("SCN").de("instanceId").tryToSetContent(doc.ds("SCNTMP").de("instanceId").getContent());
          scn.ds("DOC").de("COD").tryToSetContent(doc.ds("SCNTMP").ds("DOC").de("COD").getContent());
          scn.ds("DOC").de("NAM").tryToSetContent(doc.ds("SCNTMP").ds("DOC").de("NAM").getContent());
          scn.de("OWN").tryToSetContent(doc.ds("SCNTMP").de("OWN").getContent());
          // Clearing the staging set empties DAT, so a repeated click fails checkFields instead of
          // adding the same scan again.
          resetFieldsGsg(doc);
        }
      }
    };
    Btn_addScn.setLocation(450, 425);
    add(Btn_addScn);

    // Item variant of Add: checkFields is called with items set to true, so ITM must also be
    // present and within the number of declared items.
    Btn_addScnItm = new KButton("Add", lng("Add document")) {
      public void actionPerformed(ActionEvent e) {
        D_asysad doc = (D_asysad) getDocument();
        // check first
        if (checkFields(doc,doc.ds("SCNITMTMP"),true) &&
            doc.ds("SCNITMTMP").de("instanceId").getInt(-1) >= 0) {
          // then add data to main
          KNumberedSubDataSet sds = (KNumberedSubDataSet)doc.ds("SCN_ITM");
          KNumberedSubDocument scn = sds.at(sds.countDocuments() + 1);
          // ITM is copied first; it is the extra leading column of the item table.
          scn.de("ITM").tryToSetContent(doc.ds("SCNITMTMP").de("ITM").getContent());
          scn.ds("SCN").de("DAT").tryToSetContent(doc.ds("SCNITMTMP").de("DAT").getContent());
          scn.ds("SCN").de("REF").tryToSetContent(doc.ds("SCNITMTMP").de("REF").getContent());
          scn.ds("SCN").de("instanceId").tryToSetContent(doc.ds("SCNITMTMP").de("instanceId").getContent());
          scn.ds("DOC").de("COD").tryToSetContent(doc.ds("SCNITMTMP").ds("DOC").de("COD").getContent());
          scn.ds("DOC").de("NAM").tryToSetContent(doc.ds("SCNITMTMP").ds("DOC").de("NAM").getContent());
          scn.de("OWN").tryToSetContent(doc.ds("SCNITMTMP").de("OWN").getContent());
          // Clears SCNITMTMP, including ITM, after the copy.
          resetFieldsItm(doc);
        }
      }
    };
    Btn_addScnItm.setLocation(450, 655);
    add(Btn_addScnItm);


      // Frames for the general-segment and item sections; each holds a staging row and its table.
      addTitledBorder(10, 340, 915, 220, "General segment");
      addTitledBorder(10, 570, 915, 220, "Items");
 		add(20,355,100,20, lng("Doc. ref. date"));
 		add(200,355,160,20, lng("Doc. reference"));
 		add(20,375,100,20, Fld_DocDate, lng("Document reference date"));
 		add(200,375,190,20, Fld_DocRef, lng("Document reference"));

      add(20,585,60,20, lng(lng("Itm")));
      add(90,585,100,20, lng("Doc. ref. date"));
      add(200,585,160,20, lng("Doc. reference"));
      add(20,605,60,20, Fld_Doc_Itm, lng(lng("Itm")));
      add(90,605,100,20, Fld_DocDate_Itm, lng("Document reference date"));
      add(200,605,190,20, Fld_DocRef_Itm, lng("Document reference"));

      // Builds the two tables and the popup menu, which initFacets needs when it binds SCN and
      // SCN_ITM.
      initTable();
    }



    /**
     * Builds the shared action listener, creates the popup menu once, and creates each table once.
     * The null guards keep repeated calls from creating second tables or menus.
     */
    private void initTable() {
     //init actListener
     ActionListener actLst = new ActionListener() {
       public void actionPerformed(ActionEvent e) {
         // One listener serves both menu items, so the source decides between delete and view.
         Object source = e.getSource();
         // delete
         if (source.equals(itemDel)) {
           // Goes from the menu item to its PopupMenu and then to the component that menu was
           // added to, which viewPopup sets to the clicked KTable.
           KTable table = (KTable) ((PopupMenu) ((MenuItem) e.getSource()).getParent()).getParent();
           int row = table.getSelectedRow();
           if (row != -1) {
             // Asks for confirmation before deleting the selected row.
             int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                                       lng(
                 "Would you like to delete this scanned document?"),
                                                       lng("Warning!"),
                                                       KOptionPane.YES_NO_OPTION,
                                                       KOptionPane.QUESTION_MESSAGE);
             // Only a choice of 0, the Yes answer, deletes.
             if (choix == 0) {
               if (table == gsgtable) {
                 D_asysad doc = (D_asysad) getDocument();

                 KNumberedSubDataSet sds = (KNumberedSubDataSet)doc.ds("SCN");
                 // Table rows count from 0 and sub-documents from 1, so row 0 deletes document 1.
                 sds.deleteDocument(row + 1);
               } else if (table == itmTable) {
                 D_asysad doc = (D_asysad) getDocument();

                 KNumberedSubDataSet sds = (KNumberedSubDataSet)doc.ds("SCN_ITM");
                 sds.deleteDocument(row + 1);
               }
             }
           }
         } else if (source.equals(itemView)) {
           KTable table = (KTable) ((PopupMenu) ((MenuItem) e.getSource()).getParent()).getParent();
           int row = table.getSelectedRow();

           if (row != -1) {
             int id = -1;
             if (table == gsgtable) {
               // Column 5 of the general table is SCN.instanceId, per colDOMMapper; the code
               // expects an Integer there.
               id = (Integer)table.getValueAt(row, 5);
             } else if (table == itmTable) {
               // In the item table the instanceId is at column 6 because of the leading ITM
               // column.
               id = (Integer)table.getValueAt(row, 6);
             }
             // An id of -1 means neither known table matched, so nothing is opened.
             if (id != -1) {
               viewDoc(id);
             }
           }
         }

       }

     };

     //init popupmenu
     if (popupMenu == null) {

       // The menu and its items are built only the first time, so listeners are not registered
       // twice.
       popupMenu = new PopupMenu(lng("Scan"));
       itemView = new MenuItem(lng("View doc"));
       popupMenu.add(itemView);
       itemView.addActionListener(actLst);
       itemDel = new MenuItem(lng("Remove doc"));
       popupMenu.add(itemDel);
       itemDel.addActionListener(actLst);
       popupMenuListener = new MouseAdapter() {
         @Override
		public void mousePressed(MouseEvent e) {
           // Re-enables both tables and the menu before showing it; either the platform popup
           // trigger or a right button press opens the menu.
           if (e.getSource().equals(gsgtable) ||  e.getSource().equals(itmTable)) {
             gsgtable.setEnabled(true);
             itmTable.setEnabled(true);
             popupMenu.setEnabled(true);
             if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
               viewPopup(e);

             }
           }
         }
       };
     }

     // Rows alternate between light grey and white.
     if (gsgtable == null) {
       //set color
       Color evenColor = new Color(245, 245, 245);
       Color oddColor = new Color(255, 255, 255);

       // Font, background and foreground come from the page's default label settings.
       gsgtable = new KTable(getDefaultJLabelFont(), 20,
                                 true, evenColor, oddColor,
                                 getDefaultJLabelBackground(), getDefaultJLabelForeground());
       // scrollable pane
       sp = new JScrollPane(gsgtable);
       // The general table occupies the lower part of the "General segment" frame, below the
       // staging fields.
       add(20, 400, 890, 150, sp);
       gsgtable.addMouseListener(popupMenuListener);
     }


     if (itmTable == null) {
        //set color
        Color evenColor = new Color(245, 245, 245);
        Color oddColor = new Color(255, 255, 255);

        itmTable = new KTable(getDefaultJLabelFont(), 20,  true, evenColor, oddColor, getDefaultJLabelBackground(),
           getDefaultJLabelForeground());
        // scrollable pane
        spItem = new JScrollPane(itmTable);
        // The item table occupies the lower part of the "Items" frame.
        add(20, 630, 890, 150, spItem);
        itmTable.addMouseListener(popupMenuListener);

     }
   }



    /**
     * Opens a scanned document by firing a StartOperationEvent for the scan document class with
     * operation code 2, passing a "keys" data set whose instanceId field holds the id.
     */
    private void viewDoc(int instanceId) {
        DataSet doc_keys = new DataSet("keys");
        doc_keys.add("instanceId").tryToSetContent(instanceId);
        getDocument().fire(new StartOperationEvent(getDocument(),
                                                   "un.asyscan.scan.D_Scan",
                                                   2,
                                                   doc_keys));
    }

     /**
      * Popup display
      * @param e MouseEvent
      */
     public void viewPopup(MouseEvent e) {

       // rowAtPoint returns -1 when the click falls below the last row, which disables both items.
       if (e.getSource() instanceof JTable) {
         int row = ((JTable) e.getSource()).rowAtPoint(e.getPoint());
         // While the started operation is named "View", only viewing is offered, even on a row, so
         // nothing can be deleted in that mode.
         if (getDocument().getStartedOperation() != null && getDocument().getStartedOperation().getName().equals("View")) {
           itemView.setEnabled(true);
           itemDel.setEnabled(false);
         } else
         if (row != -1) {
           itemView.setEnabled(true);
           itemDel.setEnabled(true);
         } else {
           itemView.setEnabled(false);
           itemDel.setEnabled(false);
         }
       } else {
         itemDel.setEnabled(false);
         itemView.setEnabled(false);
       }
       ( (KTable) e.getSource()).add(popupMenu);
       popupMenu.show( (KTable) e.getSource(), e.getX(), e.getY());
     }

    @Override
	@SuppressWarnings("deprecation")
    public void initFacets()
    {
        // Facets need the document, so nothing is bound when the page has none yet.
        D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        if (sad == null)
        {
            return;
        }

        // A language stored on the visual document, set by languageChanged, takes precedence over
        // the page locale.
        String lng = (vd.locale == null ? getLocale().getLanguage() : vd.locale);
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);
        // The second element returned by getLngIndexes is a suffix appended to the ATD_CODNAM
        // lookup format name, which selects the format for that language.
        String index_ = (String)indexes[1];

		// Binds each identification field to its declaration path with the given display format;
		// initRules disables them afterwards.
		addFacet(Lbl_BarCode,sad.ds("IDE").de("BAR") );
        addFacetText(Fcx_OffCod,sad.ds("IDE").ds("CUO").de("COD"),"UN5");
        addFacetText(Fcx_OffNam,sad.ds("IDE").ds("CUO").de("NAM"),"X35");
        addFacetText(Fld_Model,sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
        addFacetText(Fld_Regime,sad.ds("IDE").ds("TYP").de("PRC"),"N1");
        addFacetText(Fld_NbrItm,sad.ds("PTY").ds("NBR").de("ITM"),"N3");
        addFacetText(Fld_DecYea,sad.ds("DEC").ds("REF").de("YER"),"N4");
        addFacetText(Fld_DecRef,sad.ds("DEC").ds("REF").de("NBR"),"UX11");
        addFacetText(Fcx_DecCod,sad.ds("DEC").de("COD"),"UX17");
        addFacetMemo(Fcx_DecNam,sad.ds("DEC").de("NAM"),"X110*3*35");
        addFacetText(Fld_RegSer,sad.ds("IDE").ds("REG").de("SER"),"U1");
        addFacetText(Fld_RegNbr,sad.ds("IDE").ds("REG").de("NBR"),"N11" );
        addFacetDate(Fld_RegDat,sad.ds("IDE").ds("REG").de("DAT"),"Date" );
        addFacetText(Fld_AssSer,sad.ds("IDE").ds("AST").de("SER"),"U1");
        addFacetText(Fld_AssNbr,sad.ds("IDE").ds("AST").de("NBR"),"N11");
        addFacetDate(Fld_AssDat,sad.ds("IDE").ds("AST").de("DAT"),"Date");
        addFacetText(Fld_RegYear,sad.ds("AST").de("RYR"),"N4");
        addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"),"N4");
        addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"),"N2");


        Data data = new Data();

        // With a scan list and an enabled code field, the combo model is limited to the listed
        // codes; otherwise the code field uses the full UN_ATD_TAB lookup.
        if (sad.ds("SCAN").de("COD").isEnabled() && sc_List != null) {
          data = new Data();
          data.tryToSetContent(sc_List);

          addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod,
                                                  sad.ds("SCAN").de("COD"),
                                                  RestrictComboBoxModelMultipleDataFactory.
                                                  getComponent(data,
              DHMMapManager.getModel(sad, "UN_ATD_TAB", 0),
              FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_),
                                                               "ATD_COD"),
                                                  "ATD_CODNAM" + index_,
                                                  null);
        } else {
          addFacetHistorize(Fcx_Att_Cod, sad.ds("SCAN").de("COD"),
                            DHMMapManager.getModel(sad, "UN_ATD_TAB",
                                                   0),
                            "ATD_CODNAM" + index_);
        }
        // The document name shown beside the code; initRules disables it.
        addFacetText(Fld_Att_Nam,sad.ds("SCAN").de("NAM"),"X70");
      // The staging fields for the general segment and for items are bound here; the Add buttons
      // read from these same data sets.
      addFacetDate(Fld_DocDate, sad.ds("SCNTMP").de("DAT"), "Date");
      addFacetText(Fld_DocRef, sad.ds("SCNTMP").de("REF"), "X35");

      addFacetText(Fld_Doc_Itm, sad.ds("SCNITMTMP").de("ITM"), "N3");
      addFacetDate(Fld_DocDate_Itm, sad.ds("SCNITMTMP").de("DAT"), "Date");
      addFacetText(Fld_DocRef_Itm, sad.ds("SCNITMTMP").de("REF"), "X35");


      // tables
     new BigDecimalFormat("#,##0.00");
     new SimpleDateFormat("dd/MM/yyyy");


     // Each JTextField facet in the arrays below is created for scn.
     SubDataSet scn = (SubDataSet)sad.ds("SCN");
     SubDataSet scnItm = (SubDataSet)sad.ds("SCN_ITM");

     // One facet for each of the six general-table columns.
     VisualFacet[] visualFacets = new VisualFacet[] {
         new VisualFacetJTextField(scn, new JTextField()),
         new VisualFacetJTextField(scn, new JTextField()),
         new VisualFacetJTextField(scn, new JTextField()),
         new VisualFacetJTextField(scn, new JTextField()),
         new VisualFacetJTextField(scn, new JTextField()),
         new VisualFacetJTextField(scn, new JTextField())
     };

     // Maps column index to format name; index 2 is the SCN.DAT column.
     java.util.HashMap<Integer, String> columnFormatsdate = new java.util.HashMap<Integer, String> ();
     columnFormatsdate.put(2, "Date");
     DataField d = new DataField( "SCN", ds("SCN"));

     // Binds the SCN sub-data set to gsgtable with the headers and DOM paths declared above.
     addVisualFacet(new VisualFacetJTableSDSImpl(d,
                                                 gsgtable,
                                                 colHeader,
                                                 colDOMMapper,
                                                 visualFacets, false, true,
                                                 null, columnFormatsdate, null));

     // Applies the column widths, including width 0 for instanceId.
     gsgtable.customizeTable(table_columns, (int[]) null);


     // Seven facets, one for each item-table column.
     VisualFacet[] visualFacetsItem = new VisualFacet[] {
                   new VisualFacetJTextField(scn, new JTextField()),
                   new VisualFacetJTextField(scn, new JTextField()),
                   new VisualFacetJTextField(scn, new JTextField()),
                   new VisualFacetJTextField(scn, new JTextField()),
                   new VisualFacetJTextField(scn, new JTextField()),
                   new VisualFacetJTextField(scn, new JTextField()),
                                   new VisualFacetJTextField(scn, new JTextField())
               };
    columnFormatsdate = new java.util.HashMap<Integer, String> ();
    // In the item table the date moves to index 3.
    columnFormatsdate.put(3, "Date");
    DataField dItem = new DataField( "SCN_ITM", ds("SCN_ITM"));

    // Binds SCN_ITM to itmTable with the item headers and paths.
    addVisualFacet(new VisualFacetJTableSDSImpl(dItem,
                                                itmTable,
                                                colHeaderItm,
                                                colDOMMapperItm,
                                                visualFacetsItem, false, true,
                                                null, columnFormatsdate, null));

    itmTable.customizeTable(table_columnsItm, (int[]) null);
    }

    /**
     * Stores the allowed scan codes and rebinds the code combo at once to SCAN.COD of the attached
     * data set, using a restricted model built on the htI18n lookup table. The stored list is also
     * used the next time initFacets runs.
     */
    public void updateScanList(String[] scan_List) {
      D_asysad sad = (D_asysad) getDocument();
      VD_asysad vd = (VD_asysad) getVisualDocument();
      DataSet itm = getAttachedDataSet();
      // Uses the same language choice as initFacets, so the lookup format suffix matches the page.
      String lng = (vd.locale == null ? getLocale().getLanguage() : vd.locale);
      Object[] indexes = sadUtil.getLngIndexes(sad, lng);
      String index_ = (String)indexes[1];

      sc_List = scan_List;
      Data data = new Data();
      data.tryToSetContent(sc_List);
      addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod,
                                              itm.ds("SCAN").de("COD"),
                                              new
                                              RestrictHTComboBoxModelMultipleData(
          data, DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0),
          FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_),
          "ATD_COD"), "ATD_CODNAM" + index_, null);

    }

    /**
     * Disables every identification field plus the document name, leaving only the document code
     * and the staging fields editable.
     */
    @Override
	public void initRules()
    {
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
       Fld_Att_Nam.setEnabled(false);

        D_asysad doc = (D_asysad)getDocument();
        if (doc.getStartedOperation() != null &&
            "Control Results".equals(doc.getStartedOperation().getName()))
      {
      }

    }

    @Override
	public void languageChanged(Locale l) {
    	D_asysad doc = (D_asysad)getDocument();
    	VD_asysad vd = (VD_asysad) getVisualDocument();
    	// Without a visual document or a document there is nothing to rebuild, so the method
    	// returns before the superclass handling.
    	if(vd==null || doc == null) return;
    	super.languageChanged(l);
    	// Stores the new language so that initFacets and updateScanList pick the matching lookup
    	// format.
    	vd.locale = l.getLanguage();


    	// Facets are removed before reinit so the rebuild does not bind fields a second time.
    	removeAllFacets();
    	reinit();

    }



    public void intermediateReinit()
	{
		// Rebuilds the page and then redoes the internationalised controls, in that order.
		initVisualPage();
		initVisualControlsI18n();
	}

    /**
     * Settings for the declaration barcode: black bars on white, 1.1 cm high, with 0.1 cm left and
     * top margins and check character enabled.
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

    /**
     * Looks up a translated message for the key in the un.asybrk bundle; the constant header
     * arrays above are built through it too.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Nulls every staging field that the general Add button copies, so the next entry starts
     * empty.
     */
    private void resetFieldsGsg(D_asysad doc) {

      doc.ds("SCNTMP").de("DAT").tryToSetContentNull();
      doc.ds("SCNTMP").de("REF").tryToSetContentNull();
      doc.ds("SCNTMP").de("instanceId").tryToSetContentNull();
      doc.ds("SCNTMP").ds("DOC").de("COD").tryToSetContentNull();
      doc.ds("SCNTMP").ds("DOC").de("NAM").tryToSetContentNull();
      doc.ds("SCNTMP").de("OWN").tryToSetContentNull();


    }

    /**
     * Same as resetFieldsGsg for SCNITMTMP, including the item number.
     */
    private void resetFieldsItm(D_asysad doc) {
      doc.ds("SCNITMTMP").de("ITM").tryToSetContentNull();
      doc.ds("SCNITMTMP").de("DAT").tryToSetContentNull();
      doc.ds("SCNITMTMP").de("REF").tryToSetContentNull();
      doc.ds("SCNITMTMP").de("instanceId").tryToSetContentNull();
      doc.ds("SCNITMTMP").ds("DOC").de("COD").tryToSetContentNull();
      doc.ds("SCNITMTMP").ds("DOC").de("NAM").tryToSetContentNull();
      doc.ds("SCNITMTMP").de("OWN").tryToSetContentNull();
    }

    /**
     * Checks the staging set in the order ITM (only when items is true), DAT, REF. The first
     * failure shows an error dialog and returns false, so at most one message appears per click.
     */
    private boolean checkFields(D_asysad doc, DataSet tmp, boolean items) {
      String message = "";

      if (items) { // We add ITM
        // An absent value reads as "" through the default, so a null ITM counts as missing.
        if ("".equals(tmp.de("ITM").getString(""))) {
          message = getMandatoryMessage(tmp.de("ITM"));
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message,lng("ERROR"), KOptionPane.ERROR_MESSAGE);
          return false;
        } else {
          // check ITM <= max
          KNumberedSubDataSet sad_items = (KNumberedSubDataSet) doc.ds("ITM");
          // Reads the item number as an integer after trimming; for example, with 5 declared items
          // an ITM of 7 is rejected and 5 is accepted.
          int itemNbr = Integer.parseInt(tmp.de("ITM").getString("0").trim());
          // The upper bound is the number of sub-documents in the declaration's ITM set.
          if (itemNbr > sad_items.countDocuments()) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng(
                  "Specified item number is out of range") + ", " +
                                          lng("declaration has only") +
                                          " " +
                                          sad_items.countDocuments() + " " +
                                          lng("items"), lng("ERROR"),
                                          KOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
      // The document reference date is required for both kinds of scan.
      if ("".equals(tmp.de("DAT").getString(""))) {
        message = getMandatoryMessage(tmp.de("DAT"));
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message,lng("ERROR"), KOptionPane.ERROR_MESSAGE);
        return false;
      }

      // The document reference is required after the date.
      if ("".equals(tmp.de("REF").getString(""))) {
        message = getMandatoryMessage(tmp.de("REF"));
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message,lng("ERROR"), KOptionPane.ERROR_MESSAGE);
        return false;
      }

      return true;
    }

    /**
     * Builds the mandatory-field message from the field's human name, or from its technical name
     * when the human name is null. It returns null when the field's content is not null.
     */
    protected String getMandatoryMessage(DataField df) {
      String message = null;
      if (df.getContent() == null) {
        Object name = df.getHumanName();
        if (name == null) {
          name = df.getName();
        }

        message = KR_DataMandatory.lng(name).getTranslation();
      }

      return message;
    }

} // end of class
