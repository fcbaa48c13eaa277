/*
 * Main form of the simplified criteria document, holding a single VP_SelSplCriteria page under a
 * localised name, with the tabbed pane not always shown.
 */
package un.broker.selsplcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
  * Main form to show Simplified criteria fields.
 */
public class VF_SelSplCriteria extends VisualForm
{

	private static final long serialVersionUID = 1L;

	public VF_SelSplCriteria()
  {
    super();
    this.setName(lng("Simplified Criteria"));
  }

  public void initializePages()
  {
    this.addPage(new VP_SelSplCriteria());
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
