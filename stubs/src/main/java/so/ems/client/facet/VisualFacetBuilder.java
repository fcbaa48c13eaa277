/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.client.facet;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;

/** Makes the editor of a file property and the facet binding it to the property's value. */
public interface VisualFacetBuilder<T> {
    T makeComponent();

    AbstractVisualFacet<T> makeFacet(Data data, T component);
}
