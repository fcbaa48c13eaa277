/*
 * Builds a new offence document from the declaration data held in an inspection act. The rule
 * reads the SadBean stored under TMP/SOR/SAD and shows the modal SadListForm, where the user ticks
 * the trader or declarant, items and waybills. The two table models write each tick straight into
 * the beans, so apply reads the tags from the same SadBean after the dialog closes. If the user
 * confirmed, it starts a "New" operation on the D_Sor document and fills in the offender, tagged
 * items, tagged waybills and the inspection comment. If the dialog or the document creation is
 * cancelled, nothing is written.
 */
package un.broker.inspact.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KDialog;

import un.broker.inspact.D_InspAct;
import un.broker.inspact.sor.CodeValueBean;
import un.broker.inspact.sor.ItemBean;
import un.broker.inspact.sor.ReferenceBean;
import un.broker.inspact.sor.SadBean;
import un.broker.inspact.sor.TagValueBean;

/**
 * Rule to launch form for generating Offence Documents
 */
public class R_OffencesFormLaunch extends Rule {

    /**
     * Used only by the filter key listener, which logs invalid regular expressions.
     */
    private static final Logger LOGGER = Logger.getLogger(R_OffencesFormLaunch.class.getName());

    /**
     * The source inspection act; every value copied into the offence document is read from here or
     * from its SadBean.
     */
    private D_InspAct doc;

    public R_OffencesFormLaunch(D_InspAct doc) {
        this.doc = doc;
    }

