/*
 * Lays out the header page of a selectivity list: a title stripe and two labelled fields, the list
 * code and the administration. initFacets binds the code to COD as a text field and the
 * administration to ADM through a lookup model built from the UN_ADM_TAB table on its ADM_COD
 * column. initRules then enables the code field only while no operation is started or a list is
 * being created.
 */
package un.broker.selectivitylists.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Header of a selectivity list: its code (COD) and its administration (ADM).
 */
public class VP_selectivitylists extends AWVisualTemplate implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	private transient ElfField fld_cod = elfFieldPool.getElfField();

	private transient ElfField fld_adm = elfFieldPool.getElfField();

	public VP_selectivitylists() {
		super("asybrk", 420, 405);
		initVisualControlsI18n();
	}

	protected void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 420, 25, lng("Selectivity Lists"));

		add(10, 55, 150, 20, lng("List code"));
		// Each field sits directly under its label, 20 pixels lower, in the same 150-wide column.
		add(10, 75, 150, 20, fld_cod, lng("List code"));

		add(10, 105, 150, 20, lng("Administration"));
		add(10, 125, 150, 20, fld_adm, lng("Administration"));
	}

	public void initFacets() {
		D_selectivitylists doc = (D_selectivitylists) getDocument();
		addFacetText(fld_cod, de("COD"), "UX20");
		addFacetHistorize(fld_adm, de("ADM"), DHMMapManager.getModel(doc, "UN_ADM_TAB", 0), "ADM_COD");
	}

	public void initRules() {
		// The code identifies the stored list, so it is typed only when the list is created.
		AbstractOperation op = ((D_selectivitylists) getDocument()).getStartedOperation();
		de("COD").setEnabled(op == null || op.equals("New"));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
