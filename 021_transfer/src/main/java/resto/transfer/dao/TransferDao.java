package resto.transfer.dao;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.sales.CloseSessionEvent;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.Guid;
import resto.event.RestoEvent;
import resto.front.User;
import resto.transfer.MappingElement;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentType;

/**
 * DAO для загрузки/выгрузки документов
 */
public interface TransferDao {

    /**
     * Возвращает весь список {@link MappingElement маппинг-элементов}
     * @return Весь список {@link MappingElement маппинг-элементов}
     */
    @NotNull
    Collection<MappingElement> getMappingElements();

    /**
     * Поиск расходных/ приходных накладных
     * @param cls класс документа
     * @param documentNumber номер накладной
     * @param documentDate дата накладной
     * @param supplier поставщик
     * @param store склад получателя
     * @param <T> класс, наследник AbstractInvoiceDocument
     * @return коллекция расходных/ приходных накладных
     */
    @NotNull
    <T extends AbstractInvoiceDocument<?>> Collection<T> getInvoiceDocuments(
            @NotNull Class<T> cls,
            @NotNull String documentNumber,
            @Nullable LocalDate documentDate,
            @Nullable User supplier,
            @Nullable Store store);

    /**
     * Возвращает список {@link MappingElement маппинг-элементов}
     * @param transferType тип трансфера
     * @param elementTypes типы трансфера элементов
     * @param conceptions смысловой контекст, в котором действует окружение
     * @return Коллекция {@link MappingElement маппинг-элементов}
     */
    @NotNull
    Collection<MappingElement> getMappingElements(
            @NotNull String transferType,
            @Nullable List<String> elementTypes,
            @Nullable Collection<Conception> conceptions);

    /**
     * Возвращает список сессий по номеру сессии и номеру кассы
     * @param sessionNumber номер сессии
     * @param cashRegNumber номер кассы
     * @param department подразделение
     * @param conception смысловой контекст, в котором действует окружение
     * @return коллекция событий закрытия сессии
     */
    @NotNull
    Collection<CloseSessionEvent> findSessions(
            int sessionNumber,
            int cashRegNumber,
            @Nullable DepartmentEntity department,
            @Nullable Conception conception);

    /**
     * Возвращает список событий сессии
     * @param sessionId идентификатор сессии
     * @return список событий сессии
     */
    @NotNull
    Collection<RestoEvent> getSessionEvents(
            @NotNull Guid sessionId);

    /**
     * Метод который находит все документы с указанными типами (набор типов options)
     * @param options типы документов для экспорта
     * @param inOpenedPeriod флаг, если true, то документы ищутся только с даты старта периода
     * @return коллекция всех заголовков документов
     */
    Collection<ExternalDocument> getDocumentHeaders(@NotNull Set<ExternalDocumentType> options, boolean inOpenedPeriod);
}
