/*
 * Lists every server error message key as a constant and gives each one a resource identifier
 * string through the LocalizedMessages contract. Most constants use the no-argument constructor,
 * so each key is exactly the constant's name(). Only Zero_sumPayment and
 * R_KeeperUpdateExternalCodes pass an explicit key, because their keys contain a hyphen and cannot
 * be Java identifiers. Callers read the key through getResId(). The resId field is final and set
 * once per constant when the enum class initialises, so the mapping is fixed for the life of the
 * program.
 */
package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * The 651 constants below, from AgentServiceCannotRevokeTokenOfDeliveryTerminals to
 * TaxCategoryIsUsedForCafeSetupPrepayNds, are the only instances. Two constants are equal only if
 * they are the same object. ordinal(), compareTo and the order of values() all follow declaration
 * order.
 */
public enum RestoServerErrors implements LocalizedMessages {

    /**
     * This first constant has ordinal 0. The ordinal of each later constant is one more than the
     * one above it, so inserting a constant mid-list shifts the ordinal of every constant after
     * it. Appending before the closing semicolon leaves all existing ordinals unchanged.
     */
    AgentServiceCannotRevokeTokenOfDeliveryTerminals,

    /**
     * The key is the name() string with its exact case and underscores, here
     * "Employee_main_role_is_null". Renaming a constant therefore also renames its key.
     */
    Employee_main_role_is_null,

    Role_not_specified_in_attendances,

    CafeSetup_error_operday_start_time_missed,

    CafeSetup_error_operday_end_time_missed,

    CafeSetup_error_operday_start_time_must_be_less_than_session_docs_time,

    /**
     * This key and CODE_NOT_UNIQUE further down are different strings, so they are two separate
     * keys, each resolved on its own, even though both end in "not unique" wording.
     */
    CurrencyValidator_CodeNotUnique,

    CurrencyValidator_NameNotUnique,

    Currency_must_be_edited_in_chain,

    DepartmentEntityClosedPeriodCheckerValidationHeader,

    DateBeforePeriodStart,

    Document_is_not_saved,

    Document_backdate_edit_permission_denied,

    Document_edit_in_closing_period_permission_denied,

    Document_edit_in_closed_denied,

    Document_number_must_not_be_empty,

    Document_number_conflict,

    Document_number_specific_information_changed,

    Document_numbering_settings_must_be_changed_in_chain,

    Document_payroll_deletion_denied_with_linked_transactions,

    Document_payroll_restore_denied_with_date_interval_intersection,

    Document_payroll_new_denied_with_date_interval_intersection,

    Error_unknown_parameter,

    Error_empty_parameter,

    Error_url_parameter,

    Error_parameter_must_be_empty,

    Error_DateInterval_BeginningAfterEnding,

    Error_import_date_parse_with_format,

    SalesDocument_must_be_processed,

    SalesDocument_must_be_related_to_department,

    AccountingTransaction_cant_be_deleted,

    AccountingTransaction_is_out_of_accounting_period,

    AccountingTransaction_cant_be_moved,

    AccountingTransaction_bad_department_on_store_transaction,

    AccountingTransaction_store_cant_be_changed_manually,

    AccountingTransaction_doesnt_have_editable_type,

    AccountingTransaction_manual_to_auto_invoice_payment_forgery,

    Account_cant_be_created,

    PaymentType_is_linked_to_departments_but_discount_isnt,

    PaymentType_is_fiscal_but_hasnt_payment_method,

    Document_supplier_is_missed,

    Document_store_not_matches_item_store,

    Document_cannot_change_supplier_due_to_payment_transactions,

    Document_cannot_change_employee_pass_to_account_due_to_payment_transactions,

    Document_cannot_unprocess_due_to_payment_transactions,

    Replication_outgoing_config_missed,

    Replication_service_import,

    Replication_service_export,

    /**
     * The key "Permission_denied" differs in letter case from "Permission_Denied_Unauthorized" and
     * "Permission_Denied_Access". name() keeps case exactly, so these are three separate keys and
     * not one key with suffixes.
     */
    Permission_denied,

    IncomingInventory_unable_to_process_conflict_with_another,

    IncomingInventory_unprocessing,

    IncomingInventory_negative_product_amount,

    IncomingInventory_hasno_saved_items,

    IncomingInvoice_related_returns_are_in_closed_period,

    IncomingInvoice_related_returns_will_be_deleted,

    IncomingInvoice_has_related_returns,

    IncomingInvoice_price_not_in_pricelist,

    IncomingInvoice_deviated_price,

    IncomingInvoice_payment_permission_denied,

    IncomingInvoice_invoice_num_or_incoming_document_date_not_set,

