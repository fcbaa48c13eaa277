/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A node of a document's data tree: a named value with its rules, listeners and error state.
 */
public class Data implements Serializable, MessageDestination {

    private static final long serialVersionUID = 1L;

    public static final int OK = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    protected String name;
    protected DataSet parent;
    protected Object content;
    private boolean enabled = true;
    private String humanName;
    private transient PropertyChangeSupport support;
    private transient List<RuleEntry> rules;

    public Data() {
        this(null);
    }

    protected Data(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataSet getParent() {
        return parent;
    }

    /** Dotted path from the document root, such as "TMP.CMP.COD". */
    public String getFullName() {
        if (parent == null || parent instanceof Document) return name;
        String p = parent.getFullName();
        return p == null ? name : p + "." + name;
    }

    public Document getDocument() {
        Data d = this;
        while (d != null && !(d instanceof Document)) d = d.parent;
        return (Document) d;
    }

    public String getHumanName() {
        return humanName;
    }

    public void setHumanName(String humanName) {
        this.humanName = humanName;
    }

    public Object getContent() {
        return content;
    }

    public String getContentString() {
        return content == null ? null : DataField.format(content);
    }

    /** Sets the content as code does: listeners are told, no rule runs. */
    public boolean tryToSetContent(Object value) {
        Object old = content;
        content = value;
        firePropertyChange("Content", old, value);
        return true;
    }

    public void setContent(Object value) {
        tryToSetContent(value);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Tells the listeners even when unchanged: a page may have disabled a control by itself. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        firePropertyChange("Enabled", null, enabled);
    }

    public int getErrorStatus() {
        Document doc = getDocument();
        if (doc == null) return OK;
        return doc.getMessageContainer().statusOf(this);
    }

    /** Removes this node's messages raised by the given event (all of them for IMPOSSIBLE_EVENT). */
    public void clearMessages(KernelEvent event) {
        Document doc = getDocument();
        if (doc != null) doc.getMessageContainer().clear(this, event == null ? -1 : event.getID());
    }

    // ----- listeners
    private PropertyChangeSupport support() {
        if (support == null) support = new PropertyChangeSupport(this);
        return support;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        support().addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support().removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        if (support != null) support.firePropertyChange(property, oldValue, newValue);
        if (!"Enabled".equals(property) && parent != null) parent.childChanged(this, property);
    }

    /** Tells the listeners of this node again, for a change they could not see. */
    public void fireContentChanged() {
        if (support != null) support.firePropertyChange("Content", null, content);
    }

    // ----- rules
    static final class RuleEntry implements Serializable {
        final RuleInterface rule;
        final int event;
        final int priority;

        RuleEntry(RuleInterface rule, int event, int priority) {
            this.rule = rule;
            this.event = event;
            this.priority = priority;
        }
    }

    public void addRule(RuleInterface rule, int event) {
        addRule(rule, event, 100);
    }

    public void addRule(RuleInterface rule, KernelEvent event) {
        addRule(rule, event.getID(), 100);
    }

    public void addRule(RuleInterface rule, KernelEvent event, int priority) {
        addRule(rule, event.getID(), priority);
    }

    /** Rules run by falling priority, then in the order they were added. */
    public void addRule(RuleInterface rule, int event, int priority) {
        if (rules == null) rules = new ArrayList<>();
        int i = 0;
        while (i < rules.size() && rules.get(i).priority >= priority) i++;
        rules.add(i, new RuleEntry(rule, event, priority));
    }

    public void removeRule(RuleInterface rule) {
        if (rules != null) rules.removeIf(r -> r.rule == rule);
    }

    public void removeRule(RuleInterface rule, KernelEvent event) {
        if (rules != null) rules.removeIf(r -> r.rule == rule && r.event == event.getID());
    }

    public Enumeration<RuleInterface> getRules() {
        Vector<RuleInterface> v = new Vector<>();
        if (rules != null) for (RuleEntry r : rules) v.add(r.rule);
        return v.elements();
    }

    /**
     * Runs this node's rules for the event. Data events (changing, changed, verify) then run the
     * rules of the data sets that hold this node, up to the document.
     */
    public void fire(KernelEvent event) {
        if (event.origin == null) event.origin = this;
        Document doc = getDocument();
        if (doc != null) doc.getMessageContainer().clearRaisedBy(this, event.getID());
        runRules(event);
        if (KernelEventConstants.isDataEvent(event.getID())) {
            for (Data p = parent; p != null && !event.isConsumed(); p = p.parent) p.runRules(event);
        }
    }

    protected void runRules(KernelEvent event) {
        if (rules == null) return;
        for (RuleEntry r : new ArrayList<>(rules)) {
            if (event.isConsumed()) return;
            if (r.event != event.getID()) continue;
            Data previous = event.current;
            event.current = this;
            try {
                r.rule.execute(event);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Document doc = getDocument();
                if (doc != null) doc.ruleFailed(r.rule, ex);
            } finally {
                event.current = previous;
            }
        }
    }

    /** A copy of this node and its content, without rules or listeners. */
    public Data copy() {
        Data d = new Data(name);
        d.content = content;
        return d;
    }

    @Override
    public String toString() {
        return content == null ? "" : DataField.format(content);
    }


    public Data getShadowSource() {
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The nearest data set holding this node that is of the type, or null. */
    public DataSet getAncestor(Class<?> type) {
        for (DataSet p = parent; p != null; p = p.parent) if (type.isInstance(p)) return p;
        return null;
    }
}
