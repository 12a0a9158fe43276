package resto.delivery.services.customerDuplicateCleaner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

import resto.db.XMLConverter;
import resto.front.address.Address;
import resto.front.customer.BlackListInfo;
import resto.front.customer.Customer;
import resto.front.customer.CustomerEmail;
import resto.front.customer.CustomerPhone;
import resto.front.delivery.Delivery;
import resto.front.delivery.dao.DeliveryDao;
import resto.utils.DateUtils;
import resto.utils.Util;

/**
 * Builds merge results for duplicate groups: picks a main customer and fills its gaps from the
 * others.
 */
public class CustomerDuplicatesMergeService {
    private DeliveryDao deliveryDao;
    private CustomerNormalizationService normalizationService;

    public CustomerDuplicatesMergeService(DeliveryDao deliveryDao, CustomerNormalizationService normalizationService) {
        this.deliveryDao = deliveryDao;
        this.normalizationService = normalizationService;
    }

    public Collection<CustomerDuplicatesMergeInfo> getMergeResults(Iterable<CustomerDuplicatesInfo> duplicates) {
        ArrayList<CustomerDuplicatesMergeInfo> result = new ArrayList<>();

        for (CustomerDuplicatesInfo di: duplicates) {
            // Groups with no main customer add null entries here, so callers iterating the result
            // must tolerate null.
            result.add(getMergeResult(di));
        }

        return result;
    }

    @Nullable
    public CustomerDuplicatesMergeInfo getMergeResult(CustomerDuplicatesInfo duplicate) {
        Customer mainCustomer = findMainCustomer(deliveryDao, duplicate.getDuplicates());
        // Only an empty group yields no main customer.
        if (mainCustomer == null){
            return null;
        }

        ArrayList<Customer> customersForDelete = new ArrayList<>();
        customersForDelete.addAll(duplicate.getDuplicates());
        // Removes by equality; the main customer is an element of the same group, so exactly it is
        // dropped.
        customersForDelete.remove(mainCustomer);

        // Сортируем в порядке убывания даты последнего заказа
        Collections.sort(customersForDelete, Comparator.comparing(Customer::getLastOrderDate,
                Comparator.nullsLast(Comparator.reverseOrder())));

        // Здесь строится объект, инкапсулирующий данные, полученные в результате слияния
        Customer mergedCustomer = createMergedCustomer(normalizationService, mainCustomer, customersForDelete);

        // Copies are returned so that flags set at apply time do not alter the customers held in
        // the group.
        ArrayList<Customer> clonedCustomersForDelete = new ArrayList<>();
        for (Customer customer:
             customersForDelete) {
            clonedCustomersForDelete.add(cloneCustomer(customer));
        }

        return new CustomerDuplicatesMergeInfo(duplicate, mergedCustomer, clonedCustomersForDelete);
    }

    /**
     * Возвращает объект-результат слияния дубликатов - mergedCustomer.
     *
     * При слиянии происходит удаление, дополнение или изменение следующих свойств клиента:
     * 1. Телефоны. Из телефонов удаляются дубликаты и нормализуются номера телефонов
     * 2. Адреса и email. Удаление дубликатов
     * 3. Пустые свойства клиента дополняются значениями
     *
     * @param normalizationService - сервис для нормализации данных
     * @param mainCustomer - основной клиент
     * @param customersForDelete - список дублей основного клиента для удаления
     * @return customer - объект-результат слияния дубликатов - mergedCustomer
     */
    private static Customer createMergedCustomer(CustomerNormalizationService normalizationService,
        Customer mainCustomer, Collection<Customer> customersForDelete) {

        // Копия основного клиента, в которую записываются результаты слияния
        Customer mergedCustomer = cloneCustomer(mainCustomer);

        // Набор номеров телефонов основного клиента и дубликатов для удаления.
        List<CustomerPhone> uniquePhones = mergePhones(normalizationService, mainCustomer, customersForDelete);
        // Присвоение нового набора телефонов полученному объекту с информацией о результате слияния
        mergedCustomer.setPhones(uniquePhones);

        mergedCustomer.setAddresses(mergeAddresses(normalizationService, mainCustomer, customersForDelete));
        mergedCustomer.setEmails(mergeEmails(mainCustomer, customersForDelete));

        // Основное свойство слияния клиентов - дополнение пустых свойств.
        // Пустые свойства основного клиента дополняются значениями свойств дубликатов клиента.

        mergedCustomer.setSurname(getSurname(mainCustomer, customersForDelete));
        mergedCustomer.setNick(getNick(mainCustomer, customersForDelete));
        mergedCustomer.setCardNumber(getCardNumber(mainCustomer, customersForDelete));
        mergedCustomer.setComment(getComment(mainCustomer, customersForDelete));
        mergedCustomer.setBlackListInfo(getBlackListInfo(mainCustomer, customersForDelete));

        return mergedCustomer;
    }

