package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The valuation of the declaration, general segment only.
 */
public class VF_Val extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Val() {
		this(lng("Valuation"));
	}

	/** A form of the given title showing the general valuation. */
	protected VF_Val(String title) {
		super(title);
	}

	public void initializePages() {
		addPage(new VP_Val());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
