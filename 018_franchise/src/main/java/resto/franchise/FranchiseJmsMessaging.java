/*
 * Pushes replication data from this server to franchise connection groups over JMS queues named
 * after each connection id. Every serializeAndSend overload serializes a DTO with
 * FranchiseSerializer and hands the text to sendMessage. After each entity flush, the listener
 * filters the flushed entities per inner connection group by class and department, adds the
 * dictionary entities they reference, and sends them. It then routes production orders and non-new
 * outgoing invoices to the outer group whose representative supplier matches. Dictionary and
 * historical sales exports are separate static entry points.
 */
package resto.franchise;

import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jms.core.JmsTemplate;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.AbstractProductDocumentItem;
import resto.back.store.OutgoingInvoice;
import resto.back.store.Product;
import resto.back.store.ProductDocumentItem;
import resto.back.store.ProductGroup;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.Departmentable;
import resto.chain.corporation.MultiDepartmentableEntity;
import resto.chain.production.ProductionOrderBlank;
import resto.chain.production.ProductionOrderDocument;
import resto.core.RestoServiceLocator;
import resto.db.EntitiesFlushTask;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.FlushTaskListener;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.hibernate.HibernateSession;
import resto.devices.CashRegister;
import resto.event.RestoEvent;
import resto.franchise.dto.CounteragentConnectionGroupDto;
import resto.franchise.dto.DocFlowMessageDto;
import resto.franchise.dto.DocumentDto;
import resto.franchise.dto.ErrorMessageDto;
import resto.franchise.dto.OutgoingInvoiceDto;
import resto.franchise.dto.PingMessageDto;
import resto.franchise.dto.ProductionOrderDocumentDto;
import resto.franchise.dto.ReplicationEntityDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.franchise.dto.UpdateWrapperDto;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

import static resto.utils.DateUtils.toDate;
import static resto.web.JspHelper.logInfo;

public class FranchiseJmsMessaging {

	private static final RestoLogger LOG = RestoLogger.getLogger();

	/**
	 * Queue name format; the %s is filled with the connection id inside sendMessage.
	 */
	public static final String REPLICATION_FROM_FRANCHISE_QUEUE_FORMAT = "replication.rms.%s";

	/**
	 * Every send in this class goes through this format, so each connection group has its own
	 * outbound queue.
	 */
	public static final String REPLICATION_TO_FRANCHISE_QUEUE_FORMAT = "replication.franchise.%s";

	/**
	 * queueName is a format string, not a final queue name. Any exception, including a failed
	 * service lookup or send, is logged and rethrown wrapped in a RuntimeException, so callers see
	 * the failure.
	 */
	public static void sendMessage(@NotNull final Guid connectionId, @NotNull final String message, @NotNull final String queueName) {
		try {
			final JmsTemplate eventQueueJmsTemplate = RestoServiceLocator.get(FranchiseReplicationManager.class).getEventQueueJmsTemplate();
			// A null template means replication is off: the message is dropped with a warning that
			// shows at most about 10 KB of it.
			if (eventQueueJmsTemplate == null) {
				// replication is disabled
				LOG.warn.format("NOT sending message to franchise (replication disabled):%n%s", StringUtils.abbreviate(message, 10 * 1024));
				return;
			}
			// abbreviate with width 10*1024+3 keeps 10240 chars plus the ellipsis, so a 50000-char
			// message logs "first 10240 of 50000". With trace on, the debug line shows 0 chars and
			// leaves the full text to the trace line below.
			LOG.d(log ->
					log.format("Sending message to franchise (first %d of %d chars shown, see trace log)%s",
							LOG.isTraceEnabled() ? 0 : (Math.min(10 * 1024, message.length())), message.length(),
							LOG.isTraceEnabled() ? "" : String.format("%n%s", StringUtils.abbreviate(message, 10 * 1024 + 3))));
			LOG.trace.format("Sending message to franchise (full xml):%n%s", message);

			// With connection id X and the outbound format, the destination becomes
			// "replication.franchise.X".
			eventQueueJmsTemplate.send(String.format(queueName, connectionId.toString()), session -> session.createTextMessage(message));
		} catch (Exception e) {
			LOG.error.format(e, "Error sending update to franchise");
			throw new RuntimeException(e);
		}
	}