    private static Customer cloneCustomer(Customer source) {
        // Keeps the same id so that saving the clone updates the existing record instead of
        // creating a new one.
        return source.deepClone(source.getId());
    }

    /**
     * Метод объединения телефонов основного клиента и дубликатов
     * Нормализация номеров телефонов
     *
     * @param normalizationService - сервис для нормализации данных
     * @param mainCustomer - основной клиент
     * @param customersForDelete - список дублей основного клиента для удаления
     * @return uniquePhones - список телефонов без дублей; сначала телефоны основного клиента,
     * затем телефоны дубликатов.
     */
    private static List<CustomerPhone> mergePhones(CustomerNormalizationService normalizationService,
                                                   Customer mainCustomer, Iterable<Customer> customersForDelete) {

        List<CustomerPhone> uniquePhones = new ArrayList<>();

        // Множество с уникальными номерами телефонов
        HashSet<String> uniquePhoneNumbers = new HashSet<>();

        // вспомогательная коллекция для хранения телефонов всех дубликатов
        ArrayList<CustomerPhone> customersForDeletePhones = new ArrayList<>();
        for (Customer customer : customersForDelete) {
            customersForDeletePhones.addAll(customer.getPhones());
        }

        // Сначала добавляем телефоны основного клиента
        for (CustomerPhone phone : mainCustomer.getPhones()) {
            // Добавляем телефоны из коллекции телефонов основного клиента, которых еще нет
            String normalizedPhoneNumber = normalizationService.normalizePhone(phone.getPhoneNumber());
            if(!uniquePhoneNumbers.contains(normalizedPhoneNumber)) {
                uniquePhoneNumbers.add(normalizedPhoneNumber);
                // The main customer's phones keep their main flag; duplicates' phones are always
                // added as non-main, so at most the main customer's main phone stays main.
                uniquePhones.add(new CustomerPhone(normalizedPhoneNumber, phone.getComment(), phone.isMain()));
            }
        }

        // Добавляем телефоны дубликатов
        for (CustomerPhone phone : customersForDeletePhones) {
            // Добавляем телефоны из коллекции телефонов дубликатов, которых еще нет
            String normalizedPhoneNumber = normalizationService.normalizePhone(phone.getPhoneNumber());
            // Numbers are compared after normalization, so differently formatted copies of one
            // number collapse to the first one seen.
            if(!uniquePhoneNumbers.contains(normalizedPhoneNumber)) {
                uniquePhoneNumbers.add(normalizedPhoneNumber);
                uniquePhones.add(new CustomerPhone(normalizedPhoneNumber, phone.getComment(), false));
            }
        }

        return uniquePhones;
    }

    /**
     * Метод объединения адресов основного клиента и дубликатов
     *
     * @param normalizationService - сервис для нормализации данных
     * @param mainCustomer - основной клиент
     * @param customersForDelete - список дублей основного клиента для удаления
     * @return список адресов без дублей. Адреса дубликатов не становятся главными.
     */
    private static List<Address> mergeAddresses(CustomerNormalizationService normalizationService,
                                                Customer mainCustomer, Iterable<Customer> customersForDelete) {
        // Уникальные адреса по нормализованной строке адреса.
        // Ключ - строка адреса, значение - объект адреса
        HashMap<String,Address> uniqueMergedCustomerAddresses = new HashMap<>();

        // Добавляем адреса основного клиента; при совпадении предпочитаем главный адрес
        for (Address address : mainCustomer.getAddresses()) {
            String mapKey = normalizationService.getNormalizedAddressString(address);
            if (uniqueMergedCustomerAddresses.containsKey(mapKey)) {
                Address containedAddress = uniqueMergedCustomerAddresses.get(mapKey);
                // Among the main customer's own addresses with the same key, a main address
                // replaces a non-main one.
                if (address.isMainAddress() && !containedAddress.isMainAddress()) {
                    uniqueMergedCustomerAddresses.put(mapKey, address);
                }
            } else {
                uniqueMergedCustomerAddresses.put(mapKey, address);
            }
        }

        // Добавляем адреса дубликатов
        for (Customer customer : customersForDelete) {
            for (Address address : customer.getAddresses()) {

                Address addressForAdd = address;

                if(address.isMainAddress()){
                    // Cloned before clearing the flag so the duplicate's own address object is
                    // left unchanged.
                    addressForAdd = XMLConverter.INSTANCE.deepClone(address, false);
                    addressForAdd.setMainAddress(false);
                }

                String mapKey = normalizationService.getNormalizedAddressString(addressForAdd);
                if (!uniqueMergedCustomerAddresses.containsKey(mapKey)) {
                    uniqueMergedCustomerAddresses.put(mapKey, addressForAdd);
                }
            }
        }

        // The order of the result follows the hash map, not the order of the customers' address
        // lists.
        return new ArrayList<>(uniqueMergedCustomerAddresses.values());
    }

