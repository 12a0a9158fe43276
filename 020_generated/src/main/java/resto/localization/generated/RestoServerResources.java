package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * Each constant names one localized message. Its resource key comes from the constructor: the
 * no-argument constructor uses name(), so renaming a constant silently changes the key it looks
 * up. A rename must be matched in every resource bundle, or the lookup no longer finds the entry.
 */
public enum RestoServerResources implements LocalizedMessages{	

	//
	//Watchdog
	//
	//resto.db.technology.database.watchdog.WatchDogInternalErrorTicket
	WATCHDOG_INTERNAL_ERROR,
	
	//resto.watchdog.rule.SelfDiagnosticStuckRule
	WATCHDOG_SELF_DIAGNOSTIC_STUCK_WARNING,
	
	//resto.watchdog.rule.MemoryConsumptionRule
	WATCHDOG_MEMORY_WARNING,
	WATCHDOG_MEMORY_FATAL,
	
	//resto.watchdog.rule.CheckLockedDBInstanceRule
	WATCHDOG_DB_LOCK_STOLEN,
	
	//resto.watchdog.rule.CheckSuspectedDBTicket
	WATCHDOG_DB_SUSPECT_RESTORED,
	WATCHDOG_DB_SUSPECT_CANT_RESTORE,
	
	//resto.watchdog.rule.TransactionLogRule
	WATCHDOG_DB_TRANSACTION_LOG_IS_FULL,
	
	//resto.watchdog.rule.IoErrorRule
	WATCHDOG_DB_IO_ERROR,
	
	//resto.watchdog.rule.DBErrorRule
	WATCHDOG_DB_ERROR,
	
	//resto.watchdog.rule.ActiveSessionsRule
	WATCHDOG_DB_LONG_RUNNING_SESSIONS,
	
	//resto.watchdog.rule.SingleUserModeRule
	WATCHDOG_DB_SINGLE_USER_MODE,
	
	//resto.watchdog.rule.BackupsRule
	WATCHDOG_DB_LAST_BACKUP_FAILED, 
	
	//resto.watchdog.rule.DBRecoveryModelRule
	WATCHDOG_BAD_DB_RECOVERY_MODEL,
	
	/**
	 * This constant sits in the watchdog group but has no rule class noted above it. It is still
	 * looked up under its own name like every other constant.
	 */
	WATCHDOG_NO_SALES_WARNING,
	
	//resto.watchdog.rule.DiskSpaceRule
	WATCHDOG_DISK_LOW_SPACE,
	WATCHDOG_DISK_NO_SPACE,
	WATCHDOG_DISK_MINIMAL_SPACE,
	WATCHDOG_DISK_FREE_SPACE,
	
	// Monitoring DBSync
	WATCHDOG_DBSYNC_CANNOT_SAVE_DATA,
	WATCHDOG_DBSYNC_EMERGENCY_MODE,
	WATCHDOG_DBSYNC_DATA_LOSS_WARNING,
	WATCHDOG_DBSYNC_SYSTEM_SUSPENDED,
	WATCHDOG_DBSYNC_CONTACT_ADMIN,
	/**
	 * The numbered notes on constants like this one give the positional arguments the message
	 * expects. Callers must pass them in that order, because {0}, {1} and so on bind by position,
	 * not by name.
	 */
	WATCHDOG_DBSYNC_ERROR_CODE, // {0} - str(%code)
	WATCHDOG_DBSYNC_DETAILS, // {0} - error details
	/**
	 * This message takes three arguments in this order: the direction (download or upload), the
	 * unit of the period (days or hours), and the length of the offline period.
	 */
	WATCHDOG_DBSYNC_CONNECTION_LOSS_WARNING, // {0} - download/upload, {1} - period measure(days/hours), {2} - offline period
	WATCHDOG_DBSYNC_RELAUNCH_UNSUCCESSFUL, // {0} - status
	
	//resto.watchdog.rule.LicenseRule
	WATCHDOG_LICENSE_DATE_IS_LIMITED,
	/**
	 * The note's placeholders read as {0} for a true/false flag, then {1} and {2} for the from and
	 * to dates. That makes three positional arguments in total.
	 */
	WATCHDOG_LICENSE_INFO, // {0) - date fro ...(true/false), {1,2} - from(to)Date
	WATCHDOG_LICENSE_EXPIRES_SOON, //license_expires_soon_message = iiko Resto needs to synchronize license data with Data Center at least every month.\nLicense server connection is established automatically.\nYour computer should be connected to the Internet and clock must be set correctly and accurately, with day precision.\nSystem restarts might also be needed.\nYour last synchronization was {0} days ago.
	WATCHDOG_LICENSE_EXPIRES_IN_LESS_THAN_A_DAY, //the same but for less than 1 day left
	WATCHDOG_LICENSE_HAS_EXPIRED, //license_has_expired = Your license has expired as of {0}.\nSystem operation is not possible until license is restored.
	WATCHDOG_LICENSE_NEED_ONLINE_CHECK_SOON,
	WATCHDOG_LICENSE_CERTIFICATE_EXPIRES_SOON, // {0} - days left
	WATCHDOG_LICENSE_UNABLE_TO_RELOAD_VALID, // {0} - not authorized error details
	WATCHDOG_LICENSE_RESTRICTION_ON_REVENUE_EXCEEDED,// missing_license_revised_restriction
	
	// resto.watchdog.rule.ReplicationRule
	WATCHDOG_REPLICATION_INCOMING_MISSING_WARNING, // {0} - час(часа/часов)
	WATCHDOG_REPLICATION_OUTGOING_MISSING_WARNING, // {0} - час(часа/часов)
	// При работе в режиме с единым каналом обмена, в случае если РМС не зарегистрировалась хотя бы на одной из используемых точек,
	// то сделать рассылку данных по каналу не получается
	WATCHDOG_REPLICATION_RMS_IS_NOT_REGISTERED,  // rms_is_not_registered_on_point_{0}
	//При рассылке данных на точку может быть получена ошибка, указывающая на то, что рассылка для данной точки выключена.
	//Однако, в случае единого канала обмена даже если при рассылке во все точки пришла такая ошибка, рассылка данных все равно работает.
	//Данная ошибка создается по причине того, что при внесении изменений в сеть ресторанов (подключение, отключение точек)
	//выключается рассылка для всех подключаемых и отключаемых точек.
	WATCHDOG_REPLICATION_DISABLED, //replication_disabled_on_point_{0} +  replication_enabled
	
	// resto.watchdog.rule.sqlExpressRule
	WATCHDOG_SQLEXPRESS_RESTRICTIONS,
	WATCHDOG_SQLEXPRESS_DBSIZE_WARNING,
	WATCHDOG_SQLEXPRESS_MAX_DBSIZE_ERROR,
	WATCHDOG_SQLEXPRESS_ESTIMATED_LIFEDAYS,
		
	/**
	 * This constant, like the one above, has no rule class noted. Its key is simply its name.
	 */
	WATCHDOG_TIMEZONE_CHANGED, 
	
