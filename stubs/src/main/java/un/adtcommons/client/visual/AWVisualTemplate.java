/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

/** The page template the project's pages extend: constructor (bundle, width, height). */
public abstract class AWVisualTemplate extends AbstractAWVisualTemplate {

    private static final long serialVersionUID = 1L;

    public AWVisualTemplate(String bundle, int width, int height) {
        super(bundle, width, height);
    }
}
