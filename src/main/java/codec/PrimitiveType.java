/*
 * Common base for the fixed-size int64 and double codecs.
 */
package codec;

abstract class PrimitiveType extends DataType {}
