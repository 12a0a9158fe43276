/*
 * Exchanges customer records with a remote loyalty service for the current department, in both
 * directions. doExchangeInDepartment checks that loyalty card settings are enabled for the
 * department and authorizes against the remote service. It then loads customers changed since the
 * last exported revision, filters some out and splits the rest into batches. The batches are sent
 * one after another, each carrying the revision returned for the previous one. Once every batch
 * has been sent, the returned bindings and customers are written locally and the revisions are
 * stored for the next run. The customerImporterResult field is shared across these steps: the skip
 * paths or the filtering step create it, the processing loop fills it, and doExchange(boolean)
 * returns it.
 */
package resto.iikonet.customers;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.Err;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.store.api.CustomerImporterResult;
import resto.back.store.api.CustomersImporterClient;
import resto.brand.out.BrandInfo;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.DepartmentService;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerDto;
import resto.customer.CustomerPhoneDto;
import resto.customer.CustomerSearcher;
import resto.customer.CustomerSearcherType;
import resto.customer.PersonalDataConsentStatus;
import resto.customer.address.AddressDto;
import resto.customer.address.Region;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.revisions.RevisionManager;
import resto.event.UserEventBuilder;
import resto.front.address.Address;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.card_processing.iikoCard51.IikoCard51Settings;
import resto.front.customer.Customer;
import resto.front.customer.CustomerEmail;
import resto.front.customer.CustomerIikoNetInfo;
import resto.front.customer.CustomerPhone;
import resto.front.customer.PersonalDataStatus;
import resto.front.customer.dao.CustomerDao;
import resto.front.customer.service.CustomerService;
import resto.iikonet.IikoBizExchangeParameters;
import resto.iikonet.IikoNetImporter;
import resto.iikonet.ReplicationErrorType;
import resto.iikonet.ReplicationResult;
import resto.iikonet.UploadRequest;
import resto.iikonet.UploadType;
import resto.iikonet.dao.IikoNetDao;
import resto.licensing.LicenseService;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.utils.DateUtils;
import resto.utils.PhoneUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Класс для обмена клиентами с iiko.biz.
 */
public class CustomersExchanger extends IikoNetImporter implements CustomersImporterClient {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	@NotNull private final CustomerDao customerDao;
	@NotNull private final StreetDao streetDao;
	@NotNull private final CityDao cityDao;
	@NotNull private final IikoNetDao iikoNetDao;
	@NotNull private final CustomerSearcher customerSearcher;
	@NotNull private final IikoBizRestCustomersClient client;

	/** Результаты выполнения импорта клиентов. Заполняется при каждой выгрузке */
	@Nullable private CustomerImporterResult customerImporterResult;

	/**
	 * Keeps the collaborators used across the exchange. The entity manager goes to the base
	 * importer, which exposes it as em for reading settings and regions.
	 */
	public CustomersExchanger(@NotNull EntityManager em,
							  @NotNull CustomerDao customerDao,
							  @NotNull StreetDao streetDao,
							  @NotNull CityDao cityDao,
							  @NotNull IikoNetDao iikoNetDao,
							  @NotNull CustomerSearcher customerSearcher,
							  @NotNull IikoBizRestCustomersClient client) {
		super(em);
		this.customerDao = customerDao;
		this.streetDao = streetDao;
		this.cityDao = cityDao;
		this.iikoNetDao = iikoNetDao;
		this.customerSearcher = customerSearcher;
		this.client = client;
	}

	/**
	 * Holds the customer batches by index. Lists.partition returns views over the source list, so
	 * copying the outer list copies only the list of batches, not the customers.
	 */
	public static class CustomersBatches {
		private final List<List<Customer>> batches;

		public CustomersBatches(@NotNull Collection<List<Customer>> batches) {
			this.batches = Lists.newArrayList();
			this.batches.addAll(batches);
		}

		public List<Customer> getBatchByIndex(int i) {
			return batches.get(i);
		}
	}

	/**
	 * Класс, содержащий данные для отправки клиентов в виде разбитых на пакеты списков
	 * и количества отфильтрованных клиентов.
	 */
	public static class CustomersRequests {
		/**
		 * One upload request per batch. packIntoBatches always builds at least one, so callers may
		 * read the first element without a size check.
		 */
		private final List<CustomersUploadRequest> requests = Lists.newArrayList();
		/**
		 * Number of customers actually packed, counted after filtering, so it excludes the
		 * customers counted in filteredOutCustomers.
		 */
		private final int totalCustomersCount;
		/**
		 * Set after construction by the caller, because the filtering step runs before
		 * packIntoBatches and returns its own count.
		 */
		private int filteredOutCustomers = 0;
		public CustomersRequests(Collection<CustomersUploadRequest> requests, int totalCustomersCount) {
			this.requests.addAll(requests);
			this.totalCustomersCount = totalCustomersCount;
		}

		public List<CustomersUploadRequest> getRequests() {
			return requests;
		}

		public int getTotalCustomersCount() {
			return totalCustomersCount;
		}

		public int getFilteredOutCustomers() {
			return filteredOutCustomers;
		}

		public void setFilteredOutCustomers(int filteredOutCustomers) {
			this.filteredOutCustomers = filteredOutCustomers;
		}
	}

	/**
	 * Accumulates counts over all batch answers so that one success event can report the totals
	 * for the whole run.
	 */
	public static class CustomersResultsStatistics {
		private int totalImportedCustomersCount = 0;
		private int totalBindingsCount = 0;
		public int getTotalImportedCustomers() {
			return totalImportedCustomersCount;
		}
		public void increaseImportedCustomersCount(int importedCustomersCount) {
			this.totalImportedCustomersCount += importedCustomersCount;
		}
		public int getTotalBindings() {
			return totalBindingsCount;
		}
		public void increaseBindingsCount(int bindingsCount) {
			this.totalBindingsCount += bindingsCount;
		}
	}
	private static final  String CUSTOMERS_EXCHANGE_EVENT = "customersExchangeEvent";

