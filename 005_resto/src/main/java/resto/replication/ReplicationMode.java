package resto.replication;

import resto.db.DataClass;

/**
 * Direction of a replication config: data the chain office sends out or takes in.
 */
@DataClass
public enum ReplicationMode {
    /**
     * The mode of a config made without one.
     */
    INCOMING,
    OUTGOING
}
