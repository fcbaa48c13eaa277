/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortingFocusTraversalPolicy;

/**
 * The spatial order of a page's controls: rebuilt after controls were added or moved, it makes
 * the focus go through them by rows, top to bottom and left to right.
 */
public class SpaceIndex {

    private final List<Component> order = new ArrayList<>();

    public static final Comparator<Component> BY_POSITION = Comparator.comparingInt((Component c) -> c.getY())
            .thenComparingInt(Component::getX);

    public void rebuilt(Container page) {
        order.clear();
        for (Component c : page.getComponents()) if (c.isFocusable()) order.add(c);
        order.sort(BY_POSITION);
        page.setFocusTraversalPolicy(new SortingFocusTraversalPolicy(BY_POSITION));
        page.setFocusCycleRoot(true);
    }

    public List<Component> getOrder() {
        return new ArrayList<>(order);
    }
}
