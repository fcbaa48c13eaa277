/*
 * Deletes the selected rows from one of six lists in a selectivity-list document: companies,
 * countries, declarants, commodities, identities or containers. The list is chosen by the type of
 * the form currently selected in the view given to the constructor. The table on that form's
 * selected page supplies the rows. The user must confirm before anything is removed. With no row
 * selected, only a message naming the kind of entry is shown. Each branch reads its rows from the
 * document subset whose key matches that form ("CMP", "CTY", "DEC", "TAR", "IDT", "CTN").
 */
package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.interfaces.DocumentInterface;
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

public class R_Cmp_Del extends Rule implements C_selectivitylists
{
  /**
   * View consulted on every event for its selected form, which decides the list and table the rule
   * works on.
   */
  private VD_selectivitylists vd;

  public R_Cmp_Del(VD_selectivitylists _vd)
  {
    vd = _vd;
  }

  /**
   * Events whose data is not a D_selectivitylists are ignored, so the casts below can rely on the
   * document type.
   */
  protected void apply(KernelEvent e)
  {
    if(e.getData() instanceof D_selectivitylists)
    {
      int[] selectedRows;
      int i,cpt,cpt2;
      D_selectivitylists doc = (D_selectivitylists)e.getData();
      // The form is read once per event, and each if below tests it against one form class to pick
      // the list.
      VisualForm vf = vd.getSelectedForm();
      VP_selectivitylistsCmp vp;
      VP_selectivitylistsCty vpcty;
      VP_selectivitylistsDec vpdec;
      VP_selectivitylistsTar vpTar;
      VP_selectivitylistsIDTrp vpIDT;
      VP_selectivitylistsCtn vpCTN;
      SubDataSet cmp;
      DocumentInterface dc;

      if(vf instanceof VF_selectivitylistsCmp)
      {
        // The selected page is cast to the page class that belongs with this form, so the form
        // must hold a page of that class.
        vp = (VP_selectivitylistsCmp)vf.getSelectedPage();
        selectedRows = vp.getTable().getSelectedRows();
        // A null or empty selection skips the dialog and reports that nothing is selected.
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          // Only a result of 0, the OK choice of the OK/Cancel dialog, deletes anything; any other
          // result leaves the list as it was.
          if(i == 0)
          {
            // Rows are handled from the highest selected index down. If deleting closes up later
            // positions, rows still waiting keep their index: for rows {1,3}, entry 3 goes before
            // entry 1.
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              // The table may be sorted, so the view row is mapped to the model row before the
              // list entry is looked up; view row 0 can stand for model row 4 after a sort.
              cpt2 = vp.getTable().getRowSorter().convertRowIndexToModel(selectedRows[cpt]);
              cmp = (SubDataSet)doc.ds("CMP");
              dc = (DocumentInterface)cmp.getAllAt(cpt2);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No company is selected"));
        }
      }
      // Country list: same confirm and delete steps, but the selected view index is used directly
      // as the position in "CTY".
      if(vf instanceof VF_selectivitylistsCty)
      {
        vpcty = (VP_selectivitylistsCty)vf.getSelectedPage();
        selectedRows = vpcty.getTable().getSelectedRows();
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          if(i == 0)
          {
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              cmp = (SubDataSet)doc.ds("CTY");
              dc = (DocumentInterface)cmp.getAllAt(selectedRows[cpt]);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No country is selected"));
        }
      }
      // Declarant list: as above with subset "DEC", indexes taken straight from the table
      // selection.
      if(vf instanceof VF_selectivitylistsDec)
      {
        vpdec = (VP_selectivitylistsDec)vf.getSelectedPage();
        selectedRows = vpdec.getTable().getSelectedRows();
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          if(i == 0)
          {
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              cmp = (SubDataSet)doc.ds("DEC");
              dc = (DocumentInterface)cmp.getAllAt(selectedRows[cpt]);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No declarant is selected"));
        }
      }
      // Commodity list: as above with subset "TAR".
      if(vf instanceof VF_selectivitylistsTar)
      {
        vpTar = (VP_selectivitylistsTar)vf.getSelectedPage();
        selectedRows = vpTar.getTable().getSelectedRows();
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          if(i == 0)
          {
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              cmp = (SubDataSet)doc.ds("TAR");
              dc = (DocumentInterface)cmp.getAllAt(selectedRows[cpt]);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No commodity is selected"));
        }
      }
      // Identity list: as above with subset "IDT".
      if(vf instanceof VF_selectivitylistsIDTrp)
      {
        vpIDT = (VP_selectivitylistsIDTrp)vf.getSelectedPage();
        selectedRows = vpIDT.getTable().getSelectedRows();
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          if(i == 0)
          {
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              cmp = (SubDataSet)doc.ds("IDT");
              dc = (DocumentInterface)cmp.getAllAt(selectedRows[cpt]);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No identity is selected"));
        }
      }
      // Container list: as above with subset "CTN".
      if(vf instanceof VF_selectivitylistsCtn)
      {
        vpCTN = (VP_selectivitylistsCtn)vf.getSelectedPage();
        selectedRows = vpCTN.getTable().getSelectedRows();
        if(selectedRows != null && selectedRows.length > 0)
        {
          // Select one row or more
          i = KOptionPane.showConfirmDialog(
                DesktopMain.sharedInstance(),
                lng("Please confirm the delete!"),
                "",KOptionPane.OK_CANCEL_OPTION,KOptionPane.PLAIN_MESSAGE);

          if(i == 0)
          {
            for (cpt = selectedRows.length - 1;cpt >= 0;cpt--)
            {
              cmp = (SubDataSet)doc.ds("CTN");
              dc = (DocumentInterface)cmp.getAllAt(selectedRows[cpt]);
              cmp.deleteDocument(dc);
            }
          }
        }
        else
        {
          // Select no row
          KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                lng("No container is selected"));
        }
      }
    }
  }

  /**
   * Builds a localised message for the given text from the "un.asybrk" message set, used for
   * dialog texts.
   */
  private static String lng(String _property)
  {
    return IntlObj.createMessage("un.asybrk", _property);
  }
}
