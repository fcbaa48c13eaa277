/*
 * Validates the temporary edit entry of the list whose form is selected. If the entry passes, it
 * is written back and the edit fields are reset. The final event handler picks the temporary set
 * doc.ds("TMP").ds(X) and the list doc.ds(X) from the form type. It runs check for companies,
 * countries and declarants and checkTar for commodities, identities and containers. On failure it
 * shows the first message. On success it calls the overridable apply, clears the temporary set and
 * re-enables COD and the table. Subclasses change behaviour through check, checkTar and apply
 * only, since the handler is final.
 */
package un.broker.selectivitylists.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Message;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylistsCmp;
import un.broker.selectivitylists.client.VF_selectivitylistsCtn;
import un.broker.selectivitylists.client.VF_selectivitylistsCty;
import un.broker.selectivitylists.client.VF_selectivitylistsDec;
import un.broker.selectivitylists.client.VF_selectivitylistsIDTrp;
import un.broker.selectivitylists.client.VF_selectivitylistsTar;
import un.broker.selectivitylists.client.VP_selectivitylistsCmp;
import un.broker.selectivitylists.client.VP_selectivitylistsCtn;
import un.broker.selectivitylists.client.VP_selectivitylistsCty;
import un.broker.selectivitylists.client.VP_selectivitylistsDec;
import un.broker.selectivitylists.client.VP_selectivitylistsIDTrp;
import un.broker.selectivitylists.client.VP_selectivitylistsTar;
import un.kernel.core.rules.KR_DataMandatory;

public class R_Cmp_Update extends Rule implements C_selectivitylists
{
  /**
   * View supplying the selected form and, through its document, the message container that
   * CheckError searches.
   */
  private VD_selectivitylists vd;
  /**
   * Tree visitor that records the message of the first field it meets with error status.
   */
  private class CheckError implements DataSet.RunnableOnData
  {
    private Object message = null;

    /**
     * Reports true only while no message has been found.
     */
    public boolean check(Data _d)
    {
      return message == null;
    }

    public void applyBeforeTree(Data _d)
    {
      Message msg;
      MessageDestination msg_dest;
      Enumeration enume;
      int cpt = 0;

      // Only data fields in error status are matched. Groups and valid fields leave message
      // unchanged.
      if(_d instanceof DataField && _d.getErrorStatus() == Data.ERROR)
      {
        enume = vd.getDocument().getMessageContainer().getMessages();
        while(enume.hasMoreElements())
        {
          msg = (Message)enume.nextElement();
          // Messages and destinations are read in step: cpt counts the messages enumerated so far,
          // so the destination at cpt belongs to msg.
          msg_dest = vd.getDocument().getMessageContainer().getMessageDestinationAt(cpt);
          // Matched by identity: the message is taken only if its destination's shadow source is
          // this exact field object.
          if(msg_dest.getShadowSource() == _d)
          {
            message = msg.getMessage();
            break;
          }
          cpt++;
        }
      }
    }

    public void applyAfterTree(Data _d)
    {
    }
  }

  public R_Cmp_Update(VD_selectivitylists _vd)
  {
    vd = _vd;
  }