    IncomingInvoice_internal_transfer_with_employee_pass_to_account,

    Incorrect_distribution_of_services_costs,

    Is_not_in_store_movement_changed,

    Invoice_cant_contain_stores_from_different_departments,

    OutgoingInvoiceCannotHaveStoresFromSameDepartment,

    Role_cant_be_deleted_because_it_has_related_users,

    Role_code_already_used,

    Employee_tariff_date_is_out_of_accounting_period,

    Employee_finance_transaction_is_not_found,

    Employee_has_different_salary_department,

    Employee_has_no_mainRole,

    Employee_cannot_change_salary_department_has_payouts_title,

    Employee_cannot_change_salary_department_has_payouts_text,

    Employee_cannot_change_salary_department_has_payouts_transaction,

    WaiterTeam_employee_assigned_to_several_teams,

    WaiterTeam_name_must_not_be_empty,

    WaiterTeam_code_already_used,

    WaiterTeam_name_already_used,

    WaiterTeam_modification_on_chain_is_disallowed,

    WaiterTeam_modification_on_not_registered_rms_is_disallowed,

    SalaryReport_wrong_period,

    SalaryReport_wrong_period_with_applicable_dates,

    SalaryReport_wrong_period_item,

    /**
     * Keys ending in "_item" sit beside a base key here and in several other groups. They are
     * still independent constants, and getResId() returns only each one's own name, with no link
     * between them.
     */
    SalaryReport_payroll_dup,

    SalaryReport_payroll_dup_item,

    Flush_failed_within_given_timeout,

    Remote_call_is_interrupted,

    Remote_call_try_failed,

    Remote_call_no_tries_has_done,

    Remote_call_failed,

    Remote_call_unauthorized,

    Remote_call_forbidden,

    Remote_call_server_error,

    Remote_call_server_is_not_available,

    Document_is_deleted_unable_to_process,

    MenuChange_exists_for_departmentdate,

    MenuChange_cannot_save_backdated,

    Document_must_have_state_processed,

    Document_is_already_deleted,

    Document_must_have_state_deleted,

    Error_unknown,

    OutgoingInvoice_price_list_conflit,

    OutgoingInvoice_buyer_is_missing,

    Error_Cooking_place_store_not_specified,

    StoreIsUsedForGroupCookingPlace,

    StoreIsUsedForRestaurantSectionCookingPlace,

    Error_Additional_cooking_places_contain_primary_cooking_place,

    ProductGroup_self_reference_detected,

    ProductGroup_cyclic_reference_detected,

    AssemblyChart_self_reference_detected,

    AssemblyChart_cyclic_reference_detected,

    AssemblyChart_changes_allowed_in_Chain_only,

    AssemblyChart_applies_from_date_outside_accounting_period,

    Accounting_method_cant_be_changed_for_department,

    Service_call_has_been_interrupted,

    Service_call_failed_with_out_of_memory,

    Image_max_size_exceeded,

    Announcement_text_max_size_exceeded,

    Delivery_street_with_same_name_already_exist,

    Delivery_city_with_same_name_already_exist,

    NoSuchStreetInDB,

    SomeRequiredAddressFieldsAreMissing,

    Replication_this_node_is_already_registered_as_another_department,

    Replication_department_id_is_not_unique,

    Replication_config_not_for_node,

    Replication_node_is_not_registered_on_chain,

    Replication_node_is_not_connected_to_chain,

    Replicating_rms_cant_be_connected_to_franchise,

    Replication_node_id_modification_detected,

    Replication_node_id_modification_detected_by_master,

    Replication_node_export_config_not_found,

    OLAP_filter_values_limit_exceeded,

    Olap_interrupted_by_timeout,

    Replication_cant_be_initiated_by_chain,

    Max_parallel_replication_number_exceeded,

    Replication_is_already_in_progress,

    Replication_timeout_exceeded,

    /**
     * Each "_title" and "_text" pair is two independent constants with two independent keys.
     * Nothing in this enum ties one to the other, so adding one side of a pair does not create the
     * other.
     */
    Replication_cant_send_fractional_VAT_title,

    Replication_cant_send_fractional_VAT_text,

    Replication_cant_send_WriteoffProductSize_title,

    Replication_cant_send_WriteoffProductSize_text,

    Replication_cant_send_AssemblyChartWithProductSize_title,

    Replication_cant_send_AssemblyChartWithProductSize_text,

    Replication_cant_send_TreeMenuChangeDocumentWithProductSize_title,

    Replication_cant_send_TreeMenuChangeDocumentWithProductSize_text,

    Replication_cant_send_ClosedSessionDocumentWithConceptionOrCashFlowCategory_title,

    Replication_cant_send_ClosedSessionDocumentWithConceptionOrCashFlowCategory_text,

