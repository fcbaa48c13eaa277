/*
 * Shows a small criteria panel for random selection with only a title bar and no data fields.
 * initVisualControls creates the title label, and initFacets then picks its colour from the
 * started operation's name using the same name-to-colour rule as VP_Criteria, so the label must
 * exist before initFacets runs. removeAllFacets is overridden with an empty body.
 */
package un.broker.criteria.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.criteria.C_Criteria;
import un.broker.criteria.D_Criteria;

public class VP_Random extends AWVisualTemplate implements C_Criteria  {  
	
	
    /**
     * Set up in initVisualControls and added to the panel only by the coloured initTitleColor
     * variants; the default variant leaves it off.
     */
    JLabel title;    
    public VP_Random() {
        super("asybrk", 400, 200);

        initVisualControlsI18n();
        
    }

    
    //.... BARRA RACCOLTA criteri... QUI DEFINISCO COLORI 
    
    public void initTitleColor(){
        this.setDefaultKTitleStripeColor(new Color(204,204,204,255),new Color(0,0,51,255),true);
    }
    public void initTitleColorRed(){
        title.setBackground(Color.RED);
        title.setOpaque(true);
        title.setFont(new Font("Arial", Font.BOLD, 15));
        this.add(title);      
    }
    public void initTitleColorYellow(){
        title.setBackground(Color.YELLOW);
        title.setOpaque(true);
        title.setFont(new Font("Arial", Font.BOLD, 15));
        this.add(title);      
    }
    public void initTitleColorBlue(){
        title.setBackground(Color.BLUE);
        title.setOpaque(true);
        title.setFont(new Font("Arial", Font.BOLD, 15));
        this.add(title);      
    } 
    public void initTitleColorGreen(){
        title.setBackground(Color.GREEN);
        title.setOpaque(true);
        title.setFont(new Font("Arial", Font.BOLD, 15));
        this.add(title);      
    } 
    public void initTitleColorQuery(){
        title.setBackground(Color.MAGENTA);
        title.setOpaque(true);
        title.setFont(new Font("Arial", Font.BOLD, 15));
        this.add(title);      
    } 
//   FINE <<<< DEFINISCO COLORI()   
    
    
    public void initVisualControls() {     
        title =new JLabel ("      "+lng("Selection Criteria")+" - "+lng("RANDOM SELECTION"));
	title.setBounds (0, 60,860,24) ;
    }

    public void initFacets(){
	    
        D_Criteria d_bol = (D_Criteria)getDocument();
        // Names are compared exactly; any other name, including one with different case, gets the
        // default stripe from initTitleColor.
        String oprtn = d_bol.getStartedOperation().getName();
        if (oprtn.equals("View criteria (red)")) {
            this.initTitleColorRed();
        } else if (oprtn.equals("View criteria (blue)")) {
            this.initTitleColorBlue();
        } else if (oprtn.equals("View criteria (yellow)")) {
            this.initTitleColorYellow();
        } else if (oprtn.equals("View criteria (green)")) {
            this.initTitleColorGreen();
        }
        else if (oprtn.equals("View criteria (Query)")) 
        {
             this.initTitleColorQuery();
        }
        else{
            this.initTitleColor();
        }

    }
    

    /**
     * The empty body means a call on this panel removes no facets here.
     */
    public void removeAllFacets() {
    }

    private static String lng (String property){
	return IntlObj.createMessage("un.asybrk", property);
    }
}