	/**
	 * Обмен клиентами с iiko.biz, если iikoCard5 включен для текущего подразделения.
	 * @param licenseId лицензия
	 * @param department подразделение
	 * @param parameters дополнительные параметры
	 */
	@Override
	protected void doExchangeInDepartment(Guid licenseId, DepartmentEntity department, IikoBizExchangeParameters parameters) {
		// The CRM id is sent both in the authorization call and in every upload request.
		String crmId = LicenseService.processAndGetCrmIdNotNull();
		final int batchSize = RestoServiceLocator.get(RestoProperties.class).getIikoBizCustomersReplicationBatchSize();
		// Проверяем, что iikoCard51 используется
		List<IikoCard51Settings> settingsList = em.getAllNotDeletedCopy(IikoCard51Settings.class);
		// No settings row means the loyalty card integration has never been set up, so the run
		// ends with a result that carries only the localized "disabled" message.
		if (settingsList.isEmpty()) {
			LOG.info("JMS: Customers exchange skipped. No IikoCard51Settings items found in DB. Item will be added to DB after first replication.");
			this.customerImporterResult = new CustomerImporterResult(LocalizationUtil.getMessage(
					RestoServerErrors.CustomersExchangeDisabledBecauseIikoCard51IsNotUsed, BrandInfo.LOYALTY_APP));
			return;
		} else {
			// Guava getOnlyElement throws if more than one settings row exists, so exactly one row
			// is expected here.
			IikoCard51Settings settings = Iterables.getOnlyElement(settingsList);
			// The exchange runs only when the settings are enabled and contain an entry for the
			// department that is current at the time of the call.
			if (settings.isEnabled() && settings.getDepartmentSpecific().containsKey(DepartmentService.getCurrentDepartment())) {
				// The stored exchange event is null on the first run or after resetBindings. In
				// that case no server id is sent and both revisions fall back to -1.
				CustomersExchangeEvent exchangeEvent = HibernateSession.execReadonly(iikoNetDao::getIikoNetCustomersExchangeEvent);
				UUID iikoNetServerInstanceId = exchangeEvent != null ? exchangeEvent.getServerId().toUUID() : null;

				// Проверяем есть ли у нас соединение с iiko.biz
				ReplicationResult authReplicationResult = client.authorize(
						crmId, iikoNetServerInstanceId,
						LicenseService.getCurrentLicenseHwId(),
						UploadType.CUSTOMERS_UPLOAD);
				// An authorization error of the "card not used" type ends the run quietly. Any
				// other error first saves a failure event in its own session and then goes to
				// throwIfErrorOnIikoNet, so the failure record is written before the error is
				// raised.
				if (authReplicationResult.isError()) {
					if (checkAndCreateIikoCardDisabledImporterResult(authReplicationResult))
						return;

					// Записываем в базу информацию об ошибке соединения с iiko.biz
					HibernateSession.exec(this::saveFailUserEvent);
					throwIfErrorOnIikoNet(authReplicationResult);
				}

				LOG.info(String.format("JMS: Customers exchange with iiko.biz started. Licence id: %s, crmId: %s, batchSize: %d.", licenseId, crmId, batchSize));

				// Составляем данные для запросов об отправке клиентов в iiko.biz
				// В случае, если клиентов много, они будут разбиты на пакеты, отправка которых будет осуществляться последовательно
				// Ревизия, полученная на предыдущем шаге, используется в request'е.
				CustomersRequests requests = HibernateSession.execReadonly(() -> {
					// Customers changed after this revision are loaded. With no stored event, -1
					// is passed.
					int lastExportedRevision = exchangeEvent != null ? exchangeEvent.getLastExportedRevision() : -1;
					// загружаем клиентов, изменённых после последней выгрузки
					Collection<Customer> allCustomersToReplicate = customerDao.getAllCustomers(lastExportedRevision);
					// The cast requires the parameters to be CustomersExchangeParameters. This
					// call must come before the processing loop below, because it creates
					// customerImporterResult, which that loop writes into.
					int filteredOutCustomers = filterNotUploadedCustomers(allCustomersToReplicate, ((CustomersExchangeParameters) parameters).isFilterInvalidPhones());
					CustomersRequests customersRequests = packIntoBatches(exchangeEvent, allCustomersToReplicate, batchSize, crmId, parameters.isForceReload());
					customersRequests.setFilteredOutCustomers(filteredOutCustomers);
					return customersRequests;
				});
				
				List<CustomersReplicationResult> iikoBizAnswers = Lists.newArrayList();
				int batchesCountActual = requests.getRequests().size();
				// The first batch starts from the revision stored in the request, which is the
				// last imported revision or -1. Each later batch takes the revision from the
				// previous answer. For example, with a stored value of 40 and a first answer of
				// 45, batch two is sent with 45.
				long previousBatchIikoBizRevision = requests.getRequests().get(0).getRevision();
				LOG.info(String.format("JMS: sending %d customer(s) in %d batch(es).", requests.getTotalCustomersCount(), batchesCountActual));
				// Последовательно отсылаем пакеты клиентов на iiko.biz
				// Собираем ответы на отправку.
				for (int batchNum = 0; batchNum < requests.getRequests().size(); batchNum++) {
					CustomersUploadRequest uploadRequest = requests.getRequests().get(batchNum);
					LOG.info(String.format("JMS: sending %d customer(s): batch [%d/%d].", uploadRequest.getCustomers().size(), batchNum + 1, batchesCountActual));
					// Every request was built with the same stored revision, so it is replaced
					// here with the revision chained from the previous answer.
					uploadRequest.setRevision(previousBatchIikoBizRevision);
					CustomersReplicationResult replicationResult = client.sendCustomers(uploadRequest);
					// As with authorization, a "card not used" error returns without a failure
					// event. Other errors save one before throwIfErrorOnIikoNet handles the
					// result.
					if (replicationResult.isError()) {
						if (checkAndCreateIikoCardDisabledImporterResult(replicationResult))
							return;

						// Записываем в базу информацию об ошибке отправки данных на iiko.biz
						HibernateSession.exec(this::saveFailUserEvent);
					}
					throwIfErrorOnIikoNet(replicationResult);
					iikoBizAnswers.add(replicationResult);
					// Carries the server's revision forward into the next batch request.
					previousBatchIikoBizRevision = replicationResult.getRevision();
				}

				// обрабатываем клиентов, пришедших с iiko.biz
				LOG.info("JMS: starting processing of received iiko.biz customers...");
				final CustomersResultsStatistics resultsStatistics = new CustomersResultsStatistics();
				// Answers are applied only after the send loop has finished. All of them are
				// applied in one session that also updates the revision.
				HibernateSession.execAndUpdateRevision( () -> {
					for (CustomersReplicationResult replicationResult : iikoBizAnswers) {
						// Bindings and customers are skipped for an answer whose server id differs
						// from the stored one, but the counts below still include that answer's
						// lists.
						processCustomersFromIikoNet(replicationResult);
						if (replicationResult.getCustomers() != null) {
							resultsStatistics.increaseImportedCustomersCount(replicationResult.getCustomers().size());
						}
						if (replicationResult.getCustomerBindings() != null) {
							resultsStatistics.increaseBindingsCount(replicationResult.getCustomerBindings().size());
						}
						if ((replicationResult.getInvalidPhones() != null) && replicationResult.getInvalidPhones().size() != 0){
							customerImporterResult.getInvalidPhonesInIikoCard().addAll(replicationResult.getInvalidPhones());
						}
						if ((replicationResult.getInvalidBirthdays() != null) && replicationResult.getInvalidBirthdays().size() != 0){
							customerImporterResult.getInvalidBirthdaysInIikoCard().addAll(replicationResult.getInvalidBirthdays());
						}
						// Sums the server-side filtered counts over all answers onto the value
						// created by the filtering step.
						customerImporterResult.setFilteredOutByIikoCardCustomersQuantity(customerImporterResult.getFilteredOutByIikoCardCustomersQuantity() +
								replicationResult.getFilteredOutCustomersQuantity());
					}
				});

				// Если все сошлось, записываем информацию об успешном выполнении
				HibernateSession.exec( ()-> {
					// Reports the local packed and filtered counts together with the imported
					// totals and the server-side filtered count in one success event.
					saveUserEventSuccess(requests.getTotalCustomersCount(), requests.getFilteredOutCustomers(),
							resultsStatistics.getTotalImportedCustomers(), resultsStatistics.getTotalBindings(),
							customerImporterResult.getFilteredOutByIikoCardCustomersQuantity());
				});

				// записываем информацию о последних ревизиях обмена и сервере iiko.biz
				HibernateSession.execAndUpdateRevision(() -> {
						// Only the last answer's revision is stored. The list is never empty,
						// because at least one request is always sent.
						storeEvent(iikoBizAnswers.get(iikoBizAnswers.size() - 1));
				});
				StringBuilder sb = new StringBuilder(String.format("JMS: customers exchange completed (totally %d batch(es)).", batchesCountActual));
				// The summary lists the rejected phones and birthdays only when the server
				// reported at least one filtered customer.
				if (customerImporterResult.getFilteredOutByIikoCardCustomersQuantity() != 0){
					sb.append(" Some customers were skipped in iiko.biz because of invalid data: ");
					if (customerImporterResult.getInvalidPhonesInIikoCard().size() != 0){
						sb.append(String.format("Phones: %s. ", String.join(", ", customerImporterResult.getInvalidPhonesInIikoCard())));
					}
					if (customerImporterResult.getInvalidBirthdaysInIikoCard().size() != 0){
						sb.append(String.format("Birthdays: %s. ", String.join(", ", customerImporterResult.getInvalidBirthdaysInIikoCard())));
					}
				}

				LOG.info(sb.toString());
			} else {
				LOG.info("JMS: Customers exchange with iiko.biz won't start, because iikoCard5 is not enabled.");
				// Same outcome as a missing settings row: no exchange, and a result carrying only
				// the localized message.
				this.customerImporterResult = new CustomerImporterResult(LocalizationUtil.getMessage(
						RestoServerErrors.CustomersExchangeDisabledBecauseIikoCard51IsNotUsed, BrandInfo.LOYALTY_APP));
			}
		}
	}

