/*
 * Builds a fixed-size form panel for the declarant-code selectivity list. It has code and name
 * input fields bound to the TMP.DEC elements, above a table bound to the document's DEC dataset.
 * getTable creates the table lazily, and both initVisualControls and initFacets call it, so the
 * scroll pane is added only once. When the document's started operation is null or equals "New" or
 * "Update", a right-click popup with a Remove item is attached to the table, and choosing it fires
 * kernel event 1045 on the document. initRules disables the name field.
 */
package un.broker.selectivitylists.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.swing.IconResourcer;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.client.swing.DataSetTableFacetController;
import un.broker.client.swing.SubDataSetTableFacetController;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class VP_selectivitylistsDec extends AWVisualTemplate implements C_selectivitylists {

    private static final long serialVersionUID = 1L;

    // Popup Menu

    private transient JPopupMenu popupMenu;

    /**
     * Enabled or disabled by preparePopupMenu just before each showing, according to the current
     * table selection.
     */
    private transient JMenuItem item_remove;

    private transient KTable loc_table;

    private transient ElfField fld_loc_cod = elfFieldPool.getElfField();
    private transient ElfField fld_loc_nam = elfFieldPool.getElfField();

    /**
     * Handles both press and release because Swing flags the popup trigger on press on some
     * platforms and on release on others.
     */
    private class PopupMenuActivator extends MouseAdapter {
        public void mousePressed(final MouseEvent e) {
            checkPopup(e);
        }

        public void mouseReleased(final MouseEvent e) {
            checkPopup(e);
        }
    }

    private void checkPopup(final MouseEvent e) {
        // A disabled table never opens the menu, even on a valid trigger.
        if (e.isPopupTrigger() && loc_table.isEnabled()) {
            final MouseEvent event = e;

            // Runs after the current mouse event has been dispatched, so preparePopupMenu reads
            // the selection as it stands once this click has been handled.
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
     * Enables Remove when at least one row is selected, for example 1 or 3 rows. With an empty or
     * null selection array it is disabled, so the item cannot be chosen.
     */
    protected void preparePopupMenu(final MouseEvent event) {
        final int selectedRows[] = loc_table.getSelectedRows();
        if (selectedRows != null && selectedRows.length == 1) {
            item_remove.setEnabled(true);
        } else if (selectedRows != null && selectedRows.length > 1) {
            item_remove.setEnabled(true);
        } else {
            item_remove.setEnabled(false);
        }
    }

    private void createPopupMenu() {
        /*
         * Create the proper kind of menu
         */
        popupMenu = new JPopupMenu();
        item_remove = new JMenuItem(lng("Remove"), IconResourcer.getIcon("img/Delete_Operation.gif")); //$NON-NLS-1$

        // Add an action listener
        item_remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Only signals the document with code 1045; this listener changes no table data
                // itself.
                getDocument().fire(new KernelEvent(getDocument(), 1045));
            }
        });

        popupMenu.add(item_remove);
    }

    public VP_selectivitylistsDec() {
        super("asybrk", 420, 405);

        initVisualControlsI18n();
    }

    protected void initVisualControls() {
        /*
         * Title Stripe
         */

        addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists - Declarant Codes"));

        add(10, 55, 150, 20, lng("Declarant Code"));
        add(170, 55, 250, 20, lng("Declarant Name"));

        add(10, 75, 150, 20, fld_loc_cod, lng("Declarant Code"));
        add(170, 75, 250, 20, fld_loc_nam, lng("Declarant Name"));

        getTable();
    }

    public void initFacets() {

        final D_selectivitylists doc = (D_selectivitylists) getDocument();

        // The code field writes into the TMP.DEC record, which is separate from the DEC dataset
        // rows shown in the table.
        addFacetText(fld_loc_cod, ds("TMP").ds("DEC").de("COD"), "DecCod");
        addFacetText(fld_loc_nam, ds("TMP").ds("DEC").de("NAM"), "X35");

        final String[] columnNames = new String[] { lng("Declarant code"),
                lng("Declarant description")
        };

        // Matched by position to columnNames: column 0 shows COD and column 1 shows NAM, so both
        // arrays must keep the same length and order.
        final String[] dataNames = new String[] { "COD","NAM"
        };

        createTableFacets(getTable(), columnNames, dataNames, "DEC", null);

    }

    private void createTableFacets(final KTable table, final String[] columnNames, final String[] dataNames, final String dataSetName, final VisualFacet[] visualFacet) {

        final DataField d = new DataField("TMP", getDocument().ds(dataSetName));//$NON-NLS-1$

        final DataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false) {
                                                         };

        addVisualFacet(new VisualFacetJTable(d, table, controller, true));

        final AbstractOperation started_operation = ((D_selectivitylists) getDocument()).getStartedOperation();
        // The popup and its listener exist only in this case. Otherwise popupMenu and item_remove
        // stay null and the table gets no mouse listener from this class.
        if (started_operation == null || started_operation.equals("New") || started_operation.equals("Update")) {
            createPopupMenu();
            final PopupMenuActivator p = new PopupMenuActivator();
            this.loc_table.addMouseListener(p);
        }
    }

    public KTable getTable() {
        // Lazy creation keeps a second scroll pane from being added, since both initVisualControls
        // and initFacets call this method.
        if (loc_table == null) {
            final Color evenColor = new Color(245, 245, 245); // light grey
            final Color oddColor = new Color(255, 255, 255); // White

            loc_table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
            loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // A fully transparent background combined with setOpaque(false) lets the panel show
            // through wherever the striped rows do not paint.
            loc_table.setBackground(new Color(255, 255, 255, 0));
            loc_table.setOpaque(false);

            final JScrollPane sp = new JScrollPane(loc_table);
            add(10, 105, 400, 300, sp);
        }
        return loc_table;
    }

    public void initRules() {

        // The name is display-only, so users enter just the code.
        fld_loc_nam.setEnabled(false);
    }

    private static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
