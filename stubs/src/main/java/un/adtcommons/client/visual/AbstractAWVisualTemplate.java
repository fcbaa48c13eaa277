/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetHistorize;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KBarCode;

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
        return new Color(70, 100, 150);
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

    /** A date (shown dd/MM/yyyy) or a time of day. */
    public VisualFacetJTextField addFacetDate(JTextField c, DataField d, String format) {
        return addFacetText(c, d, null);
    }

    /** A text of several lines, such as a name and address ("X179*5*35": 179 characters). */
    public VisualFacetJTextField addFacetMemo(JTextField c, DataField d, String format) {
        return addFacetText(c, d, format.replaceFirst("\\*.*", ""));
    }

    /** A text field; the host's history of values typed before (named history) is not kept here. */
    public VisualFacetJTextField addFacetTextHistory(JTextField c, DataField d, String format, String history) {
        return addFacetText(c, d, format);
    }

    /** A choice among a reference table's values restricted to some (see RestrictComboBoxModelMultipleDataFactory). */
    public VisualFacetHistorize addFacetHistorizeRestrictedMultipleData(JTextField c, DataField d, ListModel<?> choices,
            String format, Object lookup) {
        return addFacetHistorize(c, d, choices, format);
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
}