	/**
	 * Runs an exchange without a forced full reload. It returns whatever customerImporterResult
	 * holds once the inherited doExchange returns, and that value may be null.
	 */
	public CustomerImporterResult doExchange(boolean filterInvalid) {
		doExchange(new CustomersExchangeParameters(false, filterInvalid));
		return customerImporterResult;
	}

	public void resetBindings() {
		// Holds the inherited lock, so the reset uses the same lock object as the base importer.
		// The exchange event and the customer bindings are cleared together in one session.
		synchronized (lock) {
			HibernateSession.exec(() -> {
				// сбрасываем сохранённое событие обмена с iiko.biz
				resetIikoNetExchangeEvent();
				// сбрасываем привязки клиентов.
				customerDao.resetBindings();
			});
		}
	}

	@Override
	protected @NotNull String getUserEventType() {
		// Customer events are saved with this type by both saveUserEventSuccess and the inherited
		// failure path.
		return CUSTOMERS_EXCHANGE_EVENT;
	}

	@Override
	protected void setSpecificUserEventParameters(@NotNull UserEventBuilder builder, @NotNull UploadRequest request,
			@NotNull ReplicationResult result, @NotNull IikoBizExchangeParameters parameters) {
		// The generic per-request attribute hook always throws. This exchange writes its events
		// through saveUserEventSuccess and saveFailUserEvent instead.
		throw RestoException.format("Not implemented for " + CUSTOMERS_EXCHANGE_EVENT + ", saveUserEventSuccess() "
				+ "or saveUserEventFail() should be called.");
	}

