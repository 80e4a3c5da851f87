package transport;

/**
 * How the compiled configuration reaches the appliance.
 */
public enum Transport {
  TCP, UDP
}
