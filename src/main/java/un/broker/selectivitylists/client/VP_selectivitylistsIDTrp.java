/*
 * Builds a form panel, wider than its table, for the selectivity list of transport identities at
 * departure/arrival. It has a single input field bound to TMP.IDT.COD above a one-column table
 * bound to the document's DEC-style dataset named IDT. getTable creates the table lazily and is
 * called from both initVisualControls and initFacets, so the scroll pane is added once. Only when
 * the document's started operation is null or equals "New" or "Update" does the table get a
 * right-click Remove popup, which fires kernel event 1045 on the document.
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

public class VP_selectivitylistsIDTrp extends AWVisualTemplate implements C_selectivitylists {

    private static final long serialVersionUID = 1L;

    // Popup Menu

    private transient JPopupMenu popupMenu;

    /**
     * Its enabled state is recomputed from the table selection by preparePopupMenu each time the
     * menu is about to show.
     */
    private transient JMenuItem item_remove;

    private transient KTable loc_table;

    private transient ElfField fld_loc_cod = elfFieldPool.getElfField();

    /**
     * Both press and release are checked because the popup trigger arrives on press on some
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
        // The trigger is ignored while the table is disabled.
        if (e.isPopupTrigger() && loc_table.isEnabled()) {
            final MouseEvent event = e;

            // Deferred with invokeLater so the menu is prepared and shown after this mouse event
            // finishes, and the selection it reads includes the click.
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
     * Remove is enabled for any selection of one or more rows, for example 2 rows, and disabled
     * when the selection array is empty or null.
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

                // Only raises event 1045 on the document; nothing here edits the IDT rows
                // directly.
                getDocument().fire(new KernelEvent(getDocument(), 1045));
            }
        });

        popupMenu.add(item_remove);
    }

    public VP_selectivitylistsIDTrp() {
        super("asybrk", 480, 405);

        initVisualControlsI18n();
    }

    protected void initVisualControls() {
        /*
         * Title Stripe
         */

        addTitleStripeAndFlag(0, 0, 480, 25, lng("Selectivity Lists - ID of means of transport at departure/arrival"));

        add(10, 55, 150, 20, lng("Identity"));

        add(10, 75, 150, 20, fld_loc_cod, lng("Identity"));

        getTable();
    }

    public void initFacets() {

        final D_selectivitylists doc = (D_selectivitylists) getDocument();

        // Binds the input to the TMP.IDT record, which is separate from the rows listed in the
        // table.
        addFacetText(fld_loc_cod, ds("TMP").ds("IDT").de("COD"), "UX27");

        final String[] columnNames = new String[] { lng("Identity of transport at departure/arrival"),};

        // Paired by index with columnNames, so the single header shows COD; the two arrays must
        // stay the same length.
        final String[] dataNames = new String[] { "COD",};

        createTableFacets(getTable(), columnNames, dataNames, "IDT", null);

    }

    private void createTableFacets(final KTable table, final String[] columnNames, final String[] dataNames, final String dataSetName, final VisualFacet[] visualFacet) {

        final DataField d = new DataField("TMP", getDocument().ds(dataSetName));//$NON-NLS-1$

        final DataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false) {
                                                         };

        addVisualFacet(new VisualFacetJTable(d, table, controller, true));

        final AbstractOperation started_operation = ((D_selectivitylists) getDocument()).getStartedOperation();
        // Outside these cases no popup or listener is created, and popupMenu and item_remove
        // remain null.
        if (started_operation == null || started_operation.equals("New") || started_operation.equals("Update")) {
            createPopupMenu();
            final PopupMenuActivator p = new PopupMenuActivator();
            this.loc_table.addMouseListener(p);
        }
    }

    public KTable getTable() {
        // The null check makes repeated calls return the same table, so the scroll pane is added
        // to the panel only once.
        if (loc_table == null) {
            final Color evenColor = new Color(245, 245, 245); // light grey
            final Color oddColor = new Color(255, 255, 255); // White

            loc_table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
            loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Zero alpha plus setOpaque(false) makes unpainted table areas show the panel behind.
            loc_table.setBackground(new Color(255, 255, 255, 0));
            loc_table.setOpaque(false);

            final JScrollPane sp = new JScrollPane(loc_table);
            add(10, 105, 400, 300, sp);
        }
        return loc_table;
    }

    /**
     * Adds no field rules, so the identity field keeps its default enabled state.
     */
    public void initRules() {

    }

    private static String lng(final String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
