/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.client.facet;

import so.ems.client.facet.property.convertor.StringConvertor;

/** A property of the files of a file list, edited in its column through a facet. */
public class PropertyColumnWithVisualFacet {

    final String name;
    final String title;
    final Object defaultValue;
    final StringConvertor convertor;
    final VisualFacetBuilder<?> builder;

    public PropertyColumnWithVisualFacet(String name, String title, Object defaultValue, StringConvertor convertor,
            VisualFacetBuilder<?> builder) {
        this.name = name;
        this.title = title;
        this.defaultValue = defaultValue;
        this.convertor = convertor;
        this.builder = builder;
    }
}
