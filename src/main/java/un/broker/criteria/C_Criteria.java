package un.broker.criteria;

/**
 * Marker shared by the classes of the selection criteria viewer.
 */
public interface C_Criteria {
}
