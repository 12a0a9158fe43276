/*
 * Handles replication wrapper messages as a two-stage exchange driven by the task status. A
 * REQUESTING_FROM_MASTER task gets the requested entities collected and is forwarded as
 * SENDING_TO_TARGET; a SENDING_TO_TARGET task has its data imported and is returned as FINISHED
 * with the data cleared. Any other status throws, which the component's listener turns into an
 * ERROR reply carrying the stack trace.
 */
package resto.franchise;

import java.util.Collection;

import resto.franchise.dto.ReplicationEntityDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.franchise.importing.FranchiseReplicationEntityUpdateContext;

public class FranchiseReplicationIncomingMessageProcessor extends
        AbstractFranchiseIncomingMessageProcessor<ReplicationWrapperDto> {

    public FranchiseReplicationIncomingMessageProcessor(ConnectionGroup connectionGroup) {
        super(connectionGroup);
    }

    @Override
    protected void processMessageInternal(ReplicationWrapperDto replicationWrapperDto) {

        FranchiseReplicationTaskObject taskObject = replicationWrapperDto.getTaskObject();

        switch (taskObject.getStatus()) {
            case REQUESTING_FROM_MASTER:
                // Собираем сущности по ID из тасков для репликации
                Collection<ReplicationEntityDto> entities = FranchiseExchangeService.collectEntities(
                        taskObject.getEntities(), taskObject.getProductFields(), taskObject.getProductGroupFields());
                replicationWrapperDto.setData(entities); // Складываем агрегированные данные в data

                taskObject.setStatus(FranchiseReplicationStatus.SENDING_TO_TARGET);
                // Отправляем
                FranchiseJmsMessaging.serializeAndSend(getConnectionGroup(), replicationWrapperDto);
                break;

            case SENDING_TO_TARGET:
                Collection<ReplicationEntityDto> entityDtoCollection = replicationWrapperDto.getData();
                // Null data is treated as an empty nomenclature: nothing is imported, but the task
                // is still reported as FINISHED.
                if (entityDtoCollection != null) {
                    FranchiseReplicationEntityUpdateContext updateContext =
                            new FranchiseReplicationEntityUpdateContext(replicationWrapperDto);
                    FranchiseExchangeService.importNomenclature(updateContext);
                } else {
                    LOG.info(String.format(
                            "Received empty nomenclature from iikoFranchise for connection '%s'",
                            getConnectionGroup()));
                }

                taskObject.setStatus(FranchiseReplicationStatus.FINISHED);
                // Очищаем data перед отправкой ответа
                replicationWrapperDto.setData(null);
                FranchiseJmsMessaging.serializeAndSend(getConnectionGroup(), replicationWrapperDto);
                break;

            // For example, a FINISHED or ERROR task arriving here throws.
            default:
                throw new RuntimeException(String.format("Wrong FranchiseReplicationStatus '%s'",
                        taskObject.getStatus()));
        }

    }

    @Override
    protected void handleLicenseNotOk(ReplicationWrapperDto replicationWrapperDto) {
        replicationWrapperDto.getTaskObject().setStatus(FranchiseReplicationStatus.ERROR);
        FranchiseJmsMessaging.serializeAndSend(getConnectionGroup(), replicationWrapperDto);
    }
}
