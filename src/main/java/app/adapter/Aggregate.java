package app.adapter;

/**
 * How an adapter connects, and the host its streams name.
 */
public class Aggregate {
  private final AggregateKind kind;
  private final Endpoint thirdParty;

  public Aggregate(AggregateKind kind, Endpoint thirdParty) {
    this.kind = kind;
    this.thirdParty = thirdParty;
  }

  public AggregateKind getKind() {
    return kind;
  }

  public Endpoint getThirdParty() {
    return thirdParty;
  }
}
