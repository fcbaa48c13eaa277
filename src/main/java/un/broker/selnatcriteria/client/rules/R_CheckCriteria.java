package un.broker.selnatcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selnatcriteria.C_SelNatCriteria;
import un.kernel.util.RuleTextPane;

/**
 *
 * @rule DATA_CHANGING and DATA_VERIFY events.
  Checking validity of criteria. In case it isn't valid, this rule sets an error:
  on DATA_CHANGING for a syntax error, on DATA_VERIFY for an empty criteria.
 */
@SuppressWarnings("serial")
public class R_CheckCriteria extends Rule implements C_SelNatCriteria
{
  private transient RuleTextPane tp = null;

  public R_CheckCriteria(RuleTextPane tp)
  {
    this.tp = tp;
  }

  /**
   * Both checks run on every event this rule receives, and the event name picks which one applies.
   * A syntax error is reported while the text is changing; an empty criteria is reported only when
   * the data is verified.
   */
  public void apply(KernelEvent e)
  {
    if (KernelEvent.getEventName(e).equals("DATA_CHANGING"))
    {
      if (tp.isSyntaxError()) {
        DataField d = e.getDataField();
        setError(d, d.getHumanName() + " " + lng("syntax error"));
      }
    }

    if (KernelEvent.getEventName(e).equals("DATA_VERIFY")) {
      // The text is parsed only on DATA_VERIFY, and a zero-length result counts as an empty
      // criteria.
      byte[] rule = tp.parseText();

      if ((rule.length == 0)) {
        DataField d = e.getDataField();
        setError(d, d.getHumanName() + " " + lng("Empty error"));
      }
    }
  }

  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
