/*
 * Builds a page of the SAD document that shows the declaration's identification fields above a
 * barcode and a list of scanned files attached to the document's first item. initVisualControls
 * places labels and fields at fixed pixel bounds. initFacets binds each field to a data element
 * and binds scanFileList to that item's FLP1 element through an EMS facet; the facet's property
 * table has a code column whose combo boxes are built by ATDFacetBuilder. initRules makes the
 * identification fields read-only and may lock the file list. languageChanged stores the new
 * language, drops every facet and calls reinit, while updateScanList keeps a code list in sc_List
 * that initFacets later reads to restrict the attached-document code combo.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.MatteBorder;
import javax.swing.table.JTableHeader;

import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.PropertyColumnWithVisualFacet;
import so.ems.client.facet.VisualFacetBuilder;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.convertor.BigInt2BytesConvertor;
import so.i18n.IntlObj;
import so.kernel.client.FormatDictionary;
import so.kernel.client.KLookupModel;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetJEditableComboBoxAdvanced;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.SButton;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;

import un.adtcommons.client.ems.ScanFileFilter;
import un.adtcommons.client.ems.ScanFileList;
import un.adtcommons.client.swing.models.ComboBoxTableViewModelFactory;
import un.adtcommons.client.swing.models.RestrictComboBoxModelMultipleDataFactory;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.HistorizedModelDelegator;
import un.kernel.core.KDocument;

public class VP_ScanDoc extends AWVisualTemplate {
    /**
     * Every ElfField comes from the shared elfFieldPool. Fcx_Att_Cod and Fld_Att_Nam are bound in
     * initFacets but are not placed by initVisualControls; the others are both placed and bound.
     */
    transient private ElfField Fld_Model = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_Regime = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_NbrItm = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_DecYea = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_DecRef = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fcx_DecCod = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fcx_OffCod = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fcx_OffNam = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fcx_DecNam = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_RegSer = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_RegYear = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_RegNbr = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_RegDat = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_AssSer = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_AssNbr = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_PstNum = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_AssYea = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_AssDat = VP_ScanDoc.elfFieldPool.getElfField();
    /**
     * Bound to the IDE/BAR element in initFacets and configured by setBarcodeProperties when it is
     * placed.
     */
    transient public KBarCode Lbl_BarCode = new KBarCode();
    transient private ElfField Fcx_Att_Cod = VP_ScanDoc.elfFieldPool.getElfField();
    transient private ElfField Fld_Att_Nam = VP_ScanDoc.elfFieldPool.getElfField();
    /**
     * One instance is used for the layout, the EMS facet binding, customizeScansPanel and
     * initRules, and is also returned by getSadFileListPanel and getScanDocMedia.
     */
    transient private KFileList scanFileList= new ScanFileList();    
    private transient KButton Btn_add = null;
    /**
     * Stays null until updateScanList is called; while it is null, initFacets binds the code combo
     * to the whole UN_ATD_TAB model.
     */
    private String[] sc_List;
    private transient KButton btn_ScanViewSgs = null;
    private transient KButton btn_ScanViewItm = null;
    /**
     * Written by ATDFacetBuilder.makeFacet and shared by every facet it builds. It is true when
     * the reference document has no historized snapshot of UN_ATD_TAB, and then the combo shows
     * only the stored value.
     */
    boolean loaded;

    public VP_ScanDoc() {
        // Page key and a size of 925 x 800; the controls are placed by initVisualControlsI18n
        // right after the parent is set up.
        super("asybrk.SAD", 925, 800);
        initVisualControlsI18n();
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD")+" - "+lng("Attached Scanned Documents Page"));
        addTitledBorder(10, 45, 915, 285, "");
        // Barcode
        add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
        setBarcodeProperties(Lbl_BarCode);

        add(20, 60, 100, 20, lng("Customs Office"));
        add(380, 80, 250, 20, lng("Identification of the declaration"));
        add(20, 121, 41, 20, lng("Model"));
        add(100, 120, 160, 20, lng("Customs reference"));
        add(20, 180, 100, 20, lng("Declarant"));
        add(380, 120, 160, 20, lng("Declarant reference"));
        // When ".AW.DecStd.PERefPrint" is "Y", the assessment label starts at x 550 instead of 560
        // and a "/" separator at x 712 marks off the post-entry number.
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            add(550, 120, 150, 20, lng("Assessment reference"));
            add(712, 140, 3, 20, "/");
            add(840, 120, 80, 20, lng("Nbr of Items"));
        } else {
            add(560, 120, 150, 20, lng("Assessment reference"));
            add(840, 120, 80, 20, lng("Nbr of Items"));
        }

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
        // Under "Y", Fld_PstNum sits at x 727, between the assessment number (ending at x 720) and
        // the date at x 749. Under any other value Fld_PstNum is not placed, although initFacets
        // still binds it and initRules disables it.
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
        // The number-of-items field gets the same bounds whichever value this property has.
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
            add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        } else {
            add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
        }
        // Scans panel
        addTitledBorder(10, 360, 915, 450, "");
        // z moves the list 50 px down, to y 450 with a height of 370, inside the scans border that
        // starts at y 360.
        int z = 50;
        scanFileList.setBounds(20, 400 + z, 900, 370);
        add(scanFileList);
        // This must run after add(scanFileList), because customizeScansPanel starts from the
        // list's parent; before it is added the list has no parent panel and nothing is styled.
        customizeScansPanel(scanFileList, getDefaultJLabelBackground());
    }

    /**
     * Walks down from the list's parent. Panels two levels down get a one-pixel border in the
     * text-field background colour and are filled with colour, and so are their child panels.
     * Scroll panes at that same level get a table header styled with the label font and colours,
     * 30 px high. Each viewport found there must hold a JTable, because its view is cast without a
     * check.
     */
    private void customizeScansPanel(KFileList scanPanel, Color colour) {
        Component c = scanPanel.getParent();
        if (c instanceof JPanel) {
            for (Component c1 : ((JPanel) c).getComponents()) {
                if (c1 instanceof JPanel) {
                    for (Component c2 : ((JPanel) c1).getComponents()) {
                        if (c2 instanceof JPanel) {
                            JPanel p = (JPanel) c2;
                            p.setBorder(new MatteBorder(1, 1, 1, 1, getDefaultJTextFieldBackground()));
                            p.setOpaque(true);
                            p.setBackground(colour);
                            for (Component x : ((JPanel) c2).getComponents()) {
                                if (x instanceof JPanel) {
                                    JPanel xpanel = (JPanel)x;
                                    xpanel.setOpaque(true);
                                    xpanel.setBackground(colour);
                                    
                                    for (Component xx : xpanel.getComponents()) {
                                        if (xx instanceof SButton) {
                                            SButton xxbutton = (SButton)xx;
                                            Component ppanel = xxbutton.getParent();
                                            if (ppanel instanceof JPanel) {
                                                ((JPanel)ppanel).setOpaque(true);
                                                ((JPanel)ppanel).setBackground(colour);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (c2 instanceof JScrollPane) {
                            for (Component spane1 : ((JScrollPane) c2).getComponents()) {
                                if (spane1 instanceof JViewport) {
                                    JTable table = (JTable) ((JViewport) spane1).getView();
                                    JTableHeader th = table.getTableHeader();

                                    th.setBackground(getDefaultJLabelBackground());
                                    th.setFont(getDefaultJLabelFont());
                                    th.setForeground(getDefaultJLabelForeground());
                                    // The header height is fixed at 30 px and its preferred width
                                    // is the page's width.
                                    th.setPreferredSize(new Dimension(getWidth(), 30));


                                }
                            
                            }                        
                        }
                    }
                }
            }
        }
    }

    public void initFacets() {
        D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        // Without a document nothing is bound. The vd cast above does not need a document, but the
        // locale read below needs vd.
        if (sad == null)
            return;
        // A language stored on the visual document, for example by languageChanged, takes
        // precedence over the component's own locale.
        String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);
        // The second element returned by getLngIndexes is appended to the lookup format name, so
        // "ATD_CODNAM" + index_ picks the lookup for the current language.
        String index_ = (String) indexes[1];
        addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
        // Each binding names a path of sub-datasets (ds) down to a data element (de) and a display
        // format string for the field.
        addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
        addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
        addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
        addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
        addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
        addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
        addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UX11");
        addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "UX17");
        addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
        addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
        addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
        addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");

        addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
        addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
        addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");

        // The registration year and assessment year are read from the AST dataset, not from the
        // IDE/REG or IDE/AST sub-datasets that hold the serial, number and date.
        addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
        addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
        addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");

        // Only the item at index 1 of the ITM numbered subset feeds the attachment code, the
        // attachment name and the file list.
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
        final DataSet itm = itm_sds.at(1);
        Data data = new Data();
        if (itm.ds("SCAN").de("COD").isEnabled() && sc_List != null) {
            data = new Data();
            data.tryToSetContent(sc_List);
            // Add facets for the visual items.
            addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod, itm.ds("SCAN").de("COD"), RestrictComboBoxModelMultipleDataFactory.getComponent( data, DHMMapManager.getModel(sad, "UN_ATD_TAB",0),
                        FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_), "ATD_COD"),
                        "ATD_CODNAM" + index_,
                        null);
        } else {
            addFacetHistorize(Fcx_Att_Cod, itm.ds("SCAN").de("COD"), DHMMapManager.getModel(sad, "UN_ATD_TAB",0),
                        "ATD_CODNAM" + index_);
        }
        addFacetText(Fld_Att_Nam, itm.ds("SCAN").de("NAM"), "X70");
        // The file list is bound to FLP1 of the same item as the SCAN elements above.
        addPropEMSFacet(itm.de("FLP1"), scanFileList);
    }

    /**
     * Returns the same list as getScanDocMedia, but only for use inside this class.
     */
    private KFileList getSadFileListPanel() {
        return scanFileList;
    }

    /**
     * Rebuilds the attached document code facet so that it only offers
     * the given scan codes.
     */
    public void updateScanList(String[] scan_List) {
        // Has no null checks, so it must be called only once the page has a document, a visual
        // document and an attached dataset.
        D_asysad sad = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        // The dataset comes from getAttachedDataSet rather than from item 1 of ITM as in
        // initFacets, and the model here is built from DHMMapManager.htI18n instead of the
        // factory.
        DataSet itm = getAttachedDataSet();
        String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
        Object[] indexes = sadUtil.getLngIndexes(sad, lng);
        String index_ = (String) indexes[1];

        // Storing the list lets a later initFacets, for example after a language change, rebuild
        // the restricted combo with the same codes.
        sc_List = scan_List;
        Data data = new Data();
        data.tryToSetContent(sc_List);
        // Add facets for the visual items.
        addFacetHistorizeRestrictedMultipleData(Fcx_Att_Cod, itm.ds("SCAN").de("COD"),
                new RestrictHTComboBoxModelMultipleData(data,DHMMapManager.htI18n(sad, "UN_ATD_TAB", 0),
                        FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM" + index_), "ATD_COD"),
                        "ATD_CODNAM" + index_,
                        null);
    }

    public void initRules() {
        // Office, identification, registration, assessment and declarant fields are display-only
        // on this page; Fcx_Att_Cod is left as it is.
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
        D_asysad doc =(D_asysad)getDocument();
        // The file list is read-only when no operation has been started or when the started
        // operation is named "Control Results".
        if ((doc.getStartedOperation()==null)||("Control Results".equals(doc.getStartedOperation().getName()))){
            scanFileList.setEditable(false);
        }
        // When the detached scan page property is "Y", the list is also disabled, whatever
        // operation is running.
        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.usesOfDetachedScanPage"))){
            scanFileList.setEditable(false);scanFileList.setEnabled(false);
        }
    }

    @Override
    public void languageChanged(Locale l) {
        D_asysad doc = (D_asysad) getDocument();
        VD_asysad vd = (VD_asysad) getVisualDocument();
        // Language changes are ignored until both documents exist, and the parent's handler is not
        // called in that case either.
        if (vd == null || doc == null) {
            return;
        }
        super.languageChanged(l);
        // The stored language code is what initFacets and updateScanList use to choose the lookup
        // index.
        vd.locale = l.getLanguage();
        // Facets are cleared before reinit so the rebuild starts without the bindings made under
        // the old language.
        removeAllFacets();
        reinit();
    }

    public void intermediateReinit() {
        // Re-runs the page setup and then places the controls again with current translations.
        initVisualPage(); // init ourselves
        initVisualControlsI18n();
    }

    public void setBarcodeProperties(KBarCode barCode) {
        // Type 13, Code 128 character set C with a check character, 1.1 cm bars, 0.1 cm left and
        // top margins, black on white, and no title.
        barCode.setBarCodeType(13);
        barCode.setTitle("");
        barCode.setCheckCharacter(true);
        barCode.setCode128Set('C');
        barCode.setUPCESytem('1');
        barCode.setBarHeightCM(1.1);
        barCode.setLeftMarginCM(.1);
        barCode.setTopMarginCM(.1);
        barCode.setBarCodeForeground(Color.black);
        barCode.setBarCodeBackground(Color.white);
    }
    /**
     * Looks up a localized message.
     */
    private static String lng(String property) {
        // Messages come from the "un.asybrk" bundle, keyed by the English text passed in.
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Binds the given field to the scan file list through an EMS facet.
     * 
     * @param field
     * @param pTable
     */
    protected void addPropEMSFacet(final DataField field, final KFileList pTable) {
        // Builds the EMS facet with the scan file filter, the BigInt2Bytes convertor, two false
        // flags and an empty button array, then registers it with the page.
        DefaultPropertyModel propertyModel = createPModel();
        final KFileFilter filter = new ScanFileFilter();
        final VisualFacetEMS facet = new VisualFacetEMS(this, field, pTable,
                BigInt2BytesConvertor.INSTANCE, filter, false, false, propertyModel,
                new KFileList.Buttons[0]);


        addVisualFacet((VisualFacet) facet);
    }

    /**
     * Creates and fills in a property model.
     * 
     */
    protected DefaultPropertyModel createPModel() {
        // Creates a new model on each call, so every EMS facet gets its own columns.
        DefaultPropertyModel propertyModel = new DefaultPropertyModel();
        initPModel(propertyModel);

        return propertyModel;
    }

    /**
     * Fills in additional properties to a model.
     * 
     */
    protected void initPModel(DefaultPropertyModel propertyModel) {
        // Adds, in this order, a "Code" column whose cells are edited through combos from
        // ATDFacetBuilder, then file-name and progress columns.
        propertyModel.addColumn(
                new PropertyColumnWithVisualFacet("Code", "Code",null, StringConvertor.getInstance(), new ATDFacetBuilder(this)));
        propertyModel.addFileNameColumn();
        propertyModel.addProgressColumn();
    }

    /**
     * Builds the combo box and facet used for each row's code cell in the file list's property
     * table.
     */
    private class ATDFacetBuilder implements VisualFacetBuilder<KComboBox> {

        private final HistorizedModelDelegator reference;
        private final KLookupModel lookupModel;

        /**
         * Resolves the UN_ATD_TAB model and the "ATD_CODNAM" lookup once, with no language index
         * appended, unlike initFacets. reference may be null, and makeFacet checks for that.
         */
        ATDFacetBuilder(final VP_ScanDoc vp) {
            D_asysad doc = (D_asysad) vp.getDocument();
            reference = DHMMapManager.getModel(doc, "UN_ATD_TAB",0);
            lookupModel = FormatDictionary.getInstance().getLookupFormat("ATD_CODNAM");
        }

        @Override
        public KComboBox makeComponent() {
            return new KComboBox();
        }

        @Override
        public AbstractVisualFacet<KComboBox> makeFacet(final Data data, final KComboBox comboBox) {

            // The lookup's field length becomes the maximum input length of every facet built
            // here.
            final int maxLen = lookupModel.getFieldLength();
            // The historized data is checked through the aref path when the reference document
            // uses aref, and through the snapshot otherwise. When reference is null, loaded keeps
            // whatever value an earlier call left in it.
            if ( reference != null && KDocument.isUsingAref( reference.getDocument()) ) {
                loaded=reference.getDocument().getArefHistorizeSO("UN_ATD_TAB")==null;
            } else if ( reference != null ) {
                loaded=reference.getDocument().getHistorizeSnapshot("UN_ATD_TAB")==null;
            }
            VisualFacetJEditableComboBoxAdvanced<KComboBox> facet;
            // A lookup with more than one column may get a table-view popup; a single-column
            // lookup never does.
            if ( lookupModel.size() > 1 ) {
                // With a reference and historized data present, the popup is as wide as the lookup
                // and 100 px high, and each column's range is set to that column's width.
                if (reference != null && !loaded) {
                    ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(reference, lookupModel);
                    comboBox.setModel(model);
                    comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));
                    for (int i = 0; i < lookupModel.size(); i++) {
                        comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
                    }

                    comboBox.setTableViewInPopup(true);
                } else {

                    // Fallback with one entry: the stored content as text, or "n/a" when it is
                    // null. For example, stored content "A1" gives a combo whose only choice is
                    // "A1".
                    String[] str = new String[1];
                    if (data.getContent() != null) {
                        str[0] = data.getContent().toString();
                    } else {
                         str[0]="n/a";
                    }
                    ComboBoxModel model = new DefaultComboBoxModel(str);
                    comboBox.setModel(model);
                }

                facet = new VisualFacetJEditableComboBoxAdvanced<KComboBox>( data, comboBox );
            } else {
                // With a single-column lookup, the one-entry fallback is used only when there is
                // no reference; otherwise the factory model is used without a table view.
                if (reference==null){

                    String[] str = new String[1];
                    if (data.getContent() != null) {
                        str[0] = data.getContent().toString();
                    } else {
                        str[0]="n/a";
                    }
                    comboBox.setModel(new DefaultComboBoxModel(str) );
                } else {
                    ComboBoxModel model = ComboBoxTableViewModelFactory.getViewModel(reference,  lookupModel);
                    comboBox.setModel(model);
                }

                facet = new VisualFacetJEditableComboBoxAdvanced<KComboBox>( data, comboBox );
            }
            facet.setMaxLen(maxLen);
            return facet;
        }
        
    }
    
    /**
     * Public access to the same file list the page lays out and binds.
     */
    public KFileList getScanDocMedia()
    {
    	return scanFileList;
    }
}
