/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.TextFormat;
import so.kernel.core.client.facets.VisualFacetHistorize;
import so.kernel.core.client.facets.VisualFacetHistorizeRestricted;
import so.kernel.core.client.facets.VisualFacetJCheckBox;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.ht.HTModel;
import so.swing.KBarCode;
import so.swing.KComboBox;
import so.swing.KTextArea;
import so.swing.KTextField;

/**
 * A page laid out at absolute positions: labels, fields bound by facets, title stripes.
 */
public abstract class AbstractAWVisualTemplate extends KVisualPage {

    private static final long serialVersionUID = 1L;

    /** Client property holding the human name a control was added with. */
    public static final String HUMAN_NAME = "humanName";

    protected static ElfFieldPool elfFieldPool = new ElfFieldPool();
    private final String bundle;

    protected AbstractAWVisualTemplate(String bundle, int width, int height) {
        this.bundle = bundle;
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
        setBackground(getDefaultJLabelBackground());
    }

    public String getBundle() {
        return bundle;
    }

    /** Builds the controls; the labels are taken as they are (the English text is the key). */
    public void initVisualControlsI18n() {
        initVisualControls();
    }

    // ----- layout
    public JLabel add(int x, int y, int w, int h, String label) {
        JLabel l = new JLabel(label);
        l.setFont(getDefaultJLabelFont());
        l.setForeground(getDefaultJLabelForeground());
        add(x, y, w, h, l);
        return l;
    }

    public Component add(int x, int y, int w, int h, Component c) {
        c.setBounds(x, y, w, h);
        add(c);
        Dimension d = getPreferredSize();
        if (x + w > d.width || y + h > d.height) setPreferredSize(new Dimension(Math.max(d.width, x + w), Math.max(d.height, y + h)));
        return c;
    }

    public Component add(int x, int y, int w, int h, Component c, String humanName) {
        if (c instanceof JComponent) {
            ((JComponent) c).putClientProperty(HUMAN_NAME, humanName);
            if (((JComponent) c).getToolTipText() == null) ((JComponent) c).setToolTipText(humanName);
        }
        c.setName(humanName);
        return add(x, y, w, h, c);
    }

