package un.broker.bol.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.bol.C_Bol;

/**
 * The waybill: its references, its office (the name follows the code) and its goods.
 */
public class VP_Bol extends AWVisualTemplate implements C_Bol {

	private static final long serialVersionUID = 1L;

	/** Field, label and format of each line, top to bottom. */
	private static final String[][] LINES = { { "REF", "Waybill reference", "X35" },
			{ "MAN", "Manifest reference", "X35" }, { "CUO", "Customs office code", "UN5" },
			{ "CNA", "Customs office name", "X35" }, { "CON", "Consignee", "X70" }, { "EXP", "Exporter", "X70" },
			{ "DSC", "Goods description", "X70" }, { "PCK", "Number of packages", "N8" },
			{ "WGT", "Gross weight", "X12" } };

	private transient ElfField[] fields = new ElfField[LINES.length];

	public VP_Bol() {
		super("asybrk", 520, 40 + 30 * LINES.length);
		initVisualControlsI18n();
	}

	protected void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 520, 25, lng("Waybill"));
		for (int i = 0; i < LINES.length; i++) {
			fields[i] = elfFieldPool.getElfField();
			add(10, 40 + 30 * i, 160, 20, lng(LINES[i][1]));
			add(170, 40 + 30 * i, 330, 20, fields[i], lng(LINES[i][1]));
		}
	}

	public void initFacets() {
		for (int i = 0; i < LINES.length; i++)
			addFacetText(fields[i], de(LINES[i][0]), LINES[i][2]);
	}

	public void initRules() {
		// The name is the server's, from the code.
		de("CNA").setEnabled(false);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
