/*
 * Maps the codes and names found in externally imported documents to the system's own entities:
 * invoices, products, stores, suppliers and users, measure units and accounts. The constructor
 * registers a default identifier class for each entity class and then loads the configuration.
 * Each resolve method asks the inherited getResolvingClass which identifier class to use and gets
 * an identifier-to-entity multimap through getMappings, which builds it once and caches it. It
 * then looks up the external code and rejects zero or several candidates. findInvoice and
 * resolveAccountByCode are static and query the DAOs and the EntityManager directly, without these
 * caches.
 */
package resto.transfer.documents;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentsDao;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.EntityResolvingStrategy;
import resto.transfer.dao.TransferDao;
import resto.transfer.mappings.ClientCodeIdentifier;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingIdentifier;
import resto.transfer.mappings.MappingStrategyKey;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.transfer.mappings.ProductMappingElementIdentifier;
import resto.transfer.mappings.StoreCodeIdentifier;
import resto.transfer.mappings.SupplierCodeIdentifier;
import resto.transfer.mappings.SupplierInnIdentifer;
import resto.transfer.mappings.UserCodeIdentifier;
import resto.transfer.settings.DocumentResolvingConfig;
import resto.transfer.settings.DocumentResolvingType;
import resto.utils.DateUtils;

public class DocumentResolvingStrategy extends EntityResolvingStrategy {
	/**
	 * Resolving key that selects the supplier-specific User strategy, kept apart from the default
	 * null key used for plain user lookups.
	 */
	public static final String SUPPLIER_RESOLVING = "Supplier";

	/**
	 * Resolving key passed when resolving products, so the product strategy for document import
	 * can be set separately from the default one.
	 */
	public static final String IMPORT_DOCUMENT_KEY = "importDocument";

	public DocumentResolvingStrategy(@Nullable Conception conception) {
		super(conception);

		// Настраиваем маппинг по умолчанию
		setStrategyForClass(null, Product.class, ProductArticleIdentifier.class, null);
		setStrategyForClass(null, Store.class, StoreCodeIdentifier.class, null);
		setStrategyForClass(null, User.class, UserCodeIdentifier.class, null);
		setStrategyForClass(SUPPLIER_RESOLVING, User.class, SupplierCodeIdentifier.class, null);

		loadConfig();
	}

	/**
	 * Ищет в системе документ (приходную/расходную накладную) по номеру.
	 * Если нашел один документ - возвращает его,
	 * Если не нашел ничего - возвращает null,
	 * Если нашел несколько кандидатов - бросает DisplayableException
	 * Возможно задавать дополнительные параметры по которым искать документ
	 * @param cls Класс документа
	 * @param externalDocument Документ извне системы, прочитанный из файла
	 * @param user опционально - поставщик
	 * @param store опционально - склад
	 * @param resolvingConfig опционально - конфигурация определения документа
	 * @param <T> Тип документа
	 * @return Документ если нашелся
	 */
	@Nullable
	public static <T extends AbstractInvoiceDocument<?>> T findInvoice(@NotNull Class<T> cls, @NotNull ExternalDocument externalDocument, @Nullable User user, @Nullable Store store, @Nullable DocumentResolvingConfig resolvingConfig) {
		DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);

		// A known system GUID skips every other criterion, CreateNew included; the result is
		// whatever the DAO returns for that GUID.
		if (externalDocument.getRmsDocumentGuid() != null) {
			return dao.getDocument(cls, externalDocument.getRmsDocumentGuid());
		}

		LocalDate date = null;
		User supplier = null;
		Store deliveryStore = null;
		// Without a config only the document number filters the query. CreateNew returns null
		// whatever documents exist. Each other listed type adds one criterion, and Supplier is
		// added only when a user was given.
		if(resolvingConfig != null){
			if(resolvingConfig.getTypes().contains(DocumentResolvingType.CreateNew))
				return null;
			if(resolvingConfig.getTypes().contains(DocumentResolvingType.Date))
				date = new LocalDate(externalDocument.getDate());
			if(resolvingConfig.getTypes().contains(DocumentResolvingType.Store))
				deliveryStore = store;
			if(resolvingConfig.getTypes().contains(DocumentResolvingType.Supplier) && user != null)
				supplier = user;
		}
		Collection<T> documentCollection = RestoServiceLocator.get(TransferDao.class).getInvoiceDocuments(cls, externalDocument.getNumber(), date, supplier, deliveryStore);
		List<T> documents = Lists.newArrayList();
		// Deleted documents are dropped in memory, so a number shared with a deleted document is
		// not reported as a duplicate.
		for(T document : documentCollection) {
			if (document.getStatus() != DocumentStatus.DELETED)
				documents.add(document);
		}
		// Если найден единственный такой документ - возвращаем его
		if (documents.size() == 1) {
			return documents.iterator().next();
		}