    @Nullable
    private static String getNick(Customer mainCustomer, Iterable<Customer> customersForDelete) {
        // An empty string is treated like null, so it is replaced by the first non-empty value
        // from the duplicates.
        if (!StringUtils.isEmpty(mainCustomer.getNick())) {
            return mainCustomer.getNick();
        }

        for (Customer customer : customersForDelete) {
            if (!StringUtils.isEmpty(customer.getNick())) {
                return customer.getNick();
            }
        }
        return null;
    }

    @Nullable
    private static String getSurname(Customer mainCustomer, Iterable<Customer> customersForDelete) {
        if (!StringUtils.isEmpty(mainCustomer.getSurname())) {
            return mainCustomer.getSurname();
        }

        // Duplicates are checked in the order given, which is by last order date, newest first.
        for (Customer customer : customersForDelete) {
            if (!StringUtils.isEmpty(customer.getSurname())) {
                return customer.getSurname();
            }
        }
        return null;

    }

    @Nullable
    private static String getCardNumber(Customer mainCustomer, Iterable<Customer> customersForDelete) {
        if (!StringUtils.isEmpty(mainCustomer.getCardNumber())) {
            return mainCustomer.getCardNumber();
        }

        for (Customer customer : customersForDelete) {
            if (!StringUtils.isEmpty(customer.getCardNumber())) {
                return customer.getCardNumber();
            }
        }
        return null;
    }

    @Nullable
    private static String getComment(Customer mainCustomer, Iterable<Customer> customersForDelete) {
        if (!StringUtils.isEmpty(mainCustomer.getComment())) {
            return mainCustomer.getComment();
        }

        for (Customer customer : customersForDelete) {
            if (!StringUtils.isEmpty(customer.getComment())) {
                return customer.getComment();
            }
        }
        return null;
    }

    /**
     * Метод объединения сообщений о черном списке основного клиента и дубликатов.
     *
     * Если основной клиент в черном списке, используется только его причина.
     * Иначе собираются причины дубликатов, находящихся в черном списке, в порядке их следования.
     * Итоговая причина ограничена 500 символами.
     *
     * @param mainCustomer - основной клиент
     * @param customersForDelete - список дублей основного клиента для удаления
     * @return BlackListInfo - сообщение о черном списке или null, если никто не в черном списке.
     */
    @Nullable
    private static BlackListInfo getBlackListInfo(Customer mainCustomer, Iterable<Customer> customersForDelete) {
        StringBuilder mergedBlackListReason  = new StringBuilder();
        // Set once the main customer or any duplicate is blacklisted; a non-blacklisted main
        // customer takes the duplicates' reasons.
        Boolean isInBlackList = false;

        if (mainCustomer.getBlackListInfo() != null && mainCustomer.getBlackListInfo().isInBlackList()) {
            // В ответ добавляем сообщение основного клиента о нахождении в ЧС
            mergedBlackListReason.append(mainCustomer.getBlackListInfo().getBlackListReason()).append(" ");
            isInBlackList = true;
        }

        if(!isInBlackList) {
            // Если основной клиент не в Черном Списке, собираем причины клиентов-дублей, находящихся в ЧС
            for (Customer customer: customersForDelete) {

                // Stops collecting after 500 characters but may still append one more reason; the
                // excess is cut below.
                if (mergedBlackListReason.length() >= BlackListInfo.MAX_REASON_LENGTH) {
                    break;
                }

                if (customer.getBlackListInfo() != null && customer.getBlackListInfo().isInBlackList()) {
                    mergedBlackListReason.append(customer.getBlackListInfo().getBlackListReason()).append(" ");
                    isInBlackList = true;
                }
            }
        }

        if(isInBlackList) {
            // Причина не должна превышать 500 символов
            return new BlackListInfo(
                    isInBlackList,
                    mergedBlackListReason.toString().substring(0, Math.min(mergedBlackListReason.length(), BlackListInfo.MAX_REASON_LENGTH))
            );
        }

        // Если нигде нет клиентов, находящихся в ЧС, то возвращаем null
        return null;
    }

