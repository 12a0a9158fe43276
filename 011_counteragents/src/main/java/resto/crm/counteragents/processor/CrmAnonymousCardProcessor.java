package resto.crm.counteragents.processor;

/**
 * Полностью анонимная карта на данный момент содержит только номер, при котором полностью заполнена сущность
 * CrmCard. Так же связана с таблицей шардов (для синхронизации), поэтому для полной совместимости крм-карта также 
 * должна быть включена во внутреннюю логику.
 * По этой причине, данный интерфейс определяет логику интеграции "анонимной" крм-карты со службой "CrmService".
 */
public interface CrmAnonymousCardProcessor {

    /**
     * Creates, updates or restores the entities linked to the card.
     */
    void processSaveOrUpdate();
    
    /**
     * Marks the linked entities as deleted.
     */
    void processDeletion();

    /**
     * Заполняет информацию по карте.
     */
    void fillCardInfo();
}
