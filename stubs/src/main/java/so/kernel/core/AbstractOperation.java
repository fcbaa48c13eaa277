/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.io.Serializable;

/**
 * An operation of a document, as the host's catalogue names it. It equals its own name, since the
 * project's code compares operations with strings.
 */
public class AbstractOperation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final int id;
    private final String humanName;

    public AbstractOperation(String name, int id, String humanName) {
        this.name = name;
        this.id = id;
        this.humanName = humanName == null ? name : humanName;
    }

    public String getName() {
        return name;
    }

    public int getID() {
        return id;
    }

    public String getHumanName() {
        return humanName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof String) return name.equals(o);
        return o instanceof AbstractOperation && ((AbstractOperation) o).id == id
                && ((AbstractOperation) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
