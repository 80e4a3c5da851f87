package app.trace;

/**
 * What a Hasher hashes: DATA is a CRC32 of the bytes.
 */
public enum HashAlgorithm {
  DATA
}