		// Если найдено несколько - ошибка, если ничего не найдено - возвращаем null
		if (documents.size() > 1) {
			String msg;
			// With a config the message also shows the formatted date and the supplier and store
			// names, which are null when absent. Without one it shows only the number.
			if(resolvingConfig != null)
				msg = LocalizationUtil.getMessage(RestoServerErrors.ThereAreSeveralOverhead,
					externalDocument.getNumber(),
					DateUtils.localDateFormatFunction().apply(new LocalDate(externalDocument.getDate())),
					user != null ? user.getName() : null,
					store != null ? store.getName() : null
				);
			else {
				msg = String.format(
					LocalizationUtil.getMessage(RestoServerErrors.DocumentResolvingStrategy_ThereAreSeveralOverhead),
					externalDocument.getNumber()
				);
			}
			throw new DisplayableException(msg);
		}

		return null;
	}

	@NotNull
	public Product resolveProduct(@NotNull ExternalProductDocumentItem item) {
		Class<? extends MappingIdentifier> strategy = getResolvingClass(Product.class, IMPORT_DOCUMENT_KEY);
		Multimap<MappingIdentifier,PersistedEntity> map = getMappings(Product.class, strategy);
		Collection<PersistedEntity> candidates;

		// Example: code "A-15" is looked up as an article under ProductArticleIdentifier. Under
		// ProductMappingElementIdentifier the code is parsed with Integer.valueOf, which throws
		// NumberFormatException for "A-15". Any other strategy is rejected as not implemented.
		if(strategy.equals(ProductArticleIdentifier.class))
			candidates = map.get(ProductArticleIdentifier.add(item.getProductCode()));
		else if(strategy.equals(ProductMappingElementIdentifier.class))
			candidates = map.get(ProductMappingElementIdentifier.add(Integer.valueOf(item.getProductCode()), false));
		else
			throw RestoException.format("Not Implemented: " + strategy);

		// No match and several matches raise different user-facing errors; the duplicate error
		// carries the count, e.g. 2 products with code "A-15".
		if (candidates.isEmpty()) {
			throw DisplayableException.error(RestoServerErrors.ProductCode, item.getProductCode());
		}
		if (candidates.size() != 1) {
			throw DisplayableException.error(RestoServerErrors.ProductWithCodeHasDuplicates,
							candidates.size(),
							item.getProductCode());
		}

		return (Product)candidates.iterator().next();
	}

	@NotNull
	public MeasureUnit resolveMeasureUnit(@NotNull ExternalProductDocumentItem item, @NotNull MeasureUnit defaultMeasureUnit) {
		String measureUnitName = item.getMeasureUnitName();
		// A null or blank unit name returns the default at once, without loading the unit cache.
		if (!StringUtils.hasText(measureUnitName))
			return defaultMeasureUnit;

		// The cache is filled from all non-deleted units on the first named lookup and reused
		// afterwards. Keys are unit names, so a later unit with the same name overwrites an
		// earlier one. Lookup is by exact string match.
		if (measureUnits.isEmpty()) {
			EntityManager em = RestoServiceLocator.get(EntityManager.class);
			Collection<MeasureUnit> measureUnitCollection = em.getAllNotDeletedCopy(MeasureUnit.class);
			for (MeasureUnit unit : measureUnitCollection) {
				measureUnits.put(unit.getName(), unit);
			}
		}

		MeasureUnit unit = measureUnits.get(measureUnitName);
		if (unit == null) {
			throw new DisplayableException(
							String.format(LocalizationUtil.getMessage(RestoServerErrors.UnitOfMeasureCalled),
											measureUnitName));
		}

		return unit;
	}
	/**
	 * Per-instance cache of measure units by name, filled lazily by resolveMeasureUnit.
	 */
	private final Map<String, MeasureUnit> measureUnits = Maps.newHashMap();

	@NotNull
	public Store resolveStore(@Nullable String locationCode, @Nullable String locationName) {

		Class<? extends MappingIdentifier> strategy = getResolvingClass(Store.class, null);
		Multimap<MappingIdentifier,PersistedEntity> map = getMappings(Store.class, strategy);
		Collection<PersistedEntity> candidates;

		// The code strategy looks the code up in the cached multimap. The local-id strategy
		// decodes the code to an integer and fetches that single store, and a code that does not
		// decode is rejected.
		if(strategy.equals(StoreCodeIdentifier.class))
			candidates = map.get(StoreCodeIdentifier.add(locationCode));
		else if(strategy.equals(LocalIdIdentifier.class)) {
			Integer localId = MappingIdentifier.safeDecode(locationCode);
			if (localId == null) {
				throw DisplayableException.error(RestoServerErrors.InvalidLocationCode, locationCode);
			}
			// ищем по внутреннему идентификатору
			candidates = Collections.singleton(resolvingByLocalId.getByLocalId(Store.class, localId));
		}
		else
			throw RestoException.format("Not Implemented: " + strategy);

		if (candidates.isEmpty()){
			throw DisplayableException.error(RestoServerErrors.StoreObjectCode, locationCode, locationName);
		}
		if (candidates.size() != 1) {
			throw DisplayableException.error(RestoServerErrors.StoreObjectWithCodeHasDuplicates,
							candidates.size(),
							locationCode);
		}

		return (Store)candidates.iterator().next();
	}


	@Nullable
	public User tryResolveSupplier(@Nullable String supplierCode, @Nullable String supplierInn) {
		// If both code and INN are blank it returns null without any lookup. Otherwise it
		// delegates to resolveSupplier, which throws when nothing matches.
		if (!StringUtils.hasText(supplierCode) && !StringUtils.hasText(supplierInn)){
			return null;
		}

		return resolveSupplier(supplierCode, supplierInn);
	}

	@NotNull
	public User resolveSupplier(@Nullable String supplierCode, @Nullable String supplierInn) {

		// Uses the SUPPLIER_RESOLVING strategy; a null result covers both no match and several
		// matches.
		User user = resolveUser(supplierCode, supplierInn, SUPPLIER_RESOLVING);

		if (user == null)
			throw DisplayableException.error(RestoServerErrors.ProviderIsNotFound, supplierCode,  supplierInn);

		return user;
	}

	@Nullable
	public User resolveUser(@Nullable String userCode, @Nullable String userInn, @Nullable String resolvingKey) {

		Class<? extends MappingIdentifier> strategy = getResolvingClass(User.class, resolvingKey);
		Multimap<MappingIdentifier,PersistedEntity> map = getMappings(User.class, strategy);
		Collection<PersistedEntity> candidates = Collections.emptySet();

		MappingIdentifier identifier = null;

		// The three code strategies build the identifier from userCode, and the INN strategy
		// builds it from userInn only. Any other strategy throws.
		if(strategy.equals(UserCodeIdentifier.class)) {
			identifier = UserCodeIdentifier.add(userCode);
		} else if(strategy.equals(SupplierCodeIdentifier.class)) {
			identifier = SupplierCodeIdentifier.add(userCode);
		} else if(strategy.equals(ClientCodeIdentifier.class)) {
			identifier = ClientCodeIdentifier.add(userCode);
		} else if(strategy.equals(SupplierInnIdentifer.class)) {
			identifier = SupplierInnIdentifer.add(userInn);
		}
		else
			throw RestoException.format("Not Implemented: " + strategy);


		if (identifier != null)
			candidates = map.get(identifier);


		// No match and an ambiguous match both give null, so callers cannot tell them apart.
		if (candidates.size() != 1) {
			return null;
		}

		return (User)candidates.iterator().next();
	}

	private <T extends PersistedEntity> Multimap<MappingIdentifier, PersistedEntity> getMappings(@NotNull Class<T> cls, @NotNull Class<? extends MappingIdentifier> mappingClass) {
		// The cache key pairs the entity class with the identifier class, so switching strategies
		// builds a separate map. A map is built only on the first miss for its key.
		MappingStrategyKey key = new MappingStrategyKey(cls, mappingClass);
		Multimap<MappingIdentifier, PersistedEntity> map = mappings.get(key);
		if (map == null) {
			map = createMap(cls, mappingClass);
			mappings.put(key, map);
		}

		return map;
	}

	@Nullable
	public Store getDefaultStore(@Nullable String externalCode, @Nullable String externalName, @NotNull List<ExternalDocumentItem> documentItems) {
		// An explicit header code or name wins, and resolveStore throws if it cannot be matched.
		if (StringUtils.hasText(externalCode) || StringUtils.hasText(externalName))
			return resolveStore(externalCode, externalName);
		// Определяем общий склад по позициям документа; если склады различаются - null
		Store store = null;
		// Items that carry no store are skipped, and each store item is resolved, which may throw.
		// Example: stores S1, S1 give S1; S1, S2 give null; no store items give null.
		for (ExternalDocumentItem item : documentItems) {
			if (item instanceof ExternalStoreDocumentItem) {
				ExternalStoreDocumentItem documentItem = (ExternalStoreDocumentItem) item;
				Store resolvedStore = resolveStore(documentItem.getStoreCode(), documentItem.getStoreName());
				if (store == null) {
					store = resolvedStore;
				} else {
					if (!store.equals(resolvedStore))
						return null;
				}
			}
		}
		return store;
	}

	@NotNull
	public static Account resolveAccountByCode(@NotNull String accountCode) {
		EntityManager em = RestoServiceLocator.get(EntityManager.class);
		Collection<Account> accounts = em.getAllNotDeletedCopy(Account.class);
		// Linear scan over all non-deleted accounts; the first one whose code equals accountCode
		// is returned, and Objects.equal tolerates a null account code.
		for (Account account : accounts) {
			if (Objects.equal(accountCode, account.getCode())) {
				return account;
			}
		}

		throw new DisplayableException(
						String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotBeFoundDueTo), accountCode));
	}

	@NotNull
	public Account resolveAccount(@Nullable ExternalAccount externalAccount, Account defaultAccount) {
		// A null external account or a blank code falls back to defaultAccount; otherwise an
		// unknown code throws from resolveAccountByCode.
		return externalAccount != null && StringUtils.hasText(externalAccount.getCode())
						? resolveAccountByCode(externalAccount.getCode())
						: defaultAccount;
	}
}