	// resto.db.watchdog.rule.FranchiseReplicationUnavailableWatchDogRule
	WATCHDOG_FRANCHISE_REPLICATION_UNAVAILABLE,
	
	// resto.db.watchdog.rule.IncorrectIncentiveProgramsRule
	WATCHDOG_INCORRECT_INCENTIVE_PROGRAMS,
	
	//
	//MenuChangeDocument
	//
	MENUCHANGEDOCUMENT_GENERATED_WITH_TEMPLATE_COMMENT, // {0} - Auto generated by template {1}
	MENUCHANGEDOCUMENT_CONSUMED_BY_NEW_DOCUMENT,
	MENUCHANGEDOCUMENT_GENERATED_FOR_OVERLAPPED_PRODUCTS,
	
	//
	//PlastekCardStatus
	//
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_NOT_REGISTERED,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_ACTIVE,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_STOPPED,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_CANCELED,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_REPLACED,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_OBSOLETE,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_BLOCKED,
	PLASTEKCARDSTATUS_FRIENDLYNAME_STATUS_AUTHORIZED,

	/**
	 * This name is in mixed case while its neighbours are upper case. The key is case-sensitive,
	 * so the bundle entry must use exactly this spelling.
	 */
	WeekDaysEveryDay, // everyday
	SCHEDULEDPAYMENTTRANSACTION_COMMENT, // Scheduled payment \"{0}\"
	SCHEDULEDINCOMINGTRANSACTION_COMMENT, // Scheduled incoming \"{0}\"
	
	//
	//Documents
	//
	Document_n_from_date, //{number} from {date}
	/**
	 * Like Document_n_from_date above it, this uses the named placeholders {number} and {date},
	 * not positional indices.
	 */
	DocumentEgaisInvoice_n_saved_date, //EGAIS invoice {number} saved "{date}"
	
	//Egais action reason types
	EgaisActionReason_Retry, //Rescheduled to retry
	EgaisActionReason_AllSessionsClosed, //Rescheduled because all customer sessions have been closed
	EgaisActionReason_ScheduledTime, //Scheduled for {0}
	EgaisActionReason_TooOld, //older than 3 days
	
	// Продукты и их свойства, специфичные для белорусского
	// фискального регистратора.
	RegionalFeatures_Belarus_NoMinimalDenomination,
	RegionalFeatures_Belarus_MandatoryPrintNds,
	
	// Общие для всех регионов РФ свойства
	RegionalFeatures_Common_EnforceTransferOrdersOnSessionClose,

	//StoreSummaryReport
	StoreSummaryReport_DailyGoodExpenses,
	StoreSummaryReport_DailyGoodExpenses_description,
	StoreSummaryReport_GoodExpenses,
	StoreSummaryReport_GoodExpenses_description,
	StoreSummaryReport_GoodsCategoryExpenses,
	StoreSummaryReport_GoodsCategoryExpenses_description,
	StoreSummaryReport_GoodsGroupExpenses,
	StoreSummaryReport_GoodsGroupExpenses_description,
	
	StoreSummaryReport_DishesExpenses,
	StoreSummaryReport_DishesExpenses_description,
	StoreSummaryReport_DishCategoryExpenses,
	StoreSummaryReport_DishCategoryExpenses_description,
	StoreSummaryReport_DishGroupExpenses,
	StoreSummaryReport_DishGroupExpenses_description,
	
	StoreSummaryReport_InventoryCorrections,
	StoreSummaryReport_InventoryCorrections_description,
	StoreSummaryReport_InventoryCorrectionsByCategory,
	StoreSummaryReport_InventoryCorrectionsByCategory_description,	
	StoreSummaryReport_InventoryCorrectionsByGroup,
	StoreSummaryReport_InventoryCorrectionsByGroup_description,
	
	StoreSummaryReport_IncomingInvoices,
	StoreSummaryReport_IncomingInvoices_description,
	StoreSummaryReport_IncomingInvoicesBySupplier,
	StoreSummaryReport_IncomingInvoicesBySupplier_description,
	StoreSummaryReport_IncomingInvoicesByProduct,
	StoreSummaryReport_IncomingInvoicesByProduct_description,
	StoreSummaryReport_IncomingInvoicesByProductAndSupplier,
	StoreSummaryReport_IncomingInvoicesByProductAndSupplier_description,
	StoreSummaryReport_IncomingInvoicesByCategory,
	StoreSummaryReport_IncomingInvoicesByCategory_description,	
	StoreSummaryReport_IncomingInvoicesByGroup,
	StoreSummaryReport_IncomingInvoicesByGroup_description,

	StoreSummaryReport_ProductionProductExpenses,
	StoreSummaryReport_ProductionProductExpenses_description,
	StoreSummaryReport_ProductionDishes,
	StoreSummaryReport_ProductionDishes_description,
	
	Auth_pin_does_not_match,
	Auth_pin_or_card_is_not_specified,
	Auth_user_is_not_holder_of_card,
	Auth_login_is_not_specified,
	Auth_password_is_not_specified,
	Auth_password_is_empty,
	Auth_user_not_found,
	Auth_wrong_password,
	Auth_error,

	Import_key_duplicated,
	Import_error_on_row,
	Import_required_field_missed,
	Import_required_alternative_field_missed,

	Document_negative_amount, //"Продажи с отрицательным количеством"
	
	Auth_unknown_user_or_wrong_auth_params,
	Auth_user_is_deleted,
	Auth_user_is_not_a_employee,
	
	Accounting_period_close_date,// Возвращает ошибку, что дата проведения документа должно быть не раньше закрытого периода
	Accounting_period_closed_transaction_declined,// Ошибка для импорта продукта на пустой склад после закрытия периода
	Device_test_not_supported,
	
	// Ошибки от Агента
	Agent_result_type_is_wrong, // Агент вернул неизвестный/неподтянутый тип результата
	/**
	 * The single argument is the type name of the cancellation token implementation, not a message
	 * text.
	 */
	Agent_request_interrupted, // {0} - Cancellation token implementation type name.
	Agent_timeout,
	Agent_petrol_controller_command_execution_error, // {0} - Command execution error text.
	/**
	 * This message takes three arguments: the device name, a comma-separated list of installed
	 * device names, and alignment info. Per its note, the alignment info may be absent, so callers
	 * should still supply something at index 2.
	 */
	Agent_device_not_found_by_id, //	{0} - Device name
								  //	{1} - Comma separated list of installed devices names.
								  //	{2} - A/D alignment info, if available.
	
	Export_assembly_charts,
	Export_assembly_charts_description,
	Import_assembly_charts,
	Import_assembly_charts_description,
	Import_assembly_charts_out_of_period,
	Import_customer_phone_invalid, // customers have wrong phone format data (this CustomersEntity are ignored)
	Import_date_parse_error,
	Import_date_parse_error_with_format, // //импорт не удался because wrong date format. Excepted format: {0} 
	Agent_timeout_short, // Agent timeout
	
