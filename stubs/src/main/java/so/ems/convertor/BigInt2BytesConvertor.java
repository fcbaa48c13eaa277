/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.ems.convertor;

/** Converts stored media identifiers between their number and byte forms. */
public final class BigInt2BytesConvertor {

    public static final BigInt2BytesConvertor INSTANCE = new BigInt2BytesConvertor();

    private BigInt2BytesConvertor() {
    }
}
