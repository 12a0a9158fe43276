/*
 * Serves the delivery plugins on front terminals and the external order channel: it registers
 * delivery terminals, exchanges delivery orders, stop lists, streets and customers, and accepts
 * external orders. Every public operation except the license query first requires the CALL_CENTER
 * or DELIVERY module, and the plugin operations find the caller's DeliveryTerminal through the
 * current terminal session. The plugin exchange in loadDeliveryOrders runs in a fixed order:
 * workload and problem logging, stop list, durations, revision check, rejection of inconsistent
 * incoming orders, saving of the rest, loading of orders newer than the plugin's revision, and
 * storing that revision. External orders pass a status check and the same consistency check, then
 * go through street, customer, terminal assignment, pricing, discount and confirmation steps
 * before they are created. The class keeps no state of its own beyond its static logger;
 * everything else is read and written through DAOs and the entity manager.
 */
package resto.frontDelivery.services;

import com.google.common.base.Objects;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.pricing.ClientPriceCategory;
import resto.back.store.Product;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.stopList.service.DeliveryStopListService;
import resto.delivery.terminal.DeliveryPluginProtocol;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalExchangeState;
import resto.delivery.terminal.DeliveryTerminalSettings;
import resto.delivery.terminal.DeliveryTerminalTimeZoneCheckInfo;
import resto.delivery.terminal.DeliveryTerminalTimeZoneInfo;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.devices.Terminal;
import resto.front.address.Address;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;
import resto.front.card.DiscountCardType;
import resto.front.customer.BlackListAddressInfo;
import resto.front.customer.Customer;
import resto.front.customer.CustomerEmail;
import resto.front.customer.CustomerPhone;
import resto.front.customer.dao.CustomerDao;
import resto.front.delivery.ActionOnValidationRejection;
import resto.front.delivery.AutoAssignDeliveryTerminalSettings;
import resto.front.delivery.DeliveryCancelCause;
import resto.front.delivery.DeliveryProblem;
import resto.front.delivery.DeliveryRestrictionItem;
import resto.front.delivery.DeliveryRestrictions;
import resto.front.delivery.DeliveryRestrictionsMode;
import resto.front.delivery.DeliveryStatus;
import resto.front.delivery.terminalDeliveryDuration.TerminalDeliveryDurationService;
import resto.front.delivery.terminalWorkload.DeliveryTerminalWorkload;
import resto.front.delivery.terminalWorkload.DeliveryTerminalWorkloadService;
import resto.frontDelivery.checkers.CheckerResult;
import resto.frontDelivery.checkers.IncompatibilityDeliveryOrderChecker;
import resto.frontDelivery.checkers.InconsistentCustomerChecker;
import resto.frontDelivery.checkers.InconsistentDeliveryOrderChecker;
import resto.frontDelivery.checkers.InconsistentMarketingSourceChecker;
import resto.frontDelivery.checkers.InconsistentStreetChecker;
import resto.frontDelivery.checkers.ProductPriceListChecker;
import resto.frontDelivery.converters.CustomerConverter;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.converters.StreetConverter;
import resto.frontDelivery.converters.TerminalWorkloadConverter;
import resto.frontDelivery.dto.AutoAssignResult;
import resto.frontDelivery.dto.CheckExternalDeliveryResult;
import resto.frontDelivery.dto.ExternalDeliveryUpdate;
import resto.frontDelivery.dto.FrontDeliveryUpdate;
import resto.frontDelivery.dto.customer.AddressDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.customer.CustomerEmailDto;
import resto.frontDelivery.dto.customer.CustomerPhoneDto;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.marketing.MarketingSourceDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemStatusDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.stopList.StopListDto;
import resto.frontDelivery.dto.stopList.StopListItemDto;
import resto.frontDelivery.dto.street.StreetDto;
import resto.frontDelivery.dto.terminal.DeliveryTerminalRegistrationResult;
import resto.frontDelivery.dto.terminal.DeliveryTerminalSettingsDto;
import resto.frontDelivery.dto.terminal.DeliveryTerminalTimeZoneInfoDto;
import resto.frontDelivery.dto.terminalDeliveryDurationDto.TerminalDeliveryDurationDto;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.replication.ServerInstance;
import resto.rpc.NotAuthorized;
import resto.rpc.NotLicensed;
import resto.rpc.NotTransacted;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.Pair;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;
import resto.utils.timezone.TimeZoneUtils;

/**
 * Фронт-методы доставки, приходящие с front-клиентов плагинов доставок
 */