    Replication_cant_send_ClosedSessionDocumentWithConceptionOrCashFlowCategory_line,

    Replication_cant_send_IncomingReturnedInvoiceProcessingUnsupportedProcessingMode,

    Replication_importing_entities_in_closed_period_header,

    InternalTransfer_cant_be_changed_outside_accounting_period,

    Store_negative_balance_on_accounting_period_start_detected,

    Sale_section_not_specified,

    Sale_cooking_place_not_specified,

    Sale_cooking_place_type_place_is_not_specified_for_section,

    Sale_cooking_place_type_store_not_specified,

    Cooking_place_type_must_be_deleted_in_chain,

    System_device_cant_be_deleted,

    ProductItemCategory_system_cant_be_deleted,

    Production_order_document_must_be_processed_for_uploading,

    Production_order_document_can_not_ship_from_customer,

    ProductionOrderDocument_created_based_on_order,

    InternalTransfer_store_is_not_applicable,

    SalesData_not_found_by_criteria,

    SalesData_export_not_possible_no_fiscal_payment_type_found,

    SalesData_unable_to_apply_plan_amount,

    SalesData_session_list_is_empty,

    SalesData_sessions_not_found_by_id,

    SalesData_operation_is_not_applicable_for_opened_session,

    Store_incomes_not_enough,

    Events_default_filter_not_found,

    Sales_PaymentTransaction_modification_denied,

    Sales_PaymentTransaction_modification_only_between_bank_cards_allowed,

    Sales_PaymentTransaction_sum_modification_denied,

    SalesDocument_foodcost_must_be_not_negative,

    SalesDocument_cant_be_corrected,

    SalesDocument_must_be_not_empty,

    SalesDocument_all_item_stores_had_to_be_equal,

    CashFlowService_category_with_code_and_name_exists,

    CashFlowService_category_with_code_exists,

    CashFlowService_category_with_name_exists,

    CashFlowService_deleted_category_with_code_and_name_exists,

    CashFlowService_deleted_category_with_code_exists,

    CashFlowService_deleted_category_with_name_exists,

    CashFlowService_cyclic_dependency_found,

    CashFlowService_code_is_not_set,

    CashFlowService_name_is_not_set,

    Permission_Denied_Unauthorized,

    Permission_missed_list,

    Permission_denied_departments_list,

    Permission_denied_departments_all,

    Permission_denied_accounts_list,

    StoreSession_create_inventory_to_correct_negative_balance,

    StoreSession_cannotcreate_inventory_to_correct_negative_balance,

    NegativeStoreBalance_incoming_outgoing_on_negative_balance_caption,

    NegativeStoreBalance_incoming_on_negative_balance_caption,

    NegativeStoreBalance_outcoming_on_negative_balance_caption,

    NegativeStoreBalance_operation_create,

    NegativeStoreBalance_incoming_on_negative_balance,

    NegativeStoreBalance_outcoming_on_negative_balance,

    NegativeStoreBalance_and,

    Unable_to_delete_not_empty_store,

    Unable_to_delete_not_empty_store_item,

    Unable_to_delete_check_documents_in_the_future,

    Unable_to_delete_check_documents_in_the_future_document_item,

    Unable_to_delete_check_documents_in_the_future_document_item_with_count,

    Unable_to_delete_check_documents_in_the_future_transaction_item,

    Null_dates_in_attendance_for_1c,

    No_payment_settings_found_for_attendance_entry,

    NegativeStoreBalanceItem_displayable_string,

    NegativeStoreBalanceItem_document_number,

    NegativeStoreBalanceItem_product,

    NegativeStoreBalanceItem_revenue,

    NegativeStoreBalanceItem_expenses,

    TreeMenuChangeDocument_CannotSaveOutsidePeriod,

    TreeMenuChangeDocument_DateIsInPast,

    TreeMenuChangeDocument_ScheduleIntersectionCaption,

    TreeMenuChangeDocument_ScheduleIntersectionDescription,

    TreeMenuChangeDocument_ScheduleIntersectionHeader,

    TreeMenuChangeDocument_ScheduleIntersectionItem,

    TreeMenuChangeDocument_CategoryWithoutPriceException,

    TreeMenuChangeDocument_PriceWithoutCategoryException,

    TreeMenuChangeDocument_RoundingServiceFeeException,

    MenuTemplate_error_duplicateProductSizeKey,

    AlcoholService_badAlcoholClassGroup,

    EventsService_lazyFetchAllError,

    CanNotUpdateProcessedOrder,

    LengthOfFieldExceedsMaximumSize,

    CanNotCreateAnOrderNotSpecifyNameOfClient,

    CanNotCreateAnOrderThereIsNoDiscount,