	@Override
	protected void resetIikoNetExchangeEvent() {
		// Clearing the stored event makes the next run send no server id and use revision -1.
		iikoNetDao.resetIikoNetCustomersExchangeEvent();
	}

	/**
	 * Записывает в базу информацию об успешном выполнении экспорта и импорта клиентов с iiko.biz.
	 * @param customersExportedQuantity сколько клиентов удалось выгрузить
	 */
	private void saveUserEventSuccess(int customersExportedQuantity, int filteredOutCustomersQuantity,
									  int customersImportedQuantity, int customersBindingsImportedQuantity,
									  int filteredOutCustomersByIikoCardQuantity) {
		UserEventBuilder builder = new UserEventBuilder(getUserEventType());

		// The two filtered-out attributes are added only when positive, so a run with nothing
		// filtered leaves them off the event.
		builder.setAttribute("exchangeWithIikoBizError", false);
		builder.setAttribute("customersExportedQuantity", customersExportedQuantity);
		builder.setAttribute("customersImportedQuantity",
				customersImportedQuantity);
		builder.setAttribute("customersBindingsImportedQuantity",
				customersBindingsImportedQuantity);
		if (filteredOutCustomersQuantity > 0) {
			builder.setAttribute("customersFilteredOutQuantity",
					filteredOutCustomersQuantity);
		}
		if (filteredOutCustomersByIikoCardQuantity > 0) {
			builder.setAttribute("filteredOutByIikoCardCustomersQuantity",
					filteredOutCustomersByIikoCardQuantity);
		}

		HibernateSession.get().save(builder.getEvent());
	}

	/**
	 * Функция для разбиения полученных клиентов на пакеты нужного размера
	 *
	 * @param exchangeEvent                 нужен для определения последней ревизии выгрузки и серверного айди
	 * @param allCustomersToReplicate       все клиенты, которых нужно отправить
	 * @param batchSize                     размер пакета
	 * @param crmId                         crmId
	 * @param forceReload                   принудительная полная перезагрузка
	 * @return CustomersRequests с полем requests, содержащим разбитые на пакеты клиентов запросы
	 */
	private CustomersRequests packIntoBatches(@Nullable CustomersExchangeEvent exchangeEvent,
											  Collection<Customer> allCustomersToReplicate,
											  int batchSize, String crmId, boolean forceReload) {
		final int totalCustomersCount = allCustomersToReplicate.size();
		// Rounds the batch count up. For example, 250 customers with a batch size of 100 give (250
		// + 99) / 100 = 3 batches of 100, 100 and 50. Zero customers give 0.
		int batchesCount = (allCustomersToReplicate.size() + batchSize - 1) / batchSize;
		// With nothing to send, one request with an empty customer list is still built. This lets
		// the send loop run once and receive the server's changes.
		if (batchesCount == 0) {
			return new CustomersRequests(
					Arrays.asList(createCustomersUploadRequest(crmId, exchangeEvent, Collections.emptyList(), forceReload)),
					totalCustomersCount
			);
		} else {
			// Lists.partition needs a List, so any other collection is copied first.
			List<Customer> customers = (allCustomersToReplicate instanceof List) ?
					(List<Customer>) allCustomersToReplicate :
					Lists.newArrayList(allCustomersToReplicate);
			CustomersBatches customersBatches = new CustomersBatches(Lists.partition(customers, batchSize));
			Collection<CustomersUploadRequest> result = Lists.newArrayList();
			for (int batchNum = 0; batchNum < batchesCount; batchNum++) {
				CustomersUploadRequest uploadRequest =
						createCustomersUploadRequest(crmId, exchangeEvent, customersBatches.getBatchByIndex(batchNum), forceReload);
				result.add(uploadRequest);
			}
			return new CustomersRequests(result, totalCustomersCount);
		}
	}

	private CustomersUploadRequest createCustomersUploadRequest(String crmId,
																@Nullable CustomersExchangeEvent exchangeEvent,
																Iterable<Customer> customers,
																boolean forceReload) {
		// A null CRM id is sent as the literal "unknown".
		String crmIdNotNull = crmId != null ? crmId : "unknown";
		UUID iikoNetServerInstanceId = exchangeEvent != null ? exchangeEvent.getServerId().toUUID() : null;
		// This stored revision is replaced per batch by the send loop in doExchangeInDepartment.
		long iikoNetKnownRevision = exchangeEvent != null ? exchangeEvent.getLastImportedRevision() : -1;
		CustomersUploadRequest request =
				new CustomersUploadRequest(crmIdNotNull,
						iikoNetServerInstanceId,
						iikoNetKnownRevision, forceReload);
		List<CustomerDto> customersToSend = Lists.newArrayList();
		for (Customer customer : customers) {
			CustomerDto iikoNetCustomer = createIikoNetCustomer(customer);
			// The DTO's single phone is set to the customer's first phone. With invalid-phone
			// filtering on, that is the first phone left after filtering.
			if (!customer.getPhones().isEmpty()) {
				iikoNetCustomer.setPhone(customer.getPhones().get(0).getPhoneNumber());
			}
			customersToSend.add(iikoNetCustomer);
		}
		request.getCustomers().addAll(customersToSend);
		return request;
	}

