/*
 * Visual document for simplified criteria with two forms. VF_Criteria is added first but shown and
 * selected only for the "View Criteria" operation, and VF_SelSplCriteria is added after it.
 */
package un.broker.selsplcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_SelSplCriteria extends KVisualDocument implements Zoomable
{
	private static final long serialVersionUID = 1L;

	public VD_SelSplCriteria()
  {
    super();
    this.setTitle(lng("Simplified Criteria"));
  }


  public void initializeForms()
  {
	VF_Criteria vfCriteria = new VF_Criteria();
    this.addForm(vfCriteria);
    // Setting visibility of form on condition 		
	String startedOperation = getDocument().getStartedOperation().toString();
	if ("View Criteria".equals(startedOperation))
	{
		setFormVisible(vfCriteria, true);
		setSelectedForm(vfCriteria);
	}
	else
	{
		setFormVisible(vfCriteria, false);
	}

    this.addForm(new VF_SelSplCriteria());
  }

  @Override
  protected boolean verifyDocument()
  {
  	String startedOperation = getDocument().getStartedOperation().toString();
	// Both view operations return false without running the inherited verification, so nothing is
	// verified while only viewing.
	return (("View".equals(startedOperation)) ||("View Criteria".equals(startedOperation)))?false:super.verifyDocument();
  }
  
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
