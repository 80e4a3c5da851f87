/*
 * Int64 codec that reports the TIMESTAMP kind and encodes like a long.
 */
package codec;

public class TimestampType extends Int64Type {

    @Override
    public TypeKind getKind() {
        return TypeKind.TIMESTAMP;
    }

}
