/*
 * Builds a criteria viewing screen bound to a D_Criteria document. initVisualControls lays out the
 * list table, the header fields and a hidden icon label. initFacets colours the title from the
 * started operation's name and binds the table and fields, and initRules fills the main COD and
 * TXT elements and may fetch an icon. The table and popup menu are built once, lazily, by
 * getTableListItem and are shared by the click handler and the menu action. Selecting a row,
 * whether by click, by menu or during binding, goes through changeSelection, which copies the
 * matching CRI entry into the document's own IMP, EXP, COD and TXT elements.
 */
package un.broker.criteria.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.criteria.C_Criteria;
import un.broker.criteria.DS_Itm;
import un.broker.criteria.D_Criteria;

public class VP_Criteria extends AWVisualTemplate implements C_Criteria, ActionListener{

    
	/**
	 * Holds the instanceId returned with the icon in initRules; the double-click listener reads it
	 * when the click happens, not when the listener is added.
	 */
	int id;
	
	// label nel caso ci sia il requisito speciale
    JLabel labIcon = new JLabel();

    //Controlli 
    private transient ElfField Fld_CuoCod = elfFieldPool.getElfField();    
    /**
     * Each ElfField is taken from the pool at construction, placed in initVisualControls and bound
     * to a data element in initFacets.
     */
    private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();   
    private transient ElfField Fld_ImpFlg = elfFieldPool.getElfField();    
    private transient ElfField Fld_ExpFlg = elfFieldPool.getElfField();       
    private transient ElfField Fld_CriCod = elfFieldPool.getElfField();
    private transient ElfField Ftx_Doc = elfFieldPool.getElfField();
  

    //la lista dei criteri
    private KTable tableItemList;
    /**
     * Created together with tableItemList in getTableListItem; it also gets the click handler, so
     * clicks outside the rows reach PopupMenuActivator too.
     */
    private JScrollPane spItemList;
    
    /**
     * Created in initVisualControls; the coloured initTitleColor variants add it to the panel, so
     * initVisualControls must have run before them.
     */
    JLabel title;
    //Popup menu per analisi del criterio
    private MenuItem item;
    /**
     * Holds the single menu item, whose enabled state PopupMenuActivator switches according to
     * whether the last left click hit a row.
     */
    private PopupMenu popupMenu;

    //Larghezza colonne tabelle lista criteri
    private int[] table_align = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Column widths in the order of columnNames in initItemTableFacets; this array and table_align
     * need one entry per column, seven here.
     */
    private int[] table_columns = {250, 100, 120, 120, 170, 150, 100};
    
