/*
 * Imports delivery customers from CSV rows, matching each row to a customer by its phones and
 * saving all results in one session. preprocess rejects a row whose addresses 1 to 3 are
 * incomplete or too long, before any entity exists. getOrCreateEntity then finds a customer
 * through the searcher, or builds a new one, and resets the per-row address map.
 * getCustomerAddressByIndex fills that map, and postProcess copies its entries onto the customer,
 * so both rely on getOrCreateEntity having run first. Streets are cached across rows under
 * upper-cased street and city names, and any street not found is created on demand.
 */
package resto.transfer.csv.delivery;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.customer.CustomerDto;
import resto.customer.CustomerPhoneDto;
import resto.customer.CustomerSearcher;
import resto.customer.CustomerSearcherType;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.address.Address;
import resto.front.address.City;
import resto.front.address.Street;
import resto.front.address.dao.CityDao;
import resto.front.address.dao.StreetDao;
import resto.front.customer.Customer;
import resto.front.customer.dao.CustomerDao;
import resto.front.customer.service.CustomerService;
import resto.licensing.LicenseService;
import resto.licensing.RegionalFeatureId;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.replication.RevisionHelper;
import resto.transfer.csv.AbstractImporter;
import resto.transfer.csv.DataSource;
import resto.transfer.csv.Field;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.PhoneUtils;
import resto.utils.log4j.RestoLogger;

public class DeliveryImporter  extends AbstractImporter<Customer, Guid, DeliveryImporter> {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    private final StreetDao streetDao;
    private final CustomerDao customerDao;
    private final CityDao cityDao;
    private final CityImporterHelper cityImporterHelper;
    private final CustomerSearcher customerSearcher;
    /**
     * Lazily filled on the first getStreet call and kept for the importer's lifetime. Keys are
     * (upper-cased street name, upper-cased city name), and streets created during the import are
     * added so later rows reuse them.
     */
    private Map<Pair<String, String>, Street> streets;
    /**
     * Addresses of the current row keyed by address index. getOrCreateEntity replaces it with an
     * empty map, and postProcess only reads indices 0, 1 and 2.
     */
    private Map<Integer, Address> customerAddresses;

    public DeliveryImporter() {
        this(
                RestoServiceLocator.get(EntityManager.class),
                RestoServiceLocator.get(CustomerDao.class),
                RestoServiceLocator.get(StreetDao.class),
                RestoServiceLocator.get(CityDao.class),
                RestoServiceLocator.get(CityImporterHelper.class),
                RestoServiceLocator.get(CustomerSearcher.class));
    }

    public DeliveryImporter(final EntityManager entityManager,
                            final CustomerDao customerDao,
                            final StreetDao streetDao,
                            final CityDao cityDao,
                            final CityImporterHelper cityImporterHelper,
                            final CustomerSearcher customerSearcher) {
        // The field list is every DeliveryFormat constant, and "delivery" is the importer
        // identifier handed to the base class together with the localized title and description.
        super(
                Customer.class,
                Lists.newArrayList(DeliveryFormat.values()),
                null,
                LocalizationUtil.getMessage(RestoServerResources.ReferenceCustomers),
                LocalizationUtil.getMessage(RestoServerResources.LoadCustomerTableDelivery),
                "delivery",
                entityManager
        );
        this.streetDao = streetDao;
        this.customerDao = customerDao;
        this.cityDao = cityDao;
        this.cityImporterHelper = cityImporterHelper;
        this.customerSearcher = customerSearcher;
    }

    /**
     * Всегда возвращает новый ключ
     * @param fieldValues поля и их значения текущей строки
     * @return ключ
     */
    @Override
    protected Guid getKey(Map<Field, String> fieldValues) {
        // A fresh key for every row means rows are never matched by key; matching happens by phone
        // in getOrCreateEntity instead.
        return Guid.next();
    }

    /**
     * Создаём минимальную сущность для сохранения
     * @param key ключ
     * @param fieldValues значения полей
     * @return новую сущность
     */
    @Override
    protected Customer createNewEntity(Guid key, Map<Field, String> fieldValues) {
        // The revision is stamped here, and getOrCreateEntity stamps it again after calling this
        // method.
        Customer entity = new Customer(key, null, "");
        RevisionHelper.updateLocalRevision(entity);
        return entity;
    }

    /*
    Существующие сущности не используются, покупатель ищется через CustomerSearcher
     */
    @NotNull
    @Override
    protected Iterable<Customer> getExistingEntities() {
        return Collections.emptySet();
    }

