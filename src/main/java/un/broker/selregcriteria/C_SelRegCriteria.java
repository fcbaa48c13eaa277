package un.broker.selregcriteria;

/**
 * Marker shared by the classes of the regional selectivity criteria document.
 */
public interface C_SelRegCriteria {
}
