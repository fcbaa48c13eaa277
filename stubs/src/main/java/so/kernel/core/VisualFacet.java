/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import javax.swing.JComponent;

/**
 * Binds a Swing component to a node both ways: a change of the node shows at once; what the user
 * enters is written to the node when committed.
 */
public abstract class VisualFacet<T> {

    protected Data data;

    protected VisualFacet(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public abstract JComponent getComponent();

    /** Starts listening to the node and shows its value. */
    public abstract void connect();

    /** Stops listening. */
    public abstract void disconnect();
}
