/*
 * Defines the identifiers for report captions, address parts and web-report page texts as
 * constants of one enum, each carrying a string key that it hands out through getResId from
 * LocalizedMessages. Every constant listed is declared without arguments, so the no-argument
 * constructor sets its key to its own declared name. The key is fixed when the enum is initialized
 * and never changes afterwards. Callers can pass a constant where a LocalizedMessages value is
 * expected instead of writing the raw key string.
 */
package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * Constants are grouped by a prefix naming the report or area, then an underscore and the item.
 * That whole identifier becomes the key, so renaming a constant also changes the key it returns.
 */
public enum RestoReportResources implements LocalizedMessages {
    /**
     * Declaration order fixes each constant's ordinal and the order of values(). Inserting a
     * constant mid-list shifts the ordinal of every constant after it, while appending at the end
     * leaves existing ordinals unchanged.
     */
    ChequeReport_Detalization_Sessions,
    ChequeReport_Detalization_Period,
    CounteragentReport_name,
    CounteragentReport_date,
    CounteragentReport_operation,
    CounteragentReport_sum,
    CounteragentReport_rest,
    CounteragentReport_number,
    CounteragentSummaryReport_name,
    ChequeReport_name,
    ChequeReport_cashNumber,
    ChequeReport_session_number,
    ChequeReport_average_guest_order,
    ChequeReport_average_cheque_sum,
    ChequeReport_sales_sum,
    ChequeReport_cheque_count,
    ChequeReport_guest_count,
    ChequeReport_avg_guest_count,
    StoreTurnoverReport_code,
    StoreTurnoverReport_product,
    StoreTurnoverReport_category,
    StoreTurnoverReport_group,
    StoreTurnoverReport_secondGroup,
    StoreTurnoverReport_thirdGroup,
    StoreTurnoverReport_band_product,
    StoreTurnoverReport_measureUnit,
    StoreTurnoverReport_costcorrection,
    StoreTurnoverReport_band_service_info,
    StoreTurnoverReport_start_balance,
    StoreTurnoverReport_income,
    StoreTurnoverReport_invoice,
    StoreTurnoverReport_outgoing_invoice,
    StoreTurnoverReport_by_supplier,
    StoreTurnoverReport_sales,
    StoreTurnoverReport_sales_ext,
    StoreTurnoverReport_returned,
    StoreTurnoverReport_incomingReturned,
    StoreTurnoverReport_disassemble,
    StoreTurnoverReport_transformation,
    StoreTurnoverReport_production,
    StoreTurnoverReport_internal_transfers,
    StoreTurnoverReport_writeoffs,
    StoreTurnoverReport_counteragentReturn,
    StoreTurnoverReport_inventorySurplus,
    StoreTurnoverReport_inventoryShortage,
    StoreTurnoverReport_inventory,
    StoreTurnoverReport_final_balance,
    StoreTurnoverReport_withoutVat,
    StoreTurnoverReport_withVat,
    StoreTurnoverReport_amount,
    StoreTurnoverReport_sum,
    StoreTurnoverReport_VAT,
    InvoiceReport_name,
    InvoiceReport_supplier,
    InvoiceReport_product,
    InvoiceReport_count,
    InvoiceReport_amount,
    InvoiceReport_average_price,
    InvoiceReport_sum_with_VAT,
    InvoiceReport_VAT_sum,
    InvoiceReport_sum_without_VAT,
    InvoiceReport_average_sum,
    InvoiceReport_total,
    ProfitAndLossReport_total,
    BalanceReport_name,
    ProfitAndLossReport_name,
    SalaryReport_name,
    SalaryReport_employeeName,
    SalaryReport_employeeCode,
    SalaryReport_employeeMainRole,
    SalaryReport_employeeInitialBalance,
    SalaryReport_employeeSteadySalarySum,
    SalaryReport_employeePaymentPerHourSum,
    SalaryReport_employeeAcceptedHours,
    SalaryReport_employeeAdvanceSum,
    SalaryReport_receiptsPercent,
    SalaryReport_employeeDishesSales,
    SalaryReport_employeeOrdersSales,
    SalaryReport_salesPercent,
    SalaryReport_otherPayments,
    SalaryReport_totalEarnings,
    SalaryReport_advances,
    SalaryReport_payments,
    SalaryReport_total,
    SalaryReport_employeeOutgoingBalance,
    SalaryReport_role_not_specified,
    Report_grand_total,
    SalaryReport_tariff_hour,
    SalaryReport_shortage,
    SalaryReport_early_penalty,
    SalaryReport_late_penalty,
    SalaryReport_miss_penalty,
    SalaryReport_other_penalty,
    SalaryReport_other_bonuses,
    SalaryReport_credit,
    PersonalReport_name,
    PersonalReport_date,
    PersonalReport_sessionName,
    PersonalReport_interval,
    PersonalReport_role,
    PersonalReport_department,
    PersonalReport_timeCounted,
    PersonalReport_bonuses,
    PersonalReport_sumCounted,
    PersonalReport_sumDishReceipts,
    PersonalReport_sumOrderReceipts,
    PersonalReport_lateComingTime,
    PersonalReport_earlyLeavingTime,
    PersonalReport_userAdditions,
    PersonalReport_userDeductions,
    PersonalReport_deductions,
    PersonalReport_dayTotal,
    ProfitAndLossReport_others,
    CounteragentSummaryReport_total_by_role,
    Export1CReport_name,
    StoreTurnoverReport_name,
    PersonalReport_on_period_start,
    PersonalReport_on_period_end,
    BalanceReport_assets,
    BalanceReport_liabilities_equity,
    BalanceReport_liabilities,
    BalanceReport_equity,
    BalanceReport_income_expenses,
    BalanceReport_retained_earnings,
    BalanceReport_net_income,
    ProfitAndLossReport_net_income,
    ProfitAndLossReport_ordinary_profit,
    ProfitAndLossReport_gross_profit,
    ProfitAndLossReport_income,
    ProfitAndLossReport_cost_of_goods_sold,
    ProfitAndLossReport_expenses,
    ProfitAndLossReport_other_income,
    ProfitAndLossReport_other_expenses,
    GoodMoveReport_cost_correction,
    AddressLine1Format,
    AddressFormat,
    AddressPartsDelimiter,
    Address_street,
    Address_uaeStreet,
    Address_uaeAddressDetails,
    Address_index,
    Address_house,
    Address_building,
    Address_flat,
    Address_entrance,
    Address_floor,
    Address_doorphone,
    TreeReport_total,
    TreeReport_others,
    Export1CReport_date,
    Export1CReport_operation,
    Export1CReport_document_type,
    Export1CReport_document_session_number,
    Export1CReport_debit,
    Export1CReport_credit,
    Export1CReport_sum,
    Export1CReport_VAT,
    Export1CReport_counteragent,
    Export1CReport_stores,
    Reports_restaurant_management_system,
    Reports_web_reports,
    Reports_iiko_web_reports,
    Reports_available_reports,
    Reports_reports_configuration,
    Reports_grouping_fields,
    Reports_aggragations_field,
    Reports_build_report,
    Reports_reports_params,
    Reports_period,
    Reports_period_from,
    Reports_period_to,
    Reports_upload_web_query,
    Reports_include_subresults,
    CustomizeReportControlPeriodFromTo1,
    Reports_ProcurementOnSuppliers,
    Reports_PurchasePrices,
    Reports_Filtering,
    Reports_ProductNameOrPartNumber,
    Reports_NameOfSupplier,
    Reports_PRODUCT,
    Reports_PRODUCT_NUM,
    Reports_DATE,
    Reports_SUPPLIER,
    Reports_DOCUMENT,
    Reports_SUPPLIER_PRODUCT,
    Reports_SUM,
    Reports_AMOUNT,
    Reports_PRICE,
    Reports_SUPPLIER_PRICE,
    Reports_DEVIATION,
    Reports_DEVIATION_PERCENT,
    Reports_AccountType,
    Reports_Account,
    Reports_OfRevenue,
    Reports_Format,
    Reports_Login,
    Reports_Password,
    Reports_Start,
    Reports_OnHoursWorked,
    Reports_SeeAlso,
    Reports_SummaryOnWages,
    Reports_IndividualReport,
    Reports_DateOfBeginning,
    Reports_Construct,
    Reports_SalarySummary,
    Reports_ConstructionOfToUser,
    Reports_OrAllCompanies,
    /**
     * The semicolon ends the constant list; the field and both constructors below are shared by
     * every constant.
     */
    Reports_Total;

    /**
     * Final and assigned in exactly one of the two constructors, so each constant keeps exactly
     * one key for its lifetime.
     */
    private final String resId;

    /**
     * Every constant above is declared without arguments, so each one is built through this
     * constructor.
     */
    RestoReportResources() {
        // name() returns the identifier exactly as declared, with no case folding or separator
        // change. For example, ChequeReport_name yields the key "ChequeReport_name", and
        // Reports_PRODUCT keeps its capitals as "Reports_PRODUCT".
        resId = this.name();
    }

    /**
     * Stores the given string as the key unchanged, which allows a key that differs from the
     * constant's identifier. A null argument would be stored and later returned by getResId.
     */
    RestoReportResources(String resId) {
        this.resId = resId;
    }

    @Override
    public String getResId() {
        // Returns the key fixed at construction without any lookup or formatting, so repeated
        // calls on one constant return the same string instance.
        return resId;
    }
}