	// импорт не удался (для сборок импортируется в список сборок продукта, a не блюда)
	Import_assembly_charts_dish_not_found,
	// импорт не удался (для сборок - импортируется в список сборок продукта, a не блюда)
	Import_assembly_charts_clear_not_supported,
	//Внутреннее перемещение лишнего количества ТРЗ{полуфабрикатов}:
	IncomingInventory_automatic_prevention_of_negative_balance, //Automatic prevention of negative balance
	
	//
	// Работа со сменами и сессиями
	//
	
	AttendanceEntryEvent_deleted_by_merge,
	// Слияние сессий при трудозатратах сотрудника
	AttendanceEntryEvent_merge, // Merge comment, {0} and {1} - personal session begin dates
	/**
	 * This constant belongs to the group for merging attendance sessions. The note on the constant
	 * above it says its {0} and {1} are the begin dates of the two merged personal sessions.
	 */
	AttendanceEntryEvent_merge_front_intervals_comment,
	AttendanceEntryEvent_merge_comment,
	// Автоудаление сессии при закрытии смены
	AttendanceEntryEvent_autoclosed, // Автоматическое закрытие всех личных сессий
	AttendanceEntryEvent_autoclosed_comment,
	//События закрытия смены с фронта
	Ignoring_PersonalSessionClosedEvent_from_front, 
	Ignoring_PersonalSessionClosedEvent_from_front_comment,  // Не совпали данные в полученном и откорректированном событии : {0} PersonalSessionClosedEvent с фронта тут мы лишены возможности заменить на корректный.
	Ignoring_PersonalSessionClosedEvent_in_closed_period_comment, // попадающем в закрытый период : {0}
	Ignoring_PersonalSessionClosedEvent_for_autoclosed_attendance_comment, // Report entered in system with value from back by AttendanceEntryEvent.AUTOCLOSED - because there was no corresponding AttendanceEntryEvent.PersonalSessionBegin event. Front time zone : {0}
	AttendanceEntryEvent_merge_with_delete_comment,
	AttendanceEntryEvent_merge_with_update_comment,
	AttendanceEntryEvent_merge_with_update_without_personal_session_end_comment,
	
	DeviceActionEvent_test,
	DeviceActionEvent_stop,
	DeviceActionEvent_start,
	
	// CustomersEmailChecker
	Customer_email_missed, // not specified
	// CustomersPhoneChecker
	Customer_phone_missed, // not specified
	
	Consolidated_order_status,
	Export_nomenclature,
	
	JspExecuted_AnonymizePersonalData,
	JspExecuted_DeleteAllCustomEmployeeTransactions,
	JspExecuted_EditPermissions,
	JspExecuted_ResetCounteragentBalanceOnDate,
	JspExecuted_CopyChart,
	JspExecuted_ImportDocument,
	JspExecuted_ImportDocuments,
	JspExecuted_ImportGuests,
	JspExecuted_ImportSupplierList,
	JspExecuted_CleanDuplicateCustomers,
	JspExecuted_CutoffAssemblyCharts,
	JspExecuted_CutoffPaymentStrategies,
	JspExecuted_FixArticles,
	JspExecuted_FlushEntities,
	JspExecuted_FixMappingKeys,
	JspExecuted_CleanSales,
	JspExecuted_CleanStores,
	JspExecuted_ResetCustomersBindings_iikoBiz,
	JspExecuted_ForceNomenclatureExport,
	JspExecuted_ForceCitiesExport,
	/**
	 * This message takes four arguments: the SQL task type, the shop id, the registration id, and
	 * the registration.
	 */
	JspExecuted_EvotorImportDates, // Evotor dates import {0} - SQL task type, {1} - shopId, {2} - registrationId, {3} - registration
	
	DELETION_SYSTEM_DELIVERY_CANCEL_CAUSES_IS_PROHIBITED,
	
	ImportCsv_ClearIsNotSupported, //Очистка перед импортом не поддерживается
	CashFlowCategory_Gain,
	CashFlowCategory_Rent, //Аренда
	CashFlowCategory_Invoices, //По накладным
	CashFlowCategory_InternalTransafers, //Внутренние накладные
	CashFlowCategory_Salary, //Выплата заработной платы
	CashFlowCategory_SuppliersAdvancePayment, //Счета контрагентов(авансовый платеж)
	CashFlowCategory_MoneyGivenOnAccount, //Внесение на счета (Наличные в Сейф)
	CashFlowCategory_Prepay, //Предплата
	
	SALES_PERCENTAGE, ///Процент продаж
	INCENTIVE_PAYMENT, ///Выплата вознаграждения
	ScheduleTask_UserPeriodClose, //Закрытие по пользователям
	ScheduleTask_UserPeriodCloseForDepartment, //Закрытие по пользователям в {0}
	ScheduleTask_SQLStatement, //Выполнение SQL запроса
	
	ProductTreeEntity_RootGroupName, // Номенклатура
	Customer_Name_Not_Set,				//не указано
	DEFAULT_CITY, // Default city
	City_Not_Found_In_Call_Center,		// Город не найден на сервере Call Center
	City_Was_Deleted,					// Город \"{0}\" был удален/удалена.
	Street_Was_Deleted,					// Улица \"{0}\" была удалена.
	Product_Banned_For_Sale,	// Особый товар
	DELIVERY_COURIER_WITH_PIN_NOT_FOUND,
	
	// resto.evotor.DeliveryIncompatibilityReason_*
	DeliveryIncompatibleReasonSelfServiceNotSupported, // Самообслуживание
	DeliveryIncompatibleReasonDeliveryWithoutCustomerNotSupported, // Оформление доставки для гостя
	DeliveryIncompatibleReasonDeliveryLongAddressDetailsNotSupported, // Адрес выходит за границы поля
	DeliveryIncompatibleReasonPaymentTypesNotSupported, // Ошибка оплаты: Тип банковской карты (id). Ошибка оплаты: {PaymentType} {TypeAttributes}
	DeliveryIncompatibleReasonNotConfirmedNotSupported, // Ошибка оформления: Заказ не подтвержден
	DeliveryIncompatibleReasonSplitByCashRegistersNotSupported, // Нет разделения по ККМ
	DeliveryIncompatibleReasonDeliveryNumberSequentNotSupported, // Нумерация уникальна для каждой ККМ
	DeliveryIncompatibleReasonDeliveryWithOrderIdNotSupported, // С уникальным идентификатором заказа
	DeliveryIncompatibleReasonDeliveryWithIikoCard5PaymentsNotSupported, // Оплата iikoCard не поддерживает DeliverySales
	DeliveryIncompatibleReasonDeliveryWithIikoCard51PaymentsNotSupported, // Оплата iikoCard51 не поддерживает DeliverySales
	DeliveryIncompatibleReasonDeliveryWithMultiDiscountNotSupported, // DeliverySales c несколькими скидками на блюдо
	
