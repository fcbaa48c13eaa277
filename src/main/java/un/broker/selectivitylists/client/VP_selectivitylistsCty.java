/*
 * Panel for the country-code list: a code field and a name field edit TMP.CTY.COD and TMP.CTY.NAM,
 * and a two-column table shows the document's CTY data set. Unlike the other panels, both fields
 * use history facets backed by models from UN_CTY_TAB, and DC_selectivitylists checks the entered
 * code against that table on DATA_VERIFY. The lazily built table, the Remove popup attached only
 * for a null, "New" or "Update" operation, and event 1045 on Remove follow the company panel's
 * pattern.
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
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.client.swing.DataSetTableFacetController;
import un.broker.client.swing.SubDataSetTableFacetController;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

public class VP_selectivitylistsCty extends AWVisualTemplate implements C_selectivitylists {

	private static final long serialVersionUID = 1L;
	private transient JPopupMenu popupMenu;

	private transient JMenuItem item_remove;

	private transient KTable loc_table;
	/**
	 * The popup trigger may come on press or on release depending on the platform, so both are
	 * checked.
	 */
	private class PopupMenuActivator extends MouseAdapter {

		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			checkPopup(e);
		}
	}

	private void checkPopup(MouseEvent e)
	{
	if (e.isPopupTrigger()) // if the event shows the menu
	{
		if (loc_table.isEnabled()) {
			final MouseEvent event = e;
			// Runs later on the event dispatch thread, and popupMenu is null-checked before it is
			// shown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					preparePopupMenu(event);
					if (popupMenu != null)
						popupMenu.show(event.getComponent(), event.getX(), event.getY());
				}
			});
		}
	}
	}

	protected void preparePopupMenu(MouseEvent event) {
			// One or more selected rows enable Remove; a null or empty selection disables it, so
			// the menu still appears but its item cannot be chosen.
			int [] rows= loc_table.getSelectedRows();
			if(rows != null && rows.length == 1)
			{
				item_remove.setEnabled(true);

			} else {
				if(rows != null && rows.length > 1){
					item_remove.setEnabled(true);

				} else {

					item_remove.setEnabled(false);

				}

			}
	}

	private void createPopupMenu() {

		popupMenu = new JPopupMenu();
		item_remove = new JMenuItem(lng("Remove"), IconResourcer.getIcon("img/Delete_Operation.gif"));
		item_remove.addActionListener(new ActionListener() {
                   public void actionPerformed(ActionEvent e) {

                      // Fires event 1045, which DC_selectivitylists binds to R_Cmp_Del, the rule
                      // that handles the removal.
                      getDocument().fire(new KernelEvent(getDocument(), 1045));
                   }
                 } );
		popupMenu.add(item_remove );


	}	
	
	private transient ElfField fld_loc_cod = elfFieldPool.getElfField();

	private transient ElfField fld_loc_nam = elfFieldPool.getElfField();



	public VP_selectivitylistsCty() {
		super("asybrk", 420, 405);
		initVisualControlsI18n();
		

	}

	protected void initVisualControls() {;

		addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists - Country Codes"));

		add(10, 55, 150, 20, lng("Country Code"));

		add(170, 55, 250, 20, lng("Country Description"));

		add(10, 75, 150, 20, fld_loc_cod, lng("Country Code"));

		add(170, 75, 250, 20, fld_loc_nam, lng("Country Description"));

		getTable();
	}

	public void initFacets() {

		D_selectivitylists doc = (D_selectivitylists) getDocument();
		// The code field draws on UN_CTY_TAB model 0 and the name field on model 3 of the same
		// table, with CTY_CODNAM and CTY_NAM passed as each facet's last argument.
		this.addFacetHistorize(fld_loc_cod, (ds("TMP")).ds("CTY").de("COD"), DHMMapManager.getModel(doc,"UN_CTY_TAB",0), "CTY_CODNAM");
		this.addFacetHistorize(fld_loc_nam, (ds("TMP")).ds("CTY").de("NAM"), DHMMapManager.getModel(doc,"UN_CTY_TAB",3), "CTY_NAM");

		// Headers and data element names pair by index: column 0 shows COD and column 1 shows NAM.
		String[] columnNames = new String[2];
		String[] dataNames = new String[2];

		columnNames[0] = 	 lng("Country code");
		dataNames[0] = 		 		 "COD";

		columnNames[1] = 	 lng("Country name");
		dataNames[1] = 		 		 "NAM";

		createTableFacets(getTable(), columnNames, dataNames, "CTY", null);
	}

	private void createTableFacets( KTable table, String[] columnNames, String[] dataNames, String dataSetName, VisualFacet[] visualFacet){

		// The DataField wrapping the document's named data set is given the name TMP.
		DataField d = new DataField("TMP", getDocument().ds(dataSetName));

		DataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false){};

		this.addVisualFacet(new VisualFacetJTable (d, table, controller, true));
		AbstractOperation started_operation = ((D_selectivitylists)getDocument()).getStartedOperation();
		if (started_operation == null || started_operation.equals("New") || started_operation.equals("Update")) {
			createPopupMenu();
			PopupMenuActivator p = new PopupMenuActivator();
			loc_table.addMouseListener(p);
		}	

	}

	public KTable getTable() {
		if (loc_table == null) {

			Color evenColor = new Color(245, 245, 245);
			Color oddColor = new Color(255, 255, 255);
			// Rows alternate between light grey and white, and the transparent, non-opaque
			// background and the missing row sorter match the container panel rather than the
			// company panel.
			loc_table =  new KTable(this.getDefaultJLabelFont(), 20, true, evenColor, oddColor, this.getDefaultJLabelBackground(), this.getDefaultJLabelForeground());
			loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			loc_table.setBackground(new Color(255,255,255,0));
			loc_table.setOpaque(false);
			JScrollPane sp = new JScrollPane(loc_table);
			this.add(10, 105, 400, 300, sp);
		}
		return loc_table;
	}

	public void initRules() {
		// The name field is disabled, so the user types only the code.
		fld_loc_nam.setEnabled(false);
	}
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk",property);
	}
}