    CanNotCreateAnOrderDiscountModeIsForbidden,

    /**
     * Mixed naming styles, such as underscores here and CamelCase elsewhere, are kept verbatim
     * because the key is the constant name. Changing the style of a name changes the key string.
     */
    CanNotCreateAnOrderNoDeliveryArea,

    CanNotCreateAnOrderWithoutPosition,

    CanNotCreateAnOrderDoNotSpecifyShippingAddress,

    CanNotCreateAnOrderNumberOfMealsToBePositive,

    CanNotCreateAnOrderDoNotSpecifyPhoneNumber,

    CanNotCreateAnOrderThereIsNoMarketingSource,

    CanNotCreateAnOrderThereIsNoProductSize,

    CanNotCreateAnOrderThereIsNoSurveyItem,

    CanNotCreateAnOrderThereIsNoConception,

    ConceptionWithCodeRemoved,

    CanNotCreateAnOrderThereIsNoEmployee,

    ModifierCanNotBeSoldWithDish,

    ByDishesAreNotAppliedInAllRequiredModifiers,

    NumberOfModifierSettingsDoNotMatchMinimum,

    NumberOfModifierSettingsDoNotMatchMaximum,

    NoGroupProduct,

    ThereIsNoTypeOfPayment,

    NoCounterparty,

    NoElementOfRange,

    ProductIsBannedForSale,

    OrderItemIsInNotExistingCombo,

    ComboItemsSplittedBetweenDifferentPersons,

    OrderItemSetAsCompoundItemButWithoutModifierSchema,

    OrderItemSetAsSimpleProductItemButWithModifierSchema,

    CompoundOrderItemMustContainsSingleMainPiece,

    ModifierIsCommonButChoiceBindingIsSplittable,

    ModifierIsNotCommonButChoiceBindingIsNotSplittable,

    NoReasonToRemoveDishes,

    NotSpecifiedNameOfStreet,

    ClientHasAlreadyBeenRemoved,

    ClientIsNotDeleted,

    UserNotFoundByExternalPin,

    UserNotFoundById,

    CantChangeUserPasswordBecauseItsOverridden,

    DuplicatedCardTrackException,

    TryingToInitializeException,

    OrderNotFoundException,

    OrderAlreadyExistsException,

    CanNotCreateDeliveryForNullableCustomer,

    ComboAlreadyExistsException,

    InvalidReferenceToComboException,

    OrderItemMustHaveTheSameAmountLikeCombo,

    CanNotFindDeliveryTerminalById,

    CanNotFindAddress,

    CanNotFindHome,

    CanNotCreateDeliveryForDisallowedTerminal,

    CustomerNameIsEmptyException,

    ConceptionNotFound,

    DocumentHasAlreadyBeenCreatedForPeriod,

    NotApprovedDocumentsFound,

    OpenAutomaticDocumentsFound,

    NotApprovedAutomaticDocumentsFound,

    MappingValidator_SeveralIntegrations,

    MappingValidator_TwoObjectsWithTheKey,

    FoundAPlacePrint,

    FoundConcept,

    FoundBeenWrittenOff,

    /**
     * Despite the upper-case name, this is an ordinary constant whose key is the string
     * "DELETED_PREFIX". It holds no other value.
     */
    DELETED_PREFIX,

    FoundPriceCategory,

    UnknownTypeOfPayment,

    UnknownDiscount,

    UnknownTypeOfImport,

    AnUnidentifiedGroupOfTypePayment,

    FoundUnitMeasured,

    NoKeySpecifiedObject,

    UnknownTypeForExport,

    NotFoundParentForTable,

    FoundKeyDuplicationForTable,

    HaveSameParent,

    FailedFindParentForGroup,

    FindObsessionForGroup,

    UnsupportedClass,

    UnsupportedClassUserCodeIdentifier,

    /**
     * name() returns "Zero_sumPayment" but getResId() returns "Zero-sumPayment", which is ordinal
     * 304. valueOf("Zero-sumPayment") throws IllegalArgumentException because valueOf matches
     * names, not keys. Finding this constant from its key means looping over values() and
     * comparing getResId().
     */
    Zero_sumPayment("Zero-sumPayment"),

    DoNotSetCodeForUnitOfMeasure,

    /**
     * DocumentResolvingStrategy_ThereAreSeveralOverhead appears later as a separate constant. Its
     * key carries the prefix, so it never collides with this shorter key.
     */
    ThereAreSeveralOverhead,

    ProductCode,

    ProductWithCodeHasDuplicates,

    ContainerWithSuchNumExists,

    ContainerWithEmptyNum,

    UnitOfMeasureCalled,

    InvalidLocationCode,

