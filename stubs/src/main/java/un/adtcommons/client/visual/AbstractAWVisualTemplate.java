/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetHistorizeRestricted;
import so.kernel.core.client.facets.VisualFacetJCheckBox;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.swing.KTextArea;
import so.swing.KTextField;
import so.kernel.core.Transaction;
import so.kernel.core.client.facets.VisualFacetHistorize;
import so.kernel.core.client.facets.VisualFacetJCheckBox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KBarCode;
import so.kernel.core.ht.HTModel;
import so.kernel.core.ht.ReferenceTable;

/**
 * A page laid out at absolute positions: labels, fields bound by facets, title stripes.
 */
public abstract class AbstractAWVisualTemplate extends KVisualPage {

    private static final long serialVersionUID = 1L;

    /** Client property holding the human name a control was added with. */
    public static final String HUMAN_NAME = "humanName";

    protected transient ElfFieldPool elfFieldPool = new ElfFieldPool();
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

    /** A panel framed with a title, placed on the page; what is added to it is placed inside it. */
    public JPanel getTitledBorder(int x, int y, int w, int h, String title) {
        JPanel p = new JPanel(null);
        p.setOpaque(false);
        p.setBorder(BorderFactory.createTitledBorder(title));
        add(x, y, w, h, p);
        return p;
    }

    /** A text field; the host's history of values typed before (named history) is not kept here. */
    public VisualFacetJTextField addFacetTextHistory(JTextField c, DataField d, String format, String history) {
        return addFacetText(c, d, format);
    }

    /** A bar code showing the field's value. */
    public void addFacet(KBarCode c, DataField d) {
        addVisualFacet(new AbstractVisualFacet(d, c) {
            protected void show() {
                c.setCode(d.getString(""));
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

    /** A code field taking only the restricted choices (codes of another column of the same rows). */
    public VisualFacet addFacetHistorizeRestrictedMultipleData(JTextField c, DataField d, ComboBoxModel model,
            String format, Object options) {
        nameField(c, d);
        VisualFacet f = new VisualFacetHistorizeRestricted(d, c, model, format);
        addVisualFacet(f);
        return f;
    }

    /** A number; the field's type refuses what is not one. */
    public VisualFacet addFacetNumeric(JTextField c, DataField d, String format) {
        return addFacetText(c, d, format);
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
        nameField(c, d);
        KTextArea area = new KTextArea();
        c.setPeer(new JScrollPane(area));
        return addFacet(area, d);
    }

    public VisualFacet addFacetMemo(ElfField c, DataField d, String format) {
        return addFacetMemo(c, d);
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
    /** Background of the areas around tables. */
    public Color getBackgroundFilter() {
        return getDefaultJLabelBackground();
    }

    /** A date typed as dd/MM/yyyy. */
    public VisualFacetJTextField addFacetDate(JTextField c, DataField d, String format) {
        if (d.getType() == null) d.setType(Date.class);
        c.setToolTipText("dd/mm/yyyy");
        return addFacetText(c, d, null);
    }

    /** A number that cannot be negative: only digits and the decimal point can be typed. */
    public VisualFacetJTextField addFacetNumericPositive(JTextField c, DataField d, String format) {
        if (d.getType() == null) d.setType(Double.class);
        VisualFacetJTextField f = addFacetText(c, d, null);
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

    /**
     * A list of choices restricted by another field: only the rows whose column named first in
     * the format (e.g. "SEGMENT_COD 1;...") holds that field's value, as it is when the list opens.
     */
    public VisualFacetHistorize addFacetHistorizeRestricted(JTextField c, DataField d, ComboBoxModel model, String format,
            DataField restrictBy) {
        ReferenceTable t = model instanceof HTModel ? Transaction.server().table(((HTModel) model).getTable()) : null;
        int column = t == null ? -1 : t.column(format.trim().split("[ ;]")[0]);
        return addFacetHistorize(c, d, new AbstractListModel<Object>() {
            private static final long serialVersionUID = 1L;

            private List<Object> rows() {
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < model.getSize(); i++) {
                    Object e = model.getElementAt(i);
                    if (column < 0 || ((HTModel.Entry) e).getRow()[column].equalsIgnoreCase(restrictBy.getString("").trim())) out.add(e);
                }
                return out;
            }

            public int getSize() {
                return rows().size();
            }

            public Object getElementAt(int i) {
                return rows().get(i);
            }
        }, format);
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
}
