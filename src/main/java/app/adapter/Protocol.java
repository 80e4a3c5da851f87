package app.adapter;

/**
 * CFG adapters carry the appliance's configuration and are never opened by the test side.
 */
public enum Protocol {
  TCP, UDP, CFG
}