    StoreObjectCode,

    StoreObjectWithCodeHasDuplicates,

    ProviderIsNotFound,

    CanNotBeFoundDueTo,

    UnknownTypeOfImportRebate,

    NotFoundTypeOfDiscount,

    ElementWithPartNumberNomenclatureNotFound,

    MainUnitByNumNotFound,

    MainUnitIsDeleted,

    SupplierCodeNotFound,

    CanNotChangeTypeOfGroup,

    CanNotChangeTypeOfProduct,

    ElementWasNotFoundWithPartNumberNomenclature,

    ModifierWithItemNumber,

    /**
     * As with Zero_sumPayment, the key "R-KeeperUpdateExternalCodes" differs from name() only by
     * the hyphen. Code that builds keys from name() would produce the underscore form, which is
     * not this constant's key.
     */
    R_KeeperUpdateExternalCodes("R-KeeperUpdateExternalCodes"),

    LengthOfTheStreetName,

    CanNotMissStreetName,

    CanNotMissHouse,

    TooLong,

    NotFoundKeyForItem,

    UnitsSeveralConcepts,

    InDivisionFewConcepts,

    TwoConceptsWithOneCode,

    CouldNotFindConcept,

    NotRecognizedByGrossWeight,

    UnableToRecognizeNumberOfNetWeight,

    UnableToRecognizeWriteoffType,

    NoSalesData,

    ChangeInNumber,

    BoxOffice,

    ForSubdivision,

    Exists,

    AsThereAreNoDataToImportFollowingItems,

    WhenYouImportSalesCouldNotBeLoaded,

    ThereIsNoRestaurantSection,

    TableWithNumberNotFound,

    CancelCheckOrder,

    Excuse,

    Waiter,

    Cashier,

    AllOrderTypesExcludedFromGroup,

    RestaurantSectionHasExcludedOrderTypeAsDefault,

    ThereAreSeveralGroupsWithNumbersOffices,

    WithoutConcept,

    Concept,

    ThereAreSeveralGroupsWithCashRegisters,

    InChangeToDatabaseIdentifiers,

    OperationIsNotSupportedForOpenShifts,

    ServerIsNotConfiguredForLanding,

    ObjectIsLocked,

    ObjectsAreLocked,

    ObjectNotFound,

    NotFoundObjectWithArgument,

    TheObjectCodeIsNotFound,

    /**
     * TheObjectCodeIsNotFound and TheObjectCodeIsNotFoundInt are two keys. The "Int" suffix is
     * part of the string, not a parameter.
     */
    TheObjectCodeIsNotFoundInt,

    TheObjectWithCodeHasDuplicates,

    DoNotHavePermissionToPerformOperation,

    UnableToAchievePlannedCost,

    ReferenceElementsHaveSameValueOfField,

    SemaphoreTimeout,

    TooManyRequests,

    OneOfObjectsCanNotBeLoaded,

    /**
     * Inside this enum, the simple name Error used as an expression means this constant. Used as a
     * type, for example in a catch clause, it still means java.lang.Error, because types and
     * variables are looked up separately. This constant's ordinal is 375.
     */
    Error,

    ThisConfigurationDoesNotReplicateIikoRMS,

    SubdivisionCodeIsNotSet,

    ForcedDataSharing,

    Subdivision,

    ForcedDataSharingByChain,

    EVENT_REPLICATION_NAME,

    LostClassInheritance,

    ENUMHasBeenConvertedToCLASS,

    CLASSHasBeenConvertedToENUM,

    ClassRefersToClassOfFilteredByDepartment,

    ExpenseWriteOffShouldBeSet,

    ManualDocumentCanNotBeMadeUnmodifiable,

    AutomaticDocumentIsNotEditable,

    PatternIsBothRemoteAndMain,

    /**
     * The "_DELETED" variant is its own constant with the key
     * "ChequeTemplateService_ALREADY_EXISTS_DELETED", not a flag on the constant above it.
     */
    ChequeTemplateService_ALREADY_EXISTS,

    ChequeTemplateService_ALREADY_EXISTS_DELETED,

    ForTypeOfChecksSetBasicTemplate,

    ThisDeviceDoesNotSupportFiscalPrinter,

    PrintOperationIsNotSupportedByDevice,

    NoSetUpProcessing,

    DoNotSetUpDeviceForProcessingPointOfSale,

    NotConfiguredDeviceProcessing,

    TestIsNotSupportedForThisPaymentSystem,

    RequestTimedOut,

    FailedToBackUpTailLog,

    DatabaseWasNotFullyRestored,

    EncodingIsNotSupportedByServer,

    ConceptIsUsedInFollowingPointsOfSale,

    ConceptIsUsedInFollowingInstitutions,

