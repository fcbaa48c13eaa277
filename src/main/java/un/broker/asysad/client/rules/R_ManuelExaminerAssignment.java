/*
 * Lets an allowed user reassign a declaration's section, chief examiner and examiner while
 * operation 356 is being sent, and writes the choices into the outgoing result. apply checks that
 * the declaration is selected, then calls checkRights, then calls paintPanel to build the dialog,
 * whose section list comes from middle event 3079. Picking a section runs actionPerformed, which
 * loads that section's chief examiners and examiners through middle event 3080. The three combo
 * boxes are fields created by paintPanel and read by apply after the dialog closes, so paintPanel
 * must run first.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.IconResourcer;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManuelExaminerAssignment
    extends Rule implements ActionListener
{
	private D_asysad doc;
	/**
	 * These combo boxes are created anew by each paintPanel call and read back by apply after the
	 * dialog closes.
	 */
	private KComboBox chf_examiner;	
	private KComboBox examiner;
	private KComboBox section;
	private JPanel viewPanel; 
	
    public R_ManuelExaminerAssignment(D_asysad doc)
    {
        this.doc = doc;
        
    }

    public void apply(KernelEvent e)
    {
        // The cast assumes this rule only receives send-preparation events; any other event type
        // throws ClassCastException here.
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
        int op = ev.getOperation().getID();
        if(op != 356) // 356 operation for examiner assignment 
        {
            return;
       }
        
        // A blank or "0" selection indicator stops the send with a message.
        if(doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")||doc.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0"))
	     {
        	KOptionPane.showMessageDialog( DesktopMain.sharedInstance(), lng("The declaration has not been selected"));
			e.consume();
			return;
	     }
        
        //check manual assignment rights
        int check = checkRights(e);
        // A result of -1 means checkRights has already shown its message and consumed the event.
        if(check==-1)   return;
        
        paintPanel(e);
        int result = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                viewPanel,
                lng("Manual Section/Examiners Assignment"),
                KOptionPane.OK_CANCEL_OPTION,
                KOptionPane.ERROR_MESSAGE,
                IconResourcer.getLngIcon("img/Btn_Manual_Assignment.gif"));
        
        // Cancelling or closing the dialog consumes the event, so nothing is sent.
        if(result != KOptionPane.OK_OPTION) {e.consume();return;}

        String chief_exa=(String)chf_examiner.getSelectedItem();
        String exa=(String)examiner.getSelectedItem();
        String sect_=(String)section.getSelectedItem();
        
        // Empty choices become the same placeholders the dialog offers, so a dialog with no
        // section picked sends "No section".
        if(chief_exa==null || "".equals(chief_exa))
        	chief_exa="No examiner";

        if(exa==null || "".equals(exa))
        	exa="No examiner";
        
        if(sect_==null || "".equals(sect_))
        	sect_="No section";
        
		// The three values go under MANUAL_ASSIGNMENT as CEX, EXA and SEC. This first write goes
		// through seg, and the next two reach the same name through ds.
		ev.getResult().seg("MANUAL_ASSIGNMENT").add("CEX").tryToSetContent(chief_exa);
		ev.getResult().ds("MANUAL_ASSIGNMENT").add("EXA").tryToSetContent(exa);
		ev.getResult().ds("MANUAL_ASSIGNMENT").add("SEC").tryToSetContent(sect_);
		
    }
    
    /**
     * Returns 0 to allow and -1 to refuse; before refusing it shows a message and consumes the
     * event. The rights mode comes from Client.ERrt for export flow (0) and from Client.IRrt
     * otherwise. A declaration with no examiner and no chief examiner recorded is open to anyone.
     */
    public int checkRights(KernelEvent e)
    {
        String username = DesktopMain.getUserName();    
        String man_im = GlobalConfigUtilities.getProperty(doc,"Client.IRrt");
        String man_ex = GlobalConfigUtilities.getProperty(doc,"Client.ERrt");
        
        int typ = sadUtil.getSADFlow(doc);//0=export
        
        String prop = ((typ == 0)?man_ex:man_im);
        
        String examiner = doc.ds("EXA").de("EXA").getString("");
        String chf_examiner = doc.ds("EXA").de("CEX").getString("");
        
        // "No examiner" counts as empty because apply writes that placeholder when nothing is
        // chosen.
        boolean exa_empty = ((examiner.equals("")||examiner.equals("No examiner"))?true:false);
        boolean chf_exa_empty = ((chf_examiner.equals("")||chf_examiner.equals("No examiner"))?true:false);
        
        if (exa_empty && chf_exa_empty)
            return 0;
        
        String msg = "";
        
        // Mode 3: anyone may reassign.
        if (prop.equals("3"))
            return 0;
        
        // Mode 0: a recorded examiner other than the user blocks the change, so examiner "A" with
        // user "B" is refused. If no examiner is recorded, the change is allowed.
        if (prop.equals("0") && (!examiner.equals(username)) && !exa_empty)
            msg =  lng("Only the examiner can do the manual assignment");
        // Mode 1: only the recorded examiner or the recorded chief examiner passes. Any other user
        // is refused, even when one of the two is empty.
        if (prop.equals("1"))
        {
            if (examiner.equals(username)||chf_examiner.equals(username))
                return 0;
            msg = lng("Only the examiner or the chief examiner can do the manual assignment");
        }
        // Mode 2: the change is refused only when a chief examiner is recorded and is not the
        // user.
        if (prop.equals("2") && (!chf_examiner.equals(username)) && !chf_exa_empty)
        	if(chf_exa_empty)
        		return 0;
        	else
        		msg = lng("Only the chief examiner can do the manual assignment");
        
        // Any mode outside 0 to 3 leaves msg empty and allows the assignment.
        if (!msg.equals(""))
        {
            KOptionPane.showMessageDialog( DesktopMain.sharedInstance(), msg);
            e.consume();
            return -1;
        } else
        {
            return 0;
        }
    }
    
    /**
     * Builds the dialog on a 6 by 3 grid, filled row by row in add order. The rows are: a heading;
     * the current section, chief examiner and examiner from EXA; two spacer rows; a second
     * heading; then the section, chief examiner and examiner choosers.
     */
    public void paintPanel(KernelEvent e)
    {
		GridLayout grid=new GridLayout(6,3);
		// Scales the background image to the panel's current size on every repaint. It is drawn
		// after the default painting, so it lies over the panel background.
		viewPanel =new JPanel(grid){
		 public void paintComponent(Graphics g){
             ImageIcon img = IconResourcer.getIcon(lng("img/Bg_ManualAssignment.png"));
             if(img!=null)
			 img = new ImageIcon(img.getImage().getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH));
             super.paintComponent(g);
             if(img!=null)
                 img.paintIcon(this, g, 0, 0);
			 }
		};
        viewPanel.setPreferredSize( new Dimension( 1150, 166 ) );
        
        JLabel labcur = new JLabel("  "+lng("Current Section/Examiners :"));
        labcur.setFont(new Font("Arial",Font.BOLD,11));
        labcur.setForeground(new Color(0,91,57));
        labcur.setHorizontalAlignment( SwingConstants.LEFT );
        labcur.setHorizontalTextPosition(SwingConstants.LEFT);
        
        FlowLayout fl=new FlowLayout(FlowLayout.LEFT);
        fl.setHgap(15);
        
        JPanel lab_fld = new JPanel(fl);
        lab_fld.setOpaque(false);
        JLabel labfld=new JLabel(lng("Section")+" :");
        labfld.setForeground(new Color(0,91,57));
        lab_fld.add(labfld);
        
        JLabel lab_sec= new JLabel(doc.ds("EXA").de("SEC").getString(""));
        lab_sec.setForeground(new Color(0,91,57));
        lab_fld.add(lab_sec);
        
        JPanel lab_fld3 = new JPanel(fl);
        lab_fld3.setOpaque(false);
        JLabel labfld3=new JLabel(lng("Chief Examiner")+" :");
        labfld3.setForeground(new Color(0,91,57));
        lab_fld3.add(labfld3);
        
        JLabel lab_cex=new JLabel(doc.ds("EXA").de("CEX").getString(""));
        lab_cex.setForeground(new Color(0,91,57));
        lab_fld3.add(lab_cex);
        
        JPanel lab_fld2 = new JPanel(fl);
        lab_fld2.setOpaque(false);
        JLabel labfld2= new JLabel(lng("Examiner")+" :");
        labfld2.setForeground(new Color(0,91,57));
        lab_fld2.add(labfld2);

        JLabel lab_exa=new JLabel(doc.ds("EXA").de("EXA").getString(""));
        lab_exa.setForeground(new Color(0,91,57));
        lab_fld2.add(lab_exa);
        
        JLabel labnext= new JLabel("  "+lng("New Section/Examiners")+" :");
        labnext.setFont(new Font("Arial",Font.BOLD,11));
        labnext.setForeground(new Color(0,91,57));
        labnext.setHorizontalAlignment( SwingConstants.LEFT );
        labnext.setHorizontalTextPosition( SwingConstants.LEFT);
        
        JPanel lab = new JPanel(fl);
        lab.setOpaque(false);
        JLabel lab_=new JLabel(lng("Section")+" :");
        lab_.setForeground(new Color(0,91,57));
        lab.add(lab_);
        
        JPanel lab2 = new JPanel(fl);
        lab2.setOpaque(false);
        JLabel lab_2=new JLabel(lng("Chief Examiner :"));
        lab_2.setForeground(new Color(0,91,57));
        lab2.add(lab_2);
        
        JPanel lab3 = new JPanel(fl);
        lab3.setOpaque(false);
        JLabel lab_3=new JLabel(lng("Examiner :"));
        lab_3.setForeground(new Color(0,91,57));
        lab3.add(lab_3);
        
        int typ = sadUtil.getSADFlow(doc);//0=export
        DataSet source = new DataSet();
        // The section query sends the flow type and the customs office code.
        source.add("TYP").tryToSetContent(typ);
        source.seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

        // Sections come back in LST/LST. On a server exception or an empty result, an error is set
        // on EXA/SEC and the section combo is built from null.
        TransactionEvent te = doc.applyMiddleEvent(3079,source);
        
        String[] sections_tab=null;
        
        if(te.getException() == null && te.getResult() != null)
        {
	        DataSet result = te.getResult();
	        sections_tab = (String[]) result.ds("LST").de("LST").getContent();
	         	
        }else{
        	setError(doc.ds("EXA").de("SEC"), lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ManuelExaminerAssignment"), e); 
	     }
	     	        
	     section = new KComboBox(sections_tab);
	     section.setBackground(Color.WHITE);
	     section.setForeground(new Color(0,91,57));
	     section.setVisible(true);
	     // actionPerformed uses examiner and chf_examiner, which are created only further down, so
	     // no selection event may fire before then.
	     section.addActionListener(this);
	     section.setOpaque(false);
	     lab.add(section);
	     
	     lab.add(new  JLabel(""));
 
        // Each starts with one empty entry, and the "No examiner" placeholder is later inserted in
        // front of it.
        chf_examiner = new KComboBox(new String[] {""});
        chf_examiner.setBackground(Color.WHITE);
        chf_examiner.setForeground(new Color(0,91,57));
        chf_examiner.setSize(160, 20);
        lab2.add(chf_examiner);

        examiner = new KComboBox(new String[] {""});
        examiner.setBackground(Color.WHITE);
        examiner.setForeground(new Color(0,91,57));
        examiner.setSize(160, 20);
        lab3.add(examiner);
        
        // Blank labels of this width pad the spacer row.
        String grid_length="                            ";
        
        viewPanel.add(labcur);
        viewPanel.add(new JLabel(""));
        viewPanel.add(new JLabel(""));
       
        viewPanel.add(lab_fld);
        viewPanel.add(lab_fld3);
        viewPanel.add(lab_fld2);
       
        viewPanel.add(new JLabel(grid_length));
        viewPanel.add(new JLabel(grid_length));
        viewPanel.add(new JLabel(grid_length));
        
        viewPanel.add(new  JLabel(""));
        viewPanel.add(new  JLabel(""));
        viewPanel.add(new  JLabel(""));
        
        viewPanel.add(labnext);
        viewPanel.add(new JLabel(""));
        viewPanel.add(new JLabel(""));
        viewPanel.add(lab);
        
     	viewPanel.add(lab2);
     	viewPanel.add(lab3);
     	
     	// The placeholder is put first, selected and disabled, so an untouched dialog sends "No
     	// examiner" for both roles.
     	examiner.insertItemAt("No examiner", 0);
     	chf_examiner.insertItemAt("No examiner", 0);
     	examiner.setSelectedIndex(0);
     	chf_examiner.setSelectedIndex(0);
     	examiner.setEnabled(false);
     	chf_examiner.setEnabled(false);
    }
        
    /**
     * Runs on each section choice. "No section" resets both examiner lists to the disabled
     * placeholder. Any other section enables them and asks middle event 3080, given the office and
     * section, for chief examiners (LST/CEX) and examiners (LST/EXA).
     */
    public void actionPerformed(ActionEvent e)
    {
        KComboBox cb = (KComboBox)e.getSource();
        String section = (String)cb.getSelectedItem(); 
        
        // A null or empty selection is ignored.
        if (section==null||section.equals(""))  return;

    	if("No section".equals(section)){
	    	 examiner.removeAllItems();
	    	 chf_examiner.removeAllItems();
	    	 examiner.insertItemAt("No examiner", 0);
	    	 chf_examiner.insertItemAt("No examiner", 0);
	    	 examiner.setSelectedIndex(0);
	    	 chf_examiner.setSelectedIndex(0);
	    	 examiner.setEnabled(false);
	    	 chf_examiner.setEnabled(false);
    		 return;
    	}
    	 examiner.setEnabled(true);
    	 chf_examiner.setEnabled(true);
        
        DataSet source = new DataSet();
        source.seg("CUO").add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
        source.add("SEC").tryToSetContent(section);

        TransactionEvent te = doc.applyMiddleEvent(3080,source);
        
        String[] examiners_tab =  null;
        String[] chief_examiners_tab=null;
        
        // If the request fails or returns nothing, the lists keep their earlier contents but stay
        // enabled.
        if(te.getException() == null && te.getResult() != null)
        {	
	       	 DataSet result = te.getResult();
	       	 chief_examiners_tab = (String[]) result.ds("LST").de("CEX").getContent();
	         	
	       	 examiners_tab = (String[]) result.ds("LST").de("EXA").getContent();
	       	 
	       	 // Old entries, including the placeholder, are dropped, so the lists then hold only
	       	 // the server's names, in the server's order.
	       	 examiner.removeAllItems();
	       	 chf_examiner.removeAllItems();
	       	 
	       	 for(int i=0;i<examiners_tab.length;i++)
	       		examiner.insertItemAt(examiners_tab[i],i);
	       	 
	       	 for(int i=0;i<chief_examiners_tab.length;i++)
	       	chf_examiner.insertItemAt(chief_examiners_tab[i],i);
	       	 
	       examiner.repaint();
	       	chf_examiner.repaint();
	     } 
	     	  
    }

	/**
	 * Looks up the text for the key under "un.asybrk".
	 */
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
