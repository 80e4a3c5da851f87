/*
 * Names each data type kind; DataType.toString prints it in lower case.
 */
package codec;

public enum TypeKind {

    DOUBLE, INT64, TIMESTAMP, ENUM, STRING
}
