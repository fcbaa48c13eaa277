/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** Where a message points (the node in error) and which event on which node raised it. */
public class MessageDestination {

    private final Data shadowSource;
    final Data raisedBy;
    final int eventId;

    public MessageDestination(Data shadowSource, Data raisedBy, int eventId) {
        this.shadowSource = shadowSource;
        this.raisedBy = raisedBy;
        this.eventId = eventId;
    }

    public Data getShadowSource() {
        return shadowSource;
    }
}