	/**
	 * The feature set is refreshed just before serialization; the ping and error overloads skip
	 * this step.
	 */
	public static void serializeAndSend(@NotNull final Guid fromConnectionId, @NotNull final DocFlowMessageDto docFlowMessageDto) {
		docFlowMessageDto.refreshFeatureSet();
		sendMessage(fromConnectionId, RestoServiceLocator.get(FranchiseSerializer.class).serialize(docFlowMessageDto),
				REPLICATION_TO_FRANCHISE_QUEUE_FORMAT);
	}

	public static void serializeAndSend(@NotNull final Guid fromConnectionId, @NotNull final PingMessageDto pingMessageDto) {
		sendMessage(fromConnectionId, RestoServiceLocator.get(FranchiseSerializer.class).serialize(pingMessageDto),
				REPLICATION_TO_FRANCHISE_QUEUE_FORMAT);
	}

	/**
	 * The entities are wrapped as given, with no class or department filtering, so callers must
	 * filter beforehand.
	 */
	public static void serializeAndSend(@NotNull final ConnectionGroup connectionGroup, final Collection<Entity> entities) {
		UpdateWrapperDto updateWrapperDto = new UpdateWrapperDto(entities);
		String serialized = RestoServiceLocator.get(FranchiseSerializer.class).serialize(updateWrapperDto);
		sendMessage(connectionGroup.getConnectionId(), serialized, REPLICATION_TO_FRANCHISE_QUEUE_FORMAT);
	}

	public static void serializeAndSend(@NotNull final ConnectionGroup connectionGroup, final ReplicationWrapperDto replicationWrapperDto) {
		replicationWrapperDto.refreshFeatureSet();
		String serialized = RestoServiceLocator.get(FranchiseSerializer.class).serialize(replicationWrapperDto);
		sendMessage(connectionGroup.getConnectionId(), serialized, REPLICATION_TO_FRANCHISE_QUEUE_FORMAT);
	}

	public static void serializeAndSend(@NotNull final ConnectionGroup connectionGroup, final ErrorMessageDto errorDto) {
		String serialized = RestoServiceLocator.get(FranchiseSerializer.class).serialize(errorDto);
		sendMessage(connectionGroup.getConnectionId(), serialized, REPLICATION_TO_FRANCHISE_QUEUE_FORMAT);
	}

	/**
	 * Each dictionary class is sorted by ENTITY_CLASS_ID_COMPARATOR and appended in
	 * DICTIONARY_CLASSES order, giving a stable message order. filterEntities then also drops any
	 * class missing from UPDATE_CLASSES, plus entities outside the group's departments.
	 */
	public static void serializeAndSendDictionaries(@NotNull final ConnectionGroup connectionGroup) {
		final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
		final Collection<Entity> dictionaryEntities = new ArrayList<>();
		for (Class<? extends PersistedEntity> cls : FranchiseSerializer.DICTIONARY_CLASSES) {
			final List<Entity> classEntities = new ArrayList<>(entityManager.getAll(cls));
			classEntities.sort(Entity.ENTITY_CLASS_ID_COMPARATOR);
			dictionaryEntities.addAll(classEntities);
		}
		serializeAndSend(connectionGroup, filterEntities(dictionaryEntities, connectionGroup.getDepartments()));
	}

	@NotNull
	public static FlushTaskListener createOnFlushListener() {
		return new FranchiseFlushTaskListener();
	}