    @Override
    protected DeliveryImporter getAssistant() {
        return this;
    }

    /*
    Здесь уже есть транзакция
     */
    @Override
    public boolean isTransactional() {
        return false;
    }

    /*
    Здесь получаем импортированных покупателей и сохраняем
     */
    @NotNull
    @Override
    public Collection importData(final DataSource dataSource, final Map choiceMap) {
        // The base import and the saving of every imported customer run inside a single session
        // call, so they share one unit of work. Any Throwable, checked ones included, is turned
        // into a RestoException by rethrow.
        final Collection<Customer> result = HibernateSession.execAndUpdateRevision(
                () -> {
                    try {
                        // The qualified super call is needed inside the lambda to reach the base
                        // importData. A plain importData call would re-enter this override.
                        final Collection<Customer> imported = DeliveryImporter.super.importData(dataSource, choiceMap);
                        for (Customer customer : imported) {
                            CustomerService.saveCustomer(customer);
                        }
                        return imported;
                    } catch (Throwable t) {
                        throw RestoException.rethrow(t);
                    }
                }
        );
        return result;
    }

    @Override
    protected Map preprocess(Map dataRow) {
        // Проверяем сразу все адреса до их создания
        validateAllAddresses(dataRow);
        // Validation runs before the base preprocessing, so a row with a bad address throws before
        // a customer or street is looked up or created.
        return super.preprocess(dataRow);
    }

    /**
    Проверка всех адресов, предварительно и до создания покупателя
     */
    private static void validateAllAddresses(Map<Field, String> dataRow) {
        StringBuilder checkResult = new StringBuilder();

        // All three addresses are checked and their messages concatenated, so one exception
        // reports every problem in the row. For example, address 2 with only a house gives the
        // missing-street message formatted with 2.
        for (int i = 1; i <= 3; i++) {
            checkResult.append(checkAddress(dataRow, i));
        }

        if (!checkResult.toString().isEmpty()) {
            throw new RestoException(checkResult.toString());
        }
    }

