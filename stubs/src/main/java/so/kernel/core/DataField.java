/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.kernel.core.events.DataChangingEvent;

/**
 * A leaf of the data tree. Its content is typed (String, numbers, Date, Boolean, byte[], beans);
 * a field declared with a type converts text given to it.
 */
public class DataField extends Data {

    private static final long serialVersionUID = 1L;
    public static final String DATE_PATTERN = "dd/MM/yyyy";

    private Class<?> type;
    private Object originalContent;

    public DataField(String name) {
        super(name);
    }

    public DataField() {
        super(null);
    }

    public DataField(String name, Object content) {
        super(name);
        this.content = content;
    }

    public DataField(String name, Class<?> type) {
        super(name);
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    // ----- typed reads
    public String getString() {
        return getString(null);
    }

    public String getString(String defaultValue) {
        return content == null ? defaultValue : format(content);
    }

    public void setString(String s) {
        tryToSetContent(s);
    }

    public int getInt(int defaultValue) {
        Number n = toNumber(content);
        return n == null ? defaultValue : n.intValue();
    }

    public long getLong(long defaultValue) {
        Number n = toNumber(content);
        return n == null ? defaultValue : n.longValue();
    }

    public double getDouble(double defaultValue) {
        Number n = toNumber(content);
        return n == null ? defaultValue : n.doubleValue();
    }

    public Integer getContentInteger() {
        Number n = toNumber(content);
        return n == null ? null : n.intValue();
    }

    public Double getContentDouble() {
        Number n = toNumber(content);
        return n == null ? null : n.doubleValue();
    }

    public BigDecimal getContentBigDecimal() {
        Number n = toNumber(content);
        return n == null ? null : new BigDecimal(n.toString());
    }

    public Date getContentDate() {
        return (Date) convert(content, Date.class);
    }

    public boolean getBoolean(boolean defaultValue) {
        if (content instanceof Boolean) return (Boolean) content;
        if (content instanceof String) {
            String s = ((String) content).trim();
            if (s.isEmpty()) return defaultValue;
            return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y");
        }
        return defaultValue;
    }

    public Boolean getContentBoolean() {
        return content == null ? null : getBoolean(false);
    }

    public BigDecimal getBigDecimal(BigDecimal defaultValue) {
        BigDecimal b = getContentBigDecimal();
        return b == null ? defaultValue : b;
    }

    public boolean tryToSetContentNull() {
        return tryToSetContent(null);
    }

    public void setInteger(Integer i) {
        tryToSetContent(i);
    }

    public void setDouble(Double d) {
        tryToSetContent(d);
    }

    public void setBigDecimal(BigDecimal b) {
        tryToSetContent(b);
    }

    public boolean isEmpty() {
        return content == null || (content instanceof String && ((String) content).trim().isEmpty());
    }

    // ----- writes
    @Override
    public boolean tryToSetContent(Object value) {
        Object v;
        try {
            v = convert(value, type);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return super.tryToSetContent(v);
    }

    /**
     * Sets the content as a user does through a facet: DATA_CHANGING may refuse the value, then the
     * content changes, DATA_CHANGED and DATA_VERIFY run. Returns false when the value is refused.
     */
    public boolean userSetContent(Object value) {
        Object v;
        try {
            v = convert(value, type);
        } catch (IllegalArgumentException e) {
            return false;
        }
        Object old = content;
        if (old == null ? v == null : old.equals(v)) return true;
        DataChangingEvent changing = new DataChangingEvent(this, old, v);
        fire(changing);
        if (changing.isConsumed()) {
            fireContentChanged();
            return false;
        }
        super.tryToSetContent(v);
        fire(new KernelEvent(this, KernelEventConstants.DATA_CHANGED.getID()));
        fire(new so.kernel.core.events.DataVerify(this));
        return true;
    }

    public void copyFrom(Data other) {
        tryToSetContent(other == null ? null : other.getContent());
    }

    public void changeOriginalContent() {
        originalContent = content;
    }

    public Object getOriginalContent() {
        return originalContent;
    }

    public boolean isModified() {
        return originalContent == null ? content != null : !originalContent.equals(content);
    }

    @Override
    public Data copy() {
        DataField f = new DataField(name, type);
        f.content = content;
        f.setHumanName(getHumanName());
        return f;
    }

    // ----- conversions
    public static String format(Object o) {
        if (o instanceof Date) return new SimpleDateFormat(DATE_PATTERN).format((Date) o);
        if (o instanceof BigDecimal) return ((BigDecimal) o).toPlainString();
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        }
        return String.valueOf(o);
    }

    static Number toNumber(Object o) {
        if (o instanceof Number) return (Number) o;
        if (o instanceof String && !((String) o).trim().isEmpty()) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Converts a value to the field's type; blank text becomes null. */
    public static Object convert(Object value, Class<?> type) {
        if (type == null || value == null || type.isInstance(value)) return value;
        if (value instanceof String && ((String) value).trim().isEmpty()) return null;
        if (type == String.class) return format(value);
        Number n = toNumber(value);
        if (type == Integer.class) {
            if (n == null) throw new IllegalArgumentException(String.valueOf(value));
            return n.intValue();
        }
        if (type == Long.class) {
            if (n == null) throw new IllegalArgumentException(String.valueOf(value));
            return n.longValue();
        }
        if (type == Double.class) {
            if (n == null) throw new IllegalArgumentException(String.valueOf(value));
            return n.doubleValue();
        }
        if (type == BigDecimal.class) {
            if (n == null) throw new IllegalArgumentException(String.valueOf(value));
            return new BigDecimal(n.toString());
        }
        if (type == Boolean.class) {
            String s = String.valueOf(value).trim();
            return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("Y");
        }
        if (type == Date.class) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
                f.setLenient(false);
                return f.parse(String.valueOf(value).trim());
            } catch (ParseException e) {
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
        return value;
    }

    public int getInt() {
        return getInt(0);
    }

    public boolean getBoolean() {
        return getBoolean(false);
    }

    public double getDouble() {
        return getDouble(0);
    }

    public BigDecimal getBigDecimal() {
        return getBigDecimal(BigDecimal.ZERO);
    }

    /** Sets the content as the original one (as loaded), so that it does not count as modified. */
    public boolean tryToSetOriginalContent(Object value) {
        boolean set = tryToSetContent(value);
        changeOriginalContent();
        return set;
    }

    /** The window that shows this field's document, or null. */
    public so.kernel.client.VisualDocument getVisualDocument() {
        return so.kernel.client.DocumentHost.get().getWindow(getDocument());
    }

    @Override
    public Object clone() {
        return copy();
    }
}