	GuestNumFormat,// Кол-во \"{0}\"

// salary statement
	SSPS_PART_MONTHLY_SALARY_APPLYED,
	SSPS_MINUTES,
	SSPS_HOURS,
	SSPS_UNPAID_TIME, //non paid time
	SSPS_ADJUSTMENT_SALARY_HOURLY_MONTHLY,
	/**
	 * This message takes two arguments: the begin date at {0} and the end date at {1}.
	 */
	SSPS_SALARY_WILL_NOT_RECALC_EMPTY_PERIOD, // {0} -  Begin 		{1} - End 
	/**
	 * This message takes two arguments: the "since" date at {0} and the "until" date at {1}.
	 */
	SSPS_SALARY_WILL_NOT_RECALC_DATE_OUT_OF_PERIOD, // {0} -  since 		{1} - 					   until
	SSPS_SALARY_RECALC_PARTLY_DATE_IS_PARTLY_IN_PERIOD,
	SSPS_SALARY_RECALC_FROM_BEGIN_DATE_IS_NOT_FIRST_OF_MONTH,
	SSPS_SALARY_RECALC_UNTIL_DATE_IS_NOT_END_OF_MONTH,
	SSPS_SALARY_RECALC_CHANGE_IN_MIDDLE,
	
// PaymentsCalculator
	PC_BY_TYPE,
	PC_HOURS_AND_MINUTES,
	PC_PROCESSED,
	PC_COUNTED,
	PC_UNPAID_TIME,
	PC_SHIFT,
	PC_FEE_FOR_SHIFT,
	PC_IN_ATTENDANCE,

// Payments on business trip
	POBT_SHIFT,
	POBT_SINCE,
	POBT_UNTIL,
	
	CLOSE_SESSION_DOCUMENT_EXISTS, // Существует документ закрытия сессии с номером
	DeliveryIncompatibleReasonDeliveryOrderGuestsNotSupported, // Несколько гостей на заказ.
	DeliveryIncompatibleReasonComboNotSupported, // Комбо: Блюдо в комбо с отличным от 0 спец. скидкой.
	DeliveryIncompatibleReasonSplitBetweenPersonsNotSupported, // Несколько блюд с одинаковым гостем.

// resto.dashboard.manager.BudgetManager
	NO_CONCEPTION, 
	CANT_CREATE_BUDGET_ON_CONNECTED_RMS, // Can't create budget on connected RMS
	/**
	 * Per its note, this message takes two arguments, {0} and {1}, for the start and end of the
	 * budget period that was refused.
	 */
	BUDGET_FOR_PERIOD_IS_CREATED, // Budget for period from {0} to {1} isn't created because a budget for such period relative to dates from 0 to 1 have already existed.
	CANT_EDIT_BUDGET_NO_RIGHTS, // Нет прав на изменение бюджета
	CANT_EDIT_FINALIZED_BUDGET, // Нет прав на изменение окончательно утверждённого бюджета на указанный период
	CANT_EDIT_STATUS_BUDGET_NO_RIGHTS, // Нет прав на смену статуса бюджета
	CANT_CREATE_BUDGET_NO_RIGHTS, // Нет прав на создание нового бюджета

// resto.features.userpanel.UserPanelInputValidator
	UserPanelAdditionalPinCodeAlreadyExistsErrorMessage, 
	EmployeeMainRoleIsNullErrorMessage,
	UserPanelAdditionalPartOfPinCodeNotUniqueErrorMessage, 
	UnableToGeneratePinCodeErrorMessage, 
	UserPanelAdditionalCardNumberAlreadyExistsErrorMessage, 
	UserPanelAdditionalPinCodeTooSmallErrorMessage, 
	UserBirthdayInFutureError, 
	UserCodeNotUnique, 
	
