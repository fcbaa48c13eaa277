/*
 * Shows the items of a declaration as a continuation page. A configuration property decides the
 * layout: one item per page, or DS_Itm.getNbrOfItemsInPage() items, each with its own slot of
 * controls. The constructor allocates every control, and each per-item array has three slots.
 * initVisualControls places the controls, initFacets binds them to the header, to each item's data
 * sets and to the assessment tax totals, and initRules attaches item rules and disables read-only
 * fields. subDocuments is the list of item sub-documents, read by position. It is kept sorted as
 * documents connect, and is rebuilt from stored item ranks after saveDesktop or loadDesktop, the
 * next time initFacets runs.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;

import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_OpenInputs;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.client.rules.R_ValidateIntForm;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Visual page showing the items of a declaration.
 */
public class VP_Itm extends AbstractAWVisualTemplate {
  /**
   * Resolves a label text through IntlObj in the "un.asybrk" message group. Nearly every caption
   * on the page goes through it, so a language switch changes the texts only once the page is
   * reinitialised.
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }

  /**
   * Sets the label of field 44l for the given item rank.
   * 
   * @param label label to set
   * @param rnk item index on the page
   * @return ElfField
   */
  public ElfField getfieldori(String label, int rnk) {

    // Passes the field's own x, y, width and height back to set, so only the label changes and the
    // field stays where it is. rnk must be 0 to 2, the size of Fld_44l, or the array access
    // throws.
    Fld_44l[rnk].set(Fld_44l[rnk].x, Fld_44l[rnk].y, Fld_44l[rnk].width, Fld_44l[rnk].height, label);

    return Fld_44l[rnk];

  }

  /**
   * Returns the slot's Fld_44n field without touching its label. It is the counterpart of
   * getfieldoriFreeText, which relabels the same field.
   */
  public ElfField getfieldori_(int rnk) {
    return Fld_44n[rnk];
  }

  /**
   * Uses the same keep-the-bounds trick as getfieldori, but on Fld_44n. A rank outside 0 to 2
   * throws ArrayIndexOutOfBoundsException.
   */
  public ElfField getfieldoriFreeText(String label, int rnk) {

    Fld_44n[rnk].set(Fld_44n[rnk].x, Fld_44n[rnk].y, Fld_44n[rnk].width, Fld_44n[rnk].height, label);

    return Fld_44n[rnk];

  }

  /*--------------------------------------------------------------------------------------------------*/
  // STATIC AND PRIVATE ATTRIBUTES
  /*--------------------------------------------------------------------------------------------------*/

  private transient List<KNumberedSubDocument> subDocuments = null;
  /**
   * Used by connectNewDocument to re-sort subDocuments after every addition, so the position of an
   * item in the list follows this comparator and not the order in which items connected.
   */
  private transient ItemComparator itemComparator = new ItemComparator();

  /**
   * Chosen once in the constructor and never changed afterwards. It decides how many item slots
   * initFacets, initRules, initVisualControls and setVisibleBlackBook walk through (1 or
   * DS_Itm.getNbrOfItemsInPage()), and whether the header, the barcode and the totals block
   * appear.
   */
  private boolean isOneItemPage = false;