    /**
     * The dialog blocks this method until it closes, and only then does the transfer of data
     * begin.
     */
    @Override
    public void apply(KernelEvent e) {
        // The dialog edits this same bean, which is why the isTag checks further down see the
        // user's ticks.
        SadBean sadBean = (SadBean)doc.ds("TMP").ds("SOR").de("SAD").getContent();

        // If there is no desktop window, the offsets stay 0 and the dialog is placed at absolute
        // screen coordinates.
        int xDesktop = 0;
        int yDesktop = 0;
        if (DesktopMain.sharedInstance() != null){
            xDesktop = DesktopMain.sharedInstance().getBounds().x;
            yDesktop = DesktopMain.sharedInstance().getBounds().y;
        }

        // The dialog is placed at a fixed offset from the desktop's corner; for example, a desktop
        // at (10, 20) puts it at (135, 320).
        int posX = 125+xDesktop;
        int posY = 300+yDesktop;
        // The constructor shows the dialog modally, so it returns only after the dialog is
        // disposed.
        SadListForm sadForm = new SadListForm(sadBean,posX,posY);
        // generate becomes true only through the Generate button; closing the window leaves it
        // false.
        if (!sadForm.isGenerate()) {
            // The user has cancelled the form
            return;
        }

        // Create and initialize the Offence document
        StartOperationEvent soe = new StartOperationEvent(
            doc, "un.asydis.asysor.D_Sor", "New" );
        VisualDocument vd = (VisualDocument)VisualBinderManager.startUserTransactionVisualBinder(
            soe.getShortcut(), soe.getOperation());
        if (vd == null) {
            // The document creation has been cancelled, then stop
            return;
        }
        // The data of the newly created offence document; all the sections below write into it.
        DataSet offence = vd.getDocument();

        // ================================================
        // 1. Add offender information (trader and/or declarant)
        // ================================================
        KNumberedSubDataSet offenders = (KNumberedSubDataSet)offence.ds("OFE");
        // Only the first offender record is used: the declarant and the trader, if both are
        // ticked, go into this one record.
        KNumberedSubDocument offender = offenders.at(1);
        // The offender type is set to 1 whichever subjects were ticked.
        offender.de("TYP").tryToSetContent(1);
        if (sadForm.isDeclarantSelected()){
            // Fill declarant field
            offender.ds("DEC").de("COD").tryToSetContent(sadBean.getDeclarant().getCode());
        }
        if (sadForm.isTraderSelected()){
            // Fill importer/exporter field
            offender.ds("IEP").de("COD").tryToSetContent(sadBean.getTrader().getCode());
        }

        // ================================================
        // 2. Add item(s) information from SAD
        // ================================================
        List<ItemBean> tags = sadBean.getItems()
                .stream()
                .filter(x -> x.isTag())
                .collect(Collectors.toList());
        // Only the items ticked in the dialog are copied; with none ticked, GDS is left untouched.
        if (!tags.isEmpty()){
            // Ranks in GDS are numbered from 1 in list order and do not follow the item numbers.
            // For example, if items 2 and 5 are ticked, GDS rank 1 gets ITM 2 and rank 2 gets ITM
            // 5.
            int rank = 0;
            KNumberedSubDataSet goodsList = (KNumberedSubDataSet)offence.ds("GDS");
            for (ItemBean tag : tags) {
                rank++;
                KNumberedSubDocument goods = goodsList.at(rank);
                // The customs office and registration number, serial and date are the same for
                // every goods row; only ITM changes from row to row.
                goods.ds("DEC").ds("SAD").de("CUS").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getString(""));
                goods.ds("DEC").ds("SAD").de("REF").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getString(""));
                goods.ds("DEC").ds("SAD").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getString(""));
                goods.ds("DEC").ds("SAD").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
                goods.ds("DEC").ds("SAD").de("ITM").tryToSetContent(tag.getRank());
            }
        }

        // ================================================
        // 3. Add Waybils information from SAD
        // ================================================
        ReferenceBean manifestRef = sadBean.getManifest();
        List<TagValueBean> listBol = sadBean.getBols();
        // Waybills are copied only when there is a manifest reference and the waybill list is not
        // empty, because each MOT row repeats the manifest's office, date and number.
        if (manifestRef != null && listBol != null && !listBol.isEmpty()){
            List<TagValueBean> bols = listBol.stream().filter(x -> x.isTag()).collect(Collectors.toList());
            if (!bols.isEmpty()){
                int rank = 0;
                KNumberedSubDataSet motList = (KNumberedSubDataSet)offence.ds("MOT");
                for (TagValueBean bol : bols) {
                    rank++;
                    // One MOT row per ticked waybill, numbered from 1 like the goods rows.
                    KNumberedSubDocument mot = motList.at(rank);
                    mot.de("OFF").tryToSetContent(manifestRef.getOffice());
                    mot.de("REG").tryToSetContent(manifestRef.getDate());
                    mot.de("NBR").tryToSetContent(manifestRef.getNumber());
                    mot.de("BOL").tryToSetContent(bol.getValue());
                }
            }
        }

        // ================================================
        // 4. Add comment
        // ================================================
        String comment = doc.de("INF").getString("");
        // The comment is copied only when it is not empty. It goes into the first INF record,
        // together with the current desktop user name.
        if (!comment.isEmpty()){
            KNumberedSubDataSet infoList = (KNumberedSubDataSet)offence.ds("INF");
            KNumberedSubDocument info = infoList.at(1);
            info.de("CMT").tryToSetContent(comment);
            info.de("USR").tryToSetContent(DesktopMain.getUserName());
        }
    }

    /**
     * Translates a message key using the "un.asybrk" resource.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Dialogue Form for selecting the item(s) and subject(s) fraud suspected
     */
    class SadListForm extends KDialog {
        private static final long serialVersionUID = 1L;
        /**
         * One row per item-table column, in the form {min, max, preferred} width. There are five
         * rows for the five SADTableModel columns, and each row is applied to the column at the
         * same position.
         */
        private int[][] columnWidth = {
                {50, 50, 50},
                {75, 75, 75},
                {120, 120, 120},
                {200, 600, 400},
                {200, 600, 400}};

        /**
         * Read by apply after the dialog closes; set only by the Generate button.
         */
        private boolean generate = false;
        /**
         * Both subject flags track the checkboxes in headPanel, which start unchecked, so both are
         * false until the user ticks one.
         */
        private boolean traderSelected = false;
        private boolean declarantSelected = false;
        /**
         * Sorts the item table, and is also where the filter listener in addSearchPanel installs
         * its row filter.
         */
        private TableRowSorter<SADTableModel> sorter;
        private SADTableModel model = null;
        private JTable tbItem = null;
        /**
         * The preferred size of the content pane; pack() uses it, and the dialog can still be
         * resized.
         */
        private int WIDTH = 700;
        private int HEIGHT = 400;

        /**
         * @return true when the user has confirmed the generation
         */
        public boolean isGenerate() {
            return generate;
        }

        public void setGenerate(boolean generate) {
            this.generate = generate;
        }

        public boolean isTraderSelected() {
            return traderSelected;
        }

        public void setTraderSelected(boolean traderSelected) {
            this.traderSelected = traderSelected;
        }

        public boolean isDeclarantSelected() {
            return declarantSelected;
        }

        public void setDeclarantSelected(boolean declarantSelected) {
            this.declarantSelected = declarantSelected;
        }

        /**
         * Builds the dialog and then calls setVisible(true). Because the dialog is modal, the
         * constructor blocks until the dialog is disposed, so the flags are final when it returns.
         */
        public SadListForm(SadBean sad, int x, int y){
            super(DesktopMain.sharedInstance());

            // The setLocation call below replaces this placement with the caller's coordinates.
            setLocationRelativeTo(getParent().getParent());
            setTitle(lng("Generate Offences Document"));
            setDefaultCloseOperation(KDialog.DISPOSE_ON_CLOSE );
            setLocation(x, y);
            setModal(true);
            setResizable(true);

            Container panel = getContentPane();
            panel.setLayout(new BorderLayout());
            panel.setBackground(new Color(244, 244, 244));
            panel.setPreferredSize(new Dimension(WIDTH,HEIGHT));

            // The model wraps the bean's item list directly, so ticking a row changes the ItemBean
            // that apply reads later.
            model = new SADTableModel(sad.getItems());
            tbItem = new JTable(model);
            configTable(tbItem);
            configColumnModel(tbItem,columnWidth);

            // With a sorter in place, JTable converts view rows back to model rows, so a tick on a
            // sorted row still reaches the right bean.
            sorter = new TableRowSorter<>(model);
            tbItem.setRowSorter(sorter);

            // Table Item
            JScrollPane sp = new JScrollPane(tbItem);
            sp.setBorder(BorderFactory.createTitledBorder(lng("Selects the Items Suspected of Fraud")));
            sp.getViewport().setOpaque(false);
            sp.setOpaque(false);

            // Two rows of equal height: the item table on top and the waybill table below.
            JPanel tabPanel = new JPanel(new GridLayout(2,1));
            tabPanel.setOpaque(false);
            tabPanel.add(sp);
            tabPanel.add(bolPanel(sad));
            panel.add(tabPanel,BorderLayout.CENTER);

            panel.add(headPanel(sad),BorderLayout.NORTH);

            panel.add(buttonPanel(),BorderLayout.SOUTH);

            pack();

            setVisible(true);

        }

        private JScrollPane bolPanel(SadBean sad) {
            // Widths for the three waybill columns (Tag, Manifest, Waybill), each given as {min,
            // max, preferred}.
            int[][] columnWidth = {
                    {50, 50, 50},
                    {100, 200, 150},
                    {100, 200, 150}};

            // The manifest and the waybill list may both be null; the model then shows an empty
            // table or blank manifest cells.
            BolTableModel model = new BolTableModel(sad.getManifest(),sad.getBols());
            JTable table = new JTable(model);
            configTable(table);
            configColumnModel(table,columnWidth);

            JScrollPane sp = new JScrollPane(table);
            sp.setBorder(BorderFactory.createTitledBorder(lng("Selects the Waybill Suspected of Fraud")));
            sp.getViewport().setOpaque(false);
            sp.setOpaque(false);

            return sp;
        }

        private void configTable(JTable table) {
            table.setRowHeight(30);
            table.setGridColor(new Color(0,136,9));
            table.setOpaque(false);

            JTableHeader header = table.getTableHeader();
            header.setBackground( new Color(232,255,243));
            header.setForeground(new Color(0, 136, 9));
        }

        /**
         * @param witdhList one entry per column: minWidth, maxWidth, preferredWidth
         */
        private void configColumnModel(JTable table,int[][] witdhList) {
            // Column k gets row k of the array, so the array must not have more rows than the
            // table has columns.
            TableColumnModel tcm = table.getColumnModel();
            int k = 0;
            for (int[] i : witdhList) {
                tcm.getColumn(k).setMinWidth(i[0]);
                tcm.getColumn(k).setMaxWidth(i[1]);
                tcm.getColumn(k).setPreferredWidth(i[2]);
                k++;
            }
        }

        /**
         * Each checkbox listener copies its checked state into the matching flag, which the
         * Generate button and apply read later.
         */
        private JPanel headPanel(SadBean sadBean){
            JCheckBox chkTrader = new JCheckBox(lng("Import/Export"));
            JCheckBox chkDeclarant = new JCheckBox(lng("Declarant"));

            chkTrader.addActionListener((e) -> {
                traderSelected = ((JCheckBox)e.getSource()).isSelected();
            });
            chkDeclarant.addActionListener((e) -> {
                declarantSelected = ((JCheckBox)e.getSource()).isSelected();
            });

            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createTitledBorder(lng("Selects the Subjects Suspected of Fraud")));
            panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
            panel.setOpaque(false);
            panel.add(checkPanel(chkTrader,sadBean.getTrader()));
            panel.add(checkPanel(chkDeclarant,sadBean.getDeclarant()));

            return panel;
        }

        /**
         * Shows the subject's code and description in read-only fields beside its checkbox.
         */
        private JPanel checkPanel(JCheckBox check, CodeValueBean bean){
            JTextField txtCode = new JTextField(bean.getCode(), 15);
            JTextField txtDesc = new JTextField(bean.getValue(), 45);
            txtCode.setEditable(false);
            txtDesc.setEditable(false);
            check.setOpaque(false);
            txtCode.setOpaque(false);
            txtDesc.setOpaque(false);

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.setOpaque(false);
            panel.add(check);
            panel.add(txtCode);
            panel.add(txtDesc);
            return panel;
        }

        /**
         * Filters the item table on every key release. Empty text removes the filter; any other
         * text is used as a regular expression on all columns. An invalid pattern such as "[" is
         * logged and leaves the previous filter in place.
         */
        private JPanel addSearchPanel(){
            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(false);
            panel.add(new JLabel(lng("Filter: ")), BorderLayout.WEST);
            JTextField filter = new JTextField("");
            panel.add(filter, BorderLayout.CENTER);

            filter.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent e) {
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    try {
                        String text = filter.getText();

                        if (text.length() == 0) {
                            sorter.setRowFilter(null);
                        } else {
                            sorter.setRowFilter(RowFilter.regexFilter(text));
                        }
                    } catch (PatternSyntaxException pe) {
                        LOGGER.log(Level.SEVERE, pe.getMessage());
                    }
                }

                @Override
                public void keyPressed(KeyEvent e) {
                }
            });

            return panel;
        }

        /**
         * Generate requires at least one subject checkbox to be ticked; the item and waybill ticks
         * are not checked here.
         */
        private JPanel buttonPanel(){
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton btnOk = new JButton(R_OffencesFormLaunch.lng("Generate"));
            btnOk.addActionListener((e) -> {
                if ((!isTraderSelected()) && (!isDeclarantSelected())) {
                    JOptionPane.showMessageDialog(null,
                        R_OffencesFormLaunch.lng("Please select an item"));
                    return;
                }
                // Update flag to indicate that the generation is required.
                setGenerate(true);
                // Disposing ends the modal wait, so the constructor, and then apply, continue.
                dispose();
                setVisible(false);
            });
            panel.add(btnOk);

            return panel;
        }

    }

    /**
     * Items table model. Only the first column (TAG) is editable
     */
    class SADTableModel extends AbstractTableModel{
        private static final long serialVersionUID = 1L;

        /**
         * The same list object held by the SadBean; table rows follow its order.
         */
        private List<ItemBean> list  = null;
        private String[] columnNames = {
                lng("Tag"),
                lng("Item"),
                lng("Comm code"),
                lng("Commodity description"),
                lng("Commercial description")};

        public SADTableModel(List<ItemBean> list){
            this.list = list;
        }

        @Override
        public int getRowCount() {
            return list.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column){
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            ItemBean bean = list.get(rowIndex);
            switch (columnIndex){
                // The tag is returned as a Boolean to match getColumnClass, so JTable shows the
                // cell as a checkbox.
                case 0: return bean.isTag();
                case 1: return bean.getRank();
                case 2: return bean.getCommodity().getCode();
                case 3: return bean.getCommodity().getValue();
                case 4: return bean.getCommercialDesc();
                default: return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex){
            // The AbstractTableModel implementation does nothing. The real update is the
            // write-back to the bean's tag, and only column 0 is editable.
            super.setValueAt(aValue, rowIndex, columnIndex);
            if (columnIndex == 0){
                ItemBean bean = list.get(rowIndex);
                bean.setTag((Boolean)aValue);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex){
            // Column 0 is Boolean (checkbox), column 1 is the integer item rank, and the rest are
            // text.
            switch (columnIndex){
                case 0: return Boolean.class;
                case 1: return Integer.class;
                default: return String.class;
            }
        }

    }

    /**
     * Table model for waybills: one row per TagValueBean, with the declaration's single manifest
     * reference repeated on every row and an editable tag column.
     */
    class BolTableModel extends AbstractTableModel{
        private static final long serialVersionUID = 1L;

        private ReferenceBean manifest;
        private List<TagValueBean> list;
        private String[] columnNames = {
                lng("Tag"),
                lng("Manifest"),
                lng("Waybill")};

        public BolTableModel(ReferenceBean manifest,List<TagValueBean> list){
            this.manifest = manifest;
            this.list = list;
        }

        @Override
        public int getRowCount() {
            // A declaration may have no waybills
            return (list == null) ? 0 : list.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column){
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            TagValueBean bean = list.get(rowIndex);
            switch (columnIndex){
                case 0: return bean.isTag();
                // When there is no manifest, the cell is blank instead of failing.
                case 1: return (manifest == null) ? null : manifest.getReferenceNumber();
                case 2: return bean.getValue();
                default: return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex){
            super.setValueAt(aValue, rowIndex, columnIndex);
            // Writes the tick into the waybill bean, which apply reads to choose the MOT rows.
            if (columnIndex == 0){
                TagValueBean bean = list.get(rowIndex);
                bean.setTag((Boolean)aValue);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 0;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex){
            // The tag column is shown as a checkbox; the manifest and waybill columns are shown as
            // text.
            return (columnIndex == 0) ? Boolean.class : String.class;
        }

    }
}
