package app.adapter;

/**
 * Which side opens an adapter's connections: the appliance accepts them or initiates them.
 */
public enum AggregateKind {
  INITIATOR, ACCEPTOR
}
