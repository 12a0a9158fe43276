/*
 * Validates a batch of imported RKeeper mapping elements before they are saved. validateImport
 * loads the stored RKeeper elements of the batch's conception into the shared mappingElements map,
 * overlays the new elements by id, and rejects the batch if any element has another transfer type
 * or conception. When the import session config forbids key duplication, validateDuplication then
 * scans the merged map table by table. That map is instance state: validateImport fills it and
 * validateDuplication reads it, so validateImport must run first.
 */
package resto.transfer.rkeeper;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.ProductTreeEntity;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.MappingConst;
import resto.transfer.MappingElement;
import resto.transfer.dao.TransferDao;
import resto.transfer.settings.MappingConfig;
import resto.utils.log4j.RestoLogger;

public class MappingValidator {
	private final static RestoLogger LOG = RestoLogger.getLogger();
	
	/**
	 * Merged stored and incoming elements, keyed by element id. An incoming element with the id of
	 * a stored one replaces it, so re-importing an existing mapping does not clash with itself.
	 */
	private final Map<Guid, MappingElement> mappingElements = Maps.newHashMap();
	private final EntityManager em = RestoServiceLocator.get(EntityManager.class);

    /**
     * Проверить, что все импортируемые элементы относятся к одной интеграции RKeeper и одной концепции,
     * и при необходимости проверить отсутствие дублирования ключей.
     *
     * @param departmentEntity подразделение, из которого идет импорт, если импорт идет из конкретного
     */
    public void validateImport(@NotNull List<ByValue<MappingElement>> newElements, @Nullable DepartmentEntity departmentEntity) {
    	// Nothing to check in an empty batch; returning here also keeps get(0) below from failing.
    	if (newElements.isEmpty()) {
    		return;
    	}
    	// Only the first element decides whether the batch is treated as RKeeper; if it is not, no
    	// element is checked.
    	if (!Objects.equal(newElements.get(0).value().getTransferType(), MappingConst.R_KEEPER_TRANSFER_TYPE.getName())) {
    		return;
    	}
        Conception conception = newElements.get(0).value().getConception();
        Collection<MappingElement> currentMappingElements = RestoServiceLocator.get(TransferDao.class).getMappingElements(MappingConst.R_KEEPER_TRANSFER_TYPE.getName(), null, Collections.singleton(conception));
        for (MappingElement mappingElement : currentMappingElements) {
        	mappingElements.put(mappingElement.getId(), mappingElement);
		}
        for (ByValue<MappingElement> element : newElements) {
        	// One element with another transfer type, or with a conception other than the first
        	// element's, fails the whole batch.
        	if (!Objects.equal(element.value().getTransferType(), MappingConst.R_KEEPER_TRANSFER_TYPE.getName()) || !Objects.equal(element.value().getConception(), conception)) {
                throw DisplayableException.error(RestoServerErrors.MappingValidator_SeveralIntegrations);
        	}
            mappingElements.put(element.value().getId(), element.value());
		}
        if (!MappingConfig.INSTANCE.getImportSessionConfig().isAllowKeyDuplication()) {
        	validateDuplication(departmentEntity);
        }
    }
    
    /**
     * Groups the merged elements by RKeeper table name, then by external element id. Example: two
     * elements in the same table, both with external id 12, throw whatever native ids they point
     * to, while the same id in two different tables passes.
     */
    private void validateDuplication(@Nullable DepartmentEntity departmentEntity) {
    	Map<String, Map<String, MappingElement>> keys = Maps.newHashMap();
    	
    	for (MappingElement element : mappingElements.values()) {
    		String tableName = MappingConst.getRKeeperTableName(element.getElementType());
			Map<String, MappingElement> map = keys.get(tableName);
    		if (map == null) {
    			map = Maps.newHashMap();
    			keys.put(tableName, map);
    		}
    		LocalizableNamePersistedEntity rKeeperItem = em.get(LocalizableNamePersistedEntity.class, element.getNativeElementId());
		    // With a department given, items hidden from it are skipped and take no part in the
		    // key check.
		    if (departmentEntity != null
                && rKeeperItem instanceof ProductTreeEntity
                && !((ProductTreeEntity) rKeeperItem).isVisibleFor(departmentEntity)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("%s, id = %s, type = %s isn't visible",
                            rKeeperItem.getName(), rKeeperItem.getId(), rKeeperItem.getClass()));
                }
                continue;
            }
            MappingElement oldKey = map.put(element.getExternalElementId(), element);
    		if (oldKey != null) {
                // A different native id only adds a log line; the exception below is thrown either
                // way.
                if (!Objects.equal(oldKey.getNativeElementId(), element.getNativeElementId())) {
                    LOG.error.format("Found duplication for %s, %s", element.getExternalElementId(), element.getNativeElementId());
                }
    			LOG.error.format("Found key duplication for table: %s, key: %s", tableName, element.getExternalElementId());
				throw new DisplayableException(LocalizationUtil.getMessage(RestoServerErrors.MappingValidator_TwoObjectsWithTheKey, tableName, element.getExternalElementId()) + rKeeperItem + ", " + rKeeperItem);
    		}
    	}
    }
}