	UserPanelMainUserNameAlreadyExistsErrorMessage,
	UserPanelAdditionalIncorrectHiredDareErrorMessage,
	UserPanelAdditionalEnterAnotherUserNameErrorMessage,
	UserValidationError,
	GlnNotUniqueError, // GLN must be unique
	//AlcoholClassifier
AlcoholItem_010, 
AlcoholItem_0101, 
AlcoholItem_020, 
AlcoholItem_0201, 
AlcoholItem_0202, 
AlcoholItem_025, 
AlcoholItem_030, 
AlcoholItem_031, 
AlcoholItem_040, 
AlcoholItem_0401, 
AlcoholItem_050, 
AlcoholItem_0501, 
AlcoholItem_0502, 
AlcoholItem_0503, 
AlcoholItem_060, 
AlcoholItem_070, 
AlcoholItem_071, 
AlcoholItem_080, 
AlcoholItem_081, 
AlcoholItem_090, 
AlcoholItem_091, 
AlcoholItem_092, 
AlcoholItem_100, 
AlcoholItem_101, 
AlcoholItem_102, 
AlcoholItem_103, 
AlcoholItem_104, 
AlcoholItem_110, 
AlcoholItem_1101, 
AlcoholItem_1102, 
AlcoholItem_1103, 
AlcoholItem_1104, 
AlcoholItem_1105, 
AlcoholItem_120, 
AlcoholItem_1201, 
AlcoholItem_1202, 
AlcoholItem_1203, 
AlcoholItem_1204, 
AlcoholItem_130, 
AlcoholItem_1301, 
AlcoholItem_1302, 
AlcoholItem_1303, 
AlcoholItem_1304, 
AlcoholItem_1305, 
AlcoholItem_1306, 
AlcoholItem_140, 
AlcoholItem_150, 
AlcoholItem_1501, 
AlcoholItem_1502, 
AlcoholItem_1503, 
AlcoholItem_1504, 
AlcoholItem_1505, 
AlcoholItem_1506, 
AlcoholItem_160, 
AlcoholItem_1611, 
AlcoholItem_1612, 
AlcoholItem_1613, 
AlcoholItem_161, 
AlcoholItem_170, 
AlcoholItem_180, 
AlcoholItem_190, 
AlcoholItem_1901, 
AlcoholItem_1902, 
AlcoholItem_1903, 
AlcoholItem_1904, 
AlcoholItem_200, 
AlcoholItem_2001, 
AlcoholItem_2002, 
AlcoholItem_2003, 
AlcoholItem_2004, 
AlcoholItem_211, 
AlcoholItem_2111, 
AlcoholItem_2112, 
AlcoholItem_2113, 
AlcoholItem_2114, 
AlcoholItem_2115, 
AlcoholItem_212, 
AlcoholItem_2121, 
AlcoholItem_2122, 
AlcoholItem_2123, 
AlcoholItem_2124, 
AlcoholItem_2125, 
AlcoholItem_2126, 
AlcoholItem_2127, 
AlcoholItem_2128, 
AlcoholItem_2129, 
AlcoholItem_21210, 
AlcoholItem_21211, 
AlcoholItem_21212, 
AlcoholItem_21213, 
AlcoholItem_21214, 
AlcoholItem_21215, 
AlcoholItem_21216, 
AlcoholItem_21217, 
AlcoholItem_229, 
AlcoholItem_2291, 
AlcoholItem_2292, 
AlcoholItem_230, 
AlcoholItem_231, 
AlcoholItem_232, 
AlcoholItem_2321, 
AlcoholItem_2322, 
AlcoholItem_2323, 
AlcoholItem_2324, 
AlcoholItem_2325, 
AlcoholItem_2326, 
AlcoholItem_2327, 
AlcoholItem_233, 
AlcoholItem_2331, 
AlcoholItem_234, 
AlcoholItem_2341, 
AlcoholItem_235, 
AlcoholItem_2351, 
AlcoholItem_236, 
AlcoholItem_237, 
AlcoholItem_238, 
AlcoholItem_239, 
AlcoholItem_241, 
AlcoholItem_242, 
AlcoholItem_250, 
AlcoholItem_251, 
AlcoholItem_252, 
AlcoholItem_2521, 
AlcoholItem_2522, 
AlcoholItem_2523, 
AlcoholItem_260, 
AlcoholItem_2601, 
AlcoholItem_2602, 
AlcoholItem_2603, 
AlcoholItem_2604, 
AlcoholItem_2605, 
AlcoholItem_261, 
AlcoholItem_2611, 
AlcoholItem_2612, 
AlcoholItem_2613, 
AlcoholItem_2614, 
AlcoholItem_262, 
AlcoholItem_263, 
AlcoholItem_270, 
AlcoholItem_280, 
AlcoholItem_2801, 
AlcoholItem_2802, 
AlcoholItem_2803, 
AlcoholItem_2804, 
AlcoholItem_2805, 
AlcoholItem_2806, 
AlcoholItem_2807, 
AlcoholItem_2808, 
AlcoholItem_2809, 
AlcoholItem_28010, 
AlcoholItem_28011, 
AlcoholItem_28012, 
AlcoholItem_28013, 
AlcoholItem_28014, 
AlcoholItem_28015, 
AlcoholItem_300, 
AlcoholItem_310, 
AlcoholItem_320, 
AlcoholItem_321, 
AlcoholItem_3211, 
AlcoholItem_3212, 
AlcoholItem_322, 
AlcoholItem_3221, 
AlcoholItem_3222, 
AlcoholItem_323, 
AlcoholItem_3231, 
AlcoholItem_3232, 
AlcoholItem_324, 
AlcoholItem_3241, 
AlcoholItem_3242, 
AlcoholItem_330, 
AlcoholItem_3301, 
AlcoholItem_331, 
AlcoholItem_340, 
AlcoholItem_341, 
AlcoholItem_342, 
AlcoholItem_343, 
AlcoholItem_3431, 
AlcoholItem_344, 
AlcoholItem_345, 
AlcoholItem_3451, 
AlcoholItem_346, 
AlcoholItem_3461, 
AlcoholItem_3462, 
AlcoholItem_3463, 
AlcoholItem_350, 
AlcoholItem_3501, 
AlcoholItem_3502, 
AlcoholItem_3503, 
AlcoholItem_400, 
AlcoholItem_401, 
AlcoholItem_4011, 
AlcoholItem_402, 
AlcoholItem_403, 
AlcoholItem_4031, 
AlcoholItem_4032, 
AlcoholItem_4033, 
AlcoholItem_4034, 
AlcoholItem_4035, 
AlcoholItem_4036, 
AlcoholItem_4037, 
AlcoholItem_404, 
AlcoholItem_405, 
AlcoholItem_4051, 
AlcoholItem_406, 
AlcoholItem_4061, 
AlcoholItem_4062, 
AlcoholItem_410, 
AlcoholItem_411, 
AlcoholItem_4111, 
AlcoholItem_4112, 
AlcoholItem_4113, 
AlcoholItem_4114, 
AlcoholItem_4115, 
AlcoholItem_412, 
AlcoholItem_4121, 
AlcoholItem_413, 
AlcoholItem_4131, 
AlcoholItem_414, 
AlcoholItem_415, 
AlcoholItem_4151, 
AlcoholItem_416, 
AlcoholItem_420, 
AlcoholItem_421, 
AlcoholItem_4211, 
AlcoholItem_4212, 
AlcoholItem_4213, 
AlcoholItem_4214, 
AlcoholItem_4215, 
AlcoholItem_4216, 
AlcoholItem_4217, 
AlcoholItem_4218, 
AlcoholItem_4219, 
AlcoholItem_42110, 
AlcoholItem_42111, 
AlcoholItem_422, 
AlcoholItem_4221, 
AlcoholItem_430, 
AlcoholItem_4301, 
AlcoholItem_4302, 
AlcoholItem_431, 
AlcoholItem_4311, 
AlcoholItem_4312, 
AlcoholItem_4313, 
AlcoholItem_432, 
AlcoholItem_4321, 
AlcoholItem_4322, 
AlcoholItem_440, 
AlcoholItem_4401, 
AlcoholItem_4402, 
AlcoholItem_441, 
AlcoholItem_4411, 
AlcoholItem_442, 
AlcoholItem_4421, 
AlcoholItem_4422, 
AlcoholItem_443, 
AlcoholItem_450, 
AlcoholItem_4501, 
AlcoholItem_451, 
AlcoholItem_452, 
AlcoholItem_453, 
AlcoholItem_4531, 
AlcoholItem_460, 
AlcoholItem_461, 
AlcoholItem_4611, 
AlcoholItem_4612, 
AlcoholItem_4613, 
AlcoholItem_4614, 
AlcoholItem_4615, 
AlcoholItem_4616, 
AlcoholItem_4617, 
AlcoholItem_4618, 
AlcoholItem_4619, 
AlcoholItem_46110, 
AlcoholItem_46111, 
AlcoholItem_462, 
AlcoholItem_4621, 
AlcoholItem_4622, 
AlcoholItem_4623, 
AlcoholItem_4624, 
AlcoholItem_4625, 
AlcoholItem_4626, 
AlcoholItem_4627, 
AlcoholItem_4628, 
AlcoholItem_4629, 
AlcoholItem_46210, 
AlcoholItem_481, 
AlcoholItem_482, 
AlcoholItem_483, 
AlcoholItem_484, 
AlcoholItem_4841, 
AlcoholItem_485, 
AlcoholItem_4851, 
AlcoholItem_500, 
AlcoholItem_510, 
AlcoholItem_520, 
AlcoholItem_530, 
AlcoholItem_531, 
AlcoholItem_532, 
AlcoholItem_533, 
AlcoholItem_534, 
AlcoholItem_535, 
AlcoholItem_536, 
AlcoholItem_537, 
AlcoholItem_538,

	// resto.delivery.event.RestrictionEntity 
	DeliveryRestrictionsFullAddressFormat, // "{0}, {1}, {2}"
	DeliveryRestrictionsShortAddressFormat, // "{0}, {1}"
	
	DocumentCreatedAtTerminalAtDate,
	DeliveryNumberInvoiceComment,
	CancelledDeliveryNumberInvoiceComment,
	FORBID_SAME_TO_AND_FROM_ACCOUNT_PRODUCT_TRANSACTION_HEADER,
	FORBID_SAME_TO_AND_FROM_ACCOUNT_PRODUCT_TRANSACTION_ITEM,
	
