package un.broker.asysad.client;

/**
 * The entries written off by the declaration, listed automatically (event 7096 and on verify):
 * the same page as the previous documents, read only.
 */
public class VP_ATTAuto extends VP_Int {

	private static final long serialVersionUID = 1L;

	public void initRules() {
		super.initRules();
		setEntryEnabled(false);
	}
}
