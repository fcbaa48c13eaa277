package un.broker.selloccriteria;

/**
 * Marker shared by the classes of the local selectivity criteria document.
 */
public interface C_SelLocCriteria {
}
