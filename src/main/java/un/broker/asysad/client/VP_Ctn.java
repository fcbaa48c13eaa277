/*
 * Builds a Swing form for the container lines of a D_asysad document. It has read-only header
 * fields at the top, an input row bound to the document's TEM.CTN working data, and a KTable below
 * it that lists the CTN sub-dataset. The layout step creates the table, its scroll pane, the
 * right-click menu and the add button, and the facet and rule steps use those components, so
 * layout has to run first. initFacets also stores the document in sad for enableContainersPanel.
 * Add, delete and update requests are not carried out here but fired as KernelEvents on the
 * document. The updateMode flag, set from the Modify menu item, makes the add button fire an
 * update for the selected row instead of a new-container event.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.SubDataSetTableFacetController;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_CtnMultiSelect;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Serves as the ActionListener for the popup's Delete and Modify items; the add button carries its
 * own handler.
 */
public class VP_Ctn extends AWVisualTemplate implements ActionListener {
    /**
     * Resolves a display string through IntlObj from the un.asybrk message set, keyed by the
     * English text; every label, title and dialog text in this panel goes through it.
     */
    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }


    /**
     * Document cast once in initFacets and null before that; enableContainersPanel reads it.
     */
    D_asysad sad = null;

    boolean state = false;
    private JMenuItem item, update;
    private JPopupMenu popupMenu;
    /**
     * When true, the add button updates the selected row instead of asking for a new container;
     * only setUpdateMode changes it.
     */
    private boolean updateMode = false;
    private MouseAdapter popupMenuListener;
    private transient KButton Btn_add = null;
    private KTable table;
    private JScrollPane sp;
    /**
     * Minimum column widths in pixels, applied by position in initMainTableFacets, so there must
     * be one entry per table column (eight).
     */
    private int[] table_columns = {50, 120, 100, 120, 60, 50, 250, 120};
    private int[] table_align = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Column headers: position i pairs with dataNames[i] and with the i-th facet built in
     * initMainTableFacets, so the three must keep the same length and order.
     */
    String[] columnNames = {lng("Itm"), lng("Container No."), lng("Nbr. of pck."), lng("Package type"), lng("Type"), lng("E/F"), lng("Goods"), lng("Goods weight")};
    /**
     * The single empty option given to the container-number combo box in initFacets.
     */
    String[] choice = new String[]{""};
    /**
     * Element paths inside each CTN sub-document, one per table column, in the same order as
     * columnNames.
     */
    Object[] dataNames = new Object[]{"ITM.NBR", "IDT", "PKG.NBR", "PKG.TYP", "TYP", "FUL", "GDS", "PKG.WGT"};

    // Message Global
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

    // Message Relatif au container
    private transient ElfField fld_CtnIdt = elfFieldPool.getElfField();
    /**
     * Combo alternative to fld_CtnIdt, bound to IDT2 and placed at the same position; initRules
     * hides it, and loadContainerForUpdate only syncs its selection while it is visible.
     */
    private transient KComboBox fld_CtnIdt2 = new KComboBox();

    private transient ElfField fld_CtnTyp = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnEmpFull = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnGrossWeightCtn = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnGoods = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnPackTyp = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnNbrPack = elfFieldPool.getKTextField();

    private transient ElfField fld_CtnGrossWeight = elfFieldPool.getKTextField();

    JLabel jl;

    /**
     * The template name and the 925 by 900 size go to the superclass; initVisualControlsI18n is
     * inherited.
     */
    public VP_Ctn() {
        super("asybrk.SAD", 925, 900);
        initVisualControlsI18n();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Delete needs a selected row and an OK from the dialog; a return of 0 is the OK answer.
        if (source.equals(item)) {
            int row = this.table.getSelectedRow();

            if (row != -1) {
                int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to delete this container?"), lng("Warning!"), KOptionPane.OK_CANCEL_OPTION, KOptionPane.QUESTION_MESSAGE);

                if (choix == 0) {
                    D_asysad doc = (D_asysad) this.getDocument();
                    // Only the first three cells of the row (item number, container number,
                    // package count) are copied, so the other six slots of this nine-element array
                    // stay null; the array is the payload of event 6580.
                    Object[] lineRef = new Object[9];
                    TableModel myT = this.table.getModel();
                    for (int i = 0; i < 3; i++)
                        lineRef[i] = myT.getValueAt(row, i);
                    doc.fire(new KernelEvent(lineRef, 6580));

                }
            }
        } else if (source.equals(update)) {
            // Modify: table rows are 0-based while CTN sub-documents are fetched by 1-based rank,
            // so row 2 loads rank 3. The input row is then filled and the add button switches to
            // update.
            int row = this.table.getSelectedRow();
            if (row != -1) {
                this.loadContainerForUpdate(row + 1);
                this.setUpdateMode(true);
            }
        }
    }

    public ElfField getFld_CtnIdt() {
        return this.fld_CtnIdt;
    }

    public KComboBox getFld_CtnIdt2() {
        return this.fld_CtnIdt2;
    }

    /**
     * Turns the container input fields, the popup items, the add button, the table and the CTN
     * list on or off together. It reads sad first, so it must not run before initFacets, and the
     * items and button must already exist.
     */
    public void enableContainersPanel(boolean action) {
        DataField fields[] = {sad.ds("TEM").ds("CTN").de("ITN"),
                sad.ds("TEM").ds("CTN").de("IDT1"),
                sad.ds("TEM").ds("CTN").ds("PKG").de("NBR"),
                sad.ds("TEM").ds("CTN").ds("PKG").de("TYP"),
                sad.ds("TEM").ds("CTN").de("IDT2"),
                sad.ds("TEM").ds("CTN").de("TYP"),
                sad.ds("TEM").ds("CTN").de("FUL"),
                sad.ds("TEM").ds("CTN").de("GDS"),
                sad.ds("TEM").ds("CTN").de("WTC"),
                sad.ds("TEM").ds("CTN").ds("PKG").de("WGT")
        };
        for (DataField df : fields)
            df.setEnabled(action);

        // These come from popupMenuCreation and initVisualControls, which must have run already.
        this.item.setEnabled(action);
        this.update.setEnabled(action);
        this.Btn_add.setEnabled(action);
        if (this.sp != null) ;
        if (this.table != null)
            this.table.setEnabled(action);
        if (this.sad != null)
            sad.ds("CTN").setEnabled(action);

    }

    // Creation du Panneau comportant la liste des containers
    public KTable getTable() {
        // Built lazily on the first call; later calls return the same table without a second
        // scroll pane or popup menu.
        if (this.table == null) {

            Color evenColor = new Color(245, 245, 245);
            Color oddColor = new Color(255, 255, 255);
            // Rows alternate light grey and white.
            table = new KTable(this.getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
            table.setRowHeight(15);
            table.setBackground(Color.WHITE);
            table.setFocusable(true);
            table.setEnabled(true);

            sp = new JScrollPane(table);
            sp.setBorder(BorderFactory.createBevelBorder(1, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));
            sp.setLocation(30, 500);
            // The pane starts at y=500 and fills the rest of the panel's height at call time; with
            // a height of 900 it is 400 pixels tall.
            sp.setSize(880, getHeight() - 500);
            System.out.println("height " + getHeight());

            sp.getViewport().setOpaque(false);
            sp.setOpaque(false);
            add(sp);
            // The Delete and Modify items exist only after this call, so initRules and
            // enableContainersPanel depend on getTable having run.
            popupMenuCreation();

        }
        return this.table;
    }

    public boolean getUpdateMode() {
        return updateMode;
    }

    /**
     * Header fields bind to the whole document through sad. The input row binds to the TEM.CTN
     * working copy, which loadContainerForUpdate fills.
     */
    public void initFacets() {
        this.sad = ((D_asysad) this.getDocument());
        this.addFacetText(this.Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
        this.addFacetText(this.Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
        this.addFacetText(this.Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
        this.addFacetText(this.Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
        this.addFacetText(this.Fld_RegYear, sad.ds("AST").de("RYR"), "N4");
        this.addFacetText(this.Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
        this.addFacetText(this.Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
        this.addFacetDate(this.Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
        this.addFacetText(this.Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
        this.addFacetText(this.Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
        this.addFacetText(this.Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
        this.addFacetText(this.Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
        this.addFacetText(this.Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");
        this.addFacetText(this.Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
        this.addFacetDate(this.Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");
        this.addFacetMemo(this.Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
        this.addFacetText(this.Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UN11");
        this.addFacetText(this.Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
        this.addFacetNumeric(this.fld_ItmNbr, this.ds("TEM").ds("CTN").de("ITN"), "~@##0");
        this.addFacetText(this.fld_CtnIdt, this.ds("TEM").ds("CTN").de("IDT1"), "UX17");
        this.addFacetNumeric(this.fld_CtnNbrPack, this.ds("TEM").ds("CTN").ds("PKG").de("NBR"), "Pack_Nbr");
        // Package type is looked up through the document's UN_PKG_TAB model; container type and
        // the empty/full indicator below use UN_CTN_TAB and UN_IND_TAB the same way.
        this.addFacetHistorize(this.fld_CtnPackTyp, this.ds("TEM").ds("CTN").ds("PKG").de("TYP"), sad.htModel("UN_PKG_TAB", 0), "PCK_CODNAM");
        System.out.println("Choice " + choice.length);
        this.addFacetChoice(this.fld_CtnIdt2, this.ds("TEM").ds("CTN").de("IDT2"), choice);
        this.addFacetHistorize(this.fld_CtnTyp, this.ds("TEM").ds("CTN").de("TYP"), sad.htModel("UN_CTN_TAB", 0), "CTN_CODNAM");
        this.addFacetHistorize(this.fld_CtnEmpFull, this.ds("TEM").ds("CTN").de("FUL"), sad.htModel("UN_IND_TAB", 0), "IND_CODNAM");
        this.addFacetText(this.fld_CtnGoods, this.ds("TEM").ds("CTN").de("GDS"), "UX44");
        this.addFacetNumeric(this.fld_CtnGrossWeightCtn, this.ds("TEM").ds("CTN").de("WTC"), "WGT");
        this.addFacetNumeric(this.fld_CtnGrossWeight, this.ds("TEM").ds("CTN").ds("PKG").de("WGT"), "WGT");
        // Configures the table created in initVisualControls, so that step must come first or
        // table is still null here.
        initMainTableFacets();
    }

    public void initMainTableFacets() {

        D_asysad doc = (D_asysad) this.getDocument();
        SubDataSet ctn_ = (SubDataSet) doc.ds("CTN");
        // The table facet is bound to a DataField wrapping the CTN dataset, so each table row
        // shows one CTN sub-document.
        DataField d = new DataField("CTN", ds("CTN"));
        // Mode 0 is single selection, so getSelectedRow names the one row that the popup items and
        // the add button act on.
        table.setSelectionMode(0);
        // One editor facet per column: integer for the item number, double for the package count
        // and goods weight, text for the rest.
        VisualFacet<?>[] visualFacet = {new VisualFacetJInteger(ctn_, new JTextField()),
                new VisualFacetJTextField(ctn_, new JTextField()),
                new VisualFacetJDouble(ctn_, new JTextField()),
                new VisualFacetJTextField(ctn_, new JTextField()),
                new VisualFacetJTextField(ctn_, new JTextField()),
                new VisualFacetJTextField(ctn_, new JTextField()),
                new VisualFacetJTextField(ctn_, new JTextField()),
                new VisualFacetJDouble(ctn_, new JTextField())};
        SubDataSetTableFacetController subDataSetTableFacetController = new SubDataSetTableFacetController(columnNames,
                dataNames,
                visualFacet,
                false,
                false);

        this.addVisualFacet(new VisualFacetJTable(d, table, subDataSetTableFacetController, false));
        if (table != null) {
            TableColumnModel cm = table.getColumnModel();

            // Indexes getColumn by position, which is why table_columns must not have more entries
            // than the table has columns.
            for (int x = 0; x < table_columns.length; x++)
                cm.getColumn(x).setMinWidth(table_columns[x]);
        }

    }

    /**
     * Header values copied from the document are made read-only.
     */
    public void initRules() {

        this.Fcx_OffCod.setEnabled(false);
        this.Fcx_OffNam.setEnabled(false);
        this.Fld_Model.setEnabled(false);
        this.Fld_Regime.setEnabled(false);
        this.Fld_RegYear.setEnabled(false);
        this.Fld_RegSer.setEnabled(false);
        this.Fld_RegNbr.setEnabled(false);
        this.Fcx_DecCod.setEnabled(false);
        this.Fcx_DecNam.setEnabled(false);
        this.Fld_RegDat.setEnabled(false);
        this.Fld_DecYea.setEnabled(false);
        this.Fld_DecRef.setEnabled(false);
        this.Fld_AssYea.setEnabled(false);
        this.Fld_AssSer.setEnabled(false);
        this.Fld_AssNbr.setEnabled(false);
        this.Fld_AssDat.setEnabled(false);
        this.Fld_NbrItm.setEnabled(false);
        this.Fld_PstNum.setEnabled(false);


        // Text field shown and combo hidden; both sit at the same spot.
        this.fld_CtnIdt.setVisible(true);
        this.fld_CtnIdt2.setVisible(false);
        // Add, delete and modify are enabled only when RLO.NBR reads 0 (0 is passed to getInt);
        // any other value disables them.
        boolean enabled = ((getDocument().ds("RLO").de("NBR").getInt(0)) == 0);
        this.Btn_add.setEnabled(enabled);
        this.item.setEnabled(enabled);
        this.update.setEnabled(enabled);

        // R_CtnMultiSelect is attached to the item-number field with event code 130 and receives
        // this panel to act on.
        this.addRule(getDocument().ds("TEM").ds("CTN").de("ITN"), new R_CtnMultiSelect((D_asysad) this.getDocument(), this), 130);
        // A verified change to either container-number field fires event 3098 on the document.
        this.addRule(getDocument().ds("TEM").ds("CTN").de("IDT1"), new Rule() {
            public void apply(KernelEvent e) {
                VP_Ctn.this.getDocument().fire(new KernelEvent(3098));
            }
        }, KernelEventConstants.DATA_VERIFY);
        this.addRule(getDocument().ds("TEM").ds("CTN").de("IDT2"), new Rule() {
            public void apply(KernelEvent e) {
                VP_Ctn.this.getDocument().fire(new KernelEvent(3098));
            }
        }, KernelEventConstants.DATA_VERIFY);
        D_asysad sad = (D_asysad) this.getDocument();
        // For these three operations the container list is view-only whatever RLO.NBR gave: the
        // button, both menu items and the CTN dataset are disabled.
        if (sad.getOperationClassName().equals("Control Results")
                || sad.getOperationClassName().equals("Retrieve")
                || sad.getOperationClassName().equals("Query response")
        ) {
            this.Btn_add.setEnabled(false);
            this.item.setEnabled(false);
            this.update.setEnabled(false);
            DataSet ctnlist = sad.ds("CTN");
            ctnlist.setEnabled(false);
        }
    }

    /**
     * y is 0 throughout. Input-row fields sit at y=400 (370 + z) under headings at y=370, and the
     * add button at (12, 450).
     */
    public void initVisualControls() {

        int y = 0;
        addTitleStripeAndFlag(0, 0, 950, 25, lng("SAD") + " - " + lng("Containers"));

        addTitledBorder(10, 45, 915, 285, "");

        add(20 + y, 60, 100, 20, lng("Customs Office"));
        add(20 + y, 121, 41, 20, lng("Model"));
        add(100 + y, 120, 160, 20, lng("Customs reference"));
        add(20 + y, 180, 100, 20, lng("Declarant"));
        add(380 + y, 120, 160, 20, lng("Declarant reference"));

        // With PERefPrint set to "Y", the assessment block moves 10 pixels left and gains a "/"
        // separator and the post-entry number field; otherwise Fld_PstNum is never placed.
        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            add(550 + y, 120, 150, 20, lng("Assessment reference"));
            add(712 + y, 140, 3, 20, "/");
            add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        } else {
            add(560 + y, 120, 150, 20, lng("Assessment reference"));
            add(840 + y, 120, 80, 20, lng("Nbr of Items"));
        }

        addTitledBorder(10, 360, 915, 570, "");

        int currentObj = 40;
        int z = 30;
        add(10 + currentObj + y, 340 + z, 120, 20, lng("Item"));
        add(60 + currentObj + y, 340 + z, 120, 20, lng("Container No."));
        add(245 + y, 340 + z, 120, 20, lng("Nbr. of pck."));
        add(338 + y, 340 + z, 120, 20, lng("Package type"));
        add(433 + y, 340 + z, 50, 20, lng("Type"));
        add(529 + y, 340 + z, 120, 20, lng("E/F"));
        add(622 + y, 340 + z, 120, 20, lng("Goods"));
        add(719 + y, 340 + z, 120, 20, lng("Empty weight"));
        add(812 + y, 340 + z, 120, 20, lng("Goods weight"));

        //Tableau Récapitulatif
        add(20 + y, 80, 41, 20, this.Fcx_OffCod, lng("Office Code"));
        add(70 + y, 80, 150, 20, this.Fcx_OffNam, lng("Office Name"));
        add(20 + y, 140, 30, 20, this.Fld_Model, lng("Model of Declaration"));
        add(60 + y, 140, 10, 20, this.Fld_Regime, lng("General Regime"));
        add(100 + y, 140, 40, 20, this.Fld_RegYear, lng("Registration Year"));
        add(150 + y, 140, 15, 20, this.Fld_RegSer, lng("Registration serial"));
        add(170 + y, 140, 100, 20, this.Fld_RegNbr, lng("Registration number"));
        add(280 + y, 140, 80, 20, this.Fld_RegDat, lng("Registration Date"));
        add(380 + y, 140, 40, 20, this.Fld_DecYea, lng("Declarant reference Year"));
        add(430 + y, 140, 100, 20, this.Fld_DecRef, lng("Declarant reference number"));
        add(20 + y, 200, 140, 20, this.Fcx_DecCod, lng("Declarant Code"));
        add(20 + y, 240, 300, 80, this.Fcx_DecNam, lng("Declarant Name"));

        if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
            add(550 + y, 140, 40, 20, this.Fld_AssYea, lng("Assessment Year"));
            add(600 + y, 140, 15, 20, this.Fld_AssSer, lng("Assessment Serial"));
            add(620 + y, 140, 100, 20, this.Fld_AssNbr, lng("Assessment Number"));
            add(737 + y, 140, 18, 20, this.Fld_PstNum, lng("Post-entry nb."));
            add(749 + y, 140, 80, 20, this.Fld_AssDat, lng("Assessment Date"));
        } else {
            add(560 + y, 140, 40, 20, this.Fld_AssYea, lng("Assessment Year"));
            add(610 + y, 140, 15, 20, this.Fld_AssSer, lng("Assessment Serial"));
            add(630 + y, 140, 100, 20, this.Fld_AssNbr, lng("Assessment Number"));
            add(740 + y, 140, 80, 20, this.Fld_AssDat, lng("Assessment Date"));
        }

        if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
            add(840 + y, 140, 30, 20, this.Fld_NbrItm, lng("Number of items"));
        } else {
            add(840 + y, 140, 30, 20, this.Fld_NbrItm, lng("Number of items"));
        }

        // Item number field at x=50 (10 + currentObj), lined up under its heading at 370.
        add(10 + currentObj + y, 370 + z, 30, 20, this.fld_ItmNbr, lng("Item Number"));
        add(60 + currentObj + y, 370 + z, 120, 20, this.fld_CtnIdt, lng("Container No."));
        add(60 + currentObj + y, 370 + z, 120, 20, this.fld_CtnIdt2, lng("Container No."));
        add(245 + y, 370 + z, 80, 20, this.fld_CtnNbrPack, lng("Numbers of Packages"));
        add(338 + y, 370 + z, 80, 20, this.fld_CtnPackTyp, lng("Package Type"));
        add(433 + y, 370 + z, 60, 20, this.fld_CtnTyp, lng("Container - Type"));
        add(529 + y, 370 + z, 60, 20, this.fld_CtnEmpFull, lng("Empty Full Indicator"));
        add(622 + y, 370 + z, 80, 20, this.fld_CtnGoods, lng("Goods"));
        add(719 + y, 370 + z, 70, 20, this.fld_CtnGrossWeightCtn, lng("Empty weight"));
        add(812 + y, 370 + z, 70, 20, this.fld_CtnGrossWeight, lng("Gross Weight"));

        // Creates the table, scroll pane and popup menu before the button, so initFacets and
        // initRules find them.
        getTable();


        // Outside update mode it fires 6579 with the document. In update mode it fires 6583 with
        // the 1-based rank of the selected row (row 0 gives 1) and does nothing when no row is
        // selected. It does not clear updateMode itself.
        add(Btn_add = new KButton("New", lng("Add container")) {
            public void actionPerformed(ActionEvent e) {
                D_asysad doc = (D_asysad) VP_Ctn.this.getDocument();
                if (!VP_Ctn.this.updateMode)
                    doc.fire(new KernelEvent(doc, 6579));
                else {
                    int row = VP_Ctn.this.table.getSelectedRow();
                    if (row != -1)
                        doc.fire(new KernelEvent(new Integer(row + 1), 6583));
                }

            }
        });

        this.Btn_add.setLocation(12 + y, 420 + z);

    }

    /**
     * Creates the Delete and Modify items with this panel as their listener and shows the menu on
     * right-button presses over the table or its scroll pane.
     */
    public void popupMenuCreation() {
        popupMenu = new JPopupMenu(lng("Containers"));
        this.item = new JMenuItem(lng("Delete container"));
        this.update = new JMenuItem(lng("Modify"));

        popupMenu.add(this.item);
        this.item.addActionListener(this);

        popupMenu.add(this.update);
        this.update.addActionListener(this);

        popupMenuListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Checking the right button as well opens the menu on press even where the
                // platform does not flag the press as a popup trigger.
                if (e.getSource().equals(sp) || e.getSource().equals(table))
                    if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
                        viewPopup(e);
            }
        };
        table.addMouseListener(popupMenuListener);
        sp.addMouseListener(popupMenuListener);
    }

    public void setLabelProp(JLabel label) {
        // Style 1 is bold; with opaque false the black background is not painted.
        label.setFont(new Font("Arial", 1, 11));
        label.setForeground(new Color(0, 91, 57));
        label.setBackground(Color.black);
        label.setOpaque(false);
    }

    /**
     * Only swaps the add button's tooltip and icon; the button's handler reads updateMode at click
     * time.
     */
    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;

        if (updateMode) {
            this.Btn_add.setToolTipText(lng("Update container"));
            this.Btn_add.setIcon("Refresh");
        } else {
            this.Btn_add.setToolTipText(lng("Add container"));
            this.Btn_add.setIcon("New");
        }
    }

    public void viewPopup(MouseEvent e) {
        // The menu is placed at the click coordinates relative to the table.
        table.add(popupMenu);
        popupMenu.show(table, e.getX(), e.getY());
    }

    /**
     * Copies CTN sub-document number rank (1-based) into the TEM.CTN working fields bound to the
     * input row.
     */
    private void loadContainerForUpdate(int rank) {
        KNumberedSubDataSet sds_ctn = (KNumberedSubDataSet) getDocument().ds("CTN");
        SubDocument subDoc = sds_ctn.getDocument(rank);

        DataSet tmp_ctn = getDocument().ds("TEM").ds("CTN");
        // The container number goes into both IDT1 and IDT.
        tmp_ctn.de("IDT1").tryToSetContent(subDoc.de("IDT").getContent());
        tmp_ctn.de("ITN").tryToSetContent(subDoc.ds("ITM").de("NBR").getContent());
        tmp_ctn.de("IDT").tryToSetContent(subDoc.de("IDT").getContent());
        // Called right after the item number is set, so it acts on the loaded value.
        tmp_ctn.de("ITN").changeOriginalContent();

        // The combo is kept in step only when it is the visible container-number control.
        if (getFld_CtnIdt2().isVisible())
            getFld_CtnIdt2().setSelectedItem(subDoc.de("IDT").getContent());

        tmp_ctn.de("TYP").tryToSetContent(subDoc.de("TYP").getContent());
        tmp_ctn.de("FUL").tryToSetContent(subDoc.de("FUL").getContent());
        // Weights are read as strings with "0" passed to getString and converted with
        // Double.valueOf, which throws NumberFormatException on a non-numeric string.
        tmp_ctn.de("WTC").tryToSetContent(Double.valueOf(subDoc.de("WTC").getString("0")));
        tmp_ctn.de("GDS").tryToSetContent(subDoc.de("GDS").getContentString());
        tmp_ctn.ds("PKG").de("TYP").tryToSetContent(subDoc.ds("PKG").de("TYP").getContentString());
        tmp_ctn.ds("PKG").de("NBR").tryToSetContent(subDoc.ds("PKG").de("NBR").getContent());
        tmp_ctn.ds("PKG").de("WGT").tryToSetContent(Double.valueOf(subDoc.ds("PKG").de("WGT").getString("0")));
    }

}
