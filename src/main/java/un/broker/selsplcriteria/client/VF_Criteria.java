/*
 * Form named by the localised "Criteria rule code", holding a single VP_Criteria page; its tabbed
 * pane is not always visible.
 */
package un.broker.selsplcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
  * Form to show Criteria rule code field.
 */
public class VF_Criteria extends VisualForm
{
	private static final long serialVersionUID = 1L;

	public VF_Criteria()
  {
    super();
    this.setName(lng("Criteria rule code"));
  }

  public void initializePages()
  {
    this.addPage(new VP_Criteria());
  }

  public boolean isTabbedPaneAlwaysVisible()
  {
    return false;
  }

  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
