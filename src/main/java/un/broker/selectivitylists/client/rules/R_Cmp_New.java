/*
 * Adds a new entry to one of six selectivity lists by reusing the validate-then-write flow of
 * R_Cmp_Update and replacing only its write step and its checks. The base rule's final event
 * handler calls check or checkTar, and then apply. Here apply appends a fresh document to the list
 * instead of overwriting the selected one. Both checks add a refusal of a code that is already in
 * the list, made only after the base mandatory checks pass.
 */
package un.broker.selectivitylists.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.DS_selectivitylistsCmp;
import un.broker.selectivitylists.DS_selectivitylistsCtn;
import un.broker.selectivitylists.DS_selectivitylistsCty;
import un.broker.selectivitylists.DS_selectivitylistsDec;
import un.broker.selectivitylists.DS_selectivitylistsIDTrp;
import un.broker.selectivitylists.DS_selectivitylistsTar;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;
import un.broker.selectivitylists.client.VF_selectivitylistsCmp;
import un.broker.selectivitylists.client.VF_selectivitylistsCtn;
import un.broker.selectivitylists.client.VF_selectivitylistsCty;
import un.broker.selectivitylists.client.VF_selectivitylistsDec;
import un.broker.selectivitylists.client.VF_selectivitylistsIDTrp;
import un.broker.selectivitylists.client.VF_selectivitylistsTar;

public class R_Cmp_New extends R_Cmp_Update implements C_selectivitylists
{
  /**
   * Kept here as its own copy because the superclass field is private; it holds the same view
   * passed to super.
   */
  private VD_selectivitylists vd;

  public R_Cmp_New(VD_selectivitylists _vd)
  {
    super(_vd);
    vd = _vd;
  }

  /**
   * Ignores selectedRow: a new document is always made from the list's own factory and added to
   * it, whatever row the table shows.
   */
  protected void apply(SubDataSet sds_cmp,int selectedRow,DataSet tmp_cmp)
  {
    DS_selectivitylistsCmp newCmp;
    DS_selectivitylistsCty newCty;
    DS_selectivitylistsDec newDec;
    DS_selectivitylistsTar newTar;
    DS_selectivitylistsIDTrp newIDT;
    DS_selectivitylistsCtn newCTN;

    VisualForm vf = vd.getSelectedForm();
    if(vf instanceof VF_selectivitylistsCmp)
    {
      // The new document is filled from the temporary edit set before it is added, so it enters
      // the list already holding the entered values.
      newCmp = (DS_selectivitylistsCmp)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newCmp);
      sds_cmp.addDocument(newCmp);
    }
    if(vf instanceof VF_selectivitylistsCty)
    {
      newCty = (DS_selectivitylistsCty)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newCty);
      sds_cmp.addDocument(newCty);
    }
    if(vf instanceof VF_selectivitylistsDec)
    {
      newDec = (DS_selectivitylistsDec)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newDec);
      sds_cmp.addDocument(newDec);
    }
    if(vf instanceof VF_selectivitylistsTar)
    {
      newTar = (DS_selectivitylistsTar)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newTar);
      sds_cmp.addDocument(newTar);
    }
    if(vf instanceof VF_selectivitylistsIDTrp)
    {
      newIDT = (DS_selectivitylistsIDTrp)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newIDT);
      sds_cmp.addDocument(newIDT);
    }
    if(vf instanceof VF_selectivitylistsCtn)
    {
      newCTN = (DS_selectivitylistsCtn)sds_cmp.createDocument();
      D_selectivitylists.fillCmp(tmp_cmp,newCTN);
      sds_cmp.addDocument(newCTN);
    }
  }

  /**
   * Called for companies, countries and declarants. Only a null result lets the base handler go on
   * to apply.
   */
  protected Object check(SubDataSet sds_cmp,DataSet tmp_cmp)
  {
    Object message;
    Object cmp_cod;
    Enumeration enume;
    DataSet sec_cmp;

    // The duplicate test runs only after the base checks pass, so COD is known to hold content
    // when equals is called on it below. TAR, IDT and CTN are validated through checkTar below.
    message = super.check(sds_cmp,tmp_cmp);
    if(message == null)
    {
      // Check if code already used
      cmp_cod = tmp_cmp.de("COD").getContent();
      enume = sds_cmp.getAllElements();
      while(enume.hasMoreElements())
      {
        sec_cmp = (DataSet)enume.nextElement();
        // Contents are compared with equals and without trimming: an existing "A1" blocks a new
        // "A1", but "A1 " and "A1" count as different codes.
        if(cmp_cod.equals(sec_cmp.de("COD").getContent()))
        {
          message = lng("This code already exists in the list");
          break;
        }
      }
    }
    return message;
  }

  protected Object checkTar(SubDataSet sds_cmp,DataSet tmp_cmp)
  {
    Object message;
    Enumeration enume;

    // These lists hold only a code, so a code already in the list is refused as well.
    message = super.checkTar(sds_cmp,tmp_cmp);
    enume = sds_cmp.getAllElements();
    // The loop stops at the first match, and it never starts if the base check already returned a
    // message, so COD has content whenever equals is reached.
    while(message == null && enume.hasMoreElements())
    {
      if(tmp_cmp.de("COD").getContent().equals(((DataSet)enume.nextElement()).de("COD").getContent()))
        message = lng("This code already exists in the list");
    }
    return message;
  }

  /**
   * Localised message lookup in the "un.asybrk" message set, as in the other rules.
   */
  private static String lng(String _property)
  {
    return IntlObj.createMessage("un.asybrk", _property);
  }
}