    DocumentContainsNumberOfPositionsWithNegative,

    SupplierProductReferencedByDifferentNativeProductsInPriceLists,

    MoreThenOneNativeProductWithContainerInPriceList,

    ThereAreNoContainerInProduct,

    ProductTypeCannotBeChangedAsUsedInPriceLists,

    ProductOfTypeCannotBeUsedInPriceList,

    NegativePriceForProduct,

    ProductPriceNull,

    ProductPriceNegative,

    ToEliminateProductPriceIsNotEmpty,

    ContainerUsedByProductBlank,

    ContainerUsedBySupplierPriceList,

    ContainerUsedByIndependentPriceList,

    ErrorCodesMaxLength,

    ErrorCodesPattern,

    BlockingDateLessThanPeriodStartDate,

    FoundOpenCashChange,

    FoundNegativeBalances,

    ComeToNegativeBalancesAreNotAllowed,

    InsufficientPrivilegesToConductOperationsWithFormationOfParish,

    InsufficientPrivilegesToConductOperationsWithFormationOfNegativeBalances,

    PositionOfDocumentContainsNegativeAmountActuallyReceived,

    InvalidPercentageOfCostForPosition,

    AmountOfInterestCostsShouldBe,

    ThisDocumentIsNotUpdated,

    ValueOfDiscountsPremiumsOutOfRangeValues,

    /**
     * CODE_NOT_UNIQUE, STORE_CODE_NOT_UNIQUE and NAME_NOT_UNIQUE are upper-case names, but their
     * keys are still exactly these strings. Case-sensitive key matching keeps them apart from
     * similarly worded mixed-case keys.
     */
    CODE_NOT_UNIQUE,

    STORE_CODE_NOT_UNIQUE,

    NAME_NOT_UNIQUE,

    LINKED_USERS_EXIST,

    Permission_Denied_Access,

    DocumentResolvingStrategy_ThereAreSeveralOverhead,

    ImportDocument_NotSupported,

    UpdatingADocument_NotSupported,

    OneAttributeIsSpecifiedMultipleTimes,

    JurPersonInfo_OKDP,

    JurPersonInfo_OKPO,

    JurPersonInfo_KPP,

    JurPersonInfo_IBAN,

    JurPersonInfo_SwiftBic,

    JurPersonInfo_RegistrationNumber,

    TransitionFromOneStateToUnacceptable,

    PeriodDiffersCheckMessage,

    FoundOtherPriceListsInPeriod,

    PriceCategory_not_found,

    ExternalOrderProcessingErrorCanNotFindStreet,

    ExternalOrderProcessingErrorCanNotParseAdditionalAddressFields,

    ExternalOrderProcessingErrorInvalidPhoneFormat,

    ExternalOrderProcessingErrorNullOrderPhone,

    ExternalOrderProcessingErrorNullCustomerPhone,

    ExternalOrderProcessingWithIdSuffix,

    ExternalOrderProcessingInCitySuffix,

    UnknownType,

    Document_is_empty_unable_to_process,

    Document_has_no_positive_items_unable_to_process,

    ErrorMenuChangeDocAlreadyExists,

    ManualLicenceInstallIsNotSupported,

    FailedToSaveServerSettings,

    FailedToLoadServerSettings,

    FailedToApplyServerSettings,

    ErrorFrontBalanceAutoUpdateSettings,

    KladrSynchronizationFailedException,

    CanNotCreateAnOrderThereIsNoDeliveryCancelCause,

    CanNotCreateAnOrderThereIsNoOrderType,

    CanNotCreateAnOrderSumLessThanDiscountMinOrderSum,

    UnknownModifierGroupName,

    GeocodingFailedForAddressFormat,

    NotSetDeliveryZone,

    DeliveryAddressNotFound,

    AddressContainsEmptyStreetFormat,

    CannotFindDeliveryTerminalByDeliveryZone,

    ProductIsInStopListFormat,

    DeliveryTerminalDoesNotMeetRestrictionsFormat,

    CustomerIsInBlackListFormat,

    CustomersDataIsInBlackListFormat,

    DeliveryOrderItemContainsNotUniqueModifier,

    ClientsNotFoundByPhoneNumber,

    IikoCallCenterModuleNotPresented,

    CustomerWasNotFound,

    OrderTypeNotFound,

    OrderServiceTypeDoesNotMatchSelfServiceMode,

    IllegalDeliveryStatus,

    CantShrinkDatabaseInsideDbPeriod,

    ErrorTooWidePeriodRequested,

    DocumentUserSavingIsDisabled,

    SurveyItemNotFoundById,

    InvalidDeliveryOpinionMark,

    WrongDeliveryStatusForOpinion,