	private void processCustomersFromIikoNet(CustomersReplicationResult replicationResult) {
		// The stored event is read again here rather than passed in, because it may have been
		// saved by an earlier answer in the same session.
		CustomersExchangeEvent exchangeEvent = iikoNetDao.getIikoNetCustomersExchangeEvent();
		UUID iikoNetId = (exchangeEvent != null) ? exchangeEvent.getServerId().toUUID() : null;
		// The server ids are compared as strings. On a mismatch the stored event is rebound to the
		// new server and saved, and this answer's bindings and customers are not applied.
		if (iikoNetId != null && !StringUtils.equals(replicationResult.getServerId().toString(), iikoNetId.toString())) {
			LOG.info(String.format("JMS: incorrect serverId, stored: %s, got %s.",
					exchangeEvent.getServerId(), replicationResult.getServerId()));
			exchangeEvent.resetServer(Guid.parseUUID(replicationResult.getServerId()));
			iikoNetDao.saveIikoNetExchangeEvent(exchangeEvent);
		} else {
			if (replicationResult.getCustomerBindings() != null) {
				LOG.info(String.format("JMS: got %d customer iiko.biz binding(s).",
						replicationResult.getCustomerBindings().size()));
				for (CustomerBinding binding : replicationResult.getCustomerBindings()) {
					bindCustomerToIikoNetCustomer(binding);
				}
			}
			if (replicationResult.getCustomers() != null) {
				LOG.info(String.format("JMS: got %d new iiko.biz customer(s).",
						replicationResult.getCustomers().size()));
				for (CustomerDto customer : replicationResult.getCustomers()) {
					createOrUpdateCustomer(customer);
				}
			}
		}
	}

	private void bindCustomerToIikoNetCustomer(CustomerBinding binding) {
		LOG.info(String.format("JMS: try bind RMS customer %s with iiko.biz customer %s.",
				binding.getRmsId(), binding.getIikoNetId()));
		// A binding whose local id matches no customer is ignored.
		Customer customer = customerDao.getCustomerByIdNullable(Guid.parseUUID(binding.getRmsId()));
		if (customer != null) {
			CustomerIikoNetInfo iikoNetInfo = new CustomerIikoNetInfo(Guid.parseUUID(binding.getIikoNetId()));
			// An existing binding is overwritten. The warning only records that a rebind happened.
			if (customer.getIikoBizInfo() != null) {
				LOG.warn.format("JMS: rebind RMS customer %s with iiko.biz customer %s",
						binding.getRmsId(),
						binding.getIikoNetId());
			}
			customer.setIikoBizInfo(iikoNetInfo);
			CustomerService.saveCustomer(customer);
		}
	}

	private void storeEvent(@NotNull CustomersReplicationResult customersReplicationResult) {
		CustomersExchangeEvent exchangeEvent = iikoNetDao.getIikoNetCustomersExchangeEvent();
		RevisionManager rm = RestoServiceLocator.get(RevisionManager.class);
		// Read after the import session has finished. The stored exported revision therefore
		// covers the revisions written by the import itself.
		int maxExportedRevision = rm.getMaxCommittedRevision();
		// On the first run a new event is created. Otherwise both revisions and the exchange date
		// are updated in place.
		if (exchangeEvent == null) {
			exchangeEvent = new IikoBizCustomersExchangeEvent(
					maxExportedRevision,
					customersReplicationResult.getRevision(),
					new Date(),
					Guid.parseUUID(customersReplicationResult.getServerId()));
		} else {
			exchangeEvent.setLastExportedRevision(maxExportedRevision);
			exchangeEvent.setLastImportedRevision(customersReplicationResult.getRevision());
			exchangeEvent.setLastExchangeDate(new Date());
		}
		iikoNetDao.saveIikoNetExchangeEvent(exchangeEvent);
	}
	
	private int filterNotUploadedCustomers(@NotNull Collection<Customer> allCustomersToReplicate, boolean filterInvalidPhones) {
		// отфильтровываем не привязанных к iiko.biz клиентов с отказом от обработки пд и без подписок на уведомления,
		// а также, если нужно, клиентов без валидных телефонов
		int filteredOutCustomers = 0;
		HashMap<String, Collection<String>> notExchangedCustomers = new HashMap<>();

		// Removes customers from the passed collection through its iterator. The collection must
		// therefore support removal, and the caller sees only the customers that remain.
		for (Iterator<Customer> customersIterator = allCustomersToReplicate.iterator(); customersIterator.hasNext();) {
			Customer customer = customersIterator.next();
			// Drops customers that are not yet bound, have explicitly refused consent (a null
			// consent is kept), and receive neither loyalty nor promotional notifications. They
			// are recorded by name with a null phone list.
			if (customer.getIikoBizInfo() == null && customer.getPersonalDataConsent() != null && !customer.getPersonalDataConsent() && !customer.isReceivesLoyaltySystemNotifications() &&
					!customer.isReceivesPromotionalNotifications()) {
				notExchangedCustomers.put(customer.getName(), null);
				customersIterator.remove();
				filteredOutCustomers++;
				continue;
			}
			if (filterInvalidPhones) {
				Iterator<CustomerPhone> customerPhoneIterator = customer.getPhones().iterator();
				Collection<String> notValidPhones = new ArrayList<>();
				while (customerPhoneIterator.hasNext()) {
					CustomerPhone phone = customerPhoneIterator.next();
					// Invalid phones are removed from the customer's own phone list. For example,
					// a customer with one valid and one invalid phone is kept with only the valid
					// one, while a customer whose every phone is invalid is dropped.
					if (!PhoneUtils.isValid(phone.getPhoneNumber())) {
						notValidPhones.add(phone.getPhoneNumber());
						customerPhoneIterator.remove();
					}
				}
				if (customer.getPhones().isEmpty()) {
					// The map is keyed by customer name, so two filtered customers with the same
					// name keep only the later entry.
					notExchangedCustomers.put(customer.getName(), notValidPhones);
					customersIterator.remove();
					filteredOutCustomers++;
				}
			}
		}
		// Creates the shared result. The total is the remaining count plus the filtered count,
		// which equals the size before filtering.
		customerImporterResult = new CustomerImporterResult(allCustomersToReplicate.size() + filteredOutCustomers, allCustomersToReplicate.size(), notExchangedCustomers);
		return filteredOutCustomers;
	}
	
