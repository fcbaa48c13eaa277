/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

/** The messages of a document, in the order they were recorded, each with its destination. */
public class MessageContainer {

    private final List<Message> messages = new ArrayList<>();
    private final List<Entry> destinations = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    synchronized void add(Message m, Entry d) {
        messages.add(m);
        destinations.add(d);
        changed(d.getShadowSource());
    }

    public synchronized Enumeration getMessages() {
        return new Vector<>(messages).elements();
    }

    public synchronized MessageDestination getMessageDestinationAt(int i) {
        return destinations.get(i);
    }

    public synchronized Message getMessageAt(int i) {
        return messages.get(i);
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized boolean hasErrors() {
        for (Message m : messages) if (m.isError()) return true;
        return false;
    }

    /** Texts of the messages, errors first marked as such. */
    public synchronized List<String> getTexts() {
        List<String> out = new ArrayList<>();
        for (Message m : messages) out.add(m.getMessage());
        return out;
    }

    int statusOf(Data d) {
        int status = Data.OK;
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++)
                if (destinations.get(i).getShadowSource() == d) {
                    if (messages.get(i).isError()) return Data.ERROR;
                    status = Data.WARNING;
                }
        }
        return status;
    }

    void clearRaisedBy(Data origin, int eventId) {
        removeIf(d -> d.raisedBy == origin && d.eventId == eventId);
    }

    void clear(Data target, int eventId) {
        removeIf(d -> d.getShadowSource() == target && (eventId < 0 || d.eventId == eventId));
    }

    public void clearAll() {
        removeIf(d -> true);
    }

    private void removeIf(Predicate<Entry> p) {
        List<Data> touched = new ArrayList<>();
        synchronized (this) {
            for (int i = destinations.size() - 1; i >= 0; i--)
                if (p.test(destinations.get(i))) {
                    touched.add(destinations.get(i).getShadowSource());
                    destinations.remove(i);
                    messages.remove(i);
                }
        }
        for (Data d : touched) changed(d);
    }

    public void addChangeListener(Runnable r) {
        listeners.add(r);
    }

    private void changed(Data d) {
        if (d != null) d.firePropertyChange("ErrorStatus", null, d.getErrorStatus());
        for (Runnable r : new ArrayList<>(listeners)) r.run();
    }

    /** The destination of a recorded message: the node in error, and which event on which node raised it. */
    static final class Entry implements MessageDestination {
        private final Data shadowSource;
        final Data raisedBy;
        final int eventId;

        Entry(Data shadowSource, Data raisedBy, int eventId) {
            this.shadowSource = shadowSource;
            this.raisedBy = raisedBy;
            this.eventId = eventId;
        }

        public Data getShadowSource() {
            return shadowSource;
        }
    }
}