	// MobileChainDashboard
	CurrentAndPreviousValueRenderer_Current, // Текущий:
	CurrentAndPreviousValueRenderer_Previous, // Предыдущий:
	
	Mobile_Dashboard_Today, // Сегодня
	Mobile_Dashboard_Month, // Месяц
	Mobile_Dashboard_Year, // Год
	Mobile_Dashboard_LastYear, // Прошлый год
	Mobile_Dashboard_LastYearTwo, // Позапрошлый год
	Mobile_Dashboard_Revenue, // Выручка
	Mobile_Dashboard_Guests, // Гости
	Mobile_Dashboard_Cheques, // Чеки
	Mobile_Dashboard_AverageTicket, // Средний чек
	Mobile_Dashboard_Cost, // Себестоимость
	
	PoweredByInvoice, //По накладным {0}
	
	// NomenclatureImporter
	NomenclatureImporter_Group,
	
	BarcodeCorrespondenceTwoElements, // Сопоставление штрихкодов (2 элемента)
	
	KitchenCall, // Kitchen call \"{0}\""
	/**
	 * This message takes two arguments, both timeouts in milliseconds, which the text shows joined
	 * by a plus sign.
	 */
	CutPrinter, // Page-cutter by timeout {0}ms + {1}ms
	Authorize,
	Comment,
	CustomerDisplayProcessorFactory_TOTAL,  // Строки Итого.
	CustomerDisplayProcessorFactory_SURRENDER, // Строки Сдача.
	CustomerDisplayProcessorFactory_DISCOUNT, // Строки Скидка.
	CustomerDisplayProcessorFactory_SURCHARGE, // Строки Наценка.
	CashRegister_DeviceTest, // TEST_{0}_{1}",
	/**
	 * The note lists three variants, for change, delete and create. All share {0} for the element
	 * name and {1} for the period-close date.
	 */
	DepartmentEntityClosedPeriodChecker_Change, // Нельзя изменить элемент \"{0}\", проведенный до {1} (дата закрытия периода)", "Нельзя удалить элемент \"{0}\", проведеннный до {1} (дата закрытия периода)", "Нельзя создать элемент\"{0}\", проведеннный до {1} (дата закрытия периода)
	WarehouseProductResidue, // Остатки по складу {0}
	WarehouseProductOperation, // Статистика разных операций по ТЗ
	ProductCostAndOutput_toString, //Движение ТЗ по партии {0} на складе {1} - {2} {3} по цене {4}
	CompanyNameIsUnknown, //Оператор не определён
	Destination,
	StoresPnL,
	/**
	 * These test constants are listed out of numeric order. That order carries no meaning beyond
	 * ordinal(), and the keys resolve by name alone.
	 */
	Test_one,
	Test_three,
	Test_two,
	
	DocumentViewField_STORE,
	
	DishPrefix,
	ModifierPrefix,
	GroupPrefix,
	FlyerDiscountsAccount, 
	RemoveDishWithWriteoff,
	FlyerDiscountType,
	PlastekAccountName,
	
	Employee,
	PriceListOfSuppliers,
	IndependentPriceList,
	
	NomenclatureImporter_HalfStuff,
	NomenclatureImporter_Ingredient,
	NomenclatureImporter_ReferenceNomenclature,
	NomenclatureImporter_ImportingADirectoryNomenclature,

	ImportBindingsModifiers,
	
	ModifiersDishes,
	BarcodesNomenclature,
	ImportBarcodeToDishes,
	
	StreetReference,
	DownloadDirectoryStreets,
	
	ReferenceCustomers,
	LoadCustomerTableDelivery,
	DiscountCards,            
	ImportsRegisteredLoyaltyCards,
	LoadDiscountOrPriceCategory,

	ReferenceOuterProduct,
	LoadOuterProduct,
	
	/**
	 * Per their notes, this constant and the next one use named placeholders, {discountName} and
	 * {surcharge}.
	 */
	AutomaticallyGeneratedByDiscount, //Automatically generated by discount "{discountName}"
	AutomaticallyGeneratedBySurcharge, //Automatically generated by surcharge "{surcharge}"
	DisablingPointOfChain,    //DisablingPointOfChain
	ConnectionPointToChain,   //ConnectionPointToChain
	AnalysisIDs,
	ExportDataToChain,
	Finish,
	
	// com.iiko.enums.common.ReplicationTypeEnum_description
	WithoutChangeOfTariff,
	ReplicationSchedule,
	OfChainInRMS,
	OfRMSInChain,
	CASScaleDriver,
	ExternalScaleDriver,
	NciEcrScaleDriver,
	WriteOffDueTo,
	
	PhoneNumber,
	Nick,
	Email,
	CardNumber,

	DeliveryOrderEventsService_API,
	DeliveryOrderEventsService_SP,
	DeliveryOrderEventsService_Mod,
	
	SetupEvents_Group,
	SetupEvents_Section,
	SetupEvents_Addition,
	SetupEvents_Removal,
	SetupEvents_Restore,
	BackEvents_Removed,
	BackEvents_Changed,
	
	ExternalEventType_SetActualDeliveryTimeFailed,
	
	/**
	 * Each driver constant is the key for that driver's display name. Renaming a constant needs
	 * the matching bundle entry renamed too.
	 */
	ChequePrinterStub,
	ComstarDriver,
	DatecsDriver,
	EscPosPrinterDriver,
	EmpirijaDriver,
	EpsonT88Driver,
	EpsonTMU220Driver,
	EpsonTMU295Driver,
	IcsDriver,
	IksSpsDriver,

	PosnetDriver,
	PosnetThermalDriver,
    HrsDriver,
    
    BrioFisFm32Driver,
    AlposAf01Driver,
	PiritDriver,
	PiritFnDriver,
	ExternalCashRegisterDriver,
	Maria301Driver,
	Mercury130Driver,
	MercuryDriver,
	MstarTKDriver,
	OPOSPrinterDriver,
	DigiScaleDriver,
	MassaScaleDriver,
	ShtrihPrintScaleDriver,
	ShtrihScaleDriver,
	AtolDriver,
	AzimuthPrimDriver,
	AzimuthFnPrimDriver,
	CashServerDriver,
	ChequePrinterNullDriver,
	OPOSRegisterDriver,
	PilotFP410KDriver,
	PosiflexDriver,
	PrimFRDriver,
	PrinterNullDriver,
	BackupPrinter,
	BtpR580IIDriver,
	CheckwayDriver,
	AtolPrinterDriver,
	CitizenCTSxxxDriver,
	ScaleNullDriver,
	Shtrih600Driver,
	Shtrih700Driver,
	ShtrihDriver,
	ShtrihDriverFRF,
	SP298Driver,
	SparkDriver,
	SparkFnDriver,
	SPrintTM200Driver,
	SPrintTM200SimpleDriver,
	SPxxxDriver,
	TSPxxxDriver,
	SMxxxDriver,
	UnisystemDriver,
	WindowsPrinterDriver,
	ZebraEplDriver,
	BP21PrinterDriver,
	BP41PrinterDriver,
	TsplPrinterDriver,
	Zpl2PrinterDriver,

