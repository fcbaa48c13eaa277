/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.io.Serializable;

/**
 * A rule: apply runs when its event fires. setError and setWarning record messages on nodes; an
 * error keeps the document from verifying until the same event runs again without it.
 */
public abstract class Rule implements RuleInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private transient KernelEvent running;

    public void execute(KernelEvent event) {
        KernelEvent previous = running;
        running = event;
        Document doc = event.getDocument();
        if (doc != null) doc.getMessageContainer().clearOwnedBy(this);
        try {
            apply(event);
        } finally {
            running = previous;
        }
    }

    protected abstract void apply(KernelEvent e);

    protected void setError(Object target, Object message) {
        record(target, message, null, Data.ERROR);
    }

    protected void setError(Object target, Object message, KernelEvent event) {
        record(target, message, event, Data.ERROR);
    }

    protected void setError(Object target, Object message, Object destination, KernelEvent event) {
        record(destination != null ? destination : target, message, event, Data.ERROR);
    }

    protected void setWarning(Object target, Object message) {
        record(target, message, null, Data.WARNING);
    }

    protected void setWarning(Object target, Object message, KernelEvent event) {
        record(target, message, event, Data.WARNING);
    }

    private void record(Object target, Object message, KernelEvent event, int level) {
        Data[] targets = target instanceof Data[] ? (Data[]) target
                : target instanceof Targets ? ((Targets) target).nodes() : new Data[] {((MessageDestination) target).getShadowSource()};
        if (targets.length == 0 || targets[0] == null) return;
        Document doc = targets[0].getDocument();
        if (doc == null) return;
        Data raisedBy;
        int eventId;
        // A message for another event than the running one belongs to this rule until it runs again.
        RuleInterface owner = running != null && event != null && event.getID() != running.getID() ? this : null;
        if (running != null && (event == null || event.getID() == running.getID())) {
            raisedBy = running.origin;
            eventId = running.getID();
        } else {
            eventId = event == null ? -1 : event.getID();
            raisedBy = KernelEventConstants.isDataEvent(eventId) ? targets[0] : doc;
        }
        for (Data t : targets)
            doc.getMessageContainer().add(new Message(String.valueOf(message), level),
                    new MessageContainer.Destination(t, raisedBy, eventId, owner));
    }

    /** One message destination for several nodes. */
    protected MessageDestination getList(MessageDestination... destinations) {
        return new Targets(destinations);
    }

    static final class Targets implements MessageDestination {
        private final MessageDestination[] all;

        Targets(MessageDestination[] all) {
            this.all = all;
        }

        public Data getShadowSource() {
            return all.length == 0 ? null : all[0].getShadowSource();
        }

        Data[] nodes() {
            Data[] out = new Data[all.length];
            for (int i = 0; i < all.length; i++) out[i] = all[i].getShadowSource();
            return out;
        }
    }

    /** An error shown on a destination other than the rule's target. */
    protected void setError(Object target, Object message, MessageDestination destination) {
        record(destination != null ? destination : target, message, null, Data.ERROR);
    }
}
