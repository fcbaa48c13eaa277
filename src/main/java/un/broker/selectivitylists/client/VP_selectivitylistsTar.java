/*
 * Builds a fixed-size form panel for the commodity-code selectivity list. It has one input field
 * bound to TMP.TAR.COD above a one-column table bound to the document's TAR dataset. getTable
 * creates the table on first call, and both initVisualControls and initFacets use it, so the
 * scroll pane is added once. When the document's started operation is null or equals "New" or
 * "Update", a right-click menu with a Remove item is attached to the table, and choosing it fires
 * kernel event 1045 on the document for handling.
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

public class VP_selectivitylistsTar extends AWVisualTemplate implements C_selectivitylists {

    private static final long serialVersionUID = 1L;

    // Popup Menu

    private transient JPopupMenu popupMenu;

    /**
     * Set enabled or disabled by preparePopupMenu from the table selection right before the menu
     * appears.
     */
    private transient JMenuItem item_remove;

    private transient KTable loc_table;

    private transient ElfField fld_loc_cod = elfFieldPool.getElfField();

    /**
     * Both press and release are forwarded because platforms differ on which one reports
     * isPopupTrigger.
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
        // No menu opens while the table is disabled.
        if (e.isPopupTrigger() && loc_table.isEnabled()) {
            final MouseEvent event = e;

            // invokeLater postpones preparing and showing the menu until the current mouse event
            // is done, so the selection read reflects this click.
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
     * Any selection of one or more rows, for example 4, enables Remove; an empty or null selection
     * array disables it.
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

                // Only notifies the document through event 1045; the TAR rows are not touched
                // here.
                getDocument().fire(new KernelEvent(getDocument(), 1045));
            }
        });

        popupMenu.add(item_remove);
    }

    public VP_selectivitylistsTar() {
        super("asybrk", 420, 405);

        initVisualControlsI18n();
    }

    protected void initVisualControls() {
        /*
         * Title Stripe
         */

        addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists - Commodity Codes"));

        add(10, 55, 150, 20, lng("Commodity Code"));

        add(10, 75, 150, 20, fld_loc_cod, lng("Commodity Code"));

        getTable();
    }

    public void initFacets() {

        // The entry field is bound to the TMP.TAR record, kept apart from the TAR rows that fill
        // the table.
        addFacetText(fld_loc_cod, ds("TMP").ds("TAR").de("COD"), "N11");

        final String[] columnNames = new String[] { lng("Commodity code"),};

        // Must match columnNames index for index: the one header displays COD.
        final String[] dataNames = new String[] { "COD",};

        createTableFacets(getTable(), columnNames, dataNames, "TAR", null);

    }

    private void createTableFacets(final KTable table, final String[] columnNames, final String[] dataNames, final String dataSetName, final VisualFacet[] visualFacet) {

        final DataField d = new DataField("TMP", getDocument().ds(dataSetName));//$NON-NLS-1$

        final DataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false) {
                                                         };

        addVisualFacet(new VisualFacetJTable(d, table, controller, true));

        final AbstractOperation started_operation = ((D_selectivitylists) getDocument()).getStartedOperation();
        // Otherwise the table gets no popup listener, and popupMenu and item_remove stay null.
        if (started_operation == null || started_operation.equals("New") || started_operation.equals("Update")) {
            createPopupMenu();
            final PopupMenuActivator p = new PopupMenuActivator();
            this.loc_table.addMouseListener(p);
        }
    }

    public KTable getTable() {
        // Created only once, since initVisualControls and initFacets both call this; a second call
        // returns the existing table without adding another scroll pane.
        if (loc_table == null) {
            final Color evenColor = new Color(245, 245, 245); // light grey
            final Color oddColor = new Color(255, 255, 255); // White

            loc_table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
            loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // A transparent background with setOpaque(false) lets the panel behind show through
            // areas the rows do not paint.
            loc_table.setBackground(new Color(255, 255, 255, 0));
            loc_table.setOpaque(false);

            final JScrollPane sp = new JScrollPane(loc_table);
            add(10, 105, 400, 300, sp);
        }
        return loc_table;
    }

    /**
     * No rules are applied, so the commodity code field remains editable.
     */
    public void initRules() {

    }

    private static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