	DiscountCard,
	OposCustomerDisplay, //OposCustomerDisplay. NAME: 
	FV2029Driver, //FV2029
	TRPOS_driver, //TRPOS_driver. NAME:
	PoscenterDriver,
	OPOSCashDrawerDriver, // OPOSCashDrawerDriver
	SmartsalePaymentSystem, //SmartsalePaymentSystem. NAME:
	TerminalDriver_Registered, //зарегистрирован
	PowerDeviceDriver, //PowerDeviceDriver
	VideoDriver, //VideoDriver
	
	AddressLine1Format, 
	AddressFormat,
	AddressPartsDelimiter,
	DeliveryAddress_Street,
	DeliveryAddress_House,
	DeliveryAddress_Building,
	DeliveryAddress_Flat,
	DeliveryAddress_UaeStreet,
	DeliveryAddress_UaeAddressDetails,
	DeliveryAddress_Entrance,
	DeliveryAddress_Floor,
	DeliveryAddress_Doorphone,
	
	DeliveryOrderWasDeletedProblem,
	
	LINKED_CARDS_EXIST, // Существуют сотрудники, использующие эту ПК.
	WithoutWriteOff,
	WriteOffsOnHouse, // Списание на дом
	
	/**
	 * The suffix with underscores is part of the key, so a code such as 2201_90_000_0 must match
	 * its bundle entry character for character.
	 */
	OuterEconomicActivityNomenclatureCode_0401,
	OuterEconomicActivityNomenclatureCode_0402,
	OuterEconomicActivityNomenclatureCode_0403,
	OuterEconomicActivityNomenclatureCode_0404,
	OuterEconomicActivityNomenclatureCode_0405,
	OuterEconomicActivityNomenclatureCode_0406, //Сыры поделочные
	OuterEconomicActivityNomenclatureCode_2007, //Варенье и конфитюры
	OuterEconomicActivityNomenclatureCode_2008,
	OuterEconomicActivityNomenclatureCode_2009,
	OuterEconomicActivityNomenclatureCode_2201, //Вода минеральная природная и артезианская
	OuterEconomicActivityNomenclatureCode_2201_90_000_0, //Лед, имеющий массовую долю растворенных веществ не более 150 мг/л, преимущественно гидрокарбонатного кальциево-магниевого состава с преобладанием соединений кремния, медленного таяния, неупакованный
	OuterEconomicActivityNomenclatureCode_2202_10_000_0, //Вода минеральная, содержащая добавки сахара, ароматические вкусовые вещества
	OuterEconomicActivityNomenclatureCode_2202_99_110_0, //Напитки безалкогольные с ароматизаторами, готовые к употреблению (включая напитки, содержащие сахар)
	OuterEconomicActivityNomenclatureCode_2202_99_150_0, //Соки плодоовощные с добавлением сахара или других подслащивающих веществ
	OuterEconomicActivityNomenclatureCode_2202_99_180_0, //Прочие безалкогольные напитки без ароматизаторов, готовые к употреблению (включая минеральную воду без добавок сахара и ароматических веществ и другую воду, не включая пиво и сидр)
	OuterEconomicActivityNomenclatureCode_2202_99_910_0, //Газированные воды с сахаром (без использования синтетических подсластителей)
	OuterEconomicActivityNomenclatureCode_2202_99_950_0, //Квас
	OuterEconomicActivityNomenclatureCode_2202_99_990_0, //Напитки безалкогольные прочие, без ароматизаторов, готовые к употреблению
	OuterEconomicActivityNomenclatureCode_2206_00_590_1, //Пиво со спиртосодержащим ароматизатором  без дополнения алкоголем
	OuterEconomicActivityNomenclatureCode_2206_00_590_9, //Прочие слабоалкогольные напитки, готовые к употреблению
	OuterEconomicActivityNomenclatureCode_2206_00_890_1,
	OuterEconomicActivityNomenclatureCode_2402_10_000_0, //Сигареты, содержащие табак
	OuterEconomicActivityNomenclatureCode_2402_20_100_0, //Сигариллы (маленькие сигары)
	OuterEconomicActivityNomenclatureCode_2402_20_900_0, //Сигары
	OuterEconomicActivityNomenclatureCode_2402_90_000_0, //Папиросы, содержащие табак
	OuterEconomicActivityNomenclatureCode_2103_11_000_0, //Соусы кетчупы и наборы соусов из помидоров
	OuterEconomicActivityNomenclatureCode_2403_19_100_0, //Табак и заменители табака курительные, нагреваемые
	OuterEconomicActivityNomenclatureCode_2403_19_900_0, //Заменители табака курительные без табака прочие
	OuterEconomicActivityNomenclatureCode_2403_91_000_0, //Табак гомогенизированный или восстановленный
	OuterEconomicActivityNomenclatureCode_2403_99_100_0, //Жидкости для электронных сигарет, не содержащие никотина
	OuterEconomicActivityNomenclatureCode_2403_99_900_1, //Табак трубочный и сигарный
	OuterEconomicActivityNomenclatureCode_2403_99_900_9, //Табак и заменители табака курительные прочие
	
	RETURNEDINVOICE_DATE, // \"{0}\" от \"{1}\"
	
	// Импорт данных из файла
	TransactionsOlapConfig_Others, // [Прочие]
	ImportCsvTab, // Импорт из файла
	ImportingDataFrom, // Импортировать данные в iikoOffice из файла
	ImportingData, // Импорт данных:
	DirectoryFileImport, // Папка для файлов для импорта:
	ImportCsvFileName, // Имя файла:
	ImportCsvSeparator, // Разделитель:
	IfYouCheck, // (если заполнено, то заменится на сервере)
	DeleteExistingObjects, // Удалять существующие объекты:
	ImportCsvColumns, // Столбцы:
	ImportPriceListDate, // Дата прайслиста
	FileMustBeEncodedIn1, // 1 * Файл должен быть кодирован в
	FileMustBeEncodedIn2, // [Кодировка ru]
	FileMustBeEncodedIn3, // , в качестве разделителя используется
	FileMustBeEncodedIn4, // , в первой строке находятся названия колонок
	FileMustBeEncodedIn5, 
	MarkedInRedAreRequiredFields, // * - Помечены красным поля обязательные для импорта
	OneOfMarkedInDarkRedIsRequiredField, //Если помечено тёмно-красным, то хотя бы одно из них обязательно
	ImportCsvImport, // ИМПОРТ
	RequiredFieldsAreNotSelected, // Выбрано количество полей не достаточное для импорта
	ExistingObjectsHaveBeenRemoved, // Существующии объекты были удалены!
	DownloadedObjects, // загружено
	ImportCsvLog, // Лог :
	FileNotFound, // Файл не найден
	SelectTypeOfDataToBeImported, // , выберите тип данных для импорта{0}
	// Report categories for transactions
	REPORT_CATEGORY_RESCUE,
	/**
	 * The report categories rely on the names only. Their order in the enum plays no part in the
	 * key they resolve.
	 */
	REPORT_CATEGORY_DISH_SALE,
	REPORT_CATEGORY_SPECIAL, //"Специальные"
	REPORT_CATEGORY_CASH_REGISTER, // "Касса"
	REPORT_CATEGORY_PLASTEK,
	