@RemoteService(name = "frontDeliveryOrders")
@RefuseWhileStarting
@VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED)
public class DeliveryOrdersFrontService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Returns true when either CALL_CENTER or DELIVERY is present, so a server licensed only for
     * DELIVERY also answers true; it runs no license guard of its own.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @NotAuthorized
    @NotTransacted
    @NotLicensed
    public static boolean isCallCenterModuleLicensed() {
        return isCallCenter() || isDelivery();
    }

    /**
     * Several branches below treat a server with this module as a call center, which may register
     * terminals for any department and may auto-assign external orders.
     */
    private static boolean isCallCenter() {
        return LicenseService.isModulePresent(ModuleId.CALL_CENTER.getValue());
    }

    /**
     * A server that has this module but not CALL_CENTER is treated below as a single-terminal
     * delivery server bound to its own department.
     */
    private static boolean isDelivery() {
        return LicenseService.isModulePresent(ModuleId.DELIVERY.getValue());
    }

    /**
     * Guard at the start of the registration, exchange and external order paths; it throws a
     * RestoException unless at least one of the two modules is present, so nothing after it runs
     * on an unlicensed server.
     */
    private static void checkIsCallCenterOrDeliveryModuleLicensed() {
        if (!isCallCenter() && !isDelivery()) {
            throw RestoException.format("Module CALL_CENTER or DELIVERY are not licensed.");
        }
    }

    /**
     * Creates or updates the DeliveryTerminal bound to the calling terminal session and returns
     * its id together with the time zone check text. An existing terminal is returned untouched
     * only when settings were sent and shouldSaveDeliveryTerminal finds no difference; with null
     * settings an existing terminal is still saved, after its department is filled in if it had
     * none.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false, write = true)
    @NotNull
    public static DeliveryTerminalRegistrationResult registerDeliveryTerminalWithTimeZoneCheck(
            @Arg("departmentEntityId") @NotNull Guid departmentEntityId,
            @Arg("terminalSettings") @Nullable DeliveryTerminalSettingsDto terminalSettingsDto) {
        LOG.info(String.format("Registering delivery terminal for departmentEntityId %s.", departmentEntityId));
        checkIsCallCenterOrDeliveryModuleLicensed();
        // Проверяем подразделение
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Loaded even on a call center because its id is needed when a new delivery terminal is
        // created or a missing department is filled in.
        DepartmentEntity terminalDepartment = entityManager.getStrict(DepartmentEntity.class, departmentEntityId);
        // Проверяем, что совпадает регистрируемое подразделение и подразделение сервера, если это не колцентр
        if (!isCallCenter()) {
            // Only a server without CALL_CENTER binds terminals to its own department; a call
            // center may register terminals of any department.
            checkDeliveryTerminalDepartment(entityManager, terminalDepartment);
        }
        // определяем Terminal
        Terminal terminal = TerminalSessionImpl.get().getTerminal();

        DeliveryTerminal deliveryTerminal;
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        // getUnique expects at most one delivery terminal per device terminal, matched by the
        // TERMINAL property.
        deliveryTerminal = deliveryTerminalDao.getUnique(DeliveryTerminal.TERMINAL.isEqualTo(terminal));
        // On this early return no save happens and no time zone check runs, so the result carries
        // only the id and no check text.
        if (deliveryTerminal != null && terminalSettingsDto != null
                && !shouldSaveDeliveryTerminal(deliveryTerminal, terminalSettingsDto)) {
            // Терминал доставки уже зарегистрирован, и его настройки не изменились
            return new DeliveryTerminalRegistrationResult(deliveryTerminal.getId());
        }
        if (deliveryTerminal == null) {
            // A new terminal gets default settings, the registering department, the computer name
            // as its name and the id of the terminal's actual group, or null through getIdSafe;
            // the remaining literal arguments are passed as they stand.
            deliveryTerminal = DeliveryTerminal.createDeliveryTerminalWithDefaultSettings(terminal, terminalDepartment.getId(),
                    false, false, terminal.getComputerName(), "",
                    EntityUtil.getIdSafe(terminal.getActualGroup()),
                    "", null, null);
        } else if (deliveryTerminal.getDepartmentEntityId() == null) {
            // У терминала доставки без подразделения проставляем подразделение регистрации
            deliveryTerminal.setDepartmentEntityId(terminalDepartment.getId());
        }
        // With null settings the stored settings stay as they are; only a newly created terminal
        // or a filled-in department changes before the save.
        if (terminalSettingsDto != null) {
            processDeliveryTerminalSettings(terminalSettingsDto, deliveryTerminal);
        }
        // Saved on every path that reaches here, including a terminal that only needed its
        // department filled in.
        deliveryTerminalDao.saveOrUpdate(deliveryTerminal);
        // The check runs on the updated terminal after the save, and its text is handed back to
        // the plugin unchanged in the result.
        String timeZoneCheckResult = TimeZoneUtils.checkDeliveryTerminalTimeZoneMatchesJava(deliveryTerminal);
        DeliveryTerminalRegistrationResult deliveryTerminalRegistrationResult = new DeliveryTerminalRegistrationResult(deliveryTerminal.getId());
        deliveryTerminalRegistrationResult.setTimeZoneCheckResult(timeZoneCheckResult);
        return deliveryTerminalRegistrationResult;
    }

    /**
     * Deprecated entry point that runs the full registration, with its license check and save, and
     * returns only the delivery terminal id, discarding the time zone check text.
     */
    @Deprecated
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false, write = true)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED, usedImplicitly = true)
    @NotNull
    @IgnoreUsageCheck("Данный метод вызывают старые плагины доставки; см. RMS-41573")
    /**
     * @deprecated Использовать метод {@link #registerDeliveryTerminalWithTimeZoneCheck}
     */
    public static Guid registerDeliveryTerminalIfNeeded(
            @Arg("departmentEntityId") @NotNull Guid departmentEntityId,
            @Arg("terminalSettings") @Nullable DeliveryTerminalSettingsDto terminalSettingsDto) {
        DeliveryTerminalRegistrationResult deliveryTerminalRegistrationResult = registerDeliveryTerminalWithTimeZoneCheck(departmentEntityId, terminalSettingsDto);
        return deliveryTerminalRegistrationResult.getDeliveryTerminalId();
    }

    /**
     * Deprecated void variant; it goes through registerDeliveryTerminalIfNeeded, so it performs
     * the same license check, registration and save and discards the result.
     */
    @Deprecated
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false, write = true)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.ALLOWED, usedImplicitly = true)
    @IgnoreUsageCheck("Данный метод вызывают старые плагины доставки")
    /**
     * @deprecated Использовать метод {@link #registerDeliveryTerminalWithTimeZoneCheck}
     */
    public static void registerDeliveryTerminal(@Arg("departmentEntityId") @NotNull Guid departmentEntityId,
            @Arg("terminalSettings") @Nullable DeliveryTerminalSettingsDto terminalSettingsDto) {
        registerDeliveryTerminalIfNeeded(departmentEntityId, terminalSettingsDto);
    }

    /**
     * Проверяет, нужно ли сохранять/обновлять в базе запись о клиентской доставке
     */
    private static boolean shouldSaveDeliveryTerminal(@NotNull DeliveryTerminal deliveryTerminal,
            @NotNull DeliveryTerminalSettingsDto settings) {
        // Checked first, so the comparisons below decide only for terminals that neither have nor
        // send time zone info.
        if (wasTimeZoneInfoChanged(deliveryTerminal.getTimeZoneInfo(), settings.getTimeZoneInfo())) {
            return true;
        }
        // References are compared by id with a missing reference read as null, so null to null
        // counts as unchanged while null to any id, or one id to another, counts as a change.
        Guid newConceptionId = settings.getConception() != null ? settings.getConception().getId() : null;
        Guid oldConceptionId = deliveryTerminal.getConception() != null ? deliveryTerminal.getConception().getId() : null;
        if (!Objects.equal(newConceptionId, oldConceptionId)) {
            return true;
        }
        if (settings.getAverageDeliveryProcessingTimeInMinutes()
                != deliveryTerminal.getTerminalSettings().getAverageDeliveryProcessingTimeInMinutes()) {
            return true;
        }
        if (!Objects.equal(settings.getAverageDeliverySelfServiceProcessingTimeInMinutes(),
                deliveryTerminal.getTerminalSettings().getAverageDeliverySelfServiceProcessingTimeInMinutes())) {
            return true;
        }
        // A null name in the settings differs from any stored name and forces a save, while
        // processDeliveryTerminalSettings then keeps the stored name.
        if (!Objects.equal(settings.getName(), deliveryTerminal.getName())) {
            return true;
        }
        if (!Objects.equal(settings.getGroupId(), deliveryTerminal.getGroupId())) {
            return true;
        }
        // The version strings are compared as sent, so a changed version value alone is enough to
        // write the terminal again.
        if (!Objects.equal(settings.getFullRMSVersion(), deliveryTerminal.getFullRMSVersion())) {
            return true;
        }
        if (!Objects.equal(settings.getProtocolVersion(), deliveryTerminal.getProtocolVersion())) {
            return true;
        }
        Guid newClientPriceCategoryId = settings.getClientPriceCategory() != null ? settings.getClientPriceCategory().getId() : null;
        Guid oldClientPriceCategoryId = deliveryTerminal.getClientPriceCategory() != null ? deliveryTerminal.getClientPriceCategory().getId() : null;
        if (!Objects.equal(newClientPriceCategoryId, oldClientPriceCategoryId)) {
            return true;
        }
        // Reached only when every compared setting matches; the caller then returns the existing
        // id without writing anything.
        return false;
    }

    /**
     * The contents are not compared: the result is true if either argument is non-null. Example:
     * stored info present and dto null gives true, so the caller saves and
     * processDeliveryTerminalSettings clears the stored info; both null gives false.
     */
    private static boolean wasTimeZoneInfoChanged(@Nullable DeliveryTerminalTimeZoneInfo timeZoneInfo,
            @Nullable DeliveryTerminalTimeZoneInfoDto timeZoneInfoDto) {
        return timeZoneInfo != null || timeZoneInfoDto != null;
    }

    /**
     * Throws with both names and ids when the department being registered is not the one recorded
     * for this server instance; the comparison uses DepartmentEntity.equals.
     */
    private static void checkDeliveryTerminalDepartment(@NotNull EntityManager entityManager,
            @NotNull DepartmentEntity terminalDepartment) {
        // Проверяем, что совпадает регистрируемое подразделение и подразделение сервера
        DepartmentEntity serverDepartment = entityManager.getSingleton(ServerInstance.class).getRmsDepartment();
        if (!terminalDepartment.equals(serverDepartment)) {
            throw RestoException.format("Delivery terminal department %s [%s] differs from server department %s [%s].",
                    terminalDepartment.getName(), terminalDepartment.getId(),
                    serverDepartment.getName(), serverDepartment.getId());
        }
    }

    private static void processDeliveryTerminalSettings(@NotNull DeliveryTerminalSettingsDto terminalSettingsDto,
            @NotNull DeliveryTerminal deliveryTerminal) {
        // The settings object is taken from the terminal and changed in place rather than
        // replaced, so both processing times are overwritten on every call, even with the values
        // already stored.
        DeliveryTerminalSettings terminalSettings = deliveryTerminal.getTerminalSettings();
        terminalSettings.setAverageDeliveryProcessingTimeInMinutes(terminalSettingsDto.getAverageDeliveryProcessingTimeInMinutes());
        terminalSettings.setAverageDeliverySelfServiceProcessingTimeInMinutes(terminalSettingsDto.getAverageDeliverySelfServiceProcessingTimeInMinutes());
        // Conception and client price category are reloaded by id from the entity manager, so the
        // terminal points at stored entities rather than DTOs; a null reference in the settings
        // clears the terminal's value.
        if (terminalSettingsDto.getConception() != null) {
            Conception conception = RestoServiceLocator.get(EntityManager.class).getStrict(Conception.class,
                    terminalSettingsDto.getConception().getId());
            deliveryTerminal.setConception(conception);
        } else {
            deliveryTerminal.setConception(null);
        }
        // The name is the only field kept when the settings carry null; group id, both versions,
        // conception, price category and time zone info are overwritten even with null.
        if (terminalSettingsDto.getName() != null) {
            deliveryTerminal.setName(terminalSettingsDto.getName());
        }
        deliveryTerminal.setGroupId(terminalSettingsDto.getGroupId());
        deliveryTerminal.setFullRMSVersion(terminalSettingsDto.getFullRMSVersion());
        deliveryTerminal.setProtocolVersion(terminalSettingsDto.getProtocolVersion());
        if (terminalSettingsDto.getClientPriceCategory() != null) {
            final ClientPriceCategory clientPriceCategory = RestoServiceLocator.get(EntityManager.class)
                    .getStrict(ClientPriceCategory.class, terminalSettingsDto.getClientPriceCategory().getId());
            deliveryTerminal.setClientPriceCategory(clientPriceCategory);
        } else {
            deliveryTerminal.setClientPriceCategory(null);
        }
        // Both getCurrent and getFuture are dereferenced, so a time zone DTO must carry a current
        // and a future UTC/local pair; the tz id and windows id are copied as sent.
        if (terminalSettingsDto.getTimeZoneInfo() != null) {
            DeliveryTerminalTimeZoneInfoDto timeZoneInfoDto = terminalSettingsDto.getTimeZoneInfo();

            DeliveryTerminalTimeZoneCheckInfo current = new DeliveryTerminalTimeZoneCheckInfo(
                    timeZoneInfoDto.getCurrent().getUtc(),
                    timeZoneInfoDto.getCurrent().getLocal());
            DeliveryTerminalTimeZoneCheckInfo future = new DeliveryTerminalTimeZoneCheckInfo(
                    timeZoneInfoDto.getFuture().getUtc(),
                    timeZoneInfoDto.getFuture().getLocal());
            DeliveryTerminalTimeZoneInfo timeZoneInfo = new DeliveryTerminalTimeZoneInfo(
                    timeZoneInfoDto.getTzId(),
                    timeZoneInfoDto.getWindowsId(),
                    current,
                    future);
            deliveryTerminal.setTimeZoneInfo(timeZoneInfo);
        } else {
            // Missing time zone info clears any stored value, which matches wasTimeZoneInfoChanged
            // reporting a change when only the stored side is non-null.
            deliveryTerminal.setTimeZoneInfo(null);
        }
    }

    /**
     * Answers false instead of throwing when the session's terminal has no delivery terminal;
     * otherwise the terminal's own allowExchange flag decides.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    public static boolean allowExchange() {
        checkIsCallCenterOrDeliveryModuleLicensed();
        DeliveryTerminal deliveryTerminal = getDeliveryTerminal();
        return deliveryTerminal != null && deliveryTerminal.allowExchange();
    }

    @Nullable
    private static DeliveryTerminal getDeliveryTerminal() {
        // Resolves the delivery terminal from the terminal of the current session; the lookup may
        // return null, which each caller handles itself.
        Terminal terminal = TerminalSessionImpl.get().getTerminal();
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        return deliveryTerminalDao.tryGetByTerminal(terminal);
    }

    /**
     * Метод определяет терминал и
     * обновляет информацию по всем доставкам необходимым терминалу
     *
     * @param knownRevision версия до которой делал обновления плагин
     * @param frontUpdate обновление заказов, улиц, клиентов, стоп-листа
     * @return список доставок для терминала
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false, write = true)
    @NotNull
    public static Collection<DeliveryOrderDto> loadDeliveryOrders(@Arg("knownRevision") int knownRevision,
            @Arg("frontUpdate") @NotNull FrontDeliveryUpdate frontUpdate) {
        // Unlike allowExchange, a missing or disallowed delivery terminal here ends the exchange
        // with an exception before any part of the plugin's update is applied.
        checkIsCallCenterOrDeliveryModuleLicensed();
        DeliveryTerminal deliveryTerminal = getDeliveryTerminal();
        if (deliveryTerminal == null) {
            Terminal terminal = TerminalSessionImpl.get().getTerminal();
            throw RestoException.format("Delivery terminal is not found for terminal %s [%s].",
                    terminal.getName(), terminal.getId());
        }

        if (!deliveryTerminal.allowExchange()) {
            //Выкидываем ошибку. Терминал не зарегистрирован или удален
            throw RestoException.format("%s is not registered or deleted. Exchange is not allowed.",
                    deliveryTerminal);
        }

        // Отмечаем начало обработки запроса от этого терминала
        DeliveryTerminalRequestChecker requestChecker = RestoServiceLocator.get(DeliveryTerminalRequestChecker.class);
        // The start here and the end in the finally block form a pair, so the checker sees the end
        // of the request even when a step below throws.
        requestChecker.startProcessRequest(deliveryTerminal);
        try {
            LOG.info(String.format("Load deliveries from %s. Plugin knownRevision: %s.", deliveryTerminal, knownRevision));
            // Workload is stored only when the terminal's protocol supports delay prediction and
            // the plugin actually sent a workload.
            if (deliveryTerminal.isProtocolSupported(DeliveryPluginProtocol.DELAY_PREDICTION) && frontUpdate.getDeliveryTerminalWorkload() != null) {
                TerminalWorkloadConverter terminalWorkloadConverter = RestoServiceLocator.get(TerminalWorkloadConverter.class);
                DeliveryTerminalWorkload deliveryTerminalWorkload = terminalWorkloadConverter.convert(frontUpdate.getDeliveryTerminalWorkload(), deliveryTerminal);
                DeliveryTerminalWorkloadService.setDeliveryTerminalWorkload(deliveryTerminal, deliveryTerminalWorkload);
            }
            // Logs the problems the plugin reported, before the server appends any of its own
            // during the consistency check.
            saveDeliveryProblemsToLog(frontUpdate.getDeliveryOrders());

            LOG.info(String.format("Process stop list update from %s: %s", deliveryTerminal, frontUpdate.getStopList()));
            // The stop list is dereferenced without a null check, so every front update must carry
            // one; its full-update flag picks between replacing the whole list and applying only
            // exclusions plus new items.
            if (frontUpdate.getStopList().isFullUpdate()) {
                processStopListFullUpdate(frontUpdate.getStopList(), deliveryTerminal);
            } else {
                processStopListPartialUpdate(frontUpdate.getStopList(), deliveryTerminal);
            }

            LOG.info(String.format("Process terminal delivery duration update from %s", deliveryTerminal));
            // Durations are optional; when the plugin sends none, setDeliveryDuration is not
            // called for this exchange.
            if (frontUpdate.getTerminalDeliveryDuration() != null) {
                TerminalDeliveryDurationDto durationDto = frontUpdate.getTerminalDeliveryDuration();
                TerminalDeliveryDurationService.setDeliveryDuration(deliveryTerminal,
                        durationDto.getCourierDeliveryTime(), durationDto.getSelfServiceDeliveryTime());
            }

            // Must run before updateDeliveryTerminalExchangeState overwrites the stored revision.
            // A plugin that had a stored non-zero revision and now sends 0 has all its open orders
            // cancelled, and removeEmergencyCancelledOrders later keeps them out of the
            // revision-based reply.
            if (!checkDeliveryTerminalExchangeState(knownRevision, deliveryTerminal)) {
                // Плагин сбросил известную версию до нуля: отменяем открытые доставки терминала
                cancelOpenDeliveriesEmergency(deliveryTerminal);
            }

            // Rejected orders are removed from the update so they are not saved; they keep the
            // problem text appended by rejectInconsistentDeliveryOrder and are sent back to the
            // plugin below.
            Map<DeliveryOrderDto, CheckerResult> rejectedDeliveries = rejectInconsistentDeliveryOrders(frontUpdate.getDeliveryOrders(), deliveryTerminal);
            frontUpdate.getDeliveryOrders().removeAll(rejectedDeliveries.keySet());
            processFrontDeliveryUpdate(frontUpdate, deliveryTerminal);

            // Loads the orders changed after knownRevision for this terminal plus the ones the
            // plugin reports as not updated; the not-updated id collection is trimmed in place on
            // the way.
            Collection<DeliveryOrderDto> result = loadDeliveryOrdersInternal(knownRevision,
                    frontUpdate.getNotUpdatedDeliveries(), deliveryTerminal);

            // При возврате отвергнутых доставок их версию увеличиваем, чтобы плагин их точно принял
            increaseRejectedDeliveriesRevision(result, rejectedDeliveries.keySet());
            // Revisions are raised first, then any entry equal to a rejected DTO is dropped and
            // the rejected DTO added, so the plugin receives each rejected order once, with its
            // problem text and a revision high enough to be taken.
            result.removeAll(rejectedDeliveries.keySet());
            result.addAll(rejectedDeliveries.keySet());
            // Not reached when an earlier step throws, so after a failed exchange the next call is
            // still compared against the previously stored revision.
            updateDeliveryTerminalExchangeState(knownRevision, deliveryTerminal);
            LOG.info(String.format("Server returns %d deliveries to %s.", result.size(), deliveryTerminal));
            return result;
        } finally {
            // завершаем обработку запроса от этого терминала
            requestChecker.endRequestProcessing(deliveryTerminal);
        }
    }

    /**
     * Отменяем все открытые доставки для текущего терминала
     *
     * @param deliveryTerminal терминал для которого отменяем доставки
     */
    private static void cancelOpenDeliveriesEmergency(@NotNull DeliveryTerminal deliveryTerminal) {
        // Loads the open orders of this terminal and saves each one as CANCELLED with the
        // predefined emergency cancel cause; when none are open the cause is not even loaded.
        DeliveryOrdersDao ordersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        Collection<DeliveryOrder> orders = ordersDao.loadOpenDeliveryOrders(deliveryTerminal);

        LOG.info(String.format("Emergency cancel open delivery orders for %s, %d orders found.",
                deliveryTerminal, orders.size()));

        if (!orders.isEmpty()) {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            DeliveryCancelCause cause = em.getStrict(DeliveryCancelCause.class,
                    PredefinedGuids.DELIVERY_CANCEL_CAUSE_ES_DELETED.getId());

            // One Date for the whole batch, so all orders cancelled in the same emergency share
            // the same cancel time.
            Date cancelTime = new Date();
            for (DeliveryOrder order : orders) {
                LOG.info(String.format("Emergency cancel for delivery order with id %s, number %s.",
                        order.getId(), order.getDeliveryNumber()));
                order.setDeliveryStatus(DeliveryStatus.CANCELLED);
                order.setCancelTime(cancelTime);
                order.setDeliveryCancelCause(cause);
                ordersDao.saveOrUpdateDeliveryOrder(order);
            }
        }
    }

    /**
     * Сохраняем причины проблемных доставок в лог с уровнем Warn
     *
     * @param deliveryOrders - коллекция доставок, пришедших с плагина
     */
    private static void saveDeliveryProblemsToLog(Collection<DeliveryOrderDto> deliveryOrders) {
        // getProblem is dereferenced for every incoming order, so each one must carry a problem
        // object, even an empty one; only orders whose problem reports hasProblem are logged.
        for (DeliveryOrderDto deliveryOrder : deliveryOrders) {
            if (deliveryOrder.getProblem().hasProblem()) {
                LOG.warn.format("Delivery with id %s has problem: %s.", deliveryOrder.getDeliveryId(),
                        deliveryOrder.getProblem().getProblem());
            }
        }
    }

    /**
     * Обработка полного обновления стоплиста
     *
     * @param stopList stopList для полного обновления
     * @param deliveryTerminal DeliveryTerminal, для которого обновляем
     */
    private static void processStopListFullUpdate(@NotNull StopListDto stopList,
            @NotNull DeliveryTerminal deliveryTerminal) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // помечаем записи в базе как удаленные
        DeliveryStopListService.setStopListItemsDeleted(deliveryTerminal);
        processStopListItems(stopList, deliveryTerminal, entityManager);
    }

    /**
     * Обработка частичного обновления стоплиста
     *
     * @param stopList stopList для частичного обновления
     * @param deliveryTerminal DeliveryTerminal, для которого обновляем
     */
    private static void processStopListPartialUpdate(@NotNull StopListDto stopList,
            @NotNull DeliveryTerminal deliveryTerminal) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        //Получаем список исключенных позиций
        if (!stopList.getExcludedProducts().isEmpty()) {
            // Excluded products that cannot be found are logged and skipped, so only known
            // products are marked deleted; an empty excluded list skips the deletion call
            // entirely.
            Set<Product> products = Sets.newHashSet();
            for (ProductDto productDto : stopList.getExcludedProducts()) {
                Product product = entityManager.get(Product.class, productDto.getProductId());
                if (product != null) {
                    products.add(product);
                } else {
                    LOG.warn.format("StopList: cannot get Product with id %s, name %s",
                            productDto.getProductId(), productDto.getName());
                }
            }
            // помечаем записи в базе как удаленные
            DeliveryStopListService.setStopListItemsDeleted(deliveryTerminal, products);
        }

        // Runs after the deletions, so for a product that is both excluded and listed, the save of
        // the listed item is the last write.
        processStopListItems(stopList, deliveryTerminal, entityManager);
    }

    /**
     * Сохранение позиций стоплиста
     *
     * @param stopList StopList полученный с терминала
     * @param deliveryTerminal DeliveryTerminal, для которого обновляем
     */
    private static void processStopListItems(@NotNull StopListDto stopList,
            @NotNull DeliveryTerminal deliveryTerminal, @NotNull EntityManager entityManager) {
        // сохраняем записи в базу
        for (StopListItemDto item : stopList.getItems()) {
            // An unknown product id is logged and skipped instead of failing the whole exchange;
            // item.getProduct() itself must be non-null.
            Product product = entityManager.get(Product.class, item.getProduct().getProductId());
            if (product != null) {
                DeliveryStopListService.saveStopListItem(deliveryTerminal, product, item.getBalance());
            } else {
                LOG.warn.format("StopList: cannot get Product with id %s, name %s",
                        item.getProduct().getProductId(), item.getProduct().getName());
            }
        }
    }

    /**
     * Проверяет, можно ли проводить обмен с доставками.
     * Сравнивает версии для отправки данных между бэком и плагином доставок
     *
     * @param frontKnownRevision версия, до которой делал обновления плагин
     * @param deliveryTerminal   для которого проверяем обмен
     * @return true - обмен разрешен, false - обмен запрещен
     */
    private static boolean checkDeliveryTerminalExchangeState(int frontKnownRevision, @NotNull DeliveryTerminal deliveryTerminal) {
        // Returns false only when a stored non-zero revision exists and the plugin now sends 0.
        // Example: stored 57 and sent 0 gives false; no record, or stored 0, with sent 0 gives
        // true; stored 57 and sent 40 gives true.
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);

        DeliveryTerminalExchangeState deliveryTerminalExchangeState =
                deliveryTerminalDao.getDeliveryTerminalExchangeState(deliveryTerminal);

        if (deliveryTerminalExchangeState == null || deliveryTerminalExchangeState.getKnownRevision() == 0) {
            //не сохранен ни один обмен с плагином
            return true;
        }

        // A drop to any value other than 0 is accepted without cancelling; only the reset to zero
        // triggers the emergency path.
        if (frontKnownRevision == 0) {
            //плагин запросил все доставки по нулевому номеру версии
            LOG.info(String.format("Known revision for %s was reset from %d to 0",
                    deliveryTerminal, deliveryTerminalExchangeState.getKnownRevision()));
            return false;
        }

        return true;
    }

    /**
     * Сохраняет id терминала доставки и последней версии обновления.
     *
     * @param frontKnownRevision версия, до которой делал обновления плагин
     * @param deliveryTerminal   для доставок которого проверяем обмен
     */
    private static void updateDeliveryTerminalExchangeState(int frontKnownRevision, @NotNull DeliveryTerminal deliveryTerminal) {
        // Creates the state on the first exchange and always overwrites the revision with the
        // value the plugin sent, even when it is lower than the stored one, stamping the current
        // time.
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);

        DeliveryTerminalExchangeState deliveryTerminalExchangeState =
                deliveryTerminalDao.getDeliveryTerminalExchangeState(deliveryTerminal);

        // если состояния обмена еще нет, создаем новое
        if (deliveryTerminalExchangeState == null) {
            deliveryTerminalExchangeState = new DeliveryTerminalExchangeState(deliveryTerminal);
        }

        deliveryTerminalExchangeState.setKnownRevision(frontKnownRevision);
        deliveryTerminalExchangeState.setLastExchangeDate(new Date());

        deliveryTerminalDao.saveDeliveryTerminalExchangeState(deliveryTerminalExchangeState);
    }

    // Обработка внешнего заказа доставки
    @UsesDB(requiresSync = false, write = true)
    @NotNull
    public static CheckerResult loadExternalDeliveryOrders(@NotNull ExternalDeliveryUpdate externalUpdate) {
        // The stages run in order: license and terminal count, whether an existing order may still
        // be updated, then consistency. The first failing stage returns its CheckerResult and
        // nothing is written, while an empty CheckerResult means the order was processed.
        checkCanProcessExternalOrder();

        CheckerResult orderCheckResult = checkExternalDeliveryOrder(externalUpdate.getDeliveryOrder());
        if (orderCheckResult.hasError()) {
            return orderCheckResult;
        }

        // Checked with a null terminal, so no department price list data is prepared and the
        // checker receives a null client price category.
        Map<DeliveryOrderDto, CheckerResult> rejectedDeliveries =
                rejectInconsistentDeliveryOrders(Collections.singleton(externalUpdate.getDeliveryOrder()), null);
        if (!rejectedDeliveries.isEmpty()) {
            LOG.info("Order rejected.");
            // Only one result is returned; with a single order the map holds at most one entry
            // anyway.
            return Iterables.getFirst(rejectedDeliveries.values(), null);
        }

        processExternalDeliveryUpdate(externalUpdate);
        return new CheckerResult();
    }

    /**
     * On a server with DELIVERY but without CALL_CENTER there must be exactly one active delivery
     * terminal, zero or several both throw; a call center skips the count.
     */
    private static void checkCanProcessExternalOrder() {
        checkIsCallCenterOrDeliveryModuleLicensed();
        if (isDelivery() && !isCallCenter()) {
            Collection<DeliveryTerminal> deliveryTerminals =
                    RestoServiceLocator.get(DeliveryTerminalDao.class).getActiveDeliveryTerminals();
            if(deliveryTerminals.isEmpty()) {
                throw RestoException.format("Cannot process orders as there is no registered delivery terminals.");
            }
            if(deliveryTerminals.size() > 1) {
                throw RestoException.format("Cannot process orders as there are more than one registered delivery terminals.");
            }
        }
    }

    /**
     * An unknown order id passes with an empty result. An existing order must still be external
     * and unassigned and be in NEW or UNCONFIRMED status; each failed condition adds its own
     * problem, so both can be reported, with the same localized message.
     */
    @NotNull
    private static CheckerResult checkExternalDeliveryOrder(@NotNull DeliveryOrderDto orderDto) {
        DeliveryOrdersDao ordersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        DeliveryOrder order = ordersDao.tryGetDeliveryOrderById(orderDto.getDeliveryId());

        CheckerResult result = new CheckerResult();
        if (order != null) {
            if (!order.isExternalNotAssigned()) {
                result.addProblem("Cannot update processed order.",
                        LocalizationUtil.getMessage(RestoServerErrors.CanNotUpdateProcessedOrder));
            }
            if (order.getDeliveryStatus() != DeliveryStatus.NEW &&
                    order.getDeliveryStatus() != DeliveryStatus.UNCONFIRMED) {
                result.addProblem("Cannot update order not in status new or unconfirmed.",
                        LocalizationUtil.getMessage(RestoServerErrors.CanNotUpdateProcessedOrder));
            }
        }
        return result;
    }

    /**
     * Увеличивает версии отвергнутых доставок: на единицу, но не меньше максимальной версии
     * возвращаемых доставок, чтобы плагин их точно принял.
     *
     * @param deliveryOrders     - коллекция возвращаемых плагину доставок
     * @param rejectedOrders - доставки, отвергнутые в этом обмене с плагином.
     */
    private static void increaseRejectedDeliveriesRevision(@NotNull Collection<DeliveryOrderDto> deliveryOrders,
            @NotNull Collection<DeliveryOrderDto> rejectedOrders) {
        // Starts at -1 so that with no returned orders each rejected order simply gets its
        // revision plus one.
        Integer maxRevision = -1;
        if (!deliveryOrders.isEmpty()) {
            // Guarded by the emptiness check because Collections.max throws on an empty
            // collection.
            maxRevision = Collections.max(Collections2.transform(deliveryOrders, DeliveryOrderDto::getRevision));
        }

        for (DeliveryOrderDto rejectedOrder : rejectedOrders) {
            // Example: returned revisions 10 and 12 and a rejected order at 5 give max(6, 12) =
            // 12; a rejected order at 20 gives 21. Rejected orders are never lowered.
            rejectedOrder.setRevision(Math.max(rejectedOrder.getRevision() + 1, maxRevision));
        }
    }

    /**
     * Проверяет полученные заказы на согласованность с данными на сервере. Несогласованные отвергаются
     * с заполнением проблемы для пользователя.
     *
     * @param deliveryOrders  Коллекция доставок с client для проверки.
     * @param deliveryTerminal Терминал, для которого проверяется, может быть null
     */
    private static Map<DeliveryOrderDto, CheckerResult> rejectInconsistentDeliveryOrders(
            @NotNull Iterable<DeliveryOrderDto> deliveryOrders, @Nullable DeliveryTerminal deliveryTerminal) {
        // Groups orders by the local calendar date of their delivery time and gathers the products
        // of all of them. Per date a price list checker is built from the terminal's department
        // when it differs from the server's, and each order is checked for its customer, its
        // organization-details customers and overall consistency. An order may fail several
        // checks; each message is appended to its problem, but the map keeps the first result.
        Map<DeliveryOrderDto, CheckerResult> rejectedOrders = Maps.newHashMap();

        InconsistentCustomerChecker customerChecker = RestoServiceLocator.get(InconsistentCustomerChecker.class);
        InconsistentStreetChecker streetChecker = RestoServiceLocator.get(InconsistentStreetChecker.class);
        InconsistentMarketingSourceChecker marketingSourceChecker = RestoServiceLocator.get(InconsistentMarketingSourceChecker.class);

        Map<LocalDate, List<DeliveryOrderDto>> deliveriesByDate = Maps.newHashMap();
        Set<Product> products = Sets.newHashSet();
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (DeliveryOrderDto deliveryOrder : deliveryOrders) {
            // new DateTime(long) uses the JVM default time zone, so the grouping date is the
            // server's local date of the delivery time.
            LocalDate dateTime = new DateTime(deliveryOrder.getDeliveryDate().getTime()).toLocalDate();
            if (!deliveriesByDate.containsKey(dateTime)) {
                deliveriesByDate.put(dateTime, new ArrayList<>());
            }
            deliveriesByDate.get(dateTime).add(deliveryOrder);

            // Products of all orders, not only those of one date, go into the shared set later
            // passed to each date's price list checker.
            products.addAll(deliveryOrder.getProducts());
        }

        // The server's own department is the reference: a terminal in that department gets a price
        // list checker without formed data.
        DepartmentEntity startDepartment = entityManager.getSingleton(ServerInstance.class).getRmsDepartment();

        for (LocalDate dateTime : deliveriesByDate.keySet()) {

            // A new checker per date because formData takes the date; it stays without data for a
            // null terminal, a terminal without department, or a terminal in the server's
            // department.
            ProductPriceListChecker terminalPriceListChecker = new ProductPriceListChecker();

            if (deliveryTerminal != null &&
                    deliveryTerminal.getDepartmentEntityId() != null &&
                    !Objects.equal(startDepartment.getId(), deliveryTerminal.getDepartmentEntityId())) {
                DepartmentEntity department = entityManager.getStrict(DepartmentEntity.class, deliveryTerminal.getDepartmentEntityId());
                terminalPriceListChecker.formData(department, dateTime.toDate(), products);
            }

            // Rebuilt per date around that date's price list checker, while the customer, street
            // and marketing source checkers are shared across all dates.
            InconsistentDeliveryOrderChecker checker = new InconsistentDeliveryOrderChecker(
                    entityManager,
                    customerChecker, streetChecker, terminalPriceListChecker, marketingSourceChecker);

            for (DeliveryOrderDto deliveryOrder : deliveriesByDate.get(dateTime)) {
                // The main customer and every organization-details customer are checked
                // separately; a failure in any of them rejects the whole order, and the full check
                // below still runs and may add more messages.
                if (deliveryOrder.getCustomer() != null) {
                    CheckerResult checkerResult = customerChecker.isInconsistent(deliveryOrder.getCustomer());
                    if (checkerResult.hasError()) {
                        rejectInconsistentDeliveryOrder(rejectedOrders, deliveryOrder, checkerResult);
                    }
                }

                if (deliveryOrder.getCustomersWithOrganizationDetailsInfo() != null) {
                    for (CustomerDto customer : deliveryOrder.getCustomersWithOrganizationDetailsInfo()) {
                        CheckerResult checkerResult = customerChecker.isInconsistent(customer);
                        if (checkerResult.hasError()) {
                            rejectInconsistentDeliveryOrder(rejectedOrders, deliveryOrder, checkerResult);
                        }
                    }
                }

                // A null terminal, as for external orders, passes no client price category to the
                // checker.
                ClientPriceCategory priceCategory = deliveryTerminal == null ? null : deliveryTerminal.getClientPriceCategory();
                CheckerResult deliveryCheckerResult = checker.isInconsistent(deliveryOrder, priceCategory);
                if (deliveryCheckerResult.hasError()) {
                    rejectInconsistentDeliveryOrder(rejectedOrders, deliveryOrder, deliveryCheckerResult);
                }
            }
        }

        return rejectedOrders;
    }

    /**
     * Every call appends its user message to the DTO problem, but only the first CheckerResult per
     * order is kept in the map, so the map value can cover less than the problem text; the map
     * relies on the DTO's equals and hashCode.
     */
    private static void rejectInconsistentDeliveryOrder(Map<DeliveryOrderDto,
            CheckerResult> rejectedOrders,
            DeliveryOrderDto deliveryOrder, CheckerResult checkerResult) {
        LOG.info(String.format("Reject deliveryOrder with id %s. Problem: %s.",
                deliveryOrder.getDeliveryId(), checkerResult.getUserMessage()));
        deliveryOrder.getProblem().appendProblem(checkerResult.getUserMessage());
        if (!rejectedOrders.containsKey(deliveryOrder)) {
            rejectedOrders.put(deliveryOrder, checkerResult);
        }
    }

    /**
     * Загружает доставки, измененные или добавленные с revision > knownRevision. А также notUpdatedOrders.
     *
     * @param knownRevision   с какой версии начинать искать доставки
     * @param notUpdatedOrders - список доставок, которые не обновились на плагине и нужно вернуть их на бэке
     * @param deliveryTerminal - для какого терминала ищем доставки
     * @return Коллекция, преобразованная в DeliveryOrderDto
     */
    @NotNull
    private static Collection<DeliveryOrderDto> loadDeliveryOrdersInternal(int knownRevision,
            @NotNull Collection<Guid> notUpdatedOrders, @NotNull DeliveryTerminal deliveryTerminal) {
        // The revision load, the emergency filter, the duplicate trimming and the id load must run
        // in this order, so an order is returned at most once and the id load only fetches what
        // the revision load missed.
        DeliveryOrdersDao ordersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);

        Collection<DeliveryOrder> deliveryOrders = ordersDao.loadDeliveryOrders(knownRevision, deliveryTerminal);

        // Only the revision-based load is filtered; orders fetched by id from notUpdatedOrders
        // below are not passed through this filter.
        removeEmergencyCancelledOrders(deliveryOrders);
        // Ids already returned by the revision load are dropped from notUpdatedOrders, which is
        // the caller's collection and is changed in place, so the id load does not bring the same
        // order twice.
        removeDublicatesFromNotUpdatedOrders(notUpdatedOrders, deliveryOrders);

        // The second DAO call is made only when some not-updated ids remain after trimming.
        if (!notUpdatedOrders.isEmpty()) {
            deliveryOrders.addAll(ordersDao.loadDeliveryOrders(notUpdatedOrders, deliveryTerminal));
        }

        // Orders this terminal cannot handle get a problem set and are saved, but they are left
        // out of the reply to the plugin.
        Map<DeliveryOrder, CheckerResult> incompatibleDeliveries = rejectIncompatibleDeliveryOrders(deliveryOrders, deliveryTerminal);
        deliveryOrders.removeAll(incompatibleDeliveries.keySet());
        for (DeliveryOrder deliveryOrder : incompatibleDeliveries.keySet()) {
            ordersDao.saveOrUpdateDeliveryOrder(deliveryOrder);
        }

        Collection<DeliveryOrderDto> result = Lists.newArrayList();
        for (DeliveryOrder deliveryOrder : deliveryOrders) {
            // A conversion failure aborts the whole reply; the original exception is rethrown with
            // a suppressed one naming the delivery that failed to convert.
            try {
                DeliveryOrderDto deliveryOrderDto = DeliveryOrderConverter.convert(deliveryOrder, deliveryTerminal);
                result.add(deliveryOrderDto);
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("Error on converting delivery %s", deliveryOrder));
                throw e;
            }
        }
        return result;
    }

    /**
     * Из коллекции результата убираем доставки, отмененные в аварийном порядке
     */
    private static void removeEmergencyCancelledOrders(Collection<DeliveryOrder> deliveryOrders) {
        // Emergency cancellations are recognised only by the predefined cancel cause that
        // cancelOpenDeliveriesEmergency sets; any order carrying that cause is removed, however it
        // got it.
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        DeliveryCancelCause cause = em.getStrict(DeliveryCancelCause.class,
                PredefinedGuids.DELIVERY_CANCEL_CAUSE_ES_DELETED.getId());

        // Collected first and removed afterwards, since removing from the collection while
        // iterating it would fail.
        List<DeliveryOrder> ordersToRemove = Lists.newArrayList();
        for (DeliveryOrder order : deliveryOrders) {
            if (cause.equals(order.getDeliveryCancelCause())) {
                ordersToRemove.add(order);
            }
        }

        deliveryOrders.removeAll(ordersToRemove);
    }

    /**
     * Asks IncompatibilityDeliveryOrderChecker whether this terminal can proceed with each order;
     * failing orders are collected with their result and marked by
     * rejectIncompatibleDeliveryOrder.
     */
    private static Map<DeliveryOrder, CheckerResult> rejectIncompatibleDeliveryOrders(
            @NotNull Iterable<DeliveryOrder> deliveryOrders, @NotNull DeliveryTerminal deliveryTerminal) {
        Map<DeliveryOrder, CheckerResult> rejectedOrders = Maps.newHashMap();

        for (DeliveryOrder deliveryOrder : deliveryOrders) {
            CheckerResult checkerResult =
                    IncompatibilityDeliveryOrderChecker.canProceedDelivery(deliveryOrder, deliveryTerminal);
            if (checkerResult.hasError()) {
                rejectIncompatibleDeliveryOrder(rejectedOrders, deliveryOrder, checkerResult);
            }
        }

        return rejectedOrders;
    }

    private static void rejectIncompatibleDeliveryOrder(Map<DeliveryOrder, CheckerResult> rejectedOrders,
            DeliveryOrder deliveryOrder, CheckerResult checkerResult) {
        LOG.info(String.format("Reject incompatible deliveryOrder with id %s. Problem: %s.",
                deliveryOrder.getId(), checkerResult.getUserMessage()));
        // The order's problem is replaced, not appended, with the message cut to 1000 characters
        // through Util.truncateString; the second constructor argument is passed as true.
        deliveryOrder.setProblem(new DeliveryProblem(Util.truncateString(checkerResult.getUserMessage(), 1000), true));

        if (!rejectedOrders.containsKey(deliveryOrder)) {
            rejectedOrders.put(deliveryOrder, checkerResult);
        }
    }

    /**
     * Removes, for each order, its id from notUpdatedOrders; a list holding the same id twice
     * loses only one copy per matching order.
     */
    private static void removeDublicatesFromNotUpdatedOrders(Collection<Guid> notUpdatedOrders, Collection<DeliveryOrder> deliveryOrders) {
        for (DeliveryOrder order : deliveryOrders) {
            if (notUpdatedOrders.contains(order.getId())) {
                notUpdatedOrders.remove(order.getId());
            }
        }
    }

    private static void processFrontDeliveryUpdate(@NotNull FrontDeliveryUpdate frontUpdate,
            @NotNull DeliveryTerminal deliveryTerminal) {
        // Applies the update in a fixed order, streets first, then customers, then orders, so the
        // streets and customers of this update are saved before the orders that may refer to them.
        LOG.info.format("Start processing front update from %s. Delivery orders count %d.",
                deliveryTerminal, frontUpdate.getDeliveryOrders().size());

        StreetConverter streetConverter = RestoServiceLocator.get(StreetConverter.class);
        for (StreetDto streetDto : frontUpdate.getStreets()) {
            LOG.info.format("Process street with id [%s], %s", streetDto.getStreetId(), deliveryTerminal);
            streetConverter.createOrUpdateStreet(streetDto);
        }

        CustomerConverter customerConverter = RestoServiceLocator.get(CustomerConverter.class);
        for (CustomerDto customerDto : frontUpdate.getCustomers()) {
            LOG.info.format("Process customer with id [%s], %s.", customerDto.getCustomerId(), deliveryTerminal);
            customerConverter.createOrUpdateCustomer(customerDto, deliveryTerminal);
        }

        // список перемещенных в другие доставки позиций
        Map<Guid, List<Guid>> movedOrderItemsBySourceId = Maps.newHashMap();
        // First pass: for each source id it gathers the ids of the items of every order naming
        // that source, before any order is saved.
        for (DeliveryOrderDto deliveryOrderDto : frontUpdate.getDeliveryOrders()) {
            //Заполняем список перемещенных в другие доставки позиций
            if (deliveryOrderDto.getSourceId() != null) {
                // Example: orders B and C both with source A, B carrying items x and y and C
                // carrying z, give A -> [x, y, z].
                List<Guid> movedItems = movedOrderItemsBySourceId.get(deliveryOrderDto.getSourceId());
                if (movedItems == null) {
                    movedItems = Lists.newArrayList();
                    movedOrderItemsBySourceId.put(deliveryOrderDto.getSourceId(), movedItems);
                }
                for (DeliveryOrderItemDto orderItem : deliveryOrderDto.getDeliveryOrderItems()) {
                    movedItems.add(orderItem.getId());
                }
            }
        }

        DeliveryOrderConverter deliveryOrderConverter = RestoServiceLocator.get(DeliveryOrderConverter.class);
        for (DeliveryOrderDto deliveryOrderDto : frontUpdate.getDeliveryOrders()) {
            LOG.info.format("Process delivery with id [%s], %s.", deliveryOrderDto.getDeliveryId(),
                    deliveryTerminal);

            // The list is looked up by this order's own sourceId, so each order split from a
            // source receives the items of all orders sharing that source; an order without
            // sourceId finds no entry and gets an empty list.
            Collection<Guid> movedOrderItems = movedOrderItemsBySourceId.get(deliveryOrderDto.getSourceId());
            if (movedOrderItems == null) {
                movedOrderItems = Lists.newArrayList();
            }

            deliveryOrderConverter.createOrUpdateDeliveryOrder(deliveryOrderDto, deliveryTerminal,
                    movedOrderItems);
        }
    }

    /**
     * Prepares and stores one external order. The steps run in order: unknown street, customers,
     * empty street fill, blacklist check, terminal assignment, creation time at the terminal,
     * delivery date correction, repricing on terminal change, minimum sum check for discounts,
     * automatic confirmation and predefined prices, then creation through the converter.
     */
    private static void processExternalDeliveryUpdate(@NotNull ExternalDeliveryUpdate externalUpdate) {
        StreetDao streetDao = RestoServiceLocator.get(StreetDao.class);
        DeliveryAddressDto addressDto = externalUpdate.getDeliveryOrder().getAddress();
        // A street is created only when the id is unknown. An address whose street is null is
        // skipped here and gets the empty street further down.
        if (addressDto != null && addressDto.getStreet() != null) {
            // Existing streets are not updated from external data; only a street id unknown to
            // StreetDao is created from the DTO.
            StreetDto streetDto = addressDto.getStreet();
            Street street = streetDao.getStreetByIdNullable(streetDto.getStreetId());
            if (street == null) {
                LOG.info.format("Process street with id [%s], name %s",
                        streetDto.getStreetId(), streetDto.getStreetName());

                StreetConverter streetConverter = RestoServiceLocator.get(StreetConverter.class);
                streetConverter.createOrUpdateStreet(streetDto);
            }
        }

        // The main customer is saved with the order's marketing source; the getter for
        // counteragent customers is iterated without a null check, so it must return a collection.
        CustomerConverter customerConverter = RestoServiceLocator.get(CustomerConverter.class);
        if (externalUpdate.getCustomer() != null) {
            LOG.info.format("Process external customer with id %s.",
                    externalUpdate.getCustomer().getCustomerId());
            customerConverter.createOrUpdateCustomer(externalUpdate.getCustomer(),
                    externalUpdate.getDeliveryOrder().getMarketingSource());
        }
        // Counteragent customers are saved without a marketing source; the cast to
        // MarketingSourceDto selects that overload of createOrUpdateCustomer for the null
        // argument.
        for (CustomerDto customerWithCounteragentInfo : externalUpdate.getCustomersWithCounteragentInfoDto()) {
            LOG.info.format("Process external customer with counteragent info with id %s.",
                    customerWithCounteragentInfo.getCustomerId());
            customerConverter.createOrUpdateCustomer(customerWithCounteragentInfo, (MarketingSourceDto) null);
        }

        DeliveryOrderConverter deliveryOrderConverter = RestoServiceLocator.get(DeliveryOrderConverter.class);
        LOG.info.format("Process external delivery with id %s.", externalUpdate.getDeliveryOrder().getDeliveryId());

        // Addresses that arrived without a street were skipped in the street step above and get
        // the empty street here, before terminal assignment reads the address.
        Street emptyStreet = streetDao.getEmptyStreet();
        DeliveryOrderDto deliveryOrderDto = externalUpdate.getDeliveryOrder();
        if (deliveryOrderDto.getAddress() != null
                && deliveryOrderDto.getAddress().getStreet() == null) {
            deliveryOrderDto.getAddress().setStreet(StreetConverter.convert(emptyStreet));
        }

        // Null means the customer is not blacklisted; otherwise the value is a localized problem
        // text, added to the order later in place of automatic confirmation.
        String customerInBlackListProblem = externalUpdate.getCustomer() != null ? isCustomerInBlackList(externalUpdate.getCustomer()) : null;
        boolean customerIsInBlackList = customerInBlackListProblem != null;

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Terminal assignment may set duration, location and a delivery cost item on the order,
        // and may throw when the settings say a failed validation rejects the order.
        DeliveryTerminal deliveryTerminal = processDeliveryTerminalAssignation(deliveryOrderDto,
                externalUpdate.getDeliveryTerminalId(), customerIsInBlackList, entityManager, externalUpdate.getDiscountOrIncreaseSum());
        // The creation time is the current time at the chosen terminal as computed by the helper;
        // the same value is later used as the confirm time.
        Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(false, deliveryOrderDto, deliveryTerminal);
        deliveryOrderDto.setCreatedTime(now);

        DeliveryRestrictionsService deliveryRestrictionsService = RestoServiceLocator.get(DeliveryRestrictionsService.class);
        // requireNonNull makes a missing flag fail the request with NullPointerException before
        // any date logic runs.
        boolean isDeliveryDateSelectedManuallyForExternalOrder = java.util.Objects.requireNonNull(deliveryOrderDto.isDeliveryDateSelectedManuallyForExternalOrder());
        // When the date was not chosen manually: without a terminal the order gets a problem
        // saying the server time zone was used, a terminal chosen by the server rather than named
        // in the request gets the date corrected, and a terminal named in the request keeps the
        // date as sent.
        if(!isDeliveryDateSelectedManuallyForExternalOrder) {
            if(deliveryTerminal == null) {
                deliveryOrderDto.getProblem().appendProblem(LocalizationUtil.getMessage(
                    RestoServerResources.DELIVERY_TIME_WAS_SET_BY_SERVER_TIMEZONE)
                );
            } else if (externalUpdate.getDeliveryTerminalId() == null) {
                deliveryRestrictionsService.correctExternalDeliveryDate(deliveryOrderDto, deliveryTerminal,
                    deliveryOrderDto.getDeliveryDurationInMinutes());
            }
        }

        // Prices are recomputed when the request named no terminal or named a different one than
        // the terminal now assigned; the log lines record order sum, payment type names and
        // discount card type names before and after, so payment items and discounts must carry
        // their types.
        if(deliveryTerminal != null && (externalUpdate.getDeliveryTerminalId() == null || !Objects.equal(deliveryTerminal.getId(), externalUpdate.getDeliveryTerminalId()))) {
            LOG.info.format("Update prices after terminal change for delivery with id [%s].Before update: DeliveryTerminal: %s, OrderSum: %s, Payments: %s, Discounts: %s",
                    deliveryOrderDto.getDeliveryId(), externalUpdate.getDeliveryTerminalId(), deliveryOrderDto.getOrderSum(),
                    deliveryOrderDto.getPaymentItems().stream().map(e -> e.getPaymentType().getName()).collect(Collectors.joining(",")),
                    deliveryOrderDto.getDiscounts().stream().map(e -> e.getDiscountCardType().getName()).collect(Collectors.joining(","))
            );
            deliveryRestrictionsService.updatePrices(deliveryOrderDto, deliveryTerminal, externalUpdate.getDiscountOrIncreaseSum());
            LOG.info.format("After update: DeliveryTerminal: %s, OrderSum: %s, Payments: %s, Discounts: %s",
                    deliveryTerminal.getId(), deliveryOrderDto.getOrderSum(),
                    deliveryOrderDto.getPaymentItems().stream().map(e -> e.getPaymentType().getName()).collect(Collectors.joining(",")),
                    deliveryOrderDto.getDiscounts().stream().map(e -> e.getDiscountCardType().getName()).collect(Collectors.joining(","))
            );
        }

        // Runs after repricing, so the minimum sum check sees the final order sum and may still
        // reject the order.
        validateDiscount(deliveryOrderDto, entityManager);

        // A blacklisted customer's order is never confirmed automatically; it keeps its status and
        // gets the problem text.
        if (customerIsInBlackList) {
            deliveryOrderDto.getProblem().appendProblem(customerInBlackListProblem);
        } else {
            DeliveryConfirmationService deliveryConfirmationService = RestoServiceLocator.get(DeliveryConfirmationService.class);
            if (deliveryConfirmationService.checkExternalDeliveryCanBeAutomaticallyConfirmed(externalUpdate, deliveryTerminal, now)) {
                // An order passing the confirmation check becomes NEW, with its confirm time equal
                // to the creation time computed at the terminal.
                deliveryOrderDto.setDeliveryStatus(DeliveryStatusDto.NEW);
                deliveryOrderDto.setConfirmTime(deliveryOrderDto.getCreatedTime());
            }
        }

        // Every item and every modifier is flagged as price predefined before the order is
        // created.
        for (DeliveryOrderItemDto orderItem : deliveryOrderDto.getDeliveryOrderItems()) {
            orderItem.setPricePredefined(true);
            for (DeliveryOrderItemModifierDto modifier : orderItem.getModifiers()) {
                modifier.setPricePredefined(true);
            }
        }

        // The terminal may be null here when none could be determined, and is passed on as it is.
        deliveryOrderConverter.createExternalDeliveryOrder(deliveryOrderDto, deliveryTerminal);
    }

    @Nullable
    private static DeliveryTerminal processDeliveryTerminalAssignation(@NotNull DeliveryOrderDto deliveryOrder,
            @Nullable Guid predefinedDeliveryTerminalId, boolean customerIsInBlackList, @NotNull EntityManager entityManager,
            @Nullable BigDecimal discountOrIncreaseSum) {
        // Chooses the terminal for an external order. Auto-assignment runs only when no terminal
        // id is known, auto-assignment is on, CALL_CENTER is licensed, zones exist and are used,
        // and the order is a courier delivery with an address for a customer who is not
        // blacklisted. Otherwise the requested terminal, or on a delivery-only server the single
        // active one, is validated; either way duration, location and delivery cost are applied
        // from the result.
        AutoAssignDeliveryTerminalSettings settings = entityManager.getSingleton(AutoAssignDeliveryTerminalSettings.class);
        DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
        DeliveryRestrictionsService deliveryRestrictionsService = RestoServiceLocator.get(DeliveryRestrictionsService.class);
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        Collection<DeliveryTerminal> activeDeliveryTerminals = deliveryTerminalDao.getActiveDeliveryTerminals();
        // With exactly one active terminal its id replaces any requested id, so auto-assignment
        // never runs on such a server.
        if(activeDeliveryTerminals.size() == 1) {
            predefinedDeliveryTerminalId = Iterables.get(activeDeliveryTerminals, 0).getId();
        }

        if (predefinedDeliveryTerminalId == null && settings.isAutoAssignExternalDeliveries() && isCallCenter()
                && !deliveryOrder.isSelfService() && restrictions.hasZones() && deliveryOrder.getAddress() != null
                && restrictions.getZonesMode() != DeliveryRestrictionsMode.DO_NOT_USE && !customerIsInBlackList) {
            // Автоматически назначаем доставку

            if (settings.isAutoAssignExternalDeliveries()) {
                AutoAssignResult autoAssignResult = deliveryRestrictionsService.autoAssignDelivery(deliveryOrder, discountOrIncreaseSum);
                // With CREATE_PROBLEM the problem is appended and processing continues; with
                // REJECT the request fails with an exception; with any other setting the problem
                // is ignored.
                if (autoAssignResult.hasProblem() &&
                        settings.getActionOnValidationRejection() == ActionOnValidationRejection.CREATE_PROBLEM) {
                    deliveryOrder.getProblem().appendProblem(autoAssignResult.getProblem());
                    // При проблеме назначения единственный активный терминал доставки назначаем в любом случае
                    if (isDelivery() && !isCallCenter() && activeDeliveryTerminals.size() == 1) {
                        autoAssignResult.setDeliveryTerminal(Iterables.get(activeDeliveryTerminals, 0));
                    }
                } else if (autoAssignResult.hasProblem() &&
                        settings.getActionOnValidationRejection() == ActionOnValidationRejection.REJECT) {
                    throw new IikoBizRequestProcessException(autoAssignResult.getProblem());
                }

                // Duration and last default duration are taken from the assignment result even
                // when it reported a problem.
                deliveryOrder.setDeliveryDurationInMinutes(autoAssignResult.getDeliveryDurationInMinutes());
                deliveryOrder.setLastDefaultTerminalDeliveryDurationInMinutes(
                        deliveryRestrictionsService.calculateDeliveryDuration(deliveryOrder,
                                autoAssignResult.getDeliveryRestrictionItem(), autoAssignResult.getDeliveryTerminal(), true));
                if (autoAssignResult.getLocation() != null) {
                    deliveryOrder.setLocation(autoAssignResult.getLocation());
                }

                // The delivery cost comes from the restriction item found during assignment; a
                // null item is passed through to getDeliveryCost.
                handleDeliveryCost(deliveryOrder, autoAssignResult.getDeliveryRestrictionItem());

                return autoAssignResult.getDeliveryTerminal();
            } else {
                throw RestoException.format("Delivery settings are not consistent");
            }
        } else {
            // Назначаем доставку без автоматического выбора терминала
            DeliveryTerminal deliveryTerminal = null;
            // A requested id wins; without one, a delivery-only server falls back to its single
            // active terminal and a call center leaves the terminal null.
            if (predefinedDeliveryTerminalId != null) {
                deliveryTerminal = deliveryTerminalDao.getDeliveryTerminalById(predefinedDeliveryTerminalId);
            } else if (!isCallCenter() && isDelivery()) {
                deliveryTerminal = deliveryTerminalDao.getSingleActiveDeliveryTerminal();
            }

            // Validation runs even when the terminal is null, and its result supplies the
            // duration, restriction item and location used below.
            CheckExternalDeliveryResult checkResult =
                    deliveryRestrictionsService.checkExternalDelivery(deliveryOrder, deliveryTerminal, discountOrIncreaseSum);
            if (checkResult.hasProblem() &&
                    settings.getActionOnValidationRejection() == ActionOnValidationRejection.CREATE_PROBLEM) {
                deliveryOrder.getProblem().appendProblem(checkResult.getProblem());
            } else if (checkResult.hasProblem() &&
                    settings.getActionOnValidationRejection() == ActionOnValidationRejection.REJECT) {
                throw new IikoBizRequestProcessException(checkResult.getProblem());
            }

            // As in the auto-assign branch, duration and location are applied even when the check
            // reported a problem that only became a problem text.
            deliveryOrder.setDeliveryDurationInMinutes(checkResult.getDeliveryDurationInMinutes());
            deliveryOrder.setLastDefaultTerminalDeliveryDurationInMinutes(
                    deliveryRestrictionsService.calculateDeliveryDuration(deliveryOrder,
                            checkResult.getDeliveryRestrictionItem(), deliveryTerminal, true));
            if (checkResult.getLocation() != null) {
                deliveryOrder.setLocation(checkResult.getLocation());
            }

            handleDeliveryCost(deliveryOrder, checkResult.getDeliveryRestrictionItem());

            return deliveryTerminal;
        }
    }

    /**
     * Returns a localized problem text, or null when no match is found. The blacklist flag sent
     * with the customer is checked first; otherwise its addresses, phones and emails are compared
     * with those of every non-deleted blacklisted customer, and the first match is reported.
     */
    @Nullable
    private static String isCustomerInBlackList(@NotNull CustomerDto customer) {
        CustomerDao customerDao = RestoServiceLocator.get(CustomerDao.class);

        // Customer get blackList status on terminal side
        if (customer.getBlackListInfo() != null && customer.getBlackListInfo().isInBlackList()) {
            // A flag sent with the customer short-circuits the comparison with stored blacklisted
            // customers.
            return LocalizationUtil.getMessage(RestoServerErrors.CustomerIsInBlackListFormat,
                    customer.getCustomerName());
        }

        // Look for customers in previously loaded black list with any fields which identical to processed
        Collection<Customer> customersInBlackList = customerDao.getAllNotDeletedCustomersInBlackList(-1);
        // Addresses are compared as BlackListAddressInfo values built from street id and name,
        // house, building and flat, through that class's equals; every address on both sides must
        // have a street.
        List<BlackListAddressInfo> customerAddresses = Lists.newArrayList();
        for (AddressDto address : customer.getAddresses()) {
            customerAddresses.add(new BlackListAddressInfo(address.getStreet().getStreetId(),
                    address.getStreet().getStreetName(),
                    address.getHouse(), address.getBuilding(), address.getFlat()));
        }
        List<String> customerPhones = Lists.newArrayList();
        // Phones and emails are matched as exact strings through List.contains.
        for (CustomerPhoneDto phone : customer.getPhones()) {
            customerPhones.add(phone.getPhoneNumber());
        }
        List<String> customerEmails = Lists.newArrayList();
        for (CustomerEmailDto email : customer.getEmails()) {
            customerEmails.add(email.getEmail());
        }
        // The search stops at the first match, so when several fields match only one of them is
        // named in the message.
        for (Customer customerInBlackList : customersInBlackList) {
            for (Address address : customerInBlackList.getAddresses()) {
                BlackListAddressInfo blackListAddressInfo = new BlackListAddressInfo(address.getStreet().getId(),
                        address.getStreet().getName(),
                        address.getHouse(), address.getBuilding(), address.getFlat());
                if (customerAddresses.contains(blackListAddressInfo)) {
                    return LocalizationUtil.getMessage(RestoServerErrors.CustomersDataIsInBlackListFormat,
                            customer.getCustomerName(), blackListAddressInfo.asString());
                }
            }
            for (CustomerPhone customerPhone : customerInBlackList.getPhones()) {
                if (customerPhones.contains(customerPhone.getPhoneNumber())) {
                    return LocalizationUtil.getMessage(RestoServerErrors.CustomersDataIsInBlackListFormat,
                            customer.getCustomerName(), customerPhone.getPhoneNumber());
                }
            }
            for (CustomerEmail customerEmail : customerInBlackList.getEmails()) {
                if (customerEmails.contains(customerEmail.getEmail())) {
                    return LocalizationUtil.getMessage(RestoServerErrors.CustomersDataIsInBlackListFormat,
                            customer.getCustomerName(), customerEmail.getEmail());
                }
            }
        }

        return null;
    }

    /**
     * Adds a delivery charge when getDeliveryCost returns a product and price: one unit at that
     * price attached to the first guest, with the price added to the order sum. Example: order sum
     * 500 and a cost of 150 give 650. Nothing is added when no cost applies or the order already
     * has an item with that product.
     */
    private static void handleDeliveryCost(@NotNull DeliveryOrderDto deliveryOrder,
            @Nullable DeliveryRestrictionItem foundRestrictionItem) {
        Pair<Product, BigDecimal> deliveryCost = DeliveryRestrictionsService.getDeliveryCost(foundRestrictionItem, deliveryOrder.isSelfService(),
                deliveryOrder.getDeliveryDate(), deliveryOrder.getOrderType() != null ? deliveryOrder.getOrderType().getId() : null);
        // A null pair means no delivery cost applies to this restriction item, order type and
        // date, and the order is left as it is.
        if (deliveryCost == null) {
            return;
        }

        ProductDto productDto = new ProductDto(deliveryCost.getFirst().getId(), deliveryCost.getFirst().getName());
        BigDecimal price = deliveryCost.getSecond();
        // The first guest is read with get(0), so an order reaching this point needs at least one
        // guest.
        DeliveryOrderItemDto deliveryOrderItemDto =
                new DeliveryOrderItemDto(Guid.next(), productDto, BigDecimal.ONE, price, false,
                        price, DeliveryOrderItemStatusDto.ADDED, deliveryOrder.getDeliveryGuestItems().get(0).getId());

        // Matching is by product id only, so an order that already carries the cost product at any
        // quantity or price keeps it and its sum is not changed.
        if (deliveryOrder.getDeliveryOrderItems().stream().anyMatch(oi -> oi.getProduct().getProductId()
                .equals(deliveryOrderItemDto.getProduct().getProductId()))) {
            return;
        }

        deliveryOrder.getDeliveryOrderItems().add(deliveryOrderItemDto);
        deliveryOrder.setOrderSum(deliveryOrder.getOrderSum().add(price));
    }

    /**
     * For each discount, adds its discount-or-increase sum back to the current order sum and
     * rejects the order when the card type's minimum exceeds the result. Example: order sum 900
     * and discount 100 give 1000; a minimum of 1000 passes, 1001 throws.
     */
    private static void validateDiscount(@NotNull DeliveryOrderDto deliveryOrderDto, @NotNull EntityManager entityManager) {
        BigDecimal orderSum = deliveryOrderDto.getOrderSum();
        for(DeliveryDiscountDto discount : deliveryOrderDto.getDiscounts()) {
            DiscountCardType discountCardType = entityManager.getStrict(DiscountCardType.class, discount.getDiscountCardType().getId());
            // A null discount sum counts as zero, and each discount is checked against the same
            // order sum, not a running total.
            BigDecimal orderSumWithoutDiscount = orderSum.add(discount.getDiscountOrIncreaseSum() != null ? discount.getDiscountOrIncreaseSum() : BigDecimal.ZERO);
            BigDecimal minOrderSum = discountCardType.getMinOrderSum();
            if(minOrderSum != null && minOrderSum.compareTo(orderSumWithoutDiscount) > 0) {
                // A null minimum skips the check; otherwise the exception carries a technical
                // message with ids and sums, the fixed code string as written, and a localized
                // message with the minimum sum.
                throw new IikoBizRequestProcessException(String.format(
                        "\u0421an not apply discount to order: order sum is less than minimum allowable sum for discount."
                                + "DiscountCardTypeId: %s, DeliveryId: %s, OrderSum: %s, MinOrderSumForDiscount: %s ",
                        discountCardType.getId(), deliveryOrderDto.getDeliveryId(), orderSum, minOrderSum),
                        "134",
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.CanNotCreateAnOrderSumLessThanDiscountMinOrderSum), minOrderSum.toString()));
            }
        }
    }
}