    public JLabel addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
        JLabel l = new JLabel(title, SwingConstants.CENTER);
        l.setOpaque(true);
        l.setBackground(getDefaultKTitleStripeColor());
        l.setForeground(Color.WHITE);
        l.setFont(getDefaultJLabelFont().deriveFont(Font.BOLD, 13f));
        add(x, y, w, h, l);
        return l;
    }

    public void addTitledBorder(int x, int y, int w, int h, String title) {
        JLabel box = new JLabel();
        box.setBorder(BorderFactory.createTitledBorder(title));
        add(x, y, w, h, box);
    }

    public Color getDefaultKTitleStripeColor() {
        return titleStripeColor != null ? titleStripeColor : new Color(70, 100, 150);
    }

    public Font getDefaultJLabelFont() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    }

    public Color getDefaultJLabelBackground() {
        return new Color(236, 240, 245);
    }

    public Color getDefaultJLabelForeground() {
        return new Color(20, 30, 60);
    }

    public Font getDefaultJTextFieldFont() {
        return new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    }

    public Color getDefaultJTextFieldBackground() {
        return Color.WHITE;
    }

    // ----- facets
    private void nameField(JComponent c, DataField d) {
        if (d != null && d.getHumanName() == null) {
            Object n = c.getClientProperty(HUMAN_NAME);
            if (n != null) d.setHumanName(n.toString());
        }
    }

    public VisualFacetJTextField addFacetText(JTextField c, DataField d, String format) {
        nameField(c, d);
        VisualFacetJTextField f = new VisualFacetJTextField(d, c, format);
        addVisualFacet(f);
        return f;
    }

    public VisualFacetHistorize addFacetHistorize(JTextField c, DataField d, ListModel<?> model, String format) {
        nameField(c, d);
        VisualFacetHistorize f = new VisualFacetHistorize(d, c, model, format);
        addVisualFacet(f);
        return f;
    }

    // ----- pages drawn on a form background (the S.A.D. boxes)
    private String[] backgrounds;
    private String[] stamps;
    private Rectangle[] stampAreas;

    /** A page on form backgrounds (one per getBackgroundIndex()), with stamp areas. */
    protected AbstractAWVisualTemplate(String[] backgrounds, int width, int height, boolean stamped, String[] stamps,
            Rectangle[] stampAreas) {
        this(backgrounds[0], width, height);
        this.backgrounds = backgrounds;
        this.stamps = stamped ? stamps : null;
        this.stampAreas = stampAreas;
    }

    /** Which of the form backgrounds the page shows. */
    public int getBackgroundIndex() {
        return 0;
    }

    public String getBackgroundName() {
        return backgrounds == null ? getBundle() : backgrounds[Math.min(getBackgroundIndex(), backgrounds.length - 1)];
    }

    /** Draws the stamp areas, each framed and showing its stamp (the document's field), else named. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (stamps == null || stampAreas == null) return;
        g.setColor(Color.GRAY);
        for (int i = 0; i < stamps.length && i < stampAreas.length; i++) {
            Rectangle r = stampAreas[i];
            g.drawRect(r.x, r.y, r.width, r.height);
            Object stamp = getDocument() == null ? null : getDocument().getData(stamps[i]);
            String text = stamp instanceof so.kernel.core.DataField && !((so.kernel.core.DataField) stamp).isEmpty()
                    ? ((so.kernel.core.DataField) stamp).getString("") : stamps[i];
            int y = r.y + 14;
            for (String line : text.split("\n")) {
                g.drawString(line, r.x + 4, y);
                y += 14;
            }
        }
    }

    /** Clears the page before its controls are laid out again. */
    public void initVisualPage() {
        removeAll();
    }

    public Color getBackgroundFilter() {
        return getDefaultJLabelBackground();
    }

    public Color getDefaultErrorJTextFieldBackground() {
        return AbstractVisualFacet.ERROR_BACKGROUND;
    }

    public Color getDefaultFocusedErrorJTextFieldBackground() {
        return AbstractVisualFacet.ERROR_BACKGROUND.darker();
    }

    public void elfFocusRequest(JComponent field) {
        field.requestFocusInWindow();
    }

    /** A panel framed with a title, placed on the page; what is added to it is placed inside it. */
    public JPanel getTitledBorder(int x, int y, int w, int h, String title) {
        JPanel p = new JPanel(null);
        p.setOpaque(false);
        p.setBorder(BorderFactory.createTitledBorder(title));
        add(x, y, w, h, p);
        return p;
    }

    private transient SpaceIndex spaceIndex;

    public SpaceIndex getSpaceIndex() {
        if (spaceIndex == null) spaceIndex = new SpaceIndex();
        return spaceIndex;
    }

    // ----- more facets
    public VisualFacetJTextField addFacetLabel(JTextField c, DataField d) {
        VisualFacetJTextField f = addFacetText(c, d, null);
        c.setEditable(false);
        return f;
    }

    private VisualFacetJDouble addNumber(JTextField c, DataField d, String format, boolean positive) {
        nameField(c, d);
        VisualFacetJDouble f = d != null && d.getType() == Integer.class ? new VisualFacetJInteger(d, c, format, positive)
                : new VisualFacetJDouble(d, c, format, positive);
        addVisualFacet(f);
        return f;
    }

    public VisualFacetJDouble addFacetNumeric(JTextField c, DataField d, String format) {
        return addNumber(c, d, format, false);
    }

    /** A number that cannot be negative: only digits and the decimal point can be typed. */
    public VisualFacetJDouble addFacetNumericPositive(JTextField c, DataField d, String format) {
        if (d.getType() == null) d.setType(Double.class);
        VisualFacetJDouble f = addNumber(c, d, format, true);
        ((AbstractDocument) c.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, text == null ? "" : text.replaceAll("[^0-9.]", ""), attrs);
            }
        });
        return f;
    }

    public VisualFacetJDouble addFacetBigDecimal(JTextField c, DataField d, String format) {
        return addNumber(c, d, format, false);
    }

    public VisualFacetJTextField addFacetPassword(JTextField c, DataField d, String format) {
        return addFacetText(c, d, format);
    }

    private static final java.util.Map<String, DefaultListModel<String>> histories = new java.util.HashMap<>();

    /** A text field offering the values typed before in fields of the same history. */
    public VisualFacetHistorize addFacetTextHistory(JTextField c, DataField d, String format, String history) {
        nameField(c, d);
        DefaultListModel<String> values = histories.computeIfAbsent(history, k -> new DefaultListModel<>());
        VisualFacetHistorize f = new VisualFacetHistorize(d, c, values, format) {
            @Override
            public void commit() {
                super.commit();
                String v = c.getText().trim();
                if (!v.isEmpty() && !values.contains(v)) values.add(0, v);
            }
        };
        TextFormat t = TextFormat.of(format);
        if (t != null) t.install(c);
        addVisualFacet(f);
        return f;
    }

    /**
     * Choices of a reference table restricted to the rows that match another field's value (all
     * rows while it is empty): the column named first in the lookup (e.g. "SEGMENT_COD 1;..."),
     * else the table's first key column other than the one the choices take.
     */
    public VisualFacetHistorize addFacetHistorizeRestricted(JTextField c, DataField d, HTModel model, String lookup,
            DataField restrictedBy) {
        int named = model.columnIndex(lookup.trim().split("[ ;]")[0]);
        int col = named >= 0 ? named : model.restrictingColumn();
        AbstractListModel<Object> choices = new AbstractListModel<Object>() {
            private static final long serialVersionUID = 1L;

            private HTModel current() {
                String v = restrictedBy.getString("").trim();
                return v.isEmpty() || col < 0 ? model : model.filter(r -> col < r.length && r[col].trim().equalsIgnoreCase(v));
            }

            public int getSize() {
                return current().getSize();
            }

            public Object getElementAt(int i) {
                return current().getElementAt(i);
            }
        };
        return addFacetHistorize(c, d, choices, lookup);
    }

    /** A code field taking only the restricted choices (codes of another column of the same rows). */
    public VisualFacetHistorize addFacetHistorizeRestrictedMultipleData(JTextField c, DataField d, ListModel<?> model,
            String lookup, Object options) {
        nameField(c, d);
        VisualFacetHistorize f = new VisualFacetHistorizeRestricted(d, c, model, lookup);
        addVisualFacet(f);
        return f;
    }

    /**
     * Choices of a reference table that fill several fields: the field takes the row's given
     * column, and each other field the row's value of the lookup's column at its place.
     */
    public VisualFacetHistorize addFacetHistorizeMultipleData(JTextField c, DataField d, HTModel model, int column,
            String lookup, JTextField[] fields) {
        nameField(c, d);
        KLookupModel columns = new KLookupModel(lookup);
        VisualFacetHistorize f = new VisualFacetHistorize(d, c, model, lookup) {
            @Override
            public void choose(Object choice) {
                if (!(choice instanceof HTModel.Entry)) {
                    super.choose(choice);
                    return;
                }
                String[] row = ((HTModel.Entry) choice).getRow();
                super.choose(row[column]);
                for (int i = 1; i < fields.length && i < columns.size(); i++) {
                    int at = model.columnIndex(columns.getColName(i));
                    if (at < 0 || fields[i] == null) continue;
                    fields[i].setText(row[at]);
                    fields[i].postActionEvent();
                }
            }
        };
        addVisualFacet(f);
        return f;
    }

    public VisualFacetJComboBox<KComboBox> addFacetChoice(KComboBox c, DataField d, String[] choices) {
        VisualFacetJComboBox<KComboBox> f = new VisualFacetJComboBox<>(d, c, false, choices);
        addVisualFacet(f);
        return f;
    }

    /** A bar code showing the field's value. */
    public void addFacet(KBarCode c, DataField d) {
        addVisualFacet(new AbstractVisualFacet<KBarCode>(d, c) {
            @Override
            protected void show() {
                c.setCode(((DataField) data).getString(""));
            }
        });
    }

    /** A button stays above the panels it is placed over. */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, comp instanceof javax.swing.AbstractButton ? 0 : index);
    }

    // ----- the criteria pages' controls
    private Color titleStripeColor;

    /** The colours of the title stripes added from now on (background, text) and whether to shade them. */
    public void setDefaultKTitleStripeColor(Color background, Color foreground, boolean shaded) {
        titleStripeColor = background;
    }

    public KTextField getKTextField() {
        return new KTextField();
    }

    public void addImage(int x, int y, Icon icon) {
        if (icon != null) add(x, y, icon.getIconWidth(), icon.getIconHeight(), new JLabel(icon));
    }

    public VisualFacet addFacet(JTextField c, DataField d, String format) {
        return addFacetText(c, d, format);
    }

    public VisualFacet addFacet(JCheckBox c, DataField d) {
        nameField(c, d);
        VisualFacet f = new VisualFacetJCheckBox(d, c);
        addVisualFacet(f);
        return f;
    }

    public VisualFacet addFacet(JTextArea c, DataField d) {
        nameField(c, d);
        VisualFacet f = new VisualFacetJTextField(d, c, null);
        addVisualFacet(f);
        return f;
    }

    public VisualFacet addFacetCheckBox(ElfField c, DataField d) {
        nameField(c, d);
        JCheckBox box = new JCheckBox();
        box.setOpaque(false);
        c.setPeer(box);
        return addFacet(box, d);
    }

    public VisualFacet addFacetMemo(ElfField c, DataField d) {
        return addFacetMemo(c, d, null);
    }

    /** Several lines of text: the format gives the length, lines and width ("X179*5*35"). */
    public VisualFacet addFacetMemo(ElfField c, DataField d, String format) {
        nameField(c, d);
        KTextArea area = new KTextArea();
        c.setPeer(new JScrollPane(area));
        VisualFacet f = new VisualFacetJTextField(d, area, format == null ? null : format.split("\\*")[0]);
        addVisualFacet(f);
        return f;
    }

    /** A list of the labels; the field holds the index of the one chosen. */
    public VisualFacet addFacetChoice(ElfField c, DataField d, String[] labels) {
        nameField(c, d);
        JComboBox<String> box = new JComboBox<>(labels);
        c.setPeer(box);
        VisualFacet f = new VisualFacetJComboBox(d, box);
        addVisualFacet(f);
        return f;
    }

    /** A date typed as dd/MM/yyyy; a "Time" is kept as the text given (HH:mm). */
    public VisualFacetJTextField addFacetDate(JTextField c, DataField d, String format) {
        if (d.getType() == null && !"Time".equals(format)) d.setType(Date.class);
        c.setToolTipText("dd/mm/yyyy");
        return addFacetText(c, d, null);
    }

    /** The page's size, grown to hold every control placed beyond it. */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        for (Component c : getComponents()) {
            d.width = Math.max(d.width, c.getX() + c.getWidth());
            d.height = Math.max(d.height, c.getY() + c.getHeight());
        }
        return d;
    }

    /** Controls may overlap (tool buttons placed on fields): each repaint keeps their order. */
    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    /** A field used as a button: a click fires the event on the document. */
    public void addFacetButton(JTextField c, String icon, int event) {
        c.setEditable(false);
        c.setText(icon);
        c.setHorizontalAlignment(SwingConstants.CENTER);
        MouseListener click = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (c.isEnabled() && c.isVisible()) getDocument().fire(new KernelEvent(getDocument(), event));
            }
        };
        addVisualFacet(listening(c, click));
    }

    /**
     * A menu on the field (right click) that loads a file (a scanned document) into the data, or
     * clears it.
     */
    public void addMenuMultiMedia(JTextField c, DataField d, int type, String title) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem load = new JMenuItem(title);
        load.addActionListener(e -> {
            JFileChooser fc = new JFileChooser();
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
            try {
                d.userSetContent(java.nio.file.Files.readAllBytes(fc.getSelectedFile().toPath()));
            } catch (java.io.IOException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        });
        JMenuItem clear = new JMenuItem("Remove " + title);
        clear.addActionListener(e -> d.userSetContent(null));
        menu.add(load);
        menu.add(clear);
        MouseListener popup = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if ((e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) && c.isEnabled()) menu.show(c, e.getX(), e.getY());
            }
        };
        addVisualFacet(listening(c, popup));
    }

    /** A facet without data that only listens to the component's mouse while connected. */
    private static so.kernel.core.VisualFacet<JComponent> listening(JComponent c, MouseListener l) {
        return new so.kernel.core.VisualFacet<JComponent>(null) {
            public JComponent getComponent() {
                return c;
            }

            public void connect() {
                c.addMouseListener(l);
            }

            public void disconnect() {
                c.removeMouseListener(l);
            }
        };
    }

    /** The stamp areas are drawn again when a stamp is given (a final action lodges it). */
    @Override
    public void setDocument(so.kernel.core.Document document) {
        super.setDocument(document);
        if (stamps != null && document != null)
            for (String stamp : stamps)
                if (document.getData(stamp) != null)
                    document.getData(stamp).addPropertyChangeListener(e -> {
                        if ("Content".equals(e.getPropertyName())) repaint();
                    });
    }
}