  /**
   * Final so the check, write and reset order cannot be changed; subclasses supply only the steps
   * it calls.
   */
  protected final void apply(KernelEvent e)
  {
    if(e.getData() instanceof D_selectivitylists)
    {
      D_selectivitylists doc = (D_selectivitylists)e.getData();
      int selectedRow;
      VisualForm vf = vd.getSelectedForm();
      VP_selectivitylistsCmp vp;
      VP_selectivitylistsCty vpcty;
      VP_selectivitylistsDec vpdec;
      VP_selectivitylistsTar vptar;
      VP_selectivitylistsIDTrp vpidt;
      VP_selectivitylistsCtn vpctn;
      DataSet tmp_cmp;
      SubDataSet sds_cmp;
      Object message;

      if(vf instanceof VF_selectivitylistsCmp)
      {
        vp = (VP_selectivitylistsCmp)vf.getSelectedPage();
        tmp_cmp = doc.ds("TMP").ds("CMP");
        selectedRow = vp.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("CMP");
        // Mandatory Check
        message = check(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Company code incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          // The write comes first. fillCmp is then called with a null source on the temporary set,
          // and only after that are COD and the table re-enabled.
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
           // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vp.getTable().setEnabled(true);
        }
      }
      if(vf instanceof VF_selectivitylistsCty)
      {
        vpcty = (VP_selectivitylistsCty)vf.getSelectedPage();
        tmp_cmp = doc.ds("TMP").ds("CTY");
        selectedRow = vpcty.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("CTY");
        // Mandatory Check
        message = check(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Country code incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
          // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vpcty.getTable().setEnabled(true);
        }
      }
      if(vf instanceof VF_selectivitylistsDec)
      {
        vpdec = (VP_selectivitylistsDec)vf.getSelectedPage();
        tmp_cmp = doc.ds("TMP").ds("DEC");
        selectedRow = vpdec.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("DEC");
       // Mandatory Check
        message = check(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Declarant code incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
          // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vpdec.getTable().setEnabled(true);
        }
      }
      if(vf instanceof VF_selectivitylistsTar)
      {
        vptar = (VP_selectivitylistsTar)vf.getSelectedPage();
        // Only the commodity branch moves focus to its page's first component, and it does so
        // before validating.
        vptar.focusFirstComponent();
        tmp_cmp = doc.ds("TMP").ds("TAR");
        selectedRow = vptar.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("TAR");
         // Mandatory Check
        message = checkTar(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Commodity code incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
          // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vptar.getTable().setEnabled(true);
        }
      }
      if(vf instanceof VF_selectivitylistsIDTrp)
      {
        vpidt = (VP_selectivitylistsIDTrp)vf.getSelectedPage();
        tmp_cmp = doc.ds("TMP").ds("IDT");
        selectedRow = vpidt.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("IDT");
         // Mandatory Check
        message = checkTar(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Identity incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
          // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vpidt.getTable().setEnabled(true);
        }
      }
      if(vf instanceof VF_selectivitylistsCtn)
      {
        vpctn = (VP_selectivitylistsCtn)vf.getSelectedPage();
        tmp_cmp = doc.ds("TMP").ds("CTN");
        selectedRow = vpctn.getTable().getSelectedRow();
        sds_cmp = (SubDataSet)doc.ds("CTN");
         // Mandatory Check
        message = checkTar(sds_cmp,tmp_cmp);
        if(message != null)
        {
          KOptionPane.showConfirmDialog(
           DesktopMain.sharedInstance(),
           message,
           lng("Container number incorrect"),
           KOptionPane.DEFAULT_OPTION,
           KOptionPane.ERROR_MESSAGE);
        }
        else
        {
          apply(sds_cmp,selectedRow,tmp_cmp);
          D_selectivitylists.fillCmp(null,tmp_cmp);
          // Enabled field COD
          tmp_cmp.de("COD").setEnabled(true);
          vpctn.getTable().setEnabled(true);
        }
      }
    }
  }

  /**
   * Stops at the first failure, in this order: COD empty, NAM empty, then any field error in the
   * temporary set. Only one message is ever returned.
   */
  protected Object check(SubDataSet sds_cmp,DataSet tmp_cmp)
  {
    Object message;
    CheckError chk_error;

    message = getMandatoryMessage(tmp_cmp.de("COD"));
    if(message == null)
    {
      // Mandatory Check
      message = getMandatoryMessage(tmp_cmp.de("NAM"));
    }
    if(message == null)
    {
      // other important checks
      chk_error = new CheckError();
      // Visits the temporary set's tree with the visitor; its message stays null when no field is
      // in error.
      tmp_cmp.doDownwards(chk_error);
      message = chk_error.message;
    }
    return message;
  }

  protected Object checkTar(SubDataSet sds_cmp,DataSet tmp_cmp)
  {
    Object message;

    // Only the code is mandatory here; subclasses may add further tests after calling this.
    message = getMandatoryMessage(tmp_cmp.de("COD"));
    return message;
  }

  protected String getMandatoryMessage(DataField df)
  {
    String message = null;

    // Content that is null or only spaces fails. For "  ", getString gives "  ", trim gives "" and
    // a mandatory message is built.
    if(df.getContent() == null || "".equals(df.getString("").trim()))
    {
      // Mandatory not set
      Object name = df.getHumanName();
      // Falls back to the field's internal name when it has no human-readable name, so the message
      // always names something.
      if(name == null)
        name = df.getName();
      message = KR_DataMandatory.lng(name).getTranslation();
    }
    return message;
  }

  protected void apply(SubDataSet sds_cmp,int selectedRow,DataSet tmp_cmp)
  {
    DataSet sec_cmp;
    SubDataSet sds_sec_cmp;
    DataSet cmp;

    // Writes into the first entry of the selected row's nested "CMP" subset, not into the row
    // itself. The selected row index is used as the position in the list with no sort conversion.
    sec_cmp = (DataSet)sds_cmp.getAllAt(selectedRow);
    sds_sec_cmp = (SubDataSet)sec_cmp.ds("CMP");
    cmp = (DataSet)sds_sec_cmp.getAllAt(0);
    D_selectivitylists.fillCmp(tmp_cmp,cmp);
  }

  /**
   * Localised message lookup in the "un.asybrk" message set, used for the dialog titles.
   */
  private static String lng(String _property)
  {
    return IntlObj.createMessage("un.asybrk", _property);
  }
}