	SalesOlapConfig_NoCard, //Без карты
	SalesOlapConfig_NoOwnerName, //Не указан
	
	ChangesSavedInDraft, //, изменения сохранены в черновик
	DataDeliveryDate, // Дата и время доставки
	DefaultOrderTypeWasNotFound, //Указанный тип заказа для готового меню не найден в справочнике
	OrderTypeWasNotSpecifiedForDeliveryFormat, //Не указан тип заказа для загрузки доставки
	
	ArtSoftFiscalRegisterDriver,  //ArtSoft FP-500KL Fiscal Register driver.
	CheckboxDriver, //checkbox (beta)
	
	MenuChangeDocumentDefaultPriceListName, // Цены из импорта изменения меню от {0}
	/**
	 * This is a pattern with three arguments, {0} {1}-{2}. The last two appear joined by a hyphen,
	 * as a time range after a name.
	 */
	MenuChangeDocumentTimeBasedPriceListNamePattern, // {0} {1}-{2}
	
	DOCUMENT_CREATED_BASED_ON, // Создана на основе {0}
	DOCUMENT_CREATED_BASED_ON_ORDER, // Создана на основе заказа
	DOCUMENT_CREATED_BASED_ON_ORDER_WITH_COMMENT, // Entries related to payment, created based on order \"{0}\".
	
	DeliveryIncompatibleReasonCustomerOpinionNotSupported, // Отзывы клиента заказов (см. CustomerOpinion)
	
	/**
	 * Each of these constants resolves to its own name as the key. That is all the enum fixes for
	 * them.
	 */
	ReplicationNow_AdminAction,
	ReplicationNow_AdminActionBeforeUpgrade,
	ReplicationNow_CloseSessionDocumentUpdated,
	ReplicationNow_CustomersBatchUpdated,
	ReplicationNow_DocumentsReprocessed,
	ReplicationNow_TaxCategoriesUpdated,
	
	/**
	 * The note names its placeholders {version} and {documents} rather than numbered positions.
	 * The consumer must therefore substitute them by those names.
	 */
	ReplicationError_ReturnedInvoiceStoreCostAffected,  // Документ влияет на себестоимость на складе. {version} version sequence : {documents}  свяжитесь с разработчиками.
	
	IncomingInvoiceWithAdditionalExpenses, // Накладная от {0} с товарами из позиции \"{1}\"
	
	LAST_CHECK_AT, //Последняя проверка: {0}
	LAST_EXCHANGE_AND_REVISION, // Последний обмен: {0}., ревизия {1}
	WRONG_MQ_ADDRESS, // Неверный адрес MQ
	MQ_INFO, // MQ info: {0}
	WRONG_MQ_LOGIN_PASSWORD, // Неверные данные авторизации для пользователя: {0}
	IIKOBIZ_EXCHANGE_IS_FORBIDDEN,
	IIKO_CALL_CENTER_LICENSED, // iiko Call Center лицензирован 
	SINGLE_REGISTERED_TERMINAL_EXISTS, //Единственный зарегистрированный оффлайн-терминал найден
	NO_CALLCENTER_LICENSE_OR_NO_TERMINAL,
	CONSUMER_IS_NOT_ALIVE, // Consumer is not alive: 
	ALL_CONSUMERS_ARE_ACTIVE, // Все очереди активны
	EXTERNAL_MENU_EMPTY,
	LAST_CHANGES,
	NOMENCLATURE_NOT_UPLOADED, // Номенклатура не выгружена
	EXTERNAL_MENU_WAS_MODIFIED, // Внешнее меню было изменено
	CUSTOMERS_NOT_UPLOADED,
	CITIES_NOT_UPLOADED,
	OPERATION_OK,
	OPERATION_ERROR,
	
	VAT_INVOICE_DEFAULT_PREFIX,
	/**
	 * This message takes three arguments: {0} and {1} are separated by a dash and a tab, and {2}
	 * is the product that has no tax category.
	 */
	VAT_INVOICE_NO_TAX_CATEGORY, // {0} - {1},\tотсутствует налоговая категория для продукта: {2}
	MEDICALANALYZESCHECKER_EMPLOYEE_ANNOUNCEMENT,
	MEDICALANALYZESCHECKER_MANAGER_ANNOUNCEMENT,
	MEDICALANALYZESCHECKER_MANAGER_ANNOUNCEMENT_NOT_PASSED,
	
	//Доставка
	DELIVERY_PICKUP, // Самовывоз
	DELIVERY_EMPTY_STREET_NAME, // Не указана улица
	DELIVERY_TIMEZONE_RESOLVING_PROBLEM, // Не удается определить разницу со временем терминала. Id терминала : {0}
	DELIVERY_TERMINAL_TIMEZONE_VALIDATION_WITH_FRONT_FAILED, // Ошибка Id терминала {0}: время на сервере и на терминале не синхронизировано
	DELIVERY_TIME_WAS_SET_BY_SERVER_TIMEZONE, // Время установлено в соответствии с временем сервера
	SMS_SENDING_FAILED_TO_PUSH,
	
	iikoNano_PointOfSale,
	Virtual_Evotor_CashRegistry, // Виртуальный Эвотор - Единственная касса
	Evotor_Market, // Эвотор Маркет
	Evotor_Section, // Эвотор Секция
	
	//вынесено из upgrade-скриптов
	UPGRADESCRIPT_SPRT_21735_DELETE, // Были удалены дубли модификаторов
	UPGRADESCRIPT_SPRT_21735_UNDELETE, // Все цены дублей модификаторов были сделаны нулевыми
	/**
	 * This semicolon ends the constant list, and it must stay after the last constant. New
	 * constants go above it, and each still needs a matching entry in the resource bundles.
	 */
	;


    /**
     * This is the key handed to the localization layer through getResId(). It is fixed when the
     * constant is built and never changes afterwards.
     */
    private final String resId;

    /**
     * Every constant in this enum is declared without arguments, so each takes this path and its
     * key equals its Java identifier. For example, AlcoholItem_010 resolves the key
     * "AlcoholItem_010", with case and underscores kept exactly.
     */
    RestoServerResources() {
        this.resId = name();
    }

	/**
	 * This constructor lets a constant use a key that differs from its identifier. Nothing shown
	 * uses it: no constant passes an argument. A constant declared with one would look up that
	 * string instead of name(), so the string must exist in the bundles.
	 */
	RestoServerResources(String resId) {
        this.resId = resId;
    }

    /**
     * This returns the key only. Resolving it to text and filling in the {n} placeholders noted on
     * many constants happen in the code that consumes LocalizedMessages.
     */
    @Override
    public String getResId() {
        return resId;
    }

}