    /**
     Проверка конкретного адреса
     */
    private static String checkAddress(Map<Field, String> dataRow, int num) {
        String result = "";
        final String prefix = "ADDR_";

        // Constant names are built from the index, e.g. ADDR_2_HOUSE. valueOf throws
        // IllegalArgumentException if no such constant exists.
        final DeliveryFormat houseFormatItem = DeliveryFormat.valueOf(prefix + num + "_HOUSE");
        final DeliveryFormat streetFormatItem = DeliveryFormat.valueOf(prefix + num + "_STREET");

        final List<DeliveryFormat> addressProperies = Lists.newArrayList(
                DeliveryFormat.valueOf(prefix + num + "_APPARTM"),
                DeliveryFormat.valueOf(prefix + num + "_BUILDING"),
                DeliveryFormat.valueOf(prefix + num + "_COMMENT"),
                streetFormatItem,
                houseFormatItem
        );

        Map<Field, String> address = Maps.newHashMap();
        // Missing or blank fields are skipped. A field with text is length-checked on its
        // untrimmed value and then stored trimmed. The address counts as present if any of the
        // five fields has text, and in that case both street and house are required. So a row with
        // only ADDR_1_COMMENT filled gets both messages for address 1.
        for(final DeliveryFormat property : addressProperies) {
            final String propertyValue = dataRow.get(property);
            if (!(dataRow.containsKey(property) && StringUtils.hasText(propertyValue))) {
                continue;
            }

            checkSpecificAddressSystemValueLength(propertyValue, property);
            address.put(property, propertyValue.trim());
        }

        if (!address.isEmpty()) {
            if (!StringUtils.hasText(address.get(streetFormatItem))) {
                result = result + String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotMissStreetName), num);
            }
            if (!StringUtils.hasText(address.get(houseFormatItem))) {
                result = result + String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotMissHouse), num);
            }
        }

        return result;
    }

    /**
     Проверяет длину дома или квартиры в зависимости от признака использования ОАЭ системы адресации
     */
    private static void checkSpecificAddressSystemValueLength(@NotNull String value, @NotNull DeliveryFormat property) {
        // Only the house and apartment fields of each address are limited. Building, comment and
        // street values pass through without a length check here.
        if (property == DeliveryFormat.ADDR_1_HOUSE
                || property == DeliveryFormat.ADDR_1_APPARTM
                || property == DeliveryFormat.ADDR_2_HOUSE
                || property == DeliveryFormat.ADDR_2_APPARTM
                || property == DeliveryFormat.ADDR_3_HOUSE
                || property == DeliveryFormat.ADDR_3_APPARTM) {

            final boolean isUseUaeAddressingSystem = LicenseService.isRegionalFeatureEnabled(RegionalFeatureId.UAE_ADDRESSING_SYSTEM);
            final boolean isHouseProperty = property == DeliveryFormat.ADDR_1_HOUSE
                    || property == DeliveryFormat.ADDR_2_HOUSE
                    || property == DeliveryFormat.ADDR_3_HOUSE;

            // With the UAE addressing feature on, a house may have up to 500 characters and an
            // apartment up to 100. With it off, both are limited to 10. For example, an
            // 11-character apartment "12345678901" throws unless the feature is enabled.
            Integer maxLength = isUseUaeAddressingSystem ?
                    isHouseProperty ? 500 : 100
                    : 10;

            if (value.length() > maxLength) {
                throw Exceptions.illegalArgument(LocalizationUtil.getMessage(RestoServerErrors.TooLong),
                        value, property.getName(), maxLength);
            }
        }
    }

    /**
     * Возвращает существующую либо создаёт новую улицу по имени
     * @param streetValue улица
     * @param cityValue город (если пустой, то дефолтный)
     * @return улицу
     */
    @NotNull
    public Street getStreet(@NotNull String streetValue, @Nullable String cityValue) {
        // The first call loads all streets once, and later calls only read and extend the cache.
        if (streets == null) {
            streets = loadStreets();
        }

        if (!StringUtils.hasText(cityValue)) {
            // A blank city is replaced by the default city's name before building the key. As a
            // result, cityless rows share entries with rows that name the default city.
            cityValue = cityDao.getDefaultCity().getName();
        }

        // Both names are upper-cased, so "Main st" in "Town" and "MAIN ST" in "town" resolve to
        // the same street. A miss creates and saves the street and stores it under the same key,
        // so later rows don't create duplicates.
        Street street = streets.get(Pair.create(streetValue.toUpperCase(), cityValue.toUpperCase()));
        if (street == null) {
            street = createStreet(streetValue, cityValue);
            streets.put(Pair.create(streetValue.toUpperCase(), cityValue.toUpperCase()), street);
        }
        return street;
    }

    /**
     * Создаёт улицу и город в базе
     */
    private Street createStreet(String streetValue, String cityValue) {
        // The helper resolves the city by name, and the street is persisted immediately rather
        // than at the end of the import.
        City city = cityImporterHelper.getCity(cityValue);
        Street street = new Street(streetValue, city);
        streetDao.saveOrUpdateStreet(street);

        return street;
    }

    /**
     * Берёт из базы список всех улиц и формирует из них ассоциативный массив
     * @return Map улиц
     */
    private Map<Pair<String, String>, Street> loadStreets() {
        Collection<Street> allStreets = streetDao.getAllStreets(0);
        Map<Pair<String, String>, Street> streets = Maps.newHashMap();
        for (Street street: allStreets) {
            // A street without a city is stored with a null city in its key.
            String city = street.getCity() != null ? street.getCity().getName().toUpperCase() : null;
            streets.put(Pair.create(street.getName().toUpperCase(), city), street);
        }

        return streets;
    }

    @Override
    public boolean isClearSupported() {
        return true;
    }

    /**
     * Удаляет всех покупателей в базе
     */
    @Override
    public void clearExisting() {
        // Customers are only flagged as deleted and saved again, all inside one session call. The
        // log reports how many were flagged.
        HibernateSession.exec(
                () -> {
                    Collection<Customer> customers = customerDao.getAllCustomers(0);
                    for (Customer customer: customers) {
                        customer.setDeleted(true);
                        CustomerService.saveCustomer(customer);
                    }
                    LOG.info(String.format("All %d customers marked as deleted", customers.size()));
                }
        );
    }

    /**
     * Возвращает существующего покупателя по данным из строки файла
     * @param fieldValues значения полей
     * @return найденного покупателя по списку телефонов, если всё прошло успешно
     */
    @Nullable
    @Override
    protected Customer getOrCreateEntity(Map<Field, String> fieldValues) {
        // Проверим валидный ли телефон
        List<String> customerPhones = DeliveryFormat.splitStringWithPhones(fieldValues.get(DeliveryFormat.PHONE));

        // Invalid phones are masked here, so the user message never shows them in full.
        List<String> invalidPhones = customerPhones.stream()
            .filter(phone -> !PhoneUtils.isValid(phone))
            .map(PhoneUtils::maskPhone)
            .collect(Collectors.toList());

        // A row with no phone or any invalid phone is reported and skipped by returning null, rather than
        // aborting the whole import; the phones in the message are masked.
        if(customerPhones.isEmpty() || !invalidPhones.isEmpty()){
            message(LocalizationUtil.getMessage(RestoServerResources.Import_customer_phone_invalid,
                    customerToStringFromFieldValues(fieldValues), invalidPhones));
            return null;
        }

        // The first phone becomes the main phone and every later one an additional phone. With
        // three phones in the cell, one main and two additional phones go to the searcher.
        CustomerDto customerDto = CustomerDto.createCustomerDto(fieldValues.get(DeliveryFormat.NAME),
            fieldValues.get(DeliveryFormat.SURNAME),
            customerPhones.get(0)
        );
        for(int i = 1; i < customerPhones.size(); i++){
            CustomerPhoneDto additionalPhone = new CustomerPhoneDto(customerPhones.get(i));
            customerDto.getAdditionalPhones().add(additionalPhone);
        }

        // A null result means no customer matched, in which case a new customer with a fresh Guid
        // is built.
        Customer foundCustomer = customerSearcher.searchCustomer(customerDto, CustomerSearcherType.CSV_IMPORT);

        if(foundCustomer == null){
            foundCustomer = createNewEntity(getKey(fieldValues), fieldValues);
            RevisionHelper.updateLocalRevision(foundCustomer);
        }

        // Resetting here keeps addresses gathered for the previous row from being attached to this
        // customer. Rows rejected above return before this point and leave the map untouched.
        this.customerAddresses = new HashMap<>();
        return foundCustomer;
    }

    /**
     * Возвращает адрес по индексу адреса, создавая его при отсутствии
     * @param customer покупатель
     * @param addressIndex индекс адреса
     * @return искомый адрес
     */
    public Address getCustomerAddressByIndex(Customer customer, int addressIndex) {
        // The first request for an index creates an empty Address and remembers it. Repeated
        // requests for the same index return that same object, so several fields can fill one
        // address.
        Address address = customerAddresses.get(addressIndex);
        if (address == null) {
            address = new Address();
            customerAddresses.put(addressIndex, address);
        }
        return address;
    }

    @Override
    protected void postProcess(@NotNull Customer customer) {
        // Добавляем к покупателю все его адреса, если ещё не были добавлены
        for (int i = 0; i < 3; i++) {
            // Indices without a gathered address are skipped. Entries under indices other than 0
            // to 2 are never attached.
            Address importingAddress = customerAddresses.get(i);
            if (importingAddress == null) {
                continue;
            }

            boolean addressAlreadyExists = false;
            for (Address existingAddress : customer.getAddresses()) {
                // Duplicates are judged by Address.equals, so re-importing an address that
                // compares equal to one already on the customer adds nothing.
                if(importingAddress.equals(existingAddress)) {
                    addressAlreadyExists = true;
                    break;
                }
            }

            //Если такого адреса не было у покупателя, то добавим
            if(!addressAlreadyExists) {
                customer.getAddresses().add(importingAddress);
            }
        }

    }

    /*
    Получение строкового представления покупателя на основе полей
     */
    @NotNull
    private static String customerToStringFromFieldValues(@NotNull Map<Field, String> fieldValues) {
        // Builds a label of the form "surname name " followed by the masked first phone in the
        // localized phone format, for use in the invalid-phone message. Any part without text is
        // left out, and the result is empty when none has text.
        final String surname = fieldValues.get(DeliveryFormat.SURNAME);
        final String name = fieldValues.get(DeliveryFormat.NAME);

        final List<String> firstPhones = DeliveryFormat.splitStringWithPhones(fieldValues.get(DeliveryFormat.PHONE));
        final String firstPhone = firstPhones.isEmpty() ? null : firstPhones.get(0);

        final StringBuilder sb = new StringBuilder();
        if(StringUtils.hasText(surname)){
            sb.append(String.format("%s ", surname));
        }
        if(StringUtils.hasText(name)) {
            sb.append(String.format("%s ", name));
        }
        if(StringUtils.hasText(firstPhone)){
            sb.append(String.format(LocalizationUtil.getMessage(RestoServerResources.PhoneNumber), PhoneUtils.maskPhone(firstPhone)));
        }
        return sb.toString();
    }

}