	/**
	 * Two null regions match and a single null does not. Otherwise the ids are compared as
	 * case-insensitive strings.
	 */
	private static boolean regionsAreSame(Region regionFromIikoNet, resto.front.reserve.Region region){
		if (regionFromIikoNet == null && region == null){
			return true;
		} else if (region == null || regionFromIikoNet == null) {
			return false;
		}
		return StringUtils.equalsIgnoreCase(region.getId().toString(), regionFromIikoNet.getId().toString());
	}

	/**
	 * Добавляет телефон клиенту, если его еще нет.
	 * @param customer клиент
	 * @param phone телефон, который необходимо добавить
	 */
	private static void addPhoneIfNotContains(Customer customer, String phone) {
		// Phones from the remote service are only added, never removed. A number the customer
		// already has is not duplicated.
		if (!customer.containsPhone(phone)) {
			customer.getPhones().add(new CustomerPhone(phone));
		}
	}

	private static void addEmailIfNotContains(@NotNull Customer customer, @NotNull String email) {
		if (!customer.containsEmail(email)) {
			customer.getEmails().add(new CustomerEmail(email));
		}
	}

	/**
	 * Создает или обновляет клиента пришедшего с iiko.biz
	 * @param iikoNetCustomer клиент из ответа iiko.biz
	 */
	private void createOrUpdateCustomer(@NotNull CustomerDto iikoNetCustomer) {
		// Looks for an existing local customer matching the incoming DTO, using the import search
		// mode.
		Customer customer = customerSearcher.searchCustomer(iikoNetCustomer, CustomerSearcherType.CUSTOMERS_IMPORT);
		// A locally anonymized customer is never updated from the remote data.
		if ((customer != null) && (customer.getPersonalDataStatus() == PersonalDataStatus.ANONYMIZED)) {
			LOG.info(String.format("JMS: existing customer with id [%s] already anonymized.", customer.getId()));
			return;
		}
        // For a remotely anonymized customer, only the consent is updated, and only when a local
        // match exists. No new customer is created.
        if (iikoNetCustomer.isAnonymized()) {
			LOG.info(String.format("JMS: external customer with external id [%s] anonymized.", iikoNetCustomer.getExternalId()));
			if (customer == null) {
				return;
			}
			// Обновим согласие на обработку ПД
			setPersonalDataConsent(customer, iikoNetCustomer);
			CustomerService.saveCustomer(customer);
			return;
		}

		if (customer != null) {
			LOG.info(String.format("JMS: update existing customer with id [%s].", customer.getId()));
		} else {
			String iikoNetCustomerName = iikoNetCustomer.getName();
			String customerName = (iikoNetCustomerName != null) ? iikoNetCustomerName : LocalizationUtil.getMessage(RestoServerResources.Customer_Name_Not_Set);
			LOG.info(String.format("JMS: creating new customer with name %s.", customerName));
			// A new customer gets a fresh id. A missing remote name is replaced by the localized
			// "name not set" text.
			customer = new Customer(Guid.next(), null, customerName);
		}

		customer.setDeleted(iikoNetCustomer.isDeleted());

        customer.setSurname(iikoNetCustomer.getSurName());

        customer.setComment(iikoNetCustomer.getComment());

		customer.setNick(iikoNetCustomer.getNick());

		// When the DTO has no loyalty flag, it is filled in on the DTO itself. If the local
		// customer's notification flags are all the same, the promo flag is used. Otherwise the
		// local loyalty and order-status flags are used.
		if (iikoNetCustomer.isShouldReceiveLoyaltyInfo() == null) {
			if (customer.isReceivesNotificationsAllSame()) {
				iikoNetCustomer.setShouldReceiveLoyaltyInfo(iikoNetCustomer.isShouldReceivePromoActionsInfo());
				iikoNetCustomer.setShouldReceiveOrderStatusInfo(iikoNetCustomer.isShouldReceivePromoActionsInfo());
			} else {
				iikoNetCustomer.setShouldReceiveLoyaltyInfo(customer.isReceivesLoyaltySystemNotifications());
				iikoNetCustomer.setShouldReceiveOrderStatusInfo(customer.isReceivesOrderStatusNotifications());
			}
		}
		customer.setReceivesLoyaltySystemNotifications(CollectionsUtil.firstNotNullStrict(iikoNetCustomer.isShouldReceiveLoyaltyInfo(),
				iikoNetCustomer.isShouldReceivePromoActionsInfo(), false));
		customer.setReceivesOrderStatusNotifications(CollectionsUtil.firstNotNullStrict(iikoNetCustomer.isShouldReceiveOrderStatusInfo(),
				iikoNetCustomer.isShouldReceivePromoActionsInfo(), false));
		customer.setReceivesPromotionalNotifications(iikoNetCustomer.isShouldReceivePromoActionsInfo());

		if (iikoNetCustomer.getConsentStatus() != PersonalDataConsentStatus.UNKNOWN) {
			customer.setPersonalDataConsent(iikoNetCustomer.getConsentStatus() == PersonalDataConsentStatus.GIVEN);
		}
		// Each consent and processing date is applied only when present. An unparsable value
		// throws from parseConsentDate and stops the import of the remaining data.
		Date consentDateFrom = parseConsentDate(iikoNetCustomer.getPersonalDataConsentFrom(), "consentDateFrom");
		if (consentDateFrom != null) {
			customer.setConsentDateFrom(consentDateFrom);
		}
		Date consentDateTo = parseConsentDate(iikoNetCustomer.getPersonalDataConsentTo(), "consentDateTo");
		if (consentDateTo != null) {
			customer.setConsentDateTo(consentDateTo);
		}
		Date processingDateFrom = parseConsentDate(iikoNetCustomer.getPersonalDataProcessingFrom(), "processingDateFrom");
		if (processingDateFrom != null) {
			customer.setProcessingDateFrom(processingDateFrom);
		}
		Date processingDateTo = parseConsentDate(iikoNetCustomer.getPersonalDataProcessingTo(), "processingDateTo");
		if (processingDateTo != null) {
			customer.setProcessingDateTo(processingDateTo);
		}

		customer.setGender(iikoNetCustomer.getSex());

		// Unlike the consent dates, a bad birthday is only logged, and the rest of the customer is
		// still imported.
		if (iikoNetCustomer.getBirthday() != null) {
			try {
				customer.setBirthdate(DateUtils.DATE_FORMAT.parse(iikoNetCustomer.getBirthday()));
			} catch (ParseException e) {
				LOG.warn.format(e, "JMS: failed to parse birthday [%s] of customer with id [%s].",
						iikoNetCustomer.getBirthday(), customer.getId());
			}
		}

		// The name is overwritten only when the remote value is not null, so a remote null keeps
		// the local name.
		if (iikoNetCustomer.getName() != null) {
			customer.setName(iikoNetCustomer.getName());
		}

		// An existing binding is kept. The remote id is used only for customers that are not yet
		// bound.
		if (customer.getIikoBizInfo() == null && iikoNetCustomer.getId() != null) {
			customer.setIikoBizInfo(new CustomerIikoNetInfo(Guid.parseUUID(iikoNetCustomer.getId())));
		}

		if (iikoNetCustomer.getPhone() != null) {
			addPhoneIfNotContains(customer, iikoNetCustomer.getPhone());
		}
		
		if (iikoNetCustomer.getCardNumber() != null) {
			customer.setCardNumber(iikoNetCustomer.getCardNumber());
		}

		List<CustomerPhoneDto> additionalPhones = iikoNetCustomer.getAdditionalPhones();
		if (additionalPhones != null) {
			for (CustomerPhoneDto phone : additionalPhones) {
				addPhoneIfNotContains(customer, phone.getPhone());
			}
		}

		// For a single string, isNoneBlank is true only when it is not null, empty or whitespace.
		if (StringUtils.isNoneBlank(iikoNetCustomer.getEmail())) {
			addEmailIfNotContains(customer, iikoNetCustomer.getEmail());
		}

		List<AddressDto> addresses = iikoNetCustomer.getAddresses();
		if (addresses != null) {
			for (AddressDto address : addresses) {
				mergeAddress(customer, address);
			}
		}
		// This call sets the final consent from the status: GIVEN gives true, REVOKED gives false,
		// and any other status gives null.
		setPersonalDataConsent(customer, iikoNetCustomer);
		CustomerService.saveCustomer(customer);
	}

