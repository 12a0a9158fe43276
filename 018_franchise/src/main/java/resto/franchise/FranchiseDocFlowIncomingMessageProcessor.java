/*
 * Processes document-flow messages that have passed the license check by importing nomenclature,
 * when the message carries it, and then the documents.
 */
package resto.franchise;

import resto.franchise.dto.DocFlowMessageDto;
import resto.franchise.importing.FranchiseReplicationEntityUpdateContext;

public class FranchiseDocFlowIncomingMessageProcessor extends AbstractFranchiseIncomingMessageProcessor<DocFlowMessageDto> {

    public FranchiseDocFlowIncomingMessageProcessor(ConnectionGroup connectionGroup) {
        super(connectionGroup);
    }

    @Override
    protected void processMessageInternal(DocFlowMessageDto docFlowMessageDto) {
        // The replication wrapper is optional, so nomenclature is imported only when it is
        // present, and always before the documents.
        if (docFlowMessageDto.getReplicationWrapper() != null) {
            FranchiseExchangeService.importNomenclature(
                    new FranchiseReplicationEntityUpdateContext(docFlowMessageDto.getReplicationWrapper()));
        }

        FranchiseExchangeService.importDocuments(docFlowMessageDto);
    }
}
