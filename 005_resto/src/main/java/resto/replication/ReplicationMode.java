package resto.replication;

/**
 * Direction of a replication config: data the chain office sends out or takes in.
 */
public enum ReplicationMode {
    INCOMING,
    OUTGOING
}