    OpinionCommentTooLong,

    FailedToConnectFtp,

    BadMeasureUnit,

    BadMeasureUnitDTO,

    BadVATDTO,

    BadMessageType,

    BadGlnFormat,

    NullStoreGln,

    NullUserGln,

    NullCorporatedEntityGln,

    ErrorDocumentCreating,

    ErrorDocumentProcessing,

    ErrorDocumentToSend,

    WarnDocumentSent,

    ErrorDocumentResponse,

    ErrorDocumentDespatch,

    ErrorDocumentInvoice,

    ErrorDocumentCancel,

    ErrorDocumentManualConfirm,

    ErrorDocumentManualDespatch,

    ErrorDocumentManualExecuting,

    ErrorDocumentManualOperation,

    ErrorNotSupportedDeviationFilter,

    WarnDocumentRecadv,

    NullSupplierGln,

    DuplicateSupplierGln,

    EdiSystemDeletingNotAllowed,

    EdiSystemModificationNotAllowed,

    EdiSystemSwitchingNotAllowed,

    FailedToDetermineNativeProduct,

    FailedToDetermineBuyerGln,

    FailedToDetermineAmountUnit,

    ErrorToProcessOrderResponseNoOriginOrder,

    ErrorToProcessOrderResponseNoLineItems,

    ErrorToProcessDespatchAdviceNoOriginOrder,

    ErrorToFindOrderByKonturDocumentIdentifier,

    NullOrderIdInDespatch,

    NullDespatchIdInInvoice,

    ErrorToFindInvoiceByKonturDocumentIdentifier,

    ErrorToCreateInvoiceFromUnprocessedOrder,

    ErrorToProcessInvoiceFromUnprocessedOrder,

    PaymentTypeCanNotBeUsedAsExternal,

    NonCashPaymentTypeCanNotBeUsedAsExternal,

    IikoNetPaymentAdditionalDataCanNotBeParsed,

    IikoNetPaymentExternalIdNotFound,

    IikoNetPaymentSumLessThanMarketingDiscount,

    IikoCard5PaymentAdditionalDataCanNotBeParsed,

    IikoCard5PaymentExternalIdNotFound,

    BadDisplayPrecisionValue,

    IikoCard5PaymentSumLessThanMarketingDiscount,

    IikoCard5PaymentCanNotCreateCustomData,

    IikoCard51PaymentAdditionalDataCanNotBeParsed,

    IikoCard51PaymentCredentialNotFound,

    IikoCard51PaymentSearchScopeNotFound,

    PaymentItemSumLessOrEqualThanZero,

    ErrorToCreateInvoiceDuplicatedDesadv,

    ErrorToChangeEdiOrderStore,

    ErrorToChangeEdiInvoiceStore,

    ErrorToSaveEdiOrderDocumentNumberConflict,

    ErrorToSendEdiOrderDocumentNumberConflict,

    ExternalOrderMissingSellerEdiSystemMessage,

    ErrorToSendEdiDocumentFromReplicated,

    ErrorToSendEdiDocument,

    CannotSetCostCorrectionSettingsOnReplicatingRms,

    NoProducerInProduct,

    DuplicateProducerInProduct,

    NoProducerMatchesProducerInProduct,

    NoProducerJPNameInExternalInvoiceItem,

    NoInnInExternalInvoiceItem,

    NoKppInExternalInvoiceItem,

    NoAlcoCategoryCodeInExternalInvoiceItem,

    NoProducerJPNameInExternalInvoiceItemWitnAlcoholClassCode,

    ProducerJPNameNotMatch,

    ProducerKppNotMatch,

    ProducerInnNotMatch,

    AlcoholClassCodeNotMatch,

    ExternalAssignationServiceErrorUrlNotSet,

    ExternalAssignationServiceError,

    DiscountTypeEmptyServiceTypesError,

    DiscountCardTypeNotFoundById,

    DocumentWithSuchInvoiceAlreadyExists,

    DocumentInvoiceDescriptionTypeNumberDate,

    ImportingExistingAccountingTransaction,

    ImportingExistingDocument,

    ImportingExistingAttendance,

    ImportingExistingCachedEntity,

    TimeTableItemDateFromCachingDate,

    EntityInDbContainsInvalidReferences,

    DocumentNumberDateIncoming,

    EntityNoCachingByDate,

    StoreNotSpecifiedForItems,

    VatInvoiceCreatingAllowedOnlyOnRms,

    ReservCopyingIsProhibited,

    CourierWithIdDoesNotExist,

    CourierDoesNotOwnOrder,

    CanNotAssignCourierToOrder,

    DeliveryOrderIsInWrongStatus,

    ActualDeliveryTimeDoesNotSpecifiedForDeliveredOrder,

