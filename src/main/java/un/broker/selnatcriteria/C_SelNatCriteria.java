package un.broker.selnatcriteria;

/**
 * Marker shared by the classes of the national selectivity criteria.
 */
public interface C_SelNatCriteria {
}
