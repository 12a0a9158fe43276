package resto.iikonet.nomenclature;

import resto.iikonet.ReplicationResult;

/**
 * The answer of the cloud service to an upload of the nomenclature.
 */
public class NomenclatureReplicationResult extends ReplicationResult {
}