    ActualDeliveryTimeSpecifiedForNotDeliveredOrder,

    ErrorReverseProxyAgentNotActive,

    ErrorReverseProxyInternalError,

    ErrorToPingEgaisUtmServer,

    ErrorUtmServerHasEmptyUrl,

    EgaisUtmExchangeNotLicensed,

    EgaisUtmExchangeDisabledForDeveloperSandboxMode,

    EgaisUtmFsRarIdIsNotLicensed,

    EgaisUtmFsRarIdIsNotWhiteListed,

    EgaisProductUnitTypeCapacityError,

    EgaisABRegIdError,

    EgaisWaitQueryResults,

    EgaisReturnedInvoiceAlreadyExists,

    EgaisDocumentRarIdAndSourceRarIdAreDifferent,

    EgaisDocumentTypeUnknown,

    EgaisDocumentNumberAlreadyExist,

    EgaisOrganizationTypeUnknown,

    EgaisDocumentRepealNotSupported,

    EgaisDocumentRegIdUnknown,

    EgaisAlcCodeUnknown,

    EgaisCannotCancelMarkProbablySent,

    EgaisCannotWriteOffVolumeWithoutMark,

    EgaisMarkNotFound,

    EgaisMarkForUnknownAlcCode,

    EgaisWriteoffTypeUnknown,

    EgaisProductInfoRequested,

    EgaisProductNoShopRemains,

    EgaisProductNoStoreRemains,

    EgaisCannotCancelUnmarkedProduct,

    EgaisDocumentIsLocked,

    EgaisDocumentIsNotEditable,

    EgaisCannotSendAlreadySentDocument,

    ScheduledPaymentModificationNotAllowed,

    ScheduledPaymentMissingRequiredFields,

    ScheduledPaymentTransactionAlreadyExists,

    ScheduledPaymentTransactionNotAllowedInClosedPeriod,

    ScheduledPaymentTransactionNotSupported,

    XyzAnalysisIntervalTooLarge,

    CustomersExchangeDisabledBecauseIikoCard51IsNotUsed,

    OlapNonOptimizedQueryRejected,

    OlapMalformedDateFilterRejected,

    ScheduledIncomingModificationNotAllowed,

    ScheduledIncomingMissingRequiredFields,

    ScheduledIncomingTransactionAlreadyExists,

    ScheduledIncomingTransactionNotAllowedInClosedPeriod,

    ServiceAlreadyUsedInServiceFee,

    DiscountTypeAlreadyUsedInServiceFee,

    IncorrectProductTypeInServiceFee,

    ServiceFee_cant_be_deleted,

    TipsType_cant_be_edited_on_replicating_rms,

    AggregatorCommissionType_cant_be_edited_on_replicating_rms,

    RestApiInvalidBusinessParams,

    RestApiInternalServerException,

    RestApiUnknownServerException,

    UnlicensedModuleIdMessage,

    OrderSumIsLessThanMinSum,

    DeliveryDateNotFitsWeekDay,

    DeliveryTimeNotFitsTimeInterval,

    DeliveryTimeNotFitsTerminalTimeInterval,

    /**
     * This is the last constant, with ordinal 650, which gives 651 constants in all. The semicolon
     * is required because fields, constructors and methods follow the constant list. New constants
     * added at the end must go before it, and the comma must move to the previous line.
     */
    TaxCategoryIsUsedForCafeSetupPrepayNds;

    /**
     * resId is the key returned by getResId(). It is final, assigned exactly once in whichever
     * constructor a constant uses, and never reassigned. For constants using the no-argument
     * constructor it equals name() and is never null.
     */
    private final String resId;

    /**
     * The enum's own superclass constructor stores the name before this body runs, so name()
     * already returns the constant's identifier here. For Document_is_not_saved, resId becomes
     * "Document_is_not_saved". Enum constructors are implicitly private and can be called only by
     * the constant declarations above.
     */
    RestoServerErrors() {
        this.resId = this.name();
    }

    // For resource keys that are not valid Java identifiers.
    RestoServerErrors(String resId) {
        // Exactly two constants use this constructor: Zero_sumPayment and
        // R_KeeperUpdateExternalCodes. For them, resId and name() differ, and this is the only way
        // a key can differ from name(). The string passed in is stored as given, with no check for
        // null, emptiness or duplication against other keys.
        this.resId = resId;
    }

    /**
     * This implements the LocalizedMessages contract, so callers holding only that interface get
     * the key without knowing which enum they have.
     */
    @Override
    public String getResId() {
        // Returns the stored key rather than computing name(). That is why the two hyphenated keys
        // come back with their hyphens, while every other constant returns its own name.
        return resId;
    }

}