    private static List<CustomerEmail>  mergeEmails(Customer mainCustomer, Iterable<Customer> customersForDelete) {

        // Уникальные email.
        // Ключ - строка email, значение - объект email
        HashMap<String, CustomerEmail> uniqueMergedCustomerEmails = new HashMap<>();

        //  Добавляем email основного клиента
        for (CustomerEmail email : mainCustomer.getEmails()) {
            // Emails are matched by exact string, so case differences produce separate entries.
            String mapKey = email.getEmail();
            if (uniqueMergedCustomerEmails.containsKey(mapKey)) {
                // Если email уже добавлен, то предпочитаем основной email,
                // иначе объединяем комментарии
                CustomerEmail containedEmail = uniqueMergedCustomerEmails.get(mapKey);
                // When a main email replaces a non-main one, the replaced entry's comment is
                // dropped, not merged.
                if (email.isMain() && !containedEmail.isMain()) {
                    uniqueMergedCustomerEmails.put(mapKey, email);

                } else {
                    // иначе объединяем комментарии
                    containedEmail.setComment(getCommonComment(containedEmail.getComment(), email.getComment()));
                }
            } else {
                uniqueMergedCustomerEmails.put(mapKey, email);
            }
        }

        //  Добавляем email дубликатов основного клиента
        for (Customer customer : customersForDelete) {
            for (CustomerEmail email : customer.getEmails()) {

                CustomerEmail emailForAdd = email;

                if (email.isMain()) {
                    emailForAdd = XMLConverter.INSTANCE.deepClone(email, false);
                    emailForAdd.setMain(false);
                }

                String mapKey = emailForAdd.getEmail();
                if (!uniqueMergedCustomerEmails.containsKey(mapKey)) {
                    uniqueMergedCustomerEmails.put(mapKey, emailForAdd);
                } else {
                    CustomerEmail containedEmail = uniqueMergedCustomerEmails.get(mapKey);
                    // The comment is merged into the object already in the map, which may be an
                    // object from the main customer's list.
                    containedEmail.setComment(getCommonComment(containedEmail.getComment(), email.getComment()));
                }
            }
        }

        return new ArrayList<>(uniqueMergedCustomerEmails.values());
    }

    @Nullable
    private static String getCommonComment(@Nullable String mainComment, @Nullable String additionalComment) {

        // An empty additional comment leaves the main one unchanged, and a comment already
        // contained in the main one is not repeated.
        if (StringUtils.isNotEmpty(additionalComment)) {

            if (!StringUtils.isNotEmpty(mainComment)) {
                return additionalComment;
            }

            if (!mainComment.contains(additionalComment)) {
                String commonComment = String.format("%s %s", mainComment, additionalComment);
                // The joined comment is limited to 500 characters, as for blacklist reasons.
                if (commonComment.length() > 500) {
                    return Util.truncateString(commonComment, 500);
                } else {
                    return commonComment;
                }
            }
        }

        return mainComment;
    }

    /**
     * The main customer has the most deliveries; on a tie, the one with the later last close time
     * wins, otherwise the earlier customer stays. Example: 3 and 3 deliveries closed last on days
     * 5 and 7 pick the second.
     */
    static @Nullable Customer findMainCustomer(DeliveryDao deliveryDao, Iterable<Customer> duplicates) {
        Customer mainCustomer  = null;
        Collection<Delivery> mainCustomerDeliveries = new ArrayList<>();

        for (Customer currentCustomer: duplicates) {
            // Queries the deliveries of every customer in the group, one query per customer.
            Collection<Delivery> currCustomerDeliveries = deliveryDao.getAllCustomerDeliveries(currentCustomer);
            if (mainCustomer == null){
                mainCustomer = currentCustomer;
                mainCustomerDeliveries = currCustomerDeliveries;

                continue;
            }

            if (currCustomerDeliveries.size() > mainCustomerDeliveries.size()){
                mainCustomer = currentCustomer;
                mainCustomerDeliveries = currCustomerDeliveries;

                continue;
            }

            // Ties with no deliveries keep the first customer met.
            if (currCustomerDeliveries.size() == mainCustomerDeliveries.size() && !currCustomerDeliveries.isEmpty()
                    && getMaxDeliveryCloseTime(currCustomerDeliveries).after(getMaxDeliveryCloseTime(mainCustomerDeliveries))) {
                mainCustomer = currentCustomer;
                mainCustomerDeliveries = currCustomerDeliveries;
            }
        }

        return mainCustomer;
    }

    private static Date getMaxDeliveryCloseTime(Iterable<Delivery> deliveries) {
        Date maxDeliveryDate = null;
        for (Delivery delivery : deliveries) {
            if (maxDeliveryDate == null) {
                // Takes the first delivery's close time as-is, which may be null; a later non-null
                // time then cannot replace it because null is never compared.
                maxDeliveryDate = delivery.getCloseTime();
            } else {
                if (delivery.getCloseTime() != null && delivery.getCloseTime().after(maxDeliveryDate)){
                    maxDeliveryDate = delivery.getCloseTime();
                }
            }
        }

        if (maxDeliveryDate == null){
            // With no close times at all, the minimum date is used so a comparison never meets
            // null.
            maxDeliveryDate =  DateUtils.MIN_DATE;
        }

        return maxDeliveryDate;
    }
}
