/*
 * Panel for the company-code list: two entry fields edit TMP.CMP.COD and TMP.CMP.NAM, and the
 * table below shows the rows of the document's CMP data set. getTable creates the table lazily, so
 * initVisualControls and initFacets both call it and get the same instance, and createTableFacets
 * reads loc_table directly because of that earlier call. When the popup exists, a popup click on
 * the enabled table leads to preparePopupMenu, which enables Remove only if a row is selected, and
 * choosing Remove fires kernel event 1045 on the document.
 */
package un.broker.selectivitylists.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TimeZone;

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

public class VP_selectivitylistsCmp extends AWVisualTemplate implements C_selectivitylists {

	private static final long serialVersionUID = 1L;
	private transient JPopupMenu popupMenu;

	private transient JMenuItem item_remove;

	private transient KTable loc_table;
	/**
	 * Listens to both press and release because the popup trigger comes on one or the other
	 * depending on the platform.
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
			// Building and showing the menu is queued on the event dispatch thread to run after
			// the current mouse event, and the null check guards the case where no menu was built.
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
			// Remove is enabled for one or several selected rows and disabled for a null or empty
			// selection; for example, 0 rows gives disabled and 3 rows gives enabled.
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

                      // 1045 is the event DC_selectivitylists binds to R_Cmp_Del, so the removal
                      // is handled in that rule.
                      getDocument().fire(new KernelEvent(getDocument(), 1045));
                   }
                 } );
		popupMenu.add(item_remove );


	}	
	
	private transient ElfField fld_loc_cod = elfFieldPool.getElfField();

	private transient ElfField fld_loc_nam = elfFieldPool.getElfField();



	public VP_selectivitylistsCmp() {
		super("asybrk", 420, 405);
		initVisualControlsI18n();
		

	}

	protected void initVisualControls() {;

		addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists - Company Codes"));

		add(10, 55, 150, 20, lng("Company Code"));

		add(170, 55, 250, 20, lng("Company Description"));

		add(10, 75, 150, 20, fld_loc_cod, lng("Company Code"));

		add(170, 75, 250, 20, fld_loc_nam, lng("Company Description"));

		getTable();
	}

	public void initFacets() {

		D_selectivitylists doc = (D_selectivitylists) getDocument();
		TimeZone tz = (TimeZone) ((doc.de("TMZ")).getContent());
		if (tz == null) tz=TimeZone.getTimeZone("GMT+0");		// Defaults to GMT+00

		this.addFacetText(fld_loc_cod, (ds("TMP")).ds("CMP").de("COD"), "CmpCod");
		this.addFacetText(fld_loc_nam, (ds("TMP")).ds("CMP").de("NAM"), "X35");

		// These are parallel arrays: entry i is the header of the column filled from data element
		// dataNames[i], here COD and then NAM.
		String[] columnNames = new String[2];
		String[] dataNames = new String[2];

		columnNames[0] = 	 lng("Company code");
		dataNames[0] = 		 		 "COD";

		columnNames[1] = 	 lng("Company description");
		dataNames[1] = 		 		 "NAM";

		createTableFacets(getTable(), columnNames, dataNames, "CMP", null);

	}

	private void createTableFacets( KTable table, String[] columnNames, String[] dataNames, String dataSetName, VisualFacet[] visualFacet){

		// The table facet reaches the named data set of the document through a DataField called
		// TMP.
		DataField d = new DataField("TMP", getDocument().ds(dataSetName));

		DataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false){};

		this.addVisualFacet(new VisualFacetJTable (d, table, controller, true));

		AbstractOperation started_operation = ((D_selectivitylists)getDocument()).getStartedOperation();
		// The popup menu and its mouse listener are attached only when getStartedOperation() is
		// null or equals "New" or "Update"; otherwise the table gets no Remove menu.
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
			// Rows alternate between light grey (245,245,245) and white, multiple-interval
			// selection lets Remove act on several rows, and the row sorter allows sorting by
			// column.
			loc_table =  new KTable(this.getDefaultJLabelFont(), 20, true, evenColor, oddColor, this.getDefaultJLabelBackground(), this.getDefaultJLabelForeground());
			loc_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JScrollPane sp = new JScrollPane(loc_table);
			(loc_table).setAutoCreateRowSorter(true);
			this.add(10, 105, 400, 300, sp);
		}
		return loc_table;
	}

	public void initRules() {
		// The description field is display-only, which leaves COD as the only editable field.
		fld_loc_nam.setEnabled(false);
	}
	private static String lng(String property){
		return IntlObj.createMessage("un.asybrk",property);
	}
}