  /**
   * Constructor
   */
  public VP_Itm() {
    // The template-name pair passed to the superclass comes from the same
    // ".AW.DecStd.3ItemsPerPage" check that sets isOneItemPage below. Any value of that property
    // other than "Y" in any letter case selects the single-item templates.
    super(
       "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"))
                ? new String[] {"asybrk.SAD.ITM3", "asybrk.SAD.ITM3.PAI"}
                : new String[] {"asybrk.SAD.ITM", "asybrk.SAD.ITM.PAI"}, 900, 480,
            false, null, null);

    // When the property is absent, equalsIgnoreCase(null) returns false, so a missing setting also
    // gives the one-item layout.
    isOneItemPage = !"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(
        ".AW.DecStd.3ItemsPerPage"));

    // The argument is only an initial capacity; the list starts empty and is filled by
    // connectNewDocument or updateSubDoc.
    subDocuments = new ArrayList<KNumberedSubDocument>( DS_Itm.getNbrOfItemsInPage() );
    
    // The barcode is created in both layouts, but only the one-item layout places it
    // (initVisualControls) and binds it (initFacets).
    Lbl_BarCode = new KBarCode();

    // Each per-item array takes three pooled fields, one per item slot. Slot i is the one bound to
    // subDocuments.get(i) in initFacets and placed with itmIndex i in initVisualControls.
    Ftx_31b1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_32 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_33a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_33b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_33c = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_33d = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_33e = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31b2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_31e = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_31f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_34a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_34b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_35 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_36 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_31g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31c1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31c2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_37a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_37b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_38 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_39 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31c3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31c4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31j = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_31k = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_40 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_40s = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_41a = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_41b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fcx_41abis = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_41bbis = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Lbl_42 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Lbl_43 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_42 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_43 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Lbl_43c = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44b = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44d = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44j = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Lbl_45 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_45 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44i = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44k = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44l = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Ftx_44m = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_44n = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_46 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e1 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e2 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e3 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e4 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e5 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e6 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e7 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47a8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47b8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47c8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47d8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47e8 = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_47f = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    
    // The tax-detail buttons are built between the field arrays and start hidden. They become
    // visible only through activateTaxDetailButton or changeTotalLabel.
    taxDetailButton = initButton();
    
    Fld_47g = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};
    Fld_vin = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                elfFieldPool.getElfField()};


    // The VIN captions are plain labels, not pooled fields. Their text is set per slot in
    // initVisualControls, and setVisibleBlackBook toggles them together with Fld_vin.
    Lab_vin = new JLabel[]{new JLabel(), new JLabel(), new JLabel()};


    // Eight entries, one per assessment item-tax total line. Every loop over these arrays in this
    // class is bounded by 8, and initFacets binds entry i to rank i + 1 of AST.ITX.
    fld_ItmTax = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};

    fld_ItmTaxMop = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};

    fld_ItmTaxAmt =  new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(),
      elfFieldPool.getElfField(),
      elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};


    initVisualControlsI18n();
  } // End Constructor
  /**
   * See documentation of overridden method.
   * 
   * @param subDoc
   */
   @Override
   public void connectNewDocument(DocumentInterface subDoc) {
   // The cast throws ClassCastException for any sub-document that is not a KNumberedSubDocument.
   // Sorting after each add keeps the list ordered, because initFacets and initRules take item i
   // from position i.
   subDocuments.add((KNumberedSubDocument)subDoc);
   Collections.sort(subDocuments, itemComparator);
   // The document is added to the local list before the superclass connects it, so the list
   // already holds it by the time the superclass connects it.
   super.connectNewDocument(subDoc);
   }

  /*--------------------------------------------------------------------------------------------------*/
  // PUBLIC METHODS
  /*--------------------------------------------------------------------------------------------------*/

  /**
   * To customize PTY | CMP group inputs. The CMP label can be modified based on flow.
   * 
   */
   public void crosscheckCompanyInfo() {

     // doc and getDocument() refer to the same document here. cmp is the top-level company data
     // set that the page shows, and it is filled from either the exporter or the consignee.
     Document doc = getDocument();
     DataSet cmp = getDocument().ds("CMP");
     
     // The flow code picks the source party. "E" takes CMP.EXP, and every other value, including
     // an empty one, takes CMP.CON.
     String flow = doc.ds("PTY").de("FLW").getContentString();
     boolean isSadExport = "E".equals(flow);
     DataSet entity = isSadExport
         ? doc.ds("CMP").ds("EXP")
         : doc.ds("CMP").ds("CON");
   
     // copy the name
     cmp.de("NAM").tryToSetContent(entity.de("NAM").getContent());
   
     // The caption has three outcomes: "E" gives the exporter text, "I" gives the consignee text,
     // and anything else falls back to the combined default label. The data source, by contrast,
     // has only two outcomes.
     lbl_Cmp.setText(isSadExport
         ? lng("Exporter - name & address").intern()
         : "I".equals(flow)
           ? lng("Consignee - name & address").intern()
           : defaultCmpLabel);
   
     // The font and colours are reset to the defaults each time, so the label looks the same
     // whichever caption was chosen.
     lbl_Cmp.setFont(getDefaultJLabelFont());
     lbl_Cmp.setForeground(getDefaultJLabelForeground());
     lbl_Cmp.setBackground(getDefaultJLabelBackground());
   
       // The item-tax totals are shown only on the last page of the tabbed pane. For example, with
       // 3 pages the totals appear only while page 3 is visible, and pages 1 and 2 hide all 8
       // lines and the grand total.
       boolean isLastPage = this.getVisiblePageNumber() == this.getVisualForm().countPagesAtTabbedPane();
       for (int i = 0; i < 8; i++) {
         fld_ItmTax[i].setVisible(isLastPage);
         fld_ItmTaxMop[i].setVisible(isLastPage);
         fld_ItmTaxAmt[i].setVisible(isLastPage);
       }
       fld_TotItmTaxes.setVisible(isLastPage);

   
   } // end crosscheckCompanyInfo

  /**
   * Each connected document goes through the overriding disconnectSubDocument, so it is removed
   * from subDocuments as well as from the superclass.
   */
  public void disconnectAllSubDocuments() {
    Enumeration<?> enumer = getConnectedDocuments();
    while (enumer.hasMoreElements()) {
      disconnectSubDocument((DocumentInterface)enumer.nextElement());
    } // end while
  } // end disconnectAllSubDocuments

  /**
   * See documentation of overridden method.
   * 
   * @param subDoc
   */
  @Override
  public synchronized void disconnectSubDocument(DocumentInterface subDoc) {
    // The superclass disconnects first, then the document is dropped from subDocuments. If it was
    // never in the list, List.remove just returns false.
    super.disconnectSubDocument(subDoc);
    subDocuments.remove(subDoc);
  }



  /**
   * Rebuilds subDocuments from the item ranks stored by saveDesktop or loadDesktop. The ranks are
   * looked up in the declaration's ITM set in stored order. For example, an index of [4, 5, 6]
   * gives items 4, 5 and 6 at positions 0, 1 and 2. The index is cleared afterwards, so the
   * rebuild happens only once.
   */
  private void updateSubDoc(D_asysad sad) {

    subDocuments = new ArrayList<KNumberedSubDocument>(DS_Itm.getNbrOfItemsInPage());


    KNumberedSubDataSet items = (KNumberedSubDataSet)sad.ds("ITM");

    for (int count = 0; count < subDocumentsIndex.size(); count++) {
      DS_Itm itm = null;

      itm = (DS_Itm)items.getDocument(subDocumentsIndex.get(count).intValue());

      subDocuments.add(itm);
    }
    subDocumentsIndex = null;
  }


  /**
   * Binds the header and item fields of the page to the document data.
   */
  @Override
  public void initFacets() {


    // The superclass runs first; after that, every binding on this page is added.
    super.initFacets();
    // Both casts assume this page sits under a D_asysad document and a VD_asysad visual document.
    // Any other document type throws ClassCastException.
    D_asysad sad = (D_asysad)getDocument();
    VD_asysad vd = (VD_asysad)getVisualDocument();

    TimeZone tz = (TimeZone)sad.ds("PTY").de("TMZ").getContent();
    if (tz == null) {
      tz = TimeZone.getTimeZone("GMT+0");
    } // end if

    // subDocumentsIndex is null unless saveDesktop or loadDesktop set it. The list is then rebuilt
    // once from the stored item ranks before any item is bound.
    if (subDocumentsIndex != null) {
      updateSubDoc(sad);
    }

    // The language stored by languageChanged takes priority. Until that has run, the component's
    // own locale language is used.
    String lng = vd.locale == null
                   ? this.getLocale().getLanguage()
                   : vd.locale;

    // Element 0 is read as an Integer column offset and element 1 as a String suffix. Both tailor
    // the lookup models and lookup keys below to the chosen language.
    Object[] indexes = sadUtil.getLngIndexes(sad, lng);

    // These header bindings are made once, outside the item loop, because they belong to the
    // declaration and not to an item.
    addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));

    DataSet frm = sad.ds("PTY").ds("FRM");
    addFacetText(Fld_3a, frm.de("NBR"), "N3");
    addFacetNumericPositive(Fld_3b, frm.de("TOT"), "Forms_Nbr");

    DataSet cuo = sad.ds("IDE").ds("CUO");
    addFacetText(Fcx_Aa, cuo.de("COD"), "OffCod");
    addFacetText(Fcx_Ab, cuo.de("NAM"), "X35");

    DataSet sadTyp = sad.ds("IDE").ds("TYP");
    addFacetText(Fcx_1a, sadTyp.de("SAD"), "X2");
    addFacetText(Fld_1b, sadTyp.de("PRC"), "N1");

    DataSet reg = sad.ds("IDE").ds("REG");

    addFacetText(Fld_Ad, reg.de("SER"), "U1");
    addFacetText(Fld_Ae, reg.de("NBR"), "N11");
    addFacetDate(Fld_Af, reg.de("DAT"), "Date");

    addFacetMemo(Ftx_2b, sad.ds("CMP").de("NAM"), "X179*5*35");

    addFacetLabel(Lbl_Manifest, sad.ds("IDE").de("MAN"));

    // Multivalued fields
    KNumberedSubDataSet items = ((KNumberedSubDataSet)sad.ds("ITM"));
    DataSet itm;
    DataSet pck;
    DataSet tar;
    DataSet hsc;
    DataSet gds;
    DataSet org;
    DataSet ctn;
    DataSet wgt;
    DataSet tax;
    DS_Sup sup;
    DataSet lic;
    DataSet amt;
    DataSet lnk;
    DataSet prv;
    DataSet txt;
    KNumberedSubDataSet sds_tax;
    KNumberedSubDataSet sds_sup;
    DS_Tax lin;
    DS_AstTax lin2;

    // The barcode is bound only in the one-item layout, the only layout where initVisualControls
    // places it.
    if (isOneItemPage) addFacet(Lbl_BarCode,sad.ds("DEC").ds("REF").de("NBR"));

    // Number of item slots to bind: 1 in the one-item layout, otherwise the per-page item count.
    // Slots 1 and up index subDocuments directly, so the list must hold at least that many items.
    int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
    for (int count = 0; count < max; count++) {
      itm = null;

       // In the one-item layout, slot 0 binds to the attached data set rather than to
       // subDocuments. In the multi-item layout, every slot, including 0, comes from subDocuments
       // by position.
       if (count == 0)
      {
        itm = (isOneItemPage)
          ? getAttachedDataSet()
          : subDocuments.get(count);
       }
      else {
        itm = subDocuments.get(count);

      }

      // Both values come from the same language lookup. index shifts the column of name models,
      // and index_ is appended to lookup keys.
      int index  = ((Integer)indexes[0]).intValue();
      String index_  = (String)indexes[1];
    
      pck = itm.ds("PCK");
      addFacetNumeric(Fld_32[count], itm.de("RNK"), "Itm_Nbr");
      pck = itm.ds("PCK");
      DataSet mrk = pck.ds("MRK");
      addFacetText(Ftx_31b1[count], mrk.de("MK1"), "X35");


      addFacetText(Ftx_31b2[count], mrk.de("MK2"), "X35");
      addFacetNumeric(Fld_31e[count], pck.de("NBR"), "Pack_Nbr");

      DataSet typ = pck.ds("TYP");
      // The code column is always 0, while the name column is 3 + index. For example, index 1
      // reads column 4, with the key "PCK_NAM" plus the suffix.
      addFacetHistorize(Fcx_31f[count],
           typ.de("COD"), DHMMapManager.getModel(sad, "UN_PKG_TAB", 0),
           "PCK_CODNAM" + index_);
      addFacetHistorize(Fcx_31g[count],
           typ.de("NAM"), DHMMapManager.getModel(sad, "UN_PKG_TAB", 3 + index),
           "PCK_NAM" + index_);
      tar = itm.ds("TAR");
      hsc = tar.ds("HSC");
      addFacetText(Fld_33a[count], hsc.de("NB1"), "HS_Code");
      addFacetText(Fld_33b[count], hsc.de("NB2"), "N3");
      addFacetText(Fld_33c[count], hsc.de("NB3"), "N4");
      addFacetText(Fld_33d[count], hsc.de("NB4"), "N4");
      addFacetText(Fld_33e[count], hsc.de("NB5"), "X10");
      gds = itm.ds("GDS");
      org = gds.ds("ORG");
      ctn = gds.ds("CTN");
      addFacetHistorize(Fcx_34a[count],
           org.de("CTY"), DHMMapManager.getModel(sad, "UN_CTY_TAB", 0),
           "CTY_CODNAM" + index_);
      addFacetText(Fld_34b[count], org.de("CRG"), "UN2");
      wgt = itm.ds("VIT").ds("WGT");
      addFacetNumeric(Fld_35[count], wgt.de("GRS"), "WGT");
      addFacetHistorize(Fcx_36[count],
           tar.de("PRF"), DHMMapManager.getModel(sad, "UN_PRF_TAB", 0),
           "PRF_CODNAM" + index_);

      // prc holds the procedure codes. EXT is bound below, and it is also the element that
      // restricts NAT.
      DataSet prc = tar.ds("PRC");
      // When the UN_CP4_TAB model exists, the extended procedure lookup is restricted by the
      // declaration's general procedure code (IDE.TYP.PRC). Otherwise an unrestricted lookup is
      // bound.
      if (DHMMapManager.getModel(sad, "UN_CP4_TAB") != null) {
        addFacetHistorizeRestricted(Fcx_37a[count]
                                    , prc.de("EXT"), DHMMapManager.getModel(sad, "UN_CP4_TAB", 0),
                                    "CP4_CODNAM" + index_, sad.ds("IDE").ds("TYP").de("PRC"));
      }
      else {
        addFacetHistorize(Fcx_37a[count],
             prc.de("EXT"), DHMMapManager.getModel(sad, "UN_CP4_TAB", 0),
             "CP4_CODNAM" + index_);
      }

      // In the same way, the national code lookup is restricted by the extended code in EXT when
      // the UN_CP4_CP3 model exists.
      if (DHMMapManager.getModel(sad, "UN_CP4_CP3") != null) {
        addFacetHistorizeRestricted(Fcx_37b[count],
             prc.de("NAT"), DHMMapManager.getModel(sad, "UN_CP4_CP3", 1),
              "CP4_CP3NAM", prc.de("EXT"));
      }
      else {
        addFacetHistorize(Fcx_37b[count],
           prc.de("NAT"), DHMMapManager.getModel(sad, "UN_CP4_CP3", 1), "CP4_CP3NAM");
      }


      addFacetNumeric(Fld_38[count], wgt.de("NET"), "NETMASS");
      addFacetText(Fld_39[count], tar.ds("QTA").de("COD"), "X17");
      addFacetText(Ftx_31c1[count], ctn.de("CT1"), "X17");
      addFacetText(Ftx_31c2[count], ctn.de("CT2"), "X17");
      addFacetText(Ftx_31c3[count], ctn.de("CT3"), "X17");
      addFacetText(Ftx_31c4[count], ctn.de("CT4"), "X17");
      addFacetMemo(Ftx_31j[count], gds.de("DSC"), "X90*2*88");
      addFacetText(Ftx_31k[count], gds.de("DS3"), "X50");
      lnk = itm.ds("LNK");
      addFacetText(Fld_40[count], lnk.de("TPT"), "X40");
      addFacetText(Fld_40s[count], lnk.de("SLN"), "N4");

      sds_sup =  (KNumberedSubDataSet)tar.ds("SUP");

      // The description column of the unit lookup follows the language suffix. For example, suffix
      // "2" gives "UOM_COD [UN3] * 20; UOM_DSC2 250". Suffixes "4" and "5" are replaced by
      // explicit lists that show two or three description columns.
      String uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC" + index_ + " 250";
      if( "4".equals(index_))uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250";
      if( "5".equals(index_))uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250; UOM_DSC3 250";
      // Only the first supplementary-unit line (rank 1) of TAR.SUP is shown on the page.
      sup = (DS_Sup)sds_sup.at(1);
      addFacetHistorize(Fcx_41a[count],
           sup.de("COD"), DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), uom_lookup1);
      addFacetNumeric(Fld_41b[count], sup.de("QTY"), "SUP");
      // The write-off units use the same lookup string as the supplementary units, but come from
      // the item's WRI.SUP data set.
      addFacetHistorize(Fcx_41abis[count],
           itm.ds("WRI").ds("SUP").de("COD"),
           DHMMapManager.getModel(sad, "UN_UOM_TAB", 0), uom_lookup1);
      addFacetNumeric(Fld_41bbis[count], itm.ds("WRI").ds("SUP").de("QTY"), "SUP");
      addFacetLabel(Lbl_42[count], itm.ds("LBL").de("PRI"));
      addFacetNumeric(Fld_42[count], tar.de("PRI"), "NMU");
      addFacetLabel(Lbl_43c[count], itm.ds("LBL").de("VMC"));
      addFacetLabel(Lbl_43[count], itm.ds("LBL").de("VTM"));
      addFacetHistorize(Fld_43[count],
           tar.de("VTM"), DHMMapManager.getModel(sad, "UN_VAM_TAB", 0), "VAM_CODNAM");
      // lic holds the licence data. Its code and the value and quantity deducted from it (lic.AMT)
      // go into the 44b, 44d and 44f fields.
      lic = itm.ds("LIC");
      addFacetText(Fld_44b[count], lic.de("COD"), "UN17");
      amt = lic.ds("AMT");
      addFacetNumeric(Fld_44d[count], amt.de("VAL"), "NMU");
      addFacetNumeric(Fld_44f[count], amt.de("QTY"), "NMU");
      addFacetText(Fld_44g[count], tar.de("VDT"), "X56");

      addFacetText(Fld_44i[count], tar.de("ATT"), "X56");
      lnk = itm.ds("LNK");
      prv = lnk.ds("PRV");
      addFacetText(Fld_44k[count], prv.de("DOC"), "X35");
      addFacetHistorize(Fld_44l[count],
           prv.de("WHS"), DHMMapManager.getModel(sad, "UN_WHS_TAB", 0), "WHS_CODNAM" + index_);
      txt = itm.ds("TXT");
      addFacetText(Ftx_44m[count], txt.de("FRE"), "X35");
      addFacetText(Fld_44n[count], txt.de("RSV"), "X20");
      addFacetText(Fld_44j[count], tar.de("AIC"), "UN3");

      // Adjustment value
      addFacetLabel(Lbl_45[count], itm.ds("LBL").de("ADJ"));
      addFacetNumeric(Fld_45[count], itm.ds("VIT").de("ADJ"), "ADJRAT");
      addFacetNumeric(Fld_46[count], itm.ds("VIT").de("STV"), "NMU");

      addFacetText(Fld_vin[count], itm.ds("BLK").de("VIN"), "UN11");

      // tax holds the item's tax total (AMT, MOP), and sds_tax holds its numbered tax lines.
      tax = itm.ds("TAX");
      sds_tax = (KNumberedSubDataSet)tax.ds("LIN");


      // Tax lines 1 to 8; if the first lookup fails, the lines are created or read directly
      lin = null;
      // 01
      boolean checkAll = false;
      // Ranks are 1-based. rnk is advanced after each of the 8 lines, so line n is bound to the
      // Fld_47?n fields.
      int rnk = 1;
      try
      {

        lin = (DS_Tax)sds_tax.at(rnk);

      }
      catch (Exception e) {

      // Fallback when the set has fewer lines than rnk: a new line is appended and then fetched by
      // rank. For example, with 0 lines, rank 1 is created; later ranks are created one by one as
      // the loop reaches them.
      if(rnk > sds_tax.countDocuments())
      {

      sds_tax.addDocument();
      lin = (DS_Tax)sds_tax.getDocument(rnk);

      }else
      {
      // Otherwise the line is read positionally as the (rnk - 1)th child of the set's first child.
      // Rank 1 is child 0.
      lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
      }

      checkAll = true;
      } // end catch


      rnk++;

      addFacetText(Fld_47a1[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b1[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c1[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d1[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e1[count], lin.de("MOP"), "UN1");
      // 02
      if(checkAll)
      {

       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      // Direct path, taken only when the rank 1 lookup succeeded.
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a2[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b2[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c2[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d2[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e2[count], lin.de("MOP"), "UN1");
      // 03
      if(checkAll)
      {

       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a3[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b3[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c3[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d3[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e3[count], lin.de("MOP"), "UN1");
      // 04
      if(checkAll)
      {

       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a4[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b4[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c4[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d4[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e4[count], lin.de("MOP"), "UN1");
      // 05
      if(checkAll)
      {

       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a5[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b5[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c5[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d5[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e5[count], lin.de("MOP"), "UN1");
      // 06
      if(checkAll)
      {

       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a6[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b6[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c6[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d6[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e6[count], lin.de("MOP"), "UN1");
      // 07
      if(checkAll)
      {
       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a7[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b7[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c7[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d7[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e7[count], lin.de("MOP"), "UN1");
      // 08
      if(checkAll)
      {
       if(rnk > sds_tax.countDocuments())
       {

       sds_tax.addDocument();
       lin = (DS_Tax)sds_tax.getDocument(rnk);
       }
       else
       {
       lin = (DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk - 1);
       }

      }else
      {
      lin = (DS_Tax)sds_tax.at(rnk);
      }

      rnk++;

      addFacetText(Fld_47a8[count], lin.de("COD"), "UN3");
      addFacetNumeric(Fld_47b8[count], lin.de("BSE"), "NMU");
      addFacetNumeric(Fld_47c8[count], lin.de("RAT"), "TxnRat");
      addFacetNumeric(Fld_47d8[count], lin.de("AMT"), "NMU");
      addFacetText(Fld_47e8[count], lin.de("MOP"), "UN1");
      // Below the 8 lines, the item's total duties and payment mode come from TAX itself, not from
      // any line.
      addFacetNumeric(Fld_47f[count], tax.de("AMT"), "NMU");
      addFacetText(Fld_47g[count], tax.de("MOP"), "UN1");




    } // end for

    // Item taxes totals of the assessment
    sds_tax = (KNumberedSubDataSet)sad.ds("AST").ds("ITX");
    // The assessment's item-tax totals are read with a post-increment, so slot 0 gets rank 1 and
    // slot 7 gets rank 8. These lines are bound once per page, not once per item.
    lin2 = null;
    int line = 1;
    for (int count = 0; count < 8; count++) {

      lin2 = (DS_AstTax)sds_tax.at(line++);

      addFacetText(fld_ItmTax[count], lin2.de("COD"), "UN3");
      addFacetNumericPositive(fld_ItmTaxAmt[count], lin2.de("AMT"), "NMU");
      addFacetText(fld_ItmTaxMop[count], lin2.de("MOP"), "UN1");
    }
      // The grand total is bound with the positive numeric facet, like the line amounts above it.
      addFacetNumericPositive(fld_TotItmTaxes, sad.ds("AST").de("TOT"), "NMU");
  }
  /* public void initFacets() */



  /**
   * Adds the item rules and disables the read-only fields.
   */
  public void initRules() {

    KNumberedSubDataSet items = (KNumberedSubDataSet)getDocument().ds("ITM");

    // The same slot count as initFacets, so rules are attached to exactly the items that were
    // bound.
    int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();

    for (int count = 0; count < max; count++) {

      // Items are taken from subDocuments by position. Unlike initFacets, slot 0 in the one-item
      // layout also comes from the list here, not from the attached data set.
      DataSet itm = subDocuments.get(count);
      
      // The supplementary-unit code and the item number are shown but cannot be edited.
      Fcx_41a[count].setEnabled(false);
      Fld_32[count].setEnabled(false);

      /* Open Asycuda taric */
      addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(itm), 130);

      /* NotInBlackBook */
      setVisibleBlackBook(false);
      // setVisibleBlackBook, called just above inside the loop, hides the VIN controls of every
      // slot on each pass. The four container fields of the current slot are hidden as well.
      Ftx_31c1[count].setVisible(false);
      Ftx_31c2[count].setVisible(false);
      Ftx_31c3[count].setVisible(false);
      Ftx_31c4[count].setVisible(false);

      /* Open Asycuda Tsc */
      addRule(itm.ds("TAR").ds("HSC").de("NB5"), new R_OpenTsc(itm), 130);

      // Adds a check on the extended procedure code that runs on DATA_VERIFY, unlike the other
      // rules here, which use 130.
      addRule(itm.ds("TAR").ds("PRC").de("EXT"), new R_ValidateIntForm(), KernelEventConstants.DATA_VERIFY); // DATA_VERIFY

      /* Open Asycuda Inputs */
      addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenInputs(itm), 130);


    } // end for


    /* Tax item fields disabled */

    for (int i = 0; i < 8; i++) {
      // The assessment tax totals are display-only, in both layouts.
      fld_ItmTax[i].setEnabled(false);
      fld_ItmTaxMop[i].setEnabled(false);
      fld_ItmTaxAmt[i].setEnabled(false);
    } // end for


    /* Header fields enabled false */

    Fld_Ad.setEnabled(false);
    // These header fields show registration and form data and are never editable on this page.
    Fld_Ae.setEnabled(false);
    Fld_Af.setEnabled(false);
    Fcx_1a.setEnabled(false);
    Fld_1b.setEnabled(false);
    Fld_3a.setEnabled(false);
    Fld_3b.setEnabled(false);
    Fcx_Aa.setEnabled(false);
    Fcx_Ab.setEnabled(false);
    Ftx_2b.setEnabled(false);


    D_asysad sad =
      (D_asysad)getDocument();


    // For these three operation types, every item whose HS code in its "normal" data set is
    // non-blank is disabled as a whole. Items with a blank code stay editable.
    if (sad.getOperationClassName().equals("Control Results") || sad.getOperationClassName().equals(
          "Retrieve") ||
        sad.getOperationClassName().equals("Query response")) {

      for (int count = 0; count < max; count++) {
        DataSet itm = subDocuments.get(count);
        DataSet itm_normal = itm.ds("normal");

        // The default "" and trim make an absent or whitespace-only code count as blank.
        if (!itm_normal.de("TAR.HSC.NB1").getString("").trim().equals("")) {
          itm.setEnabled(false);
        } // end if

      } // end for

    } // end if

    
    if(sad != null) {
    	boolean isExpress = false;
    	// A missing EXPRESS element leaves isExpress false. If it is present, getBoolean falls
    	// back to false, and the express label is shown only when the result is true.
    	if(sad.ds("PTY").de("EXPRESS") != null) {
    		isExpress = sad.ds("PTY").de("EXPRESS").getBoolean(false);
    	}
    	lbl_express.setVisible(isExpress);
    }
    
    
    
  } // end public void initRules()
  
  /**
   * Sets the localized "EXPRESS" text in bold at 20 points, overriding the text passed when the
   * label was added.
   */
  private void setExpressLableProperties(JLabel lbl_express) {
	  lbl_express.setText(lng("EXPRESS"));
	  lbl_express.setFont(new Font("Arial", Font.BOLD, 20));
  }

  /**
   * Initialize Visual Controls.
   */
  public void initVisualControls() {
	// The header, the express label and the item-tax totals block are placed only in the
	// multi-item layout. The per-item block below is placed in both layouts.
	if(!isOneItemPage) {
      //Add the Express label
      
		 this.add(400, 13, 100, 30, lbl_express, lng("Express declaration"));
      	 this.setExpressLableProperties(lbl_express);

		
		this.add(654, 0, 260, 24, Lbl_Aa);
		this.add(654, 27, 70, 18, Fcx_Aa, lng("Customs clearance office - code"));

		this.add(508, 48, 40, 18, Fcx_1a, lng("Type of Declaration"));
		this.add(535, 64, 30, 18, lng("C"));
		this.add(554, 48, 20, 18, Fld_1b, lng("Declaration General Procedure code"));

		this.add(654, 48, 273, 18, Fcx_Ab, lng("Customs clearance office - name"));

		this.add(90, 20, 220, 18, lng("Continuation Sheet"));
		this.add(510, 23, 140, 20, lng("1             DECLARATION"));

		this.add(508, 83, 70, 18, lng("3 Forms"));

		this.add(510, 102, 20, 18, Fld_3a, lng("Number of the Form"));
		this.add(549, 102, 20, 18, Fld_3b, lng("Total number of Forms"));
		this.add(587, 93, 15, 18, "1");
		this.add(624, 93, 15, 18, "6");
		this.add(654, 68, 260, 18, lng("Customs Reference"));
		this.add(654, 83, 15, 18, Fld_Ad, lng("Registration - serial number"));
		this.add(654, 103, 90, 18, lng("Manifest Ref."));
		this.add(744, 103, 90, 18, Lbl_Manifest);
		this.add(675, 83, 120, 18, Fld_Ae, lng("Registration - number"));
		this.add(803, 83, 124, 18, Fld_Af, lng("Registration - date"));

		// The caption starts as the default. crosscheckCompanyInfo later replaces it according to
		// the flow.
		lbl_Cmp.setText(defaultCmpLabel.intern());
		this.add(82, 40, 250, 20, lbl_Cmp, lng("Exporter/Consignee - name & address").intern());
		this.add(100, 60, 396, 62, Ftx_2b, lng("Exporter/Consignee - name & address").intern());

		this.add(508, 1167, 37, 18, lng("Type"));
		this.add(555, 1167, 105, 18, lng("Amount"));
		this.add(675, 1167, 23, 18, lng("MP"));
		this.add(715, 1195, 20, 20, lng("1"));
		this.add(715, 1235, 20, 20, lng("6"));
		this.add(707, 1270, 200, 18, lng("C OFFICE OF DEPARTURE"));
		this.add(508, 1347, 37, 18, lng("GT"));
	    this.add(558, 1347, 105, 18, fld_TotItmTaxes,lng("Total Items Taxes"));

       // The 8 total rows are 19 pixels apart, starting at y 1189. Row 0 is at 1189 and row 7 at
       // 1322, just above the "GT" total at 1347.
       for (int line = 0; line < 8; line++)
       {
         this.add(509, 1189 + line * 19, 36, 18, fld_ItmTax[line], lng("Items Tax "  + ( line + 1 )) );
         this.add(558, 1189 + line * 19, 105, 18, fld_ItmTaxAmt[line], lng("Items Tax Amount "  + ( line + 1 )));
         this.add(678, 1189 + line * 19, 15, 18, fld_ItmTaxMop[line], lng("MP - Method of payment  (tax  "  + ( line + 1 ) +")" ));
       }
	}

	// END Visual Controls

    int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
    // Each slot is passed a vertical offset of 280 × its index: 0, 280 and 560. The private
    // overload then adds its own base offset.
    for (int count = 0; count < max; count++) {
      initVisualControls(280 * count, count);
    }

  } // end initVisualControls

  /**
   * Rebuilds the localized texts only, without touching the facets.
   */
  public void intermediateReinit() {
    initVisualControlsI18n();
  }

  /**
   * See documentation of super-class. Stores the new language and rebuilds the facets.
   */
  @Override
  public void languageChanged(Locale l) {
    D_asysad doc = (D_asysad)getDocument();
    VD_asysad vd = (VD_asysad)getVisualDocument();
    // The language is switched only when both documents exist. Otherwise the method returns
    // without calling the superclass, so the page keeps its current language.
    if (vd != null && doc != null) {
      super.languageChanged(l);
      // The language code is stored where initFacets reads it. The facets are then dropped and
      // rebuilt by reinit in the new language.
      vd.locale = l.getLanguage();
      removeAllFacets();
      reinit();
    } 
    else {
      return;
    } 
  }

  /**
   * See documentation of super-class. <br>
   * Reads back the subdocuments index and list; the list is rebuilt from the index in
   * initFacets().
   */
  @Override
  public void loadDesktop(DesktopInputStream sis) throws IOException, ClassNotFoundException {
    // Reads in the order saveDesktop writes: the rank index, then the list, then the superclass
    // state. The list read here is replaced by the rank-based rebuild in the next initFacets,
    // because the index is now non-null.
    subDocumentsIndex = (ArrayList<Integer>)sis.readObject();
    subDocuments = (ArrayList<KNumberedSubDocument>)sis.readObject();

    super.loadDesktop(sis);
  } // end loadDesktop
  /**
   * See documentation of super-class. This method intercepts the subdocuments and stores their key
   * indexes in a temporary field.
   */
  @Override
  public void saveDesktop(DesktopOutputStream sos) throws IOException {
    // Each item's rank is taken from its keys.RNK element, or -1 when absent. For example, items
    // with ranks 7, 8 and 9 store [7, 8, 9]. The index is kept in the field after saving, so the
    // next initFacets rebuilds the list from it.
    subDocumentsIndex = new ArrayList<Integer>(subDocuments.size());
    for (int count = 0; count < subDocuments.size(); count++) {
      DataSet itm = null;
      itm = subDocuments.get(count);

      subDocumentsIndex.add(Integer.valueOf(itm.ds("keys").de("RNK").getInt(-1)));
    } // end for
    // The index and the list are written before the superclass state, matching the read order in
    // loadDesktop.
    sos.writeObject(subDocumentsIndex);
    sos.writeObject(subDocuments);
    super.saveDesktop(sos);



  } // end saveDesktop




  /**
   * Shows or hides the VIN caption and field of every active slot. Slots beyond the active count
   * keep their current visibility.
   */
  public void setVisibleBlackBook(boolean arg_visible) {

    int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();

    for (int count = 0; count < max; count++) {
      Lab_vin[count].setVisible(arg_visible);
      Fld_vin[count].setVisible(arg_visible);
    }

  }

  private void initVisualControls(int vOffset, int itmIndex) {

      // Item blocks start 78 pixels below the header, so slots 0, 1 and 2 get offsets 78, 358 and
      // 638. The one-item layout has no header and forces 0.
      vOffset+=78;

      if(isOneItemPage)
      {
         vOffset = 0;
      }

      // Tax blocks: slots 0 and 1 share one band, and slot 2 is pushed 200 pixels lower. The
      // one-item layout moves its single block up by 637, so tax row 1 lands at y 989 - 637 = 352.
      int vTaxOffset = 0;
      if(!isOneItemPage)
      vTaxOffset = (itmIndex == 0 || itmIndex == 1) ? 0 : 200;
      else
      vTaxOffset = -637;

      // Slot 1 sits to the right of slot 0 in the shared band. For example, its tax code column is
      // at x 82 + 427 = 509, while slot 2 is back at x 82 and y 989 + 200 = 1189.
      int hTaxOffset = itmIndex == 1 ? 427 : 0;


      // 31 38
      this.add(1, 52 + vOffset, 70, 16, lng("31 Packages"));

      this.add(82,50 + vOffset, 465, 18, lng("Marks and numbers - Containers No(s) - Number and kind"));

      this.add(11, 68 + vOffset, 70, 16, lng("and"));
      this.add(11, 84 + vOffset, 70, 16, lng("description"));
      this.add(11, 100 + vOffset + 0, 70, 16, lng("of goods"));
      this.add(82, 68 + vOffset, 97, 17, lng("Marks & no"));
      this.add(82, 86 + vOffset, 97, 17, lng("of packages"));
      this.add(82, 104 + vOffset, 97, 18, lng("Nbr & Kind"));
      this.add(82, 138 + vOffset, 120, 18, lng("Tariff Description"));
      this.add(82, 188 + vOffset, 140, 18, lng("Commercial Description"));

      this.add(1, 232 + vOffset, 70, 15, lng("44 Add. info"));

      this.add(11, 247 + vOffset, 70, 15, lng("Documents"));
      this.add(82, 231 + vOffset, 78, 18, lng("Licence No"));
      this.add(82, 249 + vOffset , 80, 18, lng("Valuation Note"));
      this.add(9, 262 + vOffset, 70, 15, lng("Produced"));
      this.add(9, 277 + vOffset, 70, 15, lng("Certificates"));
      this.add(9, 292 + vOffset, 70, 15, lng("and autho-"));
      this.add(9, 307 + vOffset, 70, 15, lng("risations"));
      this.add(82, 269 + vOffset, 80, 18, lng("A.D."));
      this.add(82, 289 + vOffset, 80, 18, lng("Previous Decl."));
      this.add(82, 309 + vOffset , 80, 18, lng("Additional Info"));
      this.add(305, 225 + vOffset, 40, 18, lng("Ded."));
      this.add(305, 235 + vOffset, 40, 18, lng("Val"));

      this.add(457, 225 + vOffset, 40, 18, lng("Ded."));
      this.add(457, 235 + vOffset, 40, 18, lng("Qty"));

      // The section caption is drawn once, with slot 0. In the one-item layout it is raised by
      // 558, to y 890 - 558 = 332.
      if(itmIndex == 0)
      {
        int additionalOffset = isOneItemPage ? -558 : 0;

        this.add(1, 890 + vOffset + additionalOffset, 70, 15, lng("47 Calcul-"));
        this.add(11, 905 + vOffset + additionalOffset, 70, 15, lng("ation of"));
        this.add(11, 920 + vOffset + additionalOffset, 70, 15, lng("taxes"));
       }

        this.add(81 + hTaxOffset, 967 + vTaxOffset, 37, 18, lng("Type"));
        this.add(128 + hTaxOffset, 967 + vTaxOffset, 122, 18, lng("Tax base"));
        this.add(248 + hTaxOffset, 967 + vTaxOffset, 105, 18, lng("Rate"));
        // Only the multi-item layout gets a per-item total caption and the "(n taxes)" label that
        // changeTotalLabel updates.
        if(!isOneItemPage)
        {
           String tot = itmIndex == 0 ?  lng("Total first item") :
                        itmIndex == 1 ?  lng("Total second item") :
                        lng("Total third item");

           this.add(120 + hTaxOffset, 1147 + vTaxOffset, 150, 18, tot);
        }

        JLabel labTot = labTotalItem[itmIndex];
        if(!isOneItemPage)
        this.add(120 + hTaxOffset + 100, 1147 + vTaxOffset, 150, 18, labTotalItem[itmIndex]);
        this.add(366 + hTaxOffset , 967 + vTaxOffset, 105, 18, lng("Amount"));
        this.add(482 + hTaxOffset, 967 + vTaxOffset, 23, 18, lng("MP"));


      this.add(552, 50 + vOffset, 55, 18, lng("32 Item"));

      // HS 33
      this.add(612, 50 + vOffset, 195, 18, lng("33 Commodity code"));

      this.add(872, 50 + vOffset, 65, 18, lng("TSC Code"));

      this.add(588, 68 + vOffset, 25, 18, lng("No."));
      this.add(612, 89 + vOffset, 104, 18, lng("34 Cty. orig. Code"));

      this.add(722, 89 + vOffset, 135, 18, lng("35 Gross mass (kg)"));

      this.add(612, 128 + vOffset, 102, 18, lng("37 PROCEDURE"));

      this.add(722, 128 + vOffset, 135, 18, lng("38 Net mass (kg)"));

      this.add(612, 169 + vOffset, 320, 18, lng("40 AWB / BL / Previous Document"));

      this.add(880, 169 + vOffset, 52, 18, lng("S/L"));

      this.add(612, 209 + vOffset, 136, 18, lng("41 Supplementary units"));

      this.add(740, 249 + vOffset, 60, 18, lng("A.I. Code"));

      // Sets the VIN caption's text just before adding it. setVisibleBlackBook later controls
      // whether it is shown.
      Lab_vin[itmIndex].setText(lng("Vin Number"));
      this.add(625, 289 + vOffset, 100, 18,Lab_vin[itmIndex],lng("Vin Number"));

      this.add(612, 289 + vOffset, 175, 18, lng("41bis Write-Off units"));

      this.add(759, 289 + vOffset, 175, 18, lng("46 Statistical value"));

      this.add(865, 89 + vOffset, 100, 18, lng("36 Prefer."));
      this.add(865, 128 + vOffset, 70, 18, lng("39 Rel. Code"));

      // Details
      if(isOneItemPage)
      {
       // The barcode is placed at a fixed position in the top band of the page, where the
       // multi-item layout draws its header instead.
       this.add(64, 2, 344, 38, Lbl_BarCode, lng("Declaration identification, Barcode")); // Barcode

       setBarcodeProperties(Lbl_BarCode);
      }


      // Multi-valued fields
      this.add(184, 65 + vOffset, 357, 17, Ftx_31b1[itmIndex], lng("Marks and numbers of packages 1"));
      this.add(553, 65 + vOffset, 30, 18, Fld_32[itmIndex], lng("Item number"));
      this.add(619, 65 + vOffset, 90, 18, Fld_33a[itmIndex], lng("Harmonized system commodity code"));
      this.add(721, 65 + vOffset, 30, 18, Fld_33b[itmIndex], lng("Commodity code (national precision # 2"));
      this.add(760, 65 + vOffset, 45, 18, Fld_33c[itmIndex], lng("Commodity code (national precision # 3"));
      this.add(820, 65 + vOffset, 45, 18, Fld_33d[itmIndex], lng("Commodity code (national precision # 4"));
      this.add(872, 65 + vOffset, 62, 18, Fld_33e[itmIndex], lng("Tariff Specification Code"));

      this.add(184, 83 + vOffset, 357, 19, Ftx_31b2[itmIndex], lng("Marks and numbers of packages 2"));
      // 31e 31f // 31g
      this.add(184, 104 + vOffset, 48, 18, Fld_31e[itmIndex], lng("Number of packages - item"));
      this.add(247, 104 + vOffset, 357, 18, Fcx_31f[itmIndex], lng("Kind of packages - code"));
      this.add(625, 105 + vOffset, 40, 18, Fcx_34a[itmIndex], lng("Country of origin - code"));
      this.add(685, 105 + vOffset, 30, 18, Fld_34b[itmIndex], lng("Country of origin - region code"));
      this.add(724, 105 + vOffset, 129, 18, Fld_35[itmIndex], lng("Gross mass"));
      this.add(863, 105 + vOffset, 70, 18, Fcx_36[itmIndex], lng("Trade Agmt"));

      this.add(247, 123 + vOffset, 357, 18, Fcx_31g[itmIndex], lng("Kind of packages - name"));

      this.add(184, 143 + vOffset, 190, 18, Ftx_31c1[itmIndex], lng("Container Number 1"));

      this.add(376, 143 + vOffset, 190, 18, Ftx_31c2[itmIndex], lng("Container Number 2"));

      this.add(613, 145 + vOffset, 55, 18, Fcx_37a[itmIndex], lng("Extended customs procedure code"));
      this.add(679, 145 + vOffset, 35, 18, Fcx_37b[itmIndex], lng("Additional National code"));
      this.add(724, 145 + vOffset, 129, 18, Fld_38[itmIndex], lng("Net mass"));
      this.add(863, 145 + vOffset, 70, 18, Fld_39[itmIndex], lng("Tax Relief Code"));

      this.add(184, 162 + vOffset, 190, 18, Ftx_31c3[itmIndex], lng("Container Number 3"));

      this.add(376, 162 + vOffset, 190, 18, Ftx_31c4[itmIndex], lng("Container Number 4"));

      this.add(82, 151 + vOffset, 522, 41, Ftx_31j[itmIndex], lng("Description of goods"));

      this.add(82, 205 + vOffset, 522, 18, Ftx_31k[itmIndex], lng("Commercial description  of goods"));

      // 40 40s
      this.add(619, 185 + vOffset, 275, 18, Fld_40[itmIndex], lng("Summary declaration (Transport document number)"));
      this.add(897, 185 + vOffset, 33, 18, Fld_40s[itmIndex], lng("S/L)"));
      // 41
      this.add(613, 225 + vOffset, 45, 18, Fcx_41a[itmIndex], lng("Supplementary units, code"));
      this.add(659, 225 + vOffset, 90, 18, Fld_41b[itmIndex], lng("Supplementary units, quantity"));

      this.add(613, 308 + vOffset, 45, 18, Fcx_41abis[itmIndex], lng("Code"));
      this.add(659, 308 + vOffset, 90, 18, Fld_41bbis[itmIndex], lng("Quantity"));

      // 42 43
      this.add(758, 209 + vOffset, 124, 18, Lbl_42[itmIndex]);
      this.add(760, 225 + vOffset, 117, 18, Fld_42[itmIndex], lng("Item price"));

      this.add(909, 227 + vOffset, 30, 15, Lbl_43c[itmIndex]);

      this.add(884, 209 + vOffset, 55, 18, Lbl_43[itmIndex]);
      this.add(884, 225 + vOffset, 23, 18, Fld_43[itmIndex], lng("Valuation method code"));

      // 44b 44d 44f
      this.add(163, 231 + vOffset, 138, 18, Fld_44b[itmIndex], lng("Licence reference number"));
      this.add(346, 231 + vOffset, 105, 18, Fld_44d[itmIndex], lng("Value amount deducted from licence"));
      this.add(499, 231 + vOffset, 105, 18, Fld_44f[itmIndex], lng("Quantity deducted from licence"));
      // 44g
      this.add(172, 250 + vOffset, 432, 18, Fld_44g[itmIndex], lng("Value details - item"));

      // 45
      this.add(760, 264 + vOffset, 36, 18, Fld_44j[itmIndex], lng("A.I. code"));
      this.add(805, 249 + vOffset, 129, 18, Lbl_45[itmIndex]);
      this.add(808, 264 + vOffset, 124, 18, Fld_45[itmIndex], lng("Rate of adjustment"));

      // 44i // 44k // 44l // 44m // 44n
      this.add(172, 269 + vOffset, 432, 18, Fld_44i[itmIndex], lng("Attached documents codes - item"));
      this.add(172, 289 + vOffset, 240, 18, Fld_44k[itmIndex], lng("Previous document reference"));
      this.add(430, 289 + vOffset, 174, 18, Fld_44l[itmIndex], lng("Additional warehouse code"));
      this.add(172, 307 + vOffset, 342, 18, Ftx_44m[itmIndex], lng("Reserved field (use not defined)"));
      this.add(430, 307 + vOffset, 174, 18, Fld_44n[itmIndex], lng("Free text"));

      this.add(625, 308 + vOffset, 100, 18, Fld_vin[itmIndex],lng("Vin Number"));

      // 46
      this.add(760, 306 + vOffset, 172, 18, Fld_46[itmIndex], lng("Statistical value"));

      // 47
      this.add(82 + hTaxOffset, 989 + vTaxOffset, 36, 18, Fld_47a1[itmIndex], lng("Duty - Tax code         (tax  1)"));
      this.add(130 + hTaxOffset, 989 + vTaxOffset, 105, 18, Fld_47b1[itmIndex], lng("Duty - Tax base amount  (tax  1)"));
      this.add(250 + hTaxOffset, 989 + vTaxOffset, 104, 18, Fld_47c1[itmIndex], lng("Duty - Tax rate         (tax  1)"));

      this.add(367 + hTaxOffset, 989 + vTaxOffset, 108, 18, Fld_47d1[itmIndex], lng("Duty - Tax amount       (tax  1)"));
      this.add(484 + hTaxOffset, 989 + vTaxOffset, 15, 18, Fld_47e1[itmIndex], lng("MP - Method of payment  (tax  1)"));

      this.add(82 + hTaxOffset, 1008 + vTaxOffset, 36, 18, Fld_47a2[itmIndex], lng("Duty - Tax code         (tax  2)"));
      this.add(130 + hTaxOffset, 1008 + vTaxOffset, 105, 18, Fld_47b2[itmIndex], lng("Duty - Tax base amount  (tax  2)"));
      this.add(250 + hTaxOffset, 1008 + vTaxOffset, 104, 18, Fld_47c2[itmIndex], lng("Duty - Tax rate         (tax  2)"));
      this.add(367 + hTaxOffset, 1008 + vTaxOffset, 108, 18, Fld_47d2[itmIndex], lng("Duty - Tax amount       (tax  2)"));
      this.add(484 + hTaxOffset, 1008 + vTaxOffset, 15, 18, Fld_47e2[itmIndex], lng("MP - Method of payment  (tax  2)"));

      this.add(82 + hTaxOffset, 1027 + vTaxOffset, 36, 18, Fld_47a3[itmIndex], lng("Duty - Tax code         (tax  3)"));
      this.add(130 + hTaxOffset, 1027 + vTaxOffset, 105, 18, Fld_47b3[itmIndex], lng("Duty - Tax base amount  (tax  3)"));
      this.add(250 + hTaxOffset, 1027 + vTaxOffset, 104, 18, Fld_47c3[itmIndex], lng("Duty - Tax rate         (tax  3)"));
      this.add(367 + hTaxOffset, 1027 + vTaxOffset, 108, 18, Fld_47d3[itmIndex], lng("Duty - Tax amount       (tax  3)"));
      this.add(484 + hTaxOffset, 1027 + vTaxOffset, 15, 18, Fld_47e3[itmIndex], lng("MP - Method of payment  (tax  3)"));

      this.add(82 + hTaxOffset, 1046 + vTaxOffset, 36, 18, Fld_47a4[itmIndex], lng("Duty - Tax code         (tax  4)"));
      this.add(130 + hTaxOffset, 1046 + vTaxOffset, 105, 18, Fld_47b4[itmIndex], lng("Duty - Tax base amount  (tax  4)"));
      this.add(250 + hTaxOffset, 1046 + vTaxOffset, 104, 18, Fld_47c4[itmIndex], lng("Duty - Tax rate         (tax  4)"));
      this.add(367 + hTaxOffset, 1046 + vTaxOffset, 108, 18, Fld_47d4[itmIndex], lng("Duty - Tax amount       (tax  4)"));
      this.add(484 + hTaxOffset, 1046 + vTaxOffset, 15, 18, Fld_47e4[itmIndex], lng("MP - Method of payment  (tax  4)"));

      this.add(82 + hTaxOffset, 1065 + vTaxOffset, 36, 18, Fld_47a5[itmIndex], lng("Duty - Tax code         (tax  5)"));
      this.add(130 + hTaxOffset, 1065 + vTaxOffset, 105, 18, Fld_47b5[itmIndex], lng("Duty - Tax base amount  (tax  5)"));
      this.add(250 + hTaxOffset, 1065 + vTaxOffset, 104, 18, Fld_47c5[itmIndex], lng("Duty - Tax rate         (tax  5)"));
      this.add(367 + hTaxOffset, 1065 + vTaxOffset, 108, 18, Fld_47d5[itmIndex], lng("Duty - Tax amount       (tax  5)"));
      this.add(484 + hTaxOffset, 1065 + vTaxOffset, 15, 18, Fld_47e5[itmIndex], lng("MP - Method of payment  (tax  5)"));

      this.add(82 + hTaxOffset, 1084 + vTaxOffset, 36, 18, Fld_47a6[itmIndex], lng("Duty - Tax code         (tax  6)"));
      this.add(130 + hTaxOffset, 1084 + vTaxOffset, 105, 18, Fld_47b6[itmIndex], lng("Duty - Tax base amount  (tax  6)"));
      this.add(250 + hTaxOffset, 1084 + vTaxOffset, 104, 18, Fld_47c6[itmIndex], lng("Duty - Tax rate         (tax  6)"));
      this.add(367 + hTaxOffset, 1084 + vTaxOffset, 108, 18, Fld_47d6[itmIndex], lng("Duty - Tax amount       (tax  6)"));
      this.add(484 + hTaxOffset, 1084 + vTaxOffset, 15, 18, Fld_47e6[itmIndex], lng("MP - Method of payment  (tax  6)"));

      this.add(82 + hTaxOffset, 1103 + vTaxOffset, 36, 18, Fld_47a7[itmIndex], lng("Duty - Tax code         (tax  7)"));
      this.add(130 + hTaxOffset, 1103 + vTaxOffset, 105, 18, Fld_47b7[itmIndex], lng("Duty - Tax base amount  (tax  7)"));
      this.add(250 + hTaxOffset, 1103 + vTaxOffset, 104, 18, Fld_47c7[itmIndex], lng("Duty - Tax rate         (tax  7)"));
      this.add(367 + hTaxOffset, 1103 + vTaxOffset, 108, 18, Fld_47d7[itmIndex], lng("Duty - Tax amount       (tax  7)"));
      this.add(484 + hTaxOffset, 1103 + vTaxOffset, 15, 18, Fld_47e7[itmIndex], lng("MP - Method of payment  (tax  7)"));

      this.add(82 + hTaxOffset, 1122 + vTaxOffset, 36, 18, Fld_47a8[itmIndex], lng("Duty - Tax code         (tax  8)"));
      this.add(130 + hTaxOffset, 1122 + vTaxOffset, 105, 18, Fld_47b8[itmIndex], lng("Duty - Tax base amount  (tax  8)"));
      this.add(250 + hTaxOffset, 1122 + vTaxOffset, 104, 18, Fld_47c8[itmIndex], lng("Duty - Tax rate         (tax  8)"));
      this.add(367 + hTaxOffset, 1122 + vTaxOffset, 108, 18, Fld_47d8[itmIndex], lng("Duty - Tax amount       (tax  8)"));
      this.add(484 + hTaxOffset, 1122 + vTaxOffset, 15, 18, Fld_47e8[itmIndex], lng("MP - Method of payment  (tax  8)"));
    // The item total and its payment mode (below) are placed at y 1144 in the tax band, level with
    // the per-item total caption, the taxes-count label and the detail button.
    this.add(325 + hTaxOffset, 1144 + vTaxOffset, 150, 18,Fld_47f[itmIndex], lng("Item amount of Duties and taxes"));
    // Button to view the item's tax lines
    this.add(75 + hTaxOffset, 1147 + vTaxOffset, 30, 18,taxDetailButton[itmIndex], lng("Taxes detail"));      
    // The tax band offsets apply here too, so each slot's total lines up under that slot's own tax
    // columns.
    this.add(484 + hTaxOffset, 1144 + vTaxOffset, 15, 18, Fld_47g[itmIndex], lng("Mode of payment for item amount"));

  }
  
  private void setBarcodeProperties(KBarCode lbl_BarCode2) {
	  // Applies fixed rendering settings: no title, no check character, black bars on white, a 1
	  // cm bar height and margins in centimetres.
	  lbl_BarCode2.setBarCodeType(1);
	  lbl_BarCode2.setTitle("");
	  lbl_BarCode2.setCheckCharacter(false);
	  lbl_BarCode2.setCode128Set('B');
	  lbl_BarCode2.setUPCESytem('1');
	  lbl_BarCode2.setBarHeightCM(1.0);
	  lbl_BarCode2.setLeftMarginCM(.5);
	  lbl_BarCode2.setTopMarginCM(.1);
	  lbl_BarCode2.setBarCodeForeground(Color.black);
	  lbl_BarCode2.setBarCodeBackground(Color.white);
  }
  
  /**
   * Returns 0 when the assessment number is blank, or when the receipt number is blank, the TBP
   * amount is non-zero and the account is blank; otherwise it returns 1. For example, a set
   * assessment number, a blank receipt, TBP "12.5" and a blank account give 0, and the same data
   * with TBP "0" gives 1. A non-numeric TBP throws NumberFormatException.
   */
  public int getBackgroundIndex() {

    D_asysad doc = (D_asysad)getDocument();

    // If the assessment number is blank
    if (doc.ds("IDE").ds("AST").de("NBR").getString("").equals(""))
      return 0;

    // If the RCP Nbr is blank,
    // and the FIN.AMT.TBP is not zero
    // and the FIN.ACC is blank
    if (doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().equals("") &&
        (Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("0.0")) > 0.0 ||
          Double.parseDouble(doc.ds("FIN").ds("AMT").de("TBP").getString("0.0")) < 0.0) &&
      doc.ds("FIN").de("ACC").getString("").trim().equals(""))
      return 0;
    
    return 1;
  }

  /**
   * Builds one button per item slot. Each fires a KernelEvent on the current document carrying the
   * slot's 1-based item position (1, 2 or 3) and the same event code. All three share scaled icons
   * and start hidden.
   */
  private KButton[] initButton() {
	  KButton[] taxDetailButton = new KButton[3];
	  
	  taxDetailButton[0] = new KButton() {
	      public void actionPerformed() {
	        D_asysad doc = (D_asysad)VP_Itm.this.getDocument();
	        doc.fire(new KernelEvent(new Integer(1), 2059));
	      }
	    };	    
	  taxDetailButton[1] = new KButton() {
	      public void actionPerformed() {
	        D_asysad doc = (D_asysad)VP_Itm.this.getDocument();
	        doc.fire(new KernelEvent(new Integer(2), 2059));
	      }
	    };
	
	  taxDetailButton[2] = new KButton() {
		  public void actionPerformed() {
			  D_asysad doc = (D_asysad)VP_Itm.this.getDocument();
			  doc.fire(new KernelEvent(new Integer(3), 2059));
		  }
	  };	  
	    
	for(int i=0;i<3;i++) {
	    taxDetailButton[i].setIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Normal.gif"),30,18));
	    taxDetailButton[i].setPressedIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Pressed.gif"),30,18));
	    taxDetailButton[i].setRolloverIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Rollover.gif"),30,18));
	    taxDetailButton[i].setDisabledIcon(IconResourcer.getScaledBaseIcon(IconResourcer.getIcon("img/Btn_View_Disabled.gif"),30,18));
	    taxDetailButton[i].setRolloverEnabled(true);
	    taxDetailButton[i].setVisible(false);
	}				  
    return taxDetailButton;
  }
  
  /**
   * Applies the same visibility to all three buttons, whatever the layout.
   */
  public void activateTaxDetailButton(boolean visible) {
	for(int i=0; i<3;i++) {  
      taxDetailButton[i].setVisible(visible);
	}
  }
  
  /**
   * With flgMore, the slot shows a localized count label, for example "(11 taxes)" for taxCount
   * 11, and its detail button. Otherwise both are hidden. itmIndex must be 0 to 2.
   */
  public void changeTotalLabel(boolean flgMore, int itmIndex, int taxCount) {
    taxDetailButton[itmIndex].setVisible(flgMore);
    if(flgMore) {
      labTotalItem[itmIndex].setText("("+taxCount+" "+lng("taxes")+")");
      labTotalItem[itmIndex].setVisible(true);
      taxDetailButton[itmIndex].setVisible(flgMore);
    }else {
      labTotalItem[itmIndex].setVisible(false);
      taxDetailButton[itmIndex].setVisible(false);
    }
  }
  
  /**
   * Returns the field itself, so any change a caller makes is seen by initFacets, initRules and
   * saveDesktop.
   */
  public List<KNumberedSubDocument> getSubDocuments() {
    return subDocuments;
  }
   

  /*--------------------------------------------------------------------------------------------------*/
  // DATA MEMBERS
  /*--------------------------------------------------------------------------------------------------*/
  private transient JLabel[] labTotalItem = {new JLabel( "(1 taxes)"), 
                            new JLabel( "(2 taxes)"), 
                            new JLabel( "(3 taxes)")};
 
  /**
   * Created in the constructor. It is set up and placed only in the one-item layout.
   */
  private transient KBarCode Lbl_BarCode; 

  /**
   * A single header field, shared by every slot, that displays IDE.MAN next to the "Manifest Ref."
   * caption.
   */
  private transient ElfField Lbl_Manifest =
    elfFieldPool.getElfField();


  // CMP label changing with the flow
  private transient JLabel lbl_Cmp = new JLabel();
  /**
   * Resolved once, when the class is initialised. A later language change therefore does not
   * update this text, even though crosscheckCompanyInfo and initVisualControls reuse it.
   */
  private static String defaultCmpLabel = lng(
        "Exporter/Consignee - name & address");



  /**
   * Each array has one entry per item slot (three), allocated in the constructor from the field
   * pool.
   */
  private transient ElfField
    Fld_32[],
    Fld_33a[],
    Fld_33b[],
    Fld_33c[],
    Fld_33d[],
    Fld_33e[],
    Fld_31e[],
    Fcx_31f[],
    Fcx_34a[],
    Fld_34b[],
    Fld_35[],
    Fcx_36[],
    Fcx_31g[],
    Fcx_37a[],
    Fcx_37b[],
    Fld_38[],
    Fld_39[],
    Fld_40[],
    Fld_40s[],
    Fcx_41a[],
    Fld_41b[],
    Fcx_41abis[],
    Fld_41bbis[],
    Lbl_42[],
    Lbl_43[],
    Fld_42[],
    Fld_43[],
    Lbl_43c[],

    Fld_44k[],
    Fld_44l[],
    Ftx_44m[],

    Fld_44n[],

    Fld_46[],

    Fld_47a1[],
    Fld_47b1[],
    Fld_47c1[],
    Fld_47d1[],
    Fld_47e1[],

    
    Fld_47a2[],
    Fld_47b2[],
    Fld_47c2[],
    Fld_47d2[],
    Fld_47e2[],

    
    Fld_47a3[],
    Fld_47b3[],
    Fld_47c3[],
    Fld_47d3[],
    Fld_47e3[],

    Fld_47a4[],
    Fld_47b4[],
    Fld_47c4[],
    Fld_47d4[],
    Fld_47e4[],

    
    Fld_47a5[],
    Fld_47b5[],
    Fld_47c5[],
    Fld_47d5[],
    Fld_47e5[],

    
    Fld_47a6[],
    Fld_47b6[],
    Fld_47c6[],
    Fld_47d6[],
    Fld_47e6[],

    
    Fld_47a7[],
    Fld_47b7[],
    Fld_47c7[],
    Fld_47d7[],
    Fld_47e7[],

    
    Fld_47a8[],
    Fld_47b8[],
    Fld_47c8[],
    Fld_47d8[],
    Fld_47e8[],

    
    
    Fld_47f[],
    Fld_47g[],

    Fld_44f[],

    Fld_vin[],
    
    Fld_44b[],
    Fld_44d[],
    Fld_44g[],
    Fld_44i[],
    Lbl_45[],
    Fld_45[],
    Fld_44j[];
  
  
  /**
   * Filled by initButton. Index i belongs to item slot i.
   */
  private transient KButton[] taxDetailButton;

  private transient JLabel[] Lab_vin;

  // List Ftx
  private transient ElfField
    Ftx_31b1[],
    Ftx_31b2[],
    Ftx_31c1[],
    Ftx_31c2[],
    Ftx_31c3[],
    Ftx_31c4[],
    Ftx_31j[],
    Ftx_31k[];

  // Item taxes totals
private transient ElfField fld_ItmTax[];
/**
 * Payment-mode and amount columns of the eight item-tax total lines, index-aligned with
 * fld_ItmTax.
 */
private transient ElfField fld_ItmTaxMop[]; 
private transient ElfField fld_ItmTaxAmt[]; 
/**
 * Holds the assessment total (AST.TOT). It shares the last-page visibility rule of the eight total
 * lines in crosscheckCompanyInfo.
 */
private transient ElfField fld_TotItmTaxes = elfFieldPool.getElfField();
 
  // Single Valued Fields
  private transient ElfField
  Fcx_1a = elfFieldPool.getElfField(),
      Fld_1b = elfFieldPool.getElfField(),
      Fld_3a = elfFieldPool.getElfField(),
      Fld_3b = elfFieldPool.getElfField(),
      Fcx_Aa = elfFieldPool.getElfField(),
      Fcx_Ab = elfFieldPool.getElfField(),
      Lbl_Aa = elfFieldPool.getElfField(),
      Fld_Ad = elfFieldPool.getElfField(),
      Fld_Ae = elfFieldPool.getElfField(), 
      Fld_Af = elfFieldPool.getElfField(),
      Ftx_2b = elfFieldPool.getElfField();


  /**
   * Item ranks set by saveDesktop and loadDesktop. While it is non-null, initFacets rebuilds
   * subDocuments from it through updateSubDoc, which then clears it.
   */
  private transient List<Integer> subDocumentsIndex = null;



  private JMenuItem men_itm_add;
  private JMenuItem men_itm_ins;
  private JMenuItem men_itm_del;
  
  
  /**
   * Added only in the multi-item layout. initRules shows it when the declaration's EXPRESS flag is
   * true.
   */
  private transient JLabel	lbl_express	= new JLabel();
  
  /**
   * Any exception raised by the form lookup is treated as "not added", so the method returns false
   * instead of propagating it.
   */
  private boolean isFormAdded(VD_asysad vd, String formTitle) {
	boolean isFormAdded = false;
	try {
		isFormAdded = vd.getForm(lng(formTitle)) != null;
	}catch(Exception e) {
		// do nothing
  	}
	return isFormAdded;
  }

}