	/**
	 * Routes flushed documents from inner groups to outer groups; it runs once per flush over all
	 * cloned entities.
	 */
	private static void processOutgoingDocFlow(final Map<Guid, ? extends Entity> entities) {
		final EntityManager em = RestoServiceLocator.get(EntityManager.class);
		final List<ConnectionGroup> allConnectionGroups = em.getAllNotDeletedCopy(ConnectionGroup.class);

		// If a department belongs to several inner groups, groupingBy keeps encounter order, so
		// the first such group in allConnectionGroups wins.
		final Map<DepartmentEntity, ConnectionGroup> innerConnectionGroupsByDept = allConnectionGroups.stream()
				.filter(cg -> !cg.isOuter())
				.flatMap(cg -> cg.getDepartments().stream()
						.map(dept -> new Pair<>(dept, cg)))
				.collect(Collectors.groupingBy(Pair::getFirst))
				.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, g -> g.getValue().iterator().next().getSecond()));
		final List<ConnectionGroup> outerConnectionGroups = allConnectionGroups.stream().filter(ConnectionGroup::isOuter)
				.collect(Collectors.toList());

		// Production orders are kept only where isSupplierTo holds and are sent without
		// nomenclature.
		processOutgoingDocuments(
				ProductionOrderDocument.class, entities,
				ProductionOrderDocument::isSupplierTo,
				ProductionOrderDocument::getSupplier, ProductionOrderDocument::getStoreFrom,
				ProductionOrderDocumentDto::new,
				outerConnectionGroups, innerConnectionGroupsByDept, false);

		// Outgoing invoices are kept only once they leave NEW status, and they carry their product
		// entities along.
		processOutgoingDocuments(
				OutgoingInvoice.class, entities,
				doc -> doc.getStatus() != DocumentStatus.NEW,
				AbstractInvoiceDocument::getSupplier, AbstractInvoiceDocument::getDefaultStore,
				OutgoingInvoiceDto::new,
				outerConnectionGroups, innerConnectionGroupsByDept, true);
	}

	/**
	 * Picks documents of cls from the flushed map, keeps those whose supplier represents a
	 * franchise group and whose store sits in an inner group's department. It groups them by
	 * outer/inner pair and sends one DocFlowMessageDto per pair.
	 */
	private static <TDoc extends AbstractDocument<?>> void processOutgoingDocuments(
			Class<? extends TDoc> cls, final Map<Guid, ? extends Entity> entities, @Nullable Predicate<TDoc> entitiesFilter,
			Function<TDoc, User> supplierGetter,
			Function<TDoc, Store> storeGetter,
			Function<TDoc, DocumentDto> docToDto,
			Collection<ConnectionGroup> outerConnectionGroups,
			Map<DepartmentEntity, ConnectionGroup> innerConnectionGroupsByDept,
			boolean withNomenclatureEntities) {

		// The unchecked cast follows the isInstance filter, so only cls instances reach it.
		Stream<TDoc> documents = entities.values().stream()
				.filter(cls::isInstance)
				.map(entity -> (TDoc) entity);
		if (entitiesFilter != null) {
			documents = documents.filter(entitiesFilter);
		}

		// Requiring a non-null store whose department is a map key here is what lets the grouping
		// below call storeGetter and getDepartment without null checks.
		documents = documents.filter(doc -> {
			User supplier = supplierGetter.apply(doc);
			Store store = storeGetter.apply(doc);
			return supplier != null && supplier.isRepresentsFranchiseConnectionGroup() &&
					store != null && innerConnectionGroupsByDept.keySet().contains(store.getDepartment());
		});

		// Each key pairs the first outer group listing the document's supplier among its
		// representative suppliers (null if none) with the inner group for the store's department.
		Map<OuterAndInnerConnectionGroup, List<TDoc>> docsMap = documents.collect(Collectors.groupingBy(doc ->
				new OuterAndInnerConnectionGroup(outerConnectionGroups.stream()
						.filter(cg -> cg.getRepresentativeSuppliers().contains(supplierGetter.apply(doc)))
						.findFirst().orElse(null),
						innerConnectionGroupsByDept.get(storeGetter.apply(doc).getDepartment()))));

		// Product replication here also carries container data; no extra product group fields are
		// sent.
		Set<ProductReplicatableField> additionalProductFields = Sets.newHashSet(ProductReplicatableField.CONTAINERS);
		Set<ProductGroupReplicatableField> additionalProductGroupFields = Collections.emptySet();

		for (Map.Entry<OuterAndInnerConnectionGroup, List<TDoc>> entry : docsMap.entrySet()) {
			// Documents whose supplier matches no outer group are dropped without sending.
			if (entry.getKey().getOuter() == null) {
				continue;
			}
			ReplicationWrapperDto replicationWrapperDto = null;
			if (withNomenclatureEntities) {
				// Product ids from all item lines of the group's documents are collected into a
				// set, so a product used on many lines is replicated once; lines without a product
				// are skipped.
				Set<Guid> productIds = entry.getValue().stream()
						.flatMap(doc -> doc.getItems().stream())
						.filter(item -> item instanceof AbstractProductDocumentItem)
						.map(item -> ((ProductDocumentItem) item).getProduct())
						.filter(product -> product != null)
						.map(Product::getId)
						.collect(Collectors.toSet());
				Collection<ReplicationEntityDto> collectedEntities =
						FranchiseExchangeService.collectEntities(productIds, additionalProductFields, additionalProductGroupFields);

				replicationWrapperDto = new ReplicationWrapperDto(collectedEntities);
				// The inner group is attached as the counteragent so the receiver knows whose
				// nomenclature this is.
				replicationWrapperDto.getCounteragentConnectionGroups().add(new CounteragentConnectionGroupDto(entry.getKey().getInner()));
				FranchiseReplicationTaskObject taskObject = new FranchiseReplicationTaskObject();
				taskObject.setStatus(FranchiseReplicationStatus.SENDING_TO_TARGET);
				taskObject.setProductFields(additionalProductFields);
				taskObject.setProductGroupFields(additionalProductGroupFields);
				replicationWrapperDto.setTaskObject(taskObject);
			}
			List<DocumentDto> dtos = entry.getValue().stream().map(doc -> docToDto.apply(doc)).collect(Collectors.toList());
			// The message names the outer group's connection id but travels on the inner group's
			// queue.
			DocFlowMessageDto docFlowMessageDto = new DocFlowMessageDto(entry.getKey().getOuter().getConnectionId().toUUID(),
					dtos, replicationWrapperDto);
			FranchiseJmsMessaging.serializeAndSend(entry.getKey().getInner().getConnectionId(), docFlowMessageDto);
		}
	}

	/**
	 * Exports sales events one day at a time to every given group. A null dateFrom starts at
	 * DateUtils.MIN_DATE, a null dateTo means today, and the end day itself is excluded. From day
	 * D to day D+2, the loop exports [D, D+1) and [D+1, D+2) only.
	 */
	public static void exportSalesForPeriod(@NotNull final Collection<ConnectionGroup> connectionGroups,
											@Nullable final Date dateFrom,
											@Nullable final Date dateTo,
											@Nullable final JspWriter writer) {

		LocalDate date = DateUtils.toLocalDate(dateFrom == null ? DateUtils.MIN_DATE : dateFrom);
		LocalDate localDateTo = dateTo == null ? LocalDate.now() : DateUtils.toLocalDate(dateTo);

		// Mutable holders let the Hibernate lambda report its counts; they are reset each day, so
		// each log line shows per-day totals.
		final AtomicReference<Integer> orders = new AtomicReference<>();
		final AtomicReference<Integer> items = new AtomicReference<>();
		logInfo(LOG, writer, String.format("Start exporting sales to iikoFranchise for period from %s to %s",
				DateUtils.DATE_FORMAT.format(toDate(date)),
				DateUtils.DATE_FORMAT.format(toDate(localDateTo))));

		// Each pass advances date by one day before querying, so the loop ends once date reaches
		// localDateTo.
		while (date.isBefore(localDateTo)) {
			final LocalDate start = LocalDate.from(date);
			final LocalDate end = start.plusDays(1);
			date = LocalDate.from(end);
			final List<Entity> sales = new ArrayList<>();
			orders.set(0);
			items.set(0);
			// Both queries use a half-open [start, end) range on the event date, so an event at
			// midnight falls on exactly one day.
			HibernateSession.exec(() -> {
				final List<OrderPaymentEvent> ope = HibernateSession.get().createCriteria(OrderPaymentEvent.class)
						.add(RestoEvent.DATE.greaterOrEquals(toDate(start)))
						.add(RestoEvent.DATE.lessThan(toDate(end)))
						.list();
				final List<ItemSaleEvent> ise = HibernateSession.get().createCriteria(ItemSaleEvent.class)
						.add(RestoEvent.DATE.greaterOrEquals(toDate(start)))
						.add(RestoEvent.DATE.lessThan(toDate(end)))
						.list();
				sales.addAll(ope);
				sales.addAll(ise);
				orders.set(orders.get() + ope.size());
				items.set(items.get() + ise.size());
			});
			// Days without any events are logged and skipped, with no empty message sent.
			if (sales.isEmpty()) {
				logInfo(LOG, writer, String.format("%s: There are no sales on date", DateUtils.DATE_FORMAT.format(DateUtils.toDate(start))));
				continue;
			}
			// Sales go to each group unfiltered by class or department, unlike the flush path.
			connectionGroups.forEach(connectionGroup -> FranchiseJmsMessaging.serializeAndSend(connectionGroup, sales));
			logInfo(LOG, writer, String.format("%s: Exported OrderPaymentEvent: %d, ItemSaleEvent: %d",
					DateUtils.DATE_FORMAT.format(toDate(start)), orders.get(), items.get()));
		}
	}

	/**
	 * Keeps only entities whose exact runtime class is in UPDATE_CLASSES (subclasses do not
	 * match), then applies the department filter. The LinkedHashSet drops duplicates, keeps input
	 * order, and is mutable, which the flush listener relies on when it adds dictionaries.
	 */
	private static Set<Entity> filterEntities(Collection<? extends Entity> entities, Set<DepartmentEntity> departments) {
		Stream<? extends Entity> stream = entities.stream();
		// Отфильтруем объекты нужных классов
		stream = stream.filter(e -> FranchiseSerializer.UPDATE_CLASSES.contains(e.getClass()));
		// Отфильтруем объекты, которые привязаны к отделу
		stream = filterEntitiesByDepartments(stream, departments);
		Set<Entity> result = new LinkedHashSet<>();
		stream.forEach(result::add);
		return result;
	}

	/**
	 * Adds the dictionary entities that a sale event, product, product group or payment event
	 * refers to. For products and groups it recurses up the parent chain until getParent returns
	 * null. The contains check stops the walk at a product or group already collected, so shared
	 * parents are visited once. Other entity types add nothing.
	 */
	private static void collectDictionariesBy(final Set<Entity> dictionaries, @Nullable final Entity entity) {
		if (entity != null) {
			if (entity instanceof ItemSaleEvent || entity instanceof  Product) {
				Product product = entity instanceof ItemSaleEvent ? ((ItemSaleEvent) entity).getDishInfo() : (Product)entity;
				if (!dictionaries.contains(product)) {
					dictionaries.add(product);
					dictionaries.add(product.getAccountingCategory());
					dictionaries.add(product.getPlaceType());
					dictionaries.add(product.getMainUnit());
					dictionaries.add(product.getCategory());
					dictionaries.add(product.getTaxCategory());
					collectDictionariesBy(dictionaries, product.getParent());
				}
			} else if (entity instanceof ProductGroup) {
				ProductGroup productGroup = (ProductGroup) entity;
				if (!dictionaries.contains(productGroup)) {
					dictionaries.add(productGroup);
					dictionaries.add(productGroup.getAccountingCategory());
					dictionaries.add(productGroup.getCategory());
					dictionaries.add(productGroup.getTaxCategory());
					collectDictionariesBy(dictionaries, productGroup.getParent());
				}
			} else if (entity instanceof OrderPaymentEvent) {
				final CashRegister cashRegister = ((OrderPaymentEvent) entity).getCashRegister();
				dictionaries.add(cashRegister);
			}
		}
	}

	/**
	 * Departmentable entities pass only if their department is in the set. Multi-department
	 * entities pass if their department set is null or overlaps the given set. Production order
	 * blanks pass with no department or with a listed one. Every other entity passes.
	 */
	private static Stream<? extends Entity> filterEntitiesByDepartments(final Stream<? extends Entity> entities, final Set<DepartmentEntity> departments) {
		return entities.filter(e -> {
			if (e instanceof Departmentable) {
				Departmentable departmentable = (Departmentable)e;
				return departments.contains(departmentable.getDepartment());
			} else if (e instanceof MultiDepartmentableEntity) {
				Set<DepartmentEntity> entityDepartments = ((MultiDepartmentableEntity) e).getDepartments();
				return entityDepartments == null || departments.stream().anyMatch(dept -> entityDepartments.contains(dept));
			} else if (e instanceof ProductionOrderBlank) {
				ProductionOrderBlank blank = (ProductionOrderBlank) e;
				return blank.getDepartment() == null || departments.contains(blank.getDepartment());
			}
			return true;
		});
	}

	/**
	 * Runs after each flush task; it does nothing when the flush produced no cloned entities.
	 */
	private static class FranchiseFlushTaskListener implements FlushTaskListener {

		@Override
		public void entityFlushTaskDone(EntitiesFlushTask task) {
			Map<Guid, ? extends Entity> entitiesCloned = task.getEntitiesCloned();
			if (!entitiesCloned.isEmpty()) {
				// Only inner (non-outer) groups receive plain entity updates; outer groups are
				// reached only through the document flow below.
				RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(ConnectionGroup.class)
						.stream()
						.filter(connectionGroup -> !connectionGroup.isOuter())
						.forEach(connectionGroup -> {
							Set<DepartmentEntity> departments = connectionGroup.getDepartments();
							// Отфильтруем объекты, которые привязаны к нужным подразделениям, и нужных классов
							Set<Entity> entitiesToSend = filterEntities(entitiesCloned.values(), departments);
							Set<Entity> dictionaries = new HashSet<>();
							// Для каждого объекта добавим в список справочников справочники, на который он ссылается
							entitiesToSend.forEach(entity -> collectDictionariesBy(dictionaries, entity));
							// Добавим к отправлемым объектам найденные справочники
							entitiesToSend.addAll(dictionaries);
							// Groups left with nothing to send get no message.
							if (!entitiesToSend.isEmpty()) {
								FranchiseJmsMessaging.serializeAndSend(connectionGroup, entitiesToSend);
							}
						});

				// Document routing runs after all per-group updates are sent.
				processOutgoingDocFlow(entitiesCloned);
			}
		}

		@Override
		public boolean equals(Object o) {
			// Equality depends only on the class name, so any two instances compare equal and
			// share a hash code.
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			FranchiseFlushTaskListener that = (FranchiseFlushTaskListener) o;
			return Objects.equals(getClass().getName(), that.getClass().getName());
		}

		@Override
		public int hashCode() {
			return Objects.hash(getClass().getName());
		}
	}

	/**
	 * Grouping key for outgoing documents; the outer side is null when no outer group lists the
	 * document's supplier.
	 */
	private static class OuterAndInnerConnectionGroup extends Pair<ConnectionGroup, ConnectionGroup> {
		OuterAndInnerConnectionGroup(ConnectionGroup outerConnectionGroup, ConnectionGroup innerConnectionGroup) {
			super(outerConnectionGroup, innerConnectionGroup);
		}

		@Nullable
		public ConnectionGroup getOuter() {
			return getFirst();
		}

		public ConnectionGroup getInner() {
			return getSecond();
		}
	}
}
