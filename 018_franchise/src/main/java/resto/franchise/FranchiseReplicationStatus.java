/*
 * Names the states of a replication task (requesting nomenclature from the master, sending it to
 * target servers, finished, error), each carrying a human-readable description.
 */
package resto.franchise;

public enum FranchiseReplicationStatus {

    REQUESTING_FROM_MASTER("Запрос мастер-номенклатуры"), // запрашиваем сущности из мастера
    SENDING_TO_TARGET("Отправка мастер-номенклатуры"), // отправляем сущности на целевые серверы
    FINISHED("Отправка завершена"),
    ERROR("Ошибка");

    private String description;

    FranchiseReplicationStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