	/**
	 * Парсит дату согласия на обработку ПД
	 * @param parseDate дата
	 * @param propertyName название свойства
	 * @return Объект Date или null, если parseDate == null
	 */
	@Nullable
	private static Date parseConsentDate(@Nullable String parseDate, @NotNull String propertyName) {
		// Returns null only for a null input. A malformed date raises a wrapped error that names
		// the property.
		if (parseDate == null) {
			return null;
		} else {
			try {
				return DateUtils.DATE_FORMAT.parse(parseDate);
			} catch (ParseException e) {
				throw RestoException.wrap(e, Err.RMS_49293_1).format("Failed to parse %s: %s", propertyName, e.getMessage());
			}
		}
	}

    /**
     * Устанавливает согласие на обработку персональных данных
     *
     * @param customer               клиент в который нужно проставить согласие на обработку ПД
     * @param externalCustomer       данные клиента полученные из стороннего ресурса
     */
    private static void setPersonalDataConsent(Customer customer, CustomerDto externalCustomer) {
        Boolean personalDataConsent;
        // Any status other than GIVEN or REVOKED, UNKNOWN included, clears the consent to null.
        switch (externalCustomer.getConsentStatus()) {
            case GIVEN:
                personalDataConsent = true;
                break;
            case REVOKED:
                personalDataConsent = false;
                break;
            default:
                personalDataConsent = null;
                break;
        }
        customer.setPersonalDataConsent(personalDataConsent);
    }
    
	/**
	 * Добавляет к клиенту адрес, если его еще нет, и заполняет поля адреса.
	 * @param customer клиент
	 * @param address адрес
	 */
	private void mergeAddress(Customer customer, AddressDto address) {
		// Only house, building, flat, index and street decide whether an address already exists.
		// Those fields are set only on a new address. The secondary fields below are refreshed in
		// both cases.
		Address existingAddress = getCustomerAddress(customer, address);
		if (existingAddress == null) {
			Street street = getExistingOrCreateNewStreet(address);
			resto.front.reserve.Region region = null;
			if (address.getRegion() != null){
				// The region is loaded by the id sent from the remote side, and is null if the
				// entity manager finds none.
				Guid regionId = Guid.parseUUID(address.getRegion().getId());
				region = em.get(resto.front.reserve.Region.class, regionId);
			}
			existingAddress = new Address();
			existingAddress.setHouse(address.getHouse());
			existingAddress.setBuilding(address.getBuilding());
			existingAddress.setFlat(address.getFlat());
			existingAddress.setStreet(street);
			existingAddress.setRegion(region);
			customer.getAddresses().add(existingAddress);
		}
		existingAddress.setAdditionalInfo(address.getAdditionalInfo());
		existingAddress.setEntrance(address.getEntrance());
		existingAddress.setFloor(address.getFloor());
		existingAddress.setDoorphone(address.getDoorphone());
		existingAddress.setIndex(address.getIndex());
		// we set region only on adress creation (see above)
	}

