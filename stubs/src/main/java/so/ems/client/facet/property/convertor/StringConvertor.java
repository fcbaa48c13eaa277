/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.client.facet.property.convertor;

/** Shows a file property as text. */
public class StringConvertor {

    private static final StringConvertor INSTANCE = new StringConvertor();

    public static StringConvertor getInstance() {
        return INSTANCE;
    }

    public String toText(Object value) {
        return value == null ? "" : value.toString();
    }
}