    /**
     * Selects the clicked row of the criteria list
     */
    private class PopupMenuActivator extends MouseAdapter{
        /**
         * Only left clicks are handled; other buttons leave the menu item and the selection as
         * they were. A click on the scroll pane's empty area arrives with the scroll pane as
         * source and only disables the item.
         */
        public void mouseClicked(MouseEvent e){
            int row = -1;
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                if (!(e.getSource() instanceof KTable)){
                    item.setEnabled(false);
                    return ;
                }
                    
                Point p = e.getPoint();
                row = ((KTable)e.getSource()).rowAtPoint(p);
                // rowAtPoint gives -1 for a click below the last row, so that case disables the
                // item and keeps the current selection.
                if (row != -1){
                    item.setEnabled(true);
                    tableItemList.setRowSelectionInterval(row, row);
                    // changeSelection reads the selected row, so the selection has to be set
                    // first.
                    changeSelection();
                }
                else item.setEnabled(false);   
                return;
            }
        } // mouseClicked()
    }// PopupMenuActivator()
    
    
    
    public VP_Criteria() {
        super("asybrk.SAD", 718, 700);

        initVisualControlsI18n();
        
        setSize(getPreferredSize());   
    }

    
    //.... BARRA RACCOLTA criteri... QUI DEFINISCO COLORI 
    public void initTitleColor(){
        // Unlike the coloured variants, this does not add the title label, so any operation name
        // not recognised in initFacets gets this default stripe.
        this.setDefaultKTitleStripeColor(new Color(204,204,204,255),new Color(0,0,51,255),true);
    }
    /**
     * The coloured variants differ only in background: each makes the label opaque so the colour
     * shows, sets a bold 15-point font and adds the label at the bounds set in initVisualControls.
     */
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
   
    //Costruisco i campi visuali
    public void initVisualControls() {
        // Runs first so the scroll pane and popup menu exist before the rest of the layout; a
        // later call returns the same table.
        getTableListItem();
        
        title =new JLabel ("      "+lng("Selection Criteria"));
	title.setBounds (0, 60,720,24) ;
                
        add(20 , 50, 120, 20, lng("Customs office"));
        add(370, 50, 75, 20, lng("Export"));
        add(370, 80, 100, 20, lng("Import"));
        
        add(20 , 320, 215, 20, lng("Documentation for selected criteria"));
        
        add(160, 50, 70, 20, Fld_CuoCod,    lng("Customs office code"));
        add(160, 80, 150, 20, Fld_CuoNam,   lng("Customs office name"));
        add(460, 50, 18, 18, Fld_ExpFlg,   lng("Export flag"));
        add(460, 80, 18, 18, Fld_ImpFlg,    lng("Import flag"));
        
        add(250 , 320, 200, 20, Fld_CriCod, lng("Selected criteria"));
        
        add(20, 350, 690, 200, Ftx_Doc, lng("Documentation for selected criteria"));
        
        // componente grafico se c'è l'incarico di server
        add(635,440,240,100,labIcon);		
	labIcon.setVisible(false);
    }

    
    //////////////////////////////////
    //////////////////////////////////
    //
    // INIZIALIZZA FACET
    //
    //////////////////////////////////
    //////////////////////////////////
    public void initFacets() 
    {
        // ..... SET COLOR SUL PARAMETRO FORNITO
        
        D_Criteria d_cri = (D_Criteria)getDocument();
        // The name must match a literal exactly, case included; for example "View criteria
        // (query)" falls through to the default colour.
        String oprtn = d_cri.getStartedOperation().getName();
        if (oprtn.equals("View criteria (red)")) 
        {
             this.initTitleColorRed();
        } else if (oprtn.equals("View criteria (blue)")) 
        {
            this.initTitleColorBlue();
        } else if (oprtn.equals("View criteria (yellow)")) 
        {
             this.initTitleColorYellow();
        } else if (oprtn.equals("View criteria (green)")) 
        {
             this.initTitleColorGreen();
        }else if (oprtn.equals("View criteria (Query)")) 
             {
             this.initTitleColorQuery();
             }else{
             this.initTitleColor();
             }
         
        // Binds the table before the header fields and, through changeSelection, selects row 0 and
        // copies that entry into COD, TXT, IMP and EXP.
        initItemTableFacets();

        // ASSOCIO I FACET PRENDENDO I DATI DAI CONTENITORI ESTERNI (bss)
        KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)d_cri.ds("CRI");
        // The customs office fields always come from the first CRI entry, numbered from 1,
        // whichever row is selected later.
        DS_Itm cri_1 = (DS_Itm)cri_sds.at(1);
            
        addFacetText(Fld_CuoCod,  cri_1.ds("CUO").de("COD"), "UN5"); 
        addFacetText(Fld_CuoNam, cri_1.ds("CUO").de("NAM"), "UX5");
        // The flags, code and text are bound to the document's own elements, which changeSelection
        // overwrites, so these fields follow the selected row.
        addFacetCheckBox(Fld_ImpFlg, d_cri.de("IMP"));
        addFacetCheckBox(Fld_ExpFlg, d_cri.de("EXP"));
        addFacetText(Fld_CriCod, d_cri.de("COD"), "UN17");
        addFacetMemo(Ftx_Doc, d_cri.de("TXT"),"X4000");   

    } //initFacets()

    
    //////////////////////////////////
    //////////////////////////////////
    //
    // INITIAL RULES 
    //
    //////////////////////////////////
    //////////////////////////////////
    
    
    public void initRules() {    
   	D_Criteria doc = (D_Criteria)this.getDocument();
	 
        KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)doc.ds("CRI");
         
        // With exactly one criterion there is nothing to choose, so its code and text go straight
        // into the main elements; otherwise those elements keep what they hold.
        if(cri_sds.countDocuments()==1)
        {    	
            DS_Itm cri_1 = (DS_Itm)cri_sds.at(1);

            doc.de("COD").tryToSetContent(cri_1.de("COD").getContent());    //put the criteria selected by the user in the main DE
            doc.de("TXT").tryToSetContent(cri_1.de("TXT").getContent());
        }
        
        try
        {
	    String str=doc.de("TXT").getString("");
		
	    // primo testo tra doppi apici: "serie numero"
	    Pattern pat = Pattern.compile ("[\\\"][^\\\"].*?[\\\"]");
	    // The pattern needs a quote, at least one non-quote character, then the shortest run up to
	    // the next quote; in 'see "A 123" here' it matches "A 123" with its quotes.
	    Matcher mat = pat.matcher(str);


	    HashMap<String, ArrayList<String> > combos = new HashMap<String,ArrayList<String> >();
	    int k=0;
	    // Only the first match is examined; with none, no request is made and the icon label keeps
	    // its state.
	    if (mat.find())
	    {
   		String value = mat.group();
			
		// tolgo i doppi apici 
   		value=value.substring(1,value.length()-1);
		// Splitting on a single space means exactly one space must separate the parts: "A 123"
		// gives two keys, while "A  123" or "A 1 23" gives three and is ignored.
		String[] key=value.split(" ");
		if (key.length==2)
					{
	                                String serial = key[0];
                                        String number = key[1];
	                      
                                        DataSet source = new DataSet();
                                        source.add("SER").tryToSetContent(serial);
                                        source.add("NBR").tryToSetContent(number);

	                                // richiesta 
	
                                        TransactionEvent te = doc.applyMiddleEvent(11023, source);
	
                                        // analisi output
        
             
                                                if (te.getException()==null)
                                                {
                                                       // A reported exception, a null result, null content
                                                       // or an item of type 3 each end the lookup without
                                                       // showing the icon.
                                                       if (te.getResult()==null) {}
                                                        else
                                                        {
                                                           DataSet dest=te.getResult();

                                                           if (dest.getContent()!= null)
                                                           {
                                                                //feedback server
                                                                DocumentRead_Item item=(DocumentRead_Item)dest.getContent();
                                                                        if (item.getType()==3) {}
                                                                                else
                                                                                {
                                                                                    // The returned DataSet is expected to carry the
                                                                                    // image bytes in PIC and the key in instanceId.
                                                                                    DataSet res = item.getDataSet();


                                                     		
																		// A PIC content that is not a byte array throws
																		// ClassCastException here; the outer catch swallows
																		// it, so the label is not made visible.
																		Icon ic= new ImageIcon((byte[])res.de("PIC").getContent());

																		id=res.de("instanceId").getInt(); 
																		//inserisco icona e abilito il bottone
																		// per l'apertura del check-list document
																		labIcon.setIcon(ic);
																		labIcon.setVisible(true);
																		 // Only a double click acts: it builds a key set
																		 // holding the stored id and fires a start-operation
																		 // event for the "View" operation on
																		 // un.asyipr.afa.D_Afa through this panel's document.
																		 labIcon.addMouseListener( new MouseAdapter() {
																		 public void mouseClicked(MouseEvent event) {
																		 	if (event.getClickCount() == 2) {
																			  DataSet doc_keys = new DataSet("keys");
																			  doc_keys.add("instanceId").tryToSetContent(id);
																			  
                                                                                                                   if (doc_keys != null) getDocument().fire(new StartOperationEvent(getDocument(), "un.asyipr.afa.D_Afa", "View", doc_keys));
																			 
                                                                                                                   }
																		}} );


                                                                                 } 
                                                           } else {}

                                                       
                                                        }

                                                } else {}
					}// parsing is ok
		}else {}
	
	
        }catch(Exception e) 
        {
           
        }
             
    }


    ////////////////////////////////////
    //////////////////////////////
    // TABLE PART
    ////////////////////////////////
    ////////////////////////////////

    
    /**
     * Creo la tabella
     */
    public KTable getTableListItem() {
		
    // Guarded so repeated calls return the same table and never add a second scroll pane or menu.
    if (tableItemList == null) {

        Color evenColor  = new Color(245, 245, 245);
        Color oddColor  = new Color(255, 255, 255);

        // The light grey and white colours are handed to KTable together with the template's
        // default label font and colours.
        tableItemList = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());

        tableItemList.setRowHeight(17);
        tableItemList.setBackground(Color.WHITE); 
        tableItemList.setFocusable(true); 
        tableItemList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableItemList.setSelectionBackground(new Color(128,128,255));
        spItemList= new JScrollPane(tableItemList);
        spItemList.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY));


        add(spItemList);
        spItemList.setBackground(Color.WHITE);
        spItemList.setBounds(20,200,700,170);
        // Must run after spItemList and tableItemList are assigned, since it attaches its click
        // handler to both.
        popupMenuCreation();

    }
    return tableItemList;

    }

    /**
     * Creo il menu. 
     */
    
    public void popupMenuCreation(){
        popupMenu = new PopupMenu("Criteria");
        item = new MenuItem("View Criteria Details");
        popupMenu.add(item);
        item.addActionListener(this);
        // One activator instance serves the scroll pane and the table; its source check tells them
        // apart.
        PopupMenuActivator p = new PopupMenuActivator();
        spItemList.addMouseListener(p);
        tableItemList.addMouseListener(p);
    }

    /**
     * Mostro il menu
     */
    public void viewPopup(MouseEvent e) {

        // The menu is attached to the table first because AWT's show requires the invoker to be in
        // the menu's parent hierarchy; the event's coordinates are used as given, relative to the
        // table.
        tableItemList.add(popupMenu);
        popupMenu.show(tableItemList, e.getX(), e.getY());

    }

    
     /**
     * For popup menu actions
     */
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        // Choosing the menu item re-applies the current row to the document elements; events from
        // other sources do nothing.
        if (source.equals(item))
            changeSelection();
       
    }

    /**
     * Update the document fields according to the list item selected by the user
     */
    private void changeSelection()
    {
        // With no selection (-1) nothing changes, not even the clearing of COD and TXT below.
        int row = tableItemList.getSelectedRow();  
        if (row != -1){

	D_Criteria doc = (D_Criteria)this.getDocument();
			
		//Memorizzo cliccato...  
		 Object[] lineRef=new Object[7];
            	 TableModel myT=tableItemList.getModel();
            	 // Copies all seven cells, though only columns 0, 1 and 6 are matched; these are
            	 // COD, LVL and CLR in the dataNames order of initItemTableFacets, so reordering
            	 // those columns changes what matches.
            	 for (int i=0;i<7;i++)
			{ lineRef[i]=myT.getValueAt(row, i);}
       
        // Cleared first so that if no entry matches, COD and TXT stay empty instead of showing the
        // previous criterion; IMP and EXP keep their old values then.
        doc.de("COD").tryToSetContent("");
        doc.de("TXT").tryToSetContent("");
        
        //l'utente ne ha selezionato uno a caso... lo metto poi nella schermata madre  
        KNumberedSubDataSet cri_sds = (KNumberedSubDataSet)doc.ds("CRI");  
         // Entries are numbered from 1, hence the inclusive upper bound.
         for (int j=1;j<=cri_sds.countDocuments();j++)
         {   
              DataSet to_be_updated=cri_sds.getDocument(j);
              // For a row with code "C01", level "2" and colour "R" the key is "C012R"; each part
              // is trimmed before joining.
              String row_key = lineRef[0].toString().trim()+""+lineRef[1].toString().trim()+lineRef[6].toString().trim()+""  ;
              // Here the parts are joined untrimmed and only the whole key is trimmed in the
              // comparison, so inner spaces in a stored value keep it from equalling the row key.
              String to_be_updated_key = to_be_updated.de("COD").getString("")+""+to_be_updated.de("LVL").getString("")+""+to_be_updated.de("CLR").getString("")  ;
               
              if (row_key.equals(to_be_updated_key.trim()))
              {
                        doc.de("IMP").tryToSetContent(to_be_updated.de("IMP").getContent());
		        // Each copy is followed by changeOriginalContent on the same element, so the
		        // selected values become the elements' original content as well as their current
		        // content.
		        doc.de("IMP").changeOriginalContent();
                        doc.de("EXP").tryToSetContent(to_be_updated.de("EXP").getContent());
		        doc.de("EXP").changeOriginalContent();
			             
                        doc.de("COD").tryToSetContent(to_be_updated.de("COD").getContent());
		        doc.de("COD").changeOriginalContent();		             
                        doc.de("TXT").tryToSetContent(to_be_updated.de("TXT").getContent());
                        doc.de("TXT").changeOriginalContent();
                        
                        // The first match wins; later entries with the same key are never applied.
                        return; // esco dal for
                       
              }                         
         }
      
        }
        
    }

    /**
     * Binds the CRI subdataset to the table as seven columns, each with its own text-field facet,
     * then sizes the columns and selects the first row so the header fields show that entry at
     * once.
     */
    public void initItemTableFacets() 
    {
	D_Criteria doc = (D_Criteria)getDocument();
	SubDataSet itm_ = (SubDataSet) doc.ds("CRI");

        DataField d = new DataField("CRI", ds("CRI"));
        tableItemList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        String[] columnNames = {lng("Criteria Code"),lng("Level"),lng("Valid from"),lng("Valid to"),lng("Random selection"),lng("Hit on items "),lng("Color ")};
        // Positions here must stay aligned with columnNames, the seven cell facets, table_columns,
        // table_align and the column indexes read by changeSelection.
        Object[] dataNames = {"COD", "LVL", "BEG.DAT", "END.DAT", "RDM", "ITM", "CLR"};
	
        VisualFacet[] visualFacet = {(VisualFacet)new VisualFacetJTextField(itm_, new JTextField()),
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField()), 
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField()),
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField()),
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField()), 
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField()),
                                             (VisualFacet)new VisualFacetJTextField(itm_, new JTextField())};

        addVisualFacet((VisualFacet)new VisualFacetJTableSDS(d, tableItemList,columnNames, dataNames, visualFacet, false, false));
        tableItemList.customizeTable(table_columns, table_align); 
        // Selecting row 0 and calling changeSelection fills the document elements without waiting
        // for a click.
        tableItemList.setRowSelectionInterval(0,0);
        changeSelection();
       
    }





    /**
     * Every caption and column title on this panel goes through this lookup in the "un.asybrk"
     * message group.
     */
    private static String lng(String property) {
	    return IntlObj.createMessage("un.asybrk", property);
    }
}
