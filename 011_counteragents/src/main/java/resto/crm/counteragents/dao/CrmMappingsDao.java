/*
 * Declares lookups of mapping entities by person or by card. The Class argument picks the concrete
 * mapping type and fixes the return type, bounded by AbstractCrmPersonWithCardMapping or
 * AbstractCrmCardMapping. Collection results are marked non-null, while the try-get methods are
 * marked nullable.
 */
package resto.crm.counteragents.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.crm.counteragents.model.CrmCard;
import resto.crm.counteragents.model.CrmPerson;
import resto.crm.counteragents.processor.AbstractCrmCardMapping;
import resto.crm.counteragents.processor.AbstractCrmPersonWithCardMapping;

public interface CrmMappingsDao {

    @NotNull
    <T extends AbstractCrmPersonWithCardMapping> Collection<T> getMappingsByPerson(@NotNull Class<T> type,
                                                                                   @NotNull CrmPerson person);

    /**
     * Single-result form of getMappingsByPerson; callers must handle a null return.
     */
    @Nullable
    <T extends AbstractCrmPersonWithCardMapping> T tryGetMappingByPerson(@NotNull Class<T> type,
                                                                         @NotNull CrmPerson person);

    @NotNull
    <T extends AbstractCrmCardMapping> Collection<T> getMappingsByCard(@NotNull Class<T> type,
                                                                       @NotNull CrmCard card);

    @NotNull
    <T extends AbstractCrmCardMapping> Collection<T> getCardMappingsByPerson(@NotNull Class<T> type,
                                                                             @NotNull CrmPerson person);

    /**
     * Single-result form of getMappingsByCard; callers must handle a null return.
     */
    @Nullable
    <T extends AbstractCrmCardMapping> T tryGetSingleMappingByCard(@NotNull Class<T> type,
                                                                   @NotNull CrmCard card);

    void deleteAllMappings();

    /**
     * CrmDataImporter refuses to import when this returns more than zero.
     */
    int countAll();
}