	/**
	 * Получает из БД существующую улицу или создает новую.
	 * @param address адрес
	 * @return улица
	 */
	private Street getExistingOrCreateNewStreet(AddressDto address) {
		// A missing street maps to the shared empty street. streetsAreSame treats that street as
		// equal to a missing remote street, so the address is found again on the next import.
		if (address.getStreet() == null) {
			return streetDao.getEmptyStreet();
		}
		Guid streetId = Guid.parseUUID(address.getStreet().getId().toString());
		Street existingStreet = streetDao.getStreetByIdNullable(streetId);
		if (existingStreet != null) {
			return existingStreet;
		}
		// An unknown street id creates a street with that same id under the default city, so later
		// imports with this id find it.
		Street newStreet = new Street(streetId,
				address.getStreet().getName(),
				cityDao.getDefaultCity(),
				true);
		streetDao.saveOrUpdateStreet(newStreet);
		return newStreet;
	}

	/**
	 * @param checkedAddress проверяемый иконетовский адрес
	 * @return существующий клиентский адрес, совпадающий с данным, или null, если такого нет
	 */
	@Nullable
	private Address getCustomerAddress(Customer customer, AddressDto checkedAddress) {
		// Returns the first address that matches. The text fields are compared case-insensitively.
		for (Address address : customer.getAddresses()) {
			if (StringUtils.equalsIgnoreCase(address.getBuilding(), checkedAddress.getBuilding()) &&
					StringUtils.equalsIgnoreCase(address.getHouse(), checkedAddress.getHouse()) &&
					StringUtils.equalsIgnoreCase(address.getFlat(), checkedAddress.getFlat()) &&
					StringUtils.equalsIgnoreCase(address.getIndex(), checkedAddress.getIndex()) &&
					streetsAreSame(checkedAddress.getStreet(), address.getStreet())) {
				return address;
			}
		}
		return null;
	}

	private boolean streetsAreSame(resto.customer.address.Street streetFromIikoNet, Street street) {
		// A missing remote street matches a local address with no street or with the empty street.
		// Otherwise the ids are compared as case-insensitive strings.
		if (streetFromIikoNet == null &&
				(street == null || Objects.equals(street.getId(), streetDao.getEmptyStreet().getId()))) {
			return true;
		} else if (street == null || streetFromIikoNet == null) {
			return false;
		}
		return StringUtils.equalsIgnoreCase(street.getId().toString(), streetFromIikoNet.getId().toString());
	}

	private CustomerDto createIikoNetCustomer(@NotNull Customer customer) {
		UUID externalId = null;
		// The binding's remote id is sent as the external id, so the server can match customers
		// that are already bound. Unbound customers are sent without one.
		if (customer.getIikoBizInfo() != null && customer.getIikoBizInfo().getIikoNetId() != null) {
			externalId = customer.getIikoBizInfo().getIikoNetId().toUUID();
		}
		CustomerDto iikoNetCustomer = CustomerDto.convert(customer, externalId);
		for (Address address : customer.getAddresses()) {
			AddressDto iikoNetAddress = new AddressDto();
			iikoNetAddress.setAdditionalInfo(address.getAdditionalInfo());
			iikoNetAddress.setBuilding(address.getBuilding());
			iikoNetAddress.setFlat(address.getFlat());
			iikoNetAddress.setEntrance(address.getEntrance());
			iikoNetAddress.setFloor(address.getFloor());
			iikoNetAddress.setDoorphone(address.getDoorphone());
			iikoNetAddress.setHouse(address.getHouse());
			iikoNetAddress.setStreetName(address.getStreet().getName());
			iikoNetAddress.setIndex(address.getIndex());
            // Falls back to the default city's name when the street has no city.
            iikoNetAddress.setCityName((address.getStreet().getCity() != null) ? address.getStreet().getCity().getName()
                    : cityDao.getDefaultCity().getName());
			iikoNetAddress.setMain(address.isMainAddress());
			// The region name is sent only when the address has a region.
			if (address.getRegion() != null){
				iikoNetAddress.setRegionName(address.getRegion().getName());
			}
			iikoNetCustomer.getAddresses().add(iikoNetAddress);
		}
		return iikoNetCustomer;
	}

	/**
	 * В случае, если ошибка связана с выключенной настройкой IikoCard5, формирует специальный
	 * {@link CustomerImporterResult}, который сигнализирует о том, что "процесс выгрузки был выключен"
	 * @param authReplicationResult результат выгрузки, который показывает ошибку
	 * @return true, если CustomerImporterResult был создан
	 */
	private boolean checkAndCreateIikoCardDisabledImporterResult(@NotNull ReplicationResult authReplicationResult){
		// Only the "card not used" error type is handled here. The caller then returns without
		// saving a failure event, and every other error type gets false.
		if (authReplicationResult.getErrorType() == ReplicationErrorType.NOT_USING_IIKOCARD5) {
			customerImporterResult = new CustomerImporterResult(
					LocalizationUtil.getMessage(RestoServerErrors.CustomersExchangeDisabledBecauseIikoCard51IsNotUsed));
			LOG.info.format("JMS: Customers exchange has been skipped. %s", authReplicationResult.getErrorText());
			return true;
		}
		return false;
	}
}
