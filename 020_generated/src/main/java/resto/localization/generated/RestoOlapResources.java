/*
 * Defines a closed set of constants, grouped by name prefix into sales, transactions and stock
 * fields, tags, report settings, report values and yes/no words, and gives each constant one fixed
 * string key. Each constant picks its key through one of two constructors. Constants declared
 * without arguments use their own Java name as the key. Constants given a string literal use that
 * literal, which can hold dots and hyphens that an identifier cannot. Both constructors store the
 * key in one final field when the enum class is initialised, and getResId only hands back that
 * stored string, so no call order or shared mutable state is involved.
 */
package resto.localization.generated;

import resto.localization.LocalizedMessages;

/**
 * Each constant is a single shared instance whose key never changes after class initialisation.
 * Enum.valueOf matches on the Java constant name, not on the key. So
 * valueOf("salesOlapConfig_AuthUser_Id") finds a constant, while
 * valueOf("salesOlapConfig_AuthUser.Id") throws IllegalArgumentException even though that is the
 * key the constant returns. Code that starts from a key string therefore has to search values()
 * and compare getResId, not call valueOf.
 */
public enum RestoOlapResources implements LocalizedMessages {
    /**
     * Sales keys follow one pattern. The first underscore after the prefix stays, and each later
     * level is joined with a dot, which must be spelled out as a literal. So
     * salesOlapConfig_AuthUser_Id carries "salesOlapConfig_AuthUser.Id". Its neighbour
     * salesOlapConfig_AuthUser has no argument, so its key is its own name,
     * "salesOlapConfig_AuthUser". If a constant is renamed, only the argument-free kind changes
     * its key. A constant with a literal keeps the old key until the literal is edited too.
     */
    salesOlapConfig_AuthUser_Id("salesOlapConfig_AuthUser.Id"), salesOlapConfig_AuthUser, salesOlapConfig_Banquet, salesOlapConfig_Bonus_CardNumber("salesOlapConfig_Bonus.CardNumber"), salesOlapConfig_Bonus_Sum("salesOlapConfig_Bonus.Sum"),
    salesOlapConfig_Bonus_Type("salesOlapConfig_Bonus.Type"), salesOlapConfig_Card, salesOlapConfig_CardNumber, salesOlapConfig_CardOwner, salesOlapConfig_CardType,
    salesOlapConfig_CardTypeName, salesOlapConfig_CashLocation, salesOlapConfig_CashRegisterName, salesOlapConfig_CashRegisterName_Number("salesOlapConfig_CashRegisterName.Number"),
    salesOlapConfig_CashRegisterName_CashRegisterSerialNumber("salesOlapConfig_CashRegisterName.CashRegisterSerialNumber"), salesOlapConfig_Cashier_Id("salesOlapConfig_Cashier.Id"), salesOlapConfig_Cashier, salesOlapConfig_Cashier_Code("salesOlapConfig_Cashier.Code"),
    /**
     * Time-bucket variants sit next to their base field with distinct keys.
     * salesOlapConfig_CloseTime resolves to "salesOlapConfig_CloseTime", and
     * salesOlapConfig_CloseTime_Minutes15 resolves to "salesOlapConfig_CloseTime.Minutes15". The
     * two differ only after the dot, so a new variant of an existing field should add a new dotted
     * literal and leave the base constant's name-derived key as it is.
     */
    salesOlapConfig_CloseTime, salesOlapConfig_CloseTime_Minutes15("salesOlapConfig_CloseTime.Minutes15"), salesOlapConfig_Conception, salesOlapConfig_Conception_Code("salesOlapConfig_Conception.Code"), salesOlapConfig_CookingPlace,
    salesOlapConfig_CookingPlace_Id("salesOlapConfig_CookingPlace.Id"), salesOlapConfig_CookingPlaceType, salesOlapConfig_Counteragent_Name("salesOlapConfig_Counteragent.Name"), salesOlapConfig_CouponInfo_Number("salesOlapConfig_CouponInfo.Number"),
    salesOlapConfig_CouponInfo_Series("salesOlapConfig_CouponInfo.Series"), salesOlapConfig_CreditUser, salesOlapConfig_CreditUser_Company("salesOlapConfig_CreditUser.Company"), salesOlapConfig_Currencies_Currency("salesOlapConfig_Currencies.Currency"),
    salesOlapConfig_Currencies_CurrencyRate("salesOlapConfig_Currencies.CurrencyRate"), salesOlapConfig_Currencies_SumInCurrency("salesOlapConfig_Currencies.SumInCurrency"), salesOlapConfig_DayOfWeekOpen, salesOlapConfig_DeletedWithWriteoff,
    salesOlapConfig_Department, salesOlapConfig_Department_Code("salesOlapConfig_Department.Code"), salesOlapConfig_Department_Id("salesOlapConfig_Department.Id"), salesOlapConfig_Department_Category1("salesOlapConfig_Department.Category1"),
    salesOlapConfig_Department_Category2("salesOlapConfig_Department.Category2"), salesOlapConfig_Department_Category3("salesOlapConfig_Department.Category3"), salesOlapConfig_Department_Category4("salesOlapConfig_Department.Category4"), salesOlapConfig_Department_Category5("salesOlapConfig_Department.Category5"),
    salesOlapConfig_DishTaxCategory_Name("salesOlapConfig_DishTaxCategory.Name"), salesOlapConfig_DishTaxCategory_Id("salesOlapConfig_DishTaxCategory.Id"), salesOlapConfig_Department_JurPerson("salesOlapConfig_Department.JurPerson"), salesOlapConfig_DiscountPercent,
    /**
     * Case in the constant name passes straight into the key for argument-free constants.
     * salesOlapConfig_discountWithoutVAT yields "salesOlapConfig_discountWithoutVAT" with the
     * lower-case d kept, and salesOlapConfig_fullSum yields "salesOlapConfig_fullSum". Changing
     * the capitalisation of these names changes the key string one for one, because name() returns
     * the identifier exactly as declared.
     */
    salesOlapConfig_DiscountPercent_DiscountType("salesOlapConfig_DiscountPercent.DiscountType"), salesOlapConfig_DiscountSum, salesOlapConfig_discountWithoutVAT, salesOlapConfig_fullSum,
    salesOlapConfig_sumAfterDiscountWithoutVAT, salesOlapConfig_DishAmountInt, salesOlapConfig_DishAmountInt_PerOrder("salesOlapConfig_DishAmountInt.PerOrder"), salesOlapConfig_DishCategory,
    /**
     * Keys can nest more than one level, with every level after the first turned into a dot.
     * salesOlapConfig_DishCategory_Accounting_Id maps to
     * "salesOlapConfig_DishCategory.Accounting.Id". Its parent
     * salesOlapConfig_DishCategory_Accounting maps to "salesOlapConfig_DishCategory.Accounting".
     * Each level is a separate literal, and nothing derives one from another, so editing a parent
     * key does not update its children.
     */
    salesOlapConfig_DishCategory_Id("salesOlapConfig_DishCategory.Id"), salesOlapConfig_DishCategory_Accounting("salesOlapConfig_DishCategory.Accounting"), salesOlapConfig_DishCategory_Accounting_Id("salesOlapConfig_DishCategory.Accounting.Id"), salesOlapConfig_DishCode,
    /**
     * salesOlapConfig_DishDiscountSumInt has no argument and resolves to its name. Its derived
     * measures below, such as salesOlapConfig_DishDiscountSumInt_average, resolve to
     * "salesOlapConfig_DishDiscountSumInt.average", with the suffix's lower-case first letter kept
     * inside the literal. The literal, not the constant name, fixes the exact spelling of every
     * part after the dot.
     */
    salesOlapConfig_DishCode_Quick("salesOlapConfig_DishCode.Quick"), salesOlapConfig_DishDiscountSumInt, salesOlapConfig_DishDiscountSumInt_average("salesOlapConfig_DishDiscountSumInt.average"),
    salesOlapConfig_DishDiscountSumInt_averageWithoutVAT("salesOlapConfig_DishDiscountSumInt.averageWithoutVAT"), salesOlapConfig_DishDiscountSumInt_averageByGuest("salesOlapConfig_DishDiscountSumInt.averageByGuest"),
    salesOlapConfig_DishDiscountSumInt_averagePrice("salesOlapConfig_DishDiscountSumInt.averagePrice"), salesOlapConfig_DishDiscountSumInt_averagePriceWithVAT("salesOlapConfig_DishDiscountSumInt.averagePriceWithVAT"),
    salesOlapConfig_DishDiscountSumInt_withoutVAT("salesOlapConfig_DishDiscountSumInt.withoutVAT"), salesOlapConfig_DishGroup, salesOlapConfig_DishGroup_Id("salesOlapConfig_DishGroup.Id"), salesOlapConfig_DishGroup_Num("salesOlapConfig_DishGroup.Num"),
    salesOlapConfig_DishGroup_Hierarchy("salesOlapConfig_DishGroup.Hierarchy"), salesOlapConfig_DishGroup_SecondParent("salesOlapConfig_DishGroup.SecondParent"), salesOlapConfig_DishGroup_ThirdParent("salesOlapConfig_DishGroup.ThirdParent"),
    salesOlapConfig_DishGroup_TopParent("salesOlapConfig_DishGroup.TopParent"), salesOlapConfig_DishId, salesOlapConfig_DishMeasureUnit, salesOlapConfig_DishName,
    salesOlapConfig_DishForeignName, salesOlapConfig_DishFullName, salesOlapConfig_DishSize_Id("salesOlapConfig_DishSize.Id"), salesOlapConfig_DishSize_Name("salesOlapConfig_DishSize.Name"),
    /**
     * Dish size keys reach three levels for the scale. salesOlapConfig_DishSize_Scale_Name carries
     * "salesOlapConfig_DishSize.Scale.Name". There is no argument-free salesOlapConfig_DishSize
     * constant, so the parent level exists only as a prefix inside these literals and never as a
     * key of its own.
     */
    salesOlapConfig_DishSize_ShortName("salesOlapConfig_DishSize.ShortName"), salesOlapConfig_DishSize_Priority("salesOlapConfig_DishSize.Priority"), salesOlapConfig_DishSize_Scale_Id("salesOlapConfig_DishSize.Scale.Id"), salesOlapConfig_DishSize_Scale_Name("salesOlapConfig_DishSize.Scale.Name"),
    salesOlapConfig_SoldWithDish, salesOlapConfig_SoldWithDish_Id("salesOlapConfig_SoldWithDish.Id"), salesOlapConfig_SoldWithItem_Id("salesOlapConfig_SoldWithItem.Id"), salesOlapConfig_DishTag_Name("salesOlapConfig_DishTag.Name"),
    salesOlapConfig_DishTag_Id("salesOlapConfig_DishTag.Id"), salesOlapConfig_DishTags_NamesCombo("salesOlapConfig_DishTags.NamesCombo"), salesOlapConfig_DishTags_IdsCombo("salesOlapConfig_DishTags.IdsCombo"), salesOlapConfig_DishType,
    salesOlapConfig_DishReturnSum, salesOlapConfig_DishReturnSum_withoutVAT("salesOlapConfig_DishReturnSum.withoutVAT"), salesOlapConfig_DishSumInt,
    salesOlapConfig_DishSumInt_averagePriceWithVAT("salesOlapConfig_DishSumInt.averagePriceWithVAT"), salesOlapConfig_OrderDiscount_GuestCard("salesOlapConfig_OrderDiscount.GuestCard"), salesOlapConfig_OrderDiscount_Type("salesOlapConfig_OrderDiscount.Type"),
    /**
     * Upper-case suffixes stay exactly as written. salesOlapConfig_OrderDiscount_Type_IDs resolves
     * to "salesOlapConfig_OrderDiscount.Type.IDs", and salesOlapConfig_OrderIncrease_Type_IDs
     * resolves to "salesOlapConfig_OrderIncrease.Type.IDs". The discount and increase families run
     * in parallel, so an entry added to one family has no counterpart in the other unless that
     * counterpart is declared too.
     */
    salesOlapConfig_OrderDiscount_Type_IDs("salesOlapConfig_OrderDiscount.Type.IDs"), salesOlapConfig_OrderIncrease_Type("salesOlapConfig_OrderIncrease.Type"), salesOlapConfig_OrderIncrease_Type_IDs("salesOlapConfig_OrderIncrease.Type.IDs"),
    salesOlapConfig_GroupOrderId, salesOlapConfig_GroupOrderNum, salesOlapConfig_GuestNum, salesOlapConfig_GuestNum_Avg("salesOlapConfig_GuestNum.Avg"),
    salesOlapConfig_HourClose, salesOlapConfig_HourOpen, salesOlapConfig_IncreasePercent, salesOlapConfig_IncreaseSum,
    salesOlapConfig_IncentiveSumBase_Sum("salesOlapConfig_IncentiveSumBase.Sum"), salesOlapConfig_ItemDiscountOrIncrease_Detalization_ById("salesOlapConfig_ItemDiscountOrIncrease.Detalization.ById"), salesOlapConfig_ItemSaleEvent_Id("salesOlapConfig_ItemSaleEvent.Id"),
    salesOlapConfig_ItemSaleEventDiscountType, salesOlapConfig_ItemSaleEventDiscountType_ComboAmount("salesOlapConfig_ItemSaleEventDiscountType.ComboAmount"),
    salesOlapConfig_ItemSaleEventDiscountType_ComboId("salesOlapConfig_ItemSaleEventDiscountType.ComboId"), salesOlapConfig_ItemSaleEventDiscountType_ComboName("salesOlapConfig_ItemSaleEventDiscountType.ComboName"),
    salesOlapConfig_ItemSaleEventDiscountType_ComboGroupId("salesOlapConfig_ItemSaleEventDiscountType.ComboGroupId"), salesOlapConfig_ItemSaleEventDiscountType_ComboGroupName("salesOlapConfig_ItemSaleEventDiscountType.ComboGroupName"),
    salesOlapConfig_ItemSaleEventDiscountType_ComboSizeId("salesOlapConfig_ItemSaleEventDiscountType.ComboSizeId"), salesOlapConfig_ItemSaleEventDiscountType_ComboSizeName("salesOlapConfig_ItemSaleEventDiscountType.ComboSizeName"),
    salesOlapConfig_ItemSaleEventDiscountType_DiscountAmount("salesOlapConfig_ItemSaleEventDiscountType.DiscountAmount"), salesOlapConfig_JurName, salesOlapConfig_Mounth,
    salesOlapConfig_NonCashPaymentType, salesOlapConfig_NonCashPaymentType_DocumentType("salesOlapConfig_NonCashPaymentType.DocumentType"), salesOlapConfig_SessionID,
    salesOlapConfig_OpenDate, salesOlapConfig_OpenDate_Typed("salesOlapConfig_OpenDate.Typed"), salesOlapConfig_OpenTime, salesOlapConfig_OpenTime_Minutes15("salesOlapConfig_OpenTime.Minutes15"),
    salesOlapConfig_OperationType, salesOlapConfig_OrderItems, salesOlapConfig_OrderNum, salesOlapConfig_FiscalChequeNumber,
    salesOlapConfig_OrderTime_AverageOrderTime("salesOlapConfig_OrderTime.AverageOrderTime"), salesOlapConfig_OrderTime_AveragePrechequeTime("salesOlapConfig_OrderTime.AveragePrechequeTime"), salesOlapConfig_OrderTime_OrderLength("salesOlapConfig_OrderTime.OrderLength"),
    salesOlapConfig_OrderTime_OrderLengthSum("salesOlapConfig_OrderTime.OrderLengthSum"), salesOlapConfig_OrderTime_PrechequeLength("salesOlapConfig_OrderTime.PrechequeLength"), salesOlapConfig_ExternalNumber,
    salesOlapConfig_OrderType, salesOlapConfig_OrderType_Id("salesOlapConfig_OrderType.Id"), salesOlapConfig_OrderServiceType, salesOlapConfig_OriginName,
    salesOlapConfig_OrderComment, salesOlapConfig_PayableAmountInt, salesOlapConfig_PaymentTransaction_Id("salesOlapConfig_PaymentTransaction.Id"), salesOlapConfig_PaymentTransaction_Ids("salesOlapConfig_PaymentTransaction.Ids"),
    salesOlapConfig_PayTypes, salesOlapConfig_PayTypes_Combo("salesOlapConfig_PayTypes.Combo"), salesOlapConfig_PayTypes_Group("salesOlapConfig_PayTypes.Group"), salesOlapConfig_PayTypes_GUID("salesOlapConfig_PayTypes.GUID"),
    salesOlapConfig_PayTypes_IsPrintCheque("salesOlapConfig_PayTypes.IsPrintCheque"), salesOlapConfig_PayTypes_VoucherNum("salesOlapConfig_PayTypes.VoucherNum"), salesOlapConfig_PercentOfSummary_ByCol("salesOlapConfig_PercentOfSummary.ByCol"),
    salesOlapConfig_PercentOfSummary_ByRow("salesOlapConfig_PercentOfSummary.ByRow"), salesOlapConfig_PriceCategory, salesOlapConfig_PriceCategoryCard,
    salesOlapConfig_PriceCategoryDiscountCardOwner, salesOlapConfig_PriceCategoryUserCardOwner, salesOlapConfig_PrechequeTime,
    salesOlapConfig_ProductCostBase_ProductCost("salesOlapConfig_ProductCostBase.ProductCost"), salesOlapConfig_ProductCostBase_MarkUp("salesOlapConfig_ProductCostBase.MarkUp"), salesOlapConfig_ProductCostBase_OneItem("salesOlapConfig_ProductCostBase.OneItem"),
    salesOlapConfig_ProductCostBase_Percent("salesOlapConfig_ProductCostBase.Percent"), salesOlapConfig_ProductCostBase_PercentWithoutVAT("salesOlapConfig_ProductCostBase.PercentWithoutVAT"), salesOlapConfig_ProductCostBase_Profit("salesOlapConfig_ProductCostBase.Profit"),
    salesOlapConfig_PublicExternalData, salesOlapConfig_PublicExternalData_Xml("salesOlapConfig_PublicExternalData.Xml"), salesOlapConfig_QuarterOpen,
    salesOlapConfig_RemovalType, salesOlapConfig_RestaurantSection, salesOlapConfig_RestaurantSection_Id("salesOlapConfig_RestaurantSection.Id"),
    salesOlapConfig_RestorauntGroup, salesOlapConfig_RestorauntGroup_Id("salesOlapConfig_RestorauntGroup.Id"), salesOlapConfig_SessionNum,
    salesOlapConfig_SourceOrderId, salesOlapConfig_SourceOrderNum, salesOlapConfig_Store, salesOlapConfig_Store_Id("salesOlapConfig_Store.Id"),
    salesOlapConfig_Store_Name("salesOlapConfig_Store.Name"), salesOlapConfig_StoreTo, salesOlapConfig_Storned, salesOlapConfig_OrderDeleted,
    salesOlapConfig_TableNumInt, salesOlapConfig_TableNum, salesOlapConfig_UniqOrderId, salesOlapConfig_UniqOrderId_Id("salesOlapConfig_UniqOrderId.Id"),
    salesOlapConfig_UniqOrderId_OrdersCount("salesOlapConfig_UniqOrderId.OrdersCount"), salesOlapConfig_VAT_Percent("salesOlapConfig_VAT.Percent"), salesOlapConfig_VAT_SplitVat("salesOlapConfig_VAT.SplitVat"),
    salesOlapConfig_VAT_Sum("salesOlapConfig_VAT.Sum"), salesOlapConfig_VatInvoice_InvoiceNumbers("salesOlapConfig_VatInvoice.InvoiceNumbers"), salesOlapConfig_VatInvoice_DeletedInvoiceNumbers("salesOlapConfig_VatInvoice.DeletedInvoiceNumbers"),
    /**
     * Key case follows each literal, not any shared convention. salesOlapConfig_WaiterName_ID
     * gives "salesOlapConfig_WaiterName.ID" with both letters upper case, while
     * salesOlapConfig_OrderWaiter_Id on the same line gives "salesOlapConfig_OrderWaiter.Id". Both
     * spellings are distinct strings, so code comparing keys must match case exactly.
     */
    salesOlapConfig_WaiterName, salesOlapConfig_WaiterName_ID("salesOlapConfig_WaiterName.ID"), salesOlapConfig_OrderWaiter_Id("salesOlapConfig_OrderWaiter.Id"),
    salesOlapConfig_OrderWaiter_Name("salesOlapConfig_OrderWaiter.Name"), salesOlapConfig_WaiterTeam_Id("salesOlapConfig_WaiterTeam.Id"), salesOlapConfig_WaiterTeam_Name("salesOlapConfig_WaiterTeam.Name"), salesOlapConfig_WeekInYearOpen,
    salesOlapConfig_WeekInMonthOpen, salesOlapConfig_WriteoffReason, salesOlapConfig_WriteoffUser, salesOlapConfig_DeletionComment,
    salesOlapConfig_YearOpen, salesOlapConfig_DishServicePrintTime, salesOlapConfig_DishServicePrintTime_Max("salesOlapConfig_DishServicePrintTime.Max"), salesOlapConfig_DishServicePrintTime_OpenToLastPrintDuration("salesOlapConfig_DishServicePrintTime.OpenToLastPrintDuration"),
    salesOlapConfig_Comment, salesOlapConfig_Cooking_ServeNumber("salesOlapConfig_Cooking.ServeNumber"),
    /**
     * Cooking averages use three-level keys ending in Avg.
     * salesOlapConfig_Cooking_GuestWaitTime_Avg resolves to
     * "salesOlapConfig_Cooking.GuestWaitTime.Avg". The numbered durations below, Cooking1Duration
     * through Cooking4Duration, follow the same shape, for example
     * "salesOlapConfig_Cooking.Cooking3Duration.Avg". Each of those four is its own constant, so a
     * fifth would need a fifth declaration.
     */
    salesOlapConfig_Cooking_GuestWaitTime_Avg("salesOlapConfig_Cooking.GuestWaitTime.Avg"), salesOlapConfig_Cooking_KitchenTime_Avg("salesOlapConfig_Cooking.KitchenTime.Avg"),
    salesOlapConfig_Cooking_StartDelayTime_Avg("salesOlapConfig_Cooking.StartDelayTime.Avg"), salesOlapConfig_Cooking_CookingDuration_Avg("salesOlapConfig_Cooking.CookingDuration.Avg"),
    salesOlapConfig_Cooking_Cooking1Duration_Avg("salesOlapConfig_Cooking.Cooking1Duration.Avg"), salesOlapConfig_Cooking_Cooking2Duration_Avg("salesOlapConfig_Cooking.Cooking2Duration.Avg"),
    salesOlapConfig_Cooking_Cooking3Duration_Avg("salesOlapConfig_Cooking.Cooking3Duration.Avg"), salesOlapConfig_Cooking_Cooking4Duration_Avg("salesOlapConfig_Cooking.Cooking4Duration.Avg"),
    salesOlapConfig_Cooking_PublicExternalData("salesOlapConfig_Cooking.PublicExternalData"), salesOlapConfig_Cooking_PublicExternalData_Xml("salesOlapConfig_Cooking.PublicExternalData.Xml"),
    salesOlapConfig_Cooking_ServeTime_Avg("salesOlapConfig_Cooking.ServeTime.Avg"), salesOlapConfig_Cooking_CookingLateTime_Avg("salesOlapConfig_Cooking.CookingLateTime.Avg"), salesOlapConfig_Cooking_FeedLateTime_Avg("salesOlapConfig_Cooking.FeedLateTime.Avg"),
    salesOlapConfig_Delivery_Id("salesOlapConfig_Delivery.Id"), salesOlapConfig_Delivery_IsDelivery("salesOlapConfig_Delivery.IsDelivery"), salesOlapConfig_Delivery_Number("salesOlapConfig_Delivery.Number"),
/**
 * Indentation of these delivery rows has no effect. The constants are still comma-separated
 * members of the same list, and every delivery key is an explicit literal of the form
 * "salesOlapConfig_Delivery.<Field>". For example, salesOlapConfig_Delivery_City carries
 * "salesOlapConfig_Delivery.City".
 */
salesOlapConfig_Delivery_Address("salesOlapConfig_Delivery.Address"), salesOlapConfig_Delivery_City("salesOlapConfig_Delivery.City"), salesOlapConfig_Delivery_Line1("salesOlapConfig_Delivery.Line1"), salesOlapConfig_Delivery_Line2("salesOlapConfig_Delivery.Line2"),
salesOlapConfig_Delivery_Street("salesOlapConfig_Delivery.Street"), salesOlapConfig_Delivery_Index("salesOlapConfig_Delivery.Index"), salesOlapConfig_Delivery_House("salesOlapConfig_Delivery.House"), salesOlapConfig_Delivery_Building("salesOlapConfig_Delivery.Building"),
salesOlapConfig_Delivery_Flat("salesOlapConfig_Delivery.Flat"), salesOlapConfig_Delivery_Entrance("salesOlapConfig_Delivery.Entrance"), salesOlapConfig_Delivery_Floor("salesOlapConfig_Delivery.Floor"), salesOlapConfig_Delivery_Doorphone("salesOlapConfig_Delivery.Doorphone"),
salesOlapConfig_Delivery_ExternalCartographyId("salesOlapConfig_Delivery.ExternalCartographyId"), salesOlapConfig_Delivery_Region("salesOlapConfig_Delivery.Region"),
salesOlapConfig_Delivery_Zone("salesOlapConfig_Delivery.Zone"), salesOlapConfig_Delivery_IsAsap("salesOlapConfig_Delivery.IsAsap"), salesOlapConfig_Delivery_MarketingSource("salesOlapConfig_Delivery.MarketingSource"), salesOlapConfig_Delivery_CustomerMarketingSource("salesOlapConfig_Delivery.CustomerMarketingSource"),
salesOlapConfig_Delivery_CustomerPhone("salesOlapConfig_Delivery.CustomerPhone"), salesOlapConfig_Delivery_AddressAdditionalInfo("salesOlapConfig_Delivery.AddressAdditionalInfo"), salesOlapConfig_Delivery_CustomerName("salesOlapConfig_Delivery.CustomerName"),
/**
 * Not every suffix is split at each capital. salesOlapConfig_Delivery_CustomerCreatedDate gives
 * "salesOlapConfig_Delivery.CustomerCreatedDate", and
 * salesOlapConfig_Delivery_CustomerCreatedDateTyped gives
 * "salesOlapConfig_Delivery.CustomerCreatedDateTyped" with no second dot. Only underscores in the
 * constant name mark where the literal places dots, and even that holds only because each literal
 * was written that way.
 */
salesOlapConfig_Delivery_CustomerNick("salesOlapConfig_Delivery.CustomerNick"), salesOlapConfig_Delivery_CustomerCreatedDate("salesOlapConfig_Delivery.CustomerCreatedDate"), salesOlapConfig_Delivery_CustomerCreatedDateTyped("salesOlapConfig_Delivery.CustomerCreatedDateTyped"), salesOlapConfig_Delivery_Phone("salesOlapConfig_Delivery.Phone"), salesOlapConfig_Delivery_Email("salesOlapConfig_Delivery.Email"),
salesOlapConfig_Delivery_CustomerCardNumber("salesOlapConfig_Delivery.CustomerCardNumber"), salesOlapConfig_Delivery_CustomerCardType("salesOlapConfig_Delivery.CustomerCardType"), salesOlapConfig_Delivery_Courier("salesOlapConfig_Delivery.Courier"), salesOlapConfig_Delivery_Courier_Id("salesOlapConfig_Delivery.Courier.Id"),
salesOlapConfig_Delivery_EcsCourierName("salesOlapConfig_Delivery.EcsCourierName"), salesOlapConfig_Delivery_EcsService("salesOlapConfig_Delivery.EcsService"), salesOlapConfig_Delivery_ExpectedTime("salesOlapConfig_Delivery.ExpectedTime"), salesOlapConfig_Delivery_PrintTime("salesOlapConfig_Delivery.PrintTime"),
salesOlapConfig_Delivery_ConfirmTime("salesOlapConfig_Delivery.ConfirmTime"), salesOlapConfig_Delivery_PackedTime("salesOlapConfig_Delivery.PackedTime"), salesOlapConfig_Delivery_BillTime("salesOlapConfig_Delivery.BillTime"),
salesOlapConfig_Delivery_SendTime("salesOlapConfig_Delivery.SendTime"), salesOlapConfig_Delivery_ActualTime("salesOlapConfig_Delivery.ActualTime"), salesOlapConfig_Delivery_CloseTime("salesOlapConfig_Delivery.CloseTime"),
salesOlapConfig_Delivery_WayDuration("salesOlapConfig_Delivery.WayDuration"), salesOlapConfig_Delivery_WayDurationSum("salesOlapConfig_Delivery.WayDurationSum"), salesOlapConfig_Delivery_WayDurationAvg("salesOlapConfig_Delivery.WayDurationAvg"),
salesOlapConfig_Delivery_Delay("salesOlapConfig_Delivery.Delay"), salesOlapConfig_Delivery_DelaySum("salesOlapConfig_Delivery.DelaySum"), salesOlapConfig_Delivery_DelayAvg("salesOlapConfig_Delivery.DelayAvg"),
salesOlapConfig_Delivery_CancelCause("salesOlapConfig_Delivery.CancelCause"), salesOlapConfig_Delivery_CancelComment("salesOlapConfig_Delivery.CancelComment"), salesOlapConfig_Delivery_CookingToSendDuration("salesOlapConfig_Delivery.CookingToSendDuration"),
salesOlapConfig_Delivery_SourceKey("salesOlapConfig_Delivery.SourceKey"), salesOlapConfig_Delivery_DeliveryOperator("salesOlapConfig_Delivery.DeliveryOperator"), salesOlapConfig_Delivery_DeliveryOperator_Id("salesOlapConfig_Delivery.DeliveryOperator.Id"),
salesOlapConfig_Delivery_ServiceType("salesOlapConfig_Delivery.ServiceType"), salesOlapConfig_Delivery_ServiceTypeSelf("salesOlapConfig_Delivery.ServiceTypeSelf"), salesOlapConfig_Delivery_ServiceTypeCourier("salesOlapConfig_Delivery.ServiceTypeCourier"),
salesOlapConfig_Delivery_DeliveryComment("salesOlapConfig_Delivery.DeliveryComment"), salesOlapConfig_Delivery_CustomerComment("salesOlapConfig_Delivery.CustomerComment"), salesOlapConfig_Delivery_CustomerOpinionComment("salesOlapConfig_Delivery.CustomerOpinionComment"),
salesOlapConfig_Delivery_AvgMark("salesOlapConfig_Delivery.AvgMark"), salesOlapConfig_Delivery_AvgCourierMark("salesOlapConfig_Delivery.AvgCourierMark"), salesOlapConfig_Delivery_AvgOperatorMark("salesOlapConfig_Delivery.AvgOperatorMark"), salesOlapConfig_Delivery_AvgFoodMark("salesOlapConfig_Delivery.AvgFoodMark"),
salesOlapConfig_Delivery_AggregatedAvgMark("salesOlapConfig_Delivery.AggregatedAvgMark"), salesOlapConfig_Delivery_AggregatedAvgOperatorMark("salesOlapConfig_Delivery.AggregatedAvgOperatorMark"), salesOlapConfig_Delivery_AggregatedAvgCourierMark("salesOlapConfig_Delivery.AggregatedAvgCourierMark"),
/**
 * The longest key here is
 * salesOlapConfig_Delivery_DiffBetweenActualDeliveryTimeAndPredictedDeliveryTime, which carries
 * "salesOlapConfig_Delivery.DiffBetweenActualDeliveryTimeAndPredictedDeliveryTime". No length
 * limit is applied anywhere in this enum, so the full string is stored and returned unchanged.
 */
salesOlapConfig_Delivery_PredictedDeliveryTime("salesOlapConfig_Delivery.PredictedDeliveryTime"), salesOlapConfig_Delivery_PredictedCookingCompleteTime("salesOlapConfig_Delivery.PredictedCookingCompleteTime"), salesOlapConfig_Delivery_DiffBetweenActualDeliveryTimeAndPredictedDeliveryTime("salesOlapConfig_Delivery.DiffBetweenActualDeliveryTimeAndPredictedDeliveryTime"),
salesOlapConfig_Delivery_AggregatedAvgFoodMark("salesOlapConfig_Delivery.AggregatedAvgFoodMark"), salesOlapConfig_Delivery_CookingFinishTime("salesOlapConfig_Delivery.CookingFinishTime"),

/**
 * The transactions group starts here with the same dotted pattern under its own prefix.
 * transactionsOlapConfig_Account_Code carries "transactionsOlapConfig_Account.Code". Keys from the
 * sales and transactions groups never collide on prefix, even where the suffix matches. For
 * example, salesOlapConfig_Conception and transactionsOlapConfig_Conception resolve to different
 * strings.
 */
transactionsOlapConfig_Account_AccountHierarchyFull("transactionsOlapConfig_Account.AccountHierarchyFull"), transactionsOlapConfig_Account_AccountHierarchySecond("transactionsOlapConfig_Account.AccountHierarchySecond"),
    transactionsOlapConfig_Account_AccountHierarchyThird("transactionsOlapConfig_Account.AccountHierarchyThird"), transactionsOlapConfig_Account_AccountHierarchyTop("transactionsOlapConfig_Account.AccountHierarchyTop"),
    transactionsOlapConfig_Account_Code("transactionsOlapConfig_Account.Code"), transactionsOlapConfig_Account_CounteragentType("transactionsOlapConfig_Account.CounteragentType"), transactionsOlapConfig_Account_Group("transactionsOlapConfig_Account.Group"),
    transactionsOlapConfig_Account_Id("transactionsOlapConfig_Account.Id"), transactionsOlapConfig_Account_IsCashFlowAccount("transactionsOlapConfig_Account.IsCashFlowAccount"), transactionsOlapConfig_Account_Name("transactionsOlapConfig_Account.Name"),
    transactionsOlapConfig_Account_StoreOrAccount("transactionsOlapConfig_Account.StoreOrAccount"), transactionsOlapConfig_Account_Type("transactionsOlapConfig_Account.Type"), transactionsOlapConfig_Amount_StoreInOut("transactionsOlapConfig_Amount.StoreInOut"),
    /**
     * transactionsOlapConfig_Amount is argument-free, so its key is
     * "transactionsOlapConfig_Amount". It sits among literal-keyed siblings such as
     * transactionsOlapConfig_Amount_In, which carries "transactionsOlapConfig_Amount.In". Both
     * constructor forms can freely alternate within one comma-separated list.
     */
    transactionsOlapConfig_Amount_StoreInOutTyped("transactionsOlapConfig_Amount.StoreInOutTyped"), transactionsOlapConfig_Amount, transactionsOlapConfig_Amount_In("transactionsOlapConfig_Amount.In"),
    transactionsOlapConfig_Amount_Out("transactionsOlapConfig_Amount.Out"), transactionsOlapConfig_Conception, transactionsOlapConfig_Conception_Code("transactionsOlapConfig_Conception.Code"),
    /**
     * Hyphens in keys explain why some literals cannot be written as constant names. A Java
     * identifier may not contain '-', so transactionsOlapConfig_Contr_Account_Code stands for
     * "transactionsOlapConfig_Contr-Account.Code". Here the underscore between Contr and Account
     * becomes a hyphen, while the one before Code becomes a dot. Name() could never produce this
     * key.
     */
    transactionsOlapConfig_Contr_Account_Code("transactionsOlapConfig_Contr-Account.Code"), transactionsOlapConfig_Contr_Account_Group("transactionsOlapConfig_Contr-Account.Group"), transactionsOlapConfig_Contr_Account_Name("transactionsOlapConfig_Contr-Account.Name"),
    /**
     * transactionsOlapConfig_Contr_Amount maps to "transactionsOlapConfig_Contr-Amount", which has
     * a hyphen but no dot. An explicit literal is needed whenever the key differs from the name in
     * any character, not only when a dot is involved.
     */
    transactionsOlapConfig_Contr_Account_Type("transactionsOlapConfig_Contr-Account.Type"), transactionsOlapConfig_Contr_Amount("transactionsOlapConfig_Contr-Amount"), transactionsOlapConfig_Contr_Product_AccountingCategory("transactionsOlapConfig_Contr-Product.AccountingCategory"),
    transactionsOlapConfig_Contr_Product_Category("transactionsOlapConfig_Contr-Product.Category"), transactionsOlapConfig_Contr_Product_Category_Id("transactionsOlapConfig_Contr-Product.Category.Id"),
    transactionsOlapConfig_Contr_Product_CookingPlaceType("transactionsOlapConfig_Contr-Product.CookingPlaceType"), transactionsOlapConfig_Contr_Product_Hierarchy("transactionsOlapConfig_Contr-Product.Hierarchy"),
    transactionsOlapConfig_Contr_Product_Tag_Name("transactionsOlapConfig_Contr-Product.Tag.Name"), transactionsOlapConfig_Contr_Product_Tag_Id("transactionsOlapConfig_Contr-Product.Tag.Id"),
    transactionsOlapConfig_Contr_Product_Tags_NamesCombo("transactionsOlapConfig_Contr-Product.Tags.NamesCombo"), transactionsOlapConfig_Contr_Product_Tags_IdsCombo("transactionsOlapConfig_Contr-Product.Tags.IdsCombo"),
    transactionsOlapConfig_Contr_Product_Id("transactionsOlapConfig_Contr-Product.Id"), transactionsOlapConfig_Contr_Product_MeasureUnit("transactionsOlapConfig_Contr-Product.MeasureUnit"),
    transactionsOlapConfig_Contr_Product_Num("transactionsOlapConfig_Contr-Product.Num"), transactionsOlapConfig_Contr_Product_Type("transactionsOlapConfig_Contr-Product.Type"), transactionsOlapConfig_Contr_Product_Name("transactionsOlapConfig_Contr-Product.Name"),
    transactionsOlapConfig_Contr_Product_AlcoholClass("transactionsOlapConfig_Contr-Product.AlcoholClass"), transactionsOlapConfig_Contr_Product_AlcoholClass_Code("transactionsOlapConfig_Contr-Product.AlcoholClass.Code"),
    transactionsOlapConfig_Contr_Product_AlcoholClass_Group("transactionsOlapConfig_Contr-Product.AlcoholClass.Group"), transactionsOlapConfig_Contr_Product_AlcoholClass_Type("transactionsOlapConfig_Contr-Product.AlcoholClass.Type"),
    transactionsOlapConfig_Contr_Product_SecondParent("transactionsOlapConfig_Contr-Product.SecondParent"), transactionsOlapConfig_Contr_Product_ThirdParent("transactionsOlapConfig_Contr-Product.ThirdParent"),
    transactionsOlapConfig_Contr_Product_TopParent("transactionsOlapConfig_Contr-Product.TopParent"), transactionsOlapConfig_Counteragent_Id("transactionsOlapConfig_Counteragent.Id"), transactionsOlapConfig_Counteragent_Name("transactionsOlapConfig_Counteragent.Name"),
    transactionsOlapConfig_DateSecondary_DateTimeTyped("transactionsOlapConfig_DateSecondary.DateTimeTyped"), transactionsOlapConfig_DateSecondary_DateTyped("transactionsOlapConfig_DateSecondary.DateTyped"),
    /**
     * The date-time family mixes both forms. transactionsOlapConfig_DateTime resolves to its own
     * name, while transactionsOlapConfig_DateTime_Typed resolves to
     * "transactionsOlapConfig_DateTime.Typed". The month, quarter and year variants below each
     * carry their own dotted literal rather than being computed from the base key.
     */
    transactionsOlapConfig_DateTime, transactionsOlapConfig_DateTime_OperDayFilter("transactionsOlapConfig_DateTime.OperDayFilter"), transactionsOlapConfig_DateTime_Typed("transactionsOlapConfig_DateTime.Typed"),
    transactionsOlapConfig_DateTime_Date("transactionsOlapConfig_DateTime.Date"), transactionsOlapConfig_DateTime_DateTyped("transactionsOlapConfig_DateTime.DateTyped"), transactionsOlapConfig_DateTime_DayOfWeak("transactionsOlapConfig_DateTime.DayOfWeak"),
    transactionsOlapConfig_DateTime_Hour("transactionsOlapConfig_DateTime.Hour"), transactionsOlapConfig_DateTime_WeekInMonth("transactionsOlapConfig_DateTime.WeekInMonth"), transactionsOlapConfig_DateTime_WeekInYear("transactionsOlapConfig_DateTime.WeekInYear"),
    transactionsOlapConfig_DateTime_Month("transactionsOlapConfig_DateTime.Month"), transactionsOlapConfig_DateTime_Quarter("transactionsOlapConfig_DateTime.Quarter"), transactionsOlapConfig_DateTime_Year("transactionsOlapConfig_DateTime.Year"),
    transactionsOlapConfig_Department, transactionsOlapConfig_Department_Category1("transactionsOlapConfig_Department.Category1"), transactionsOlapConfig_Department_Category2("transactionsOlapConfig_Department.Category2"),
    transactionsOlapConfig_Department_Category3("transactionsOlapConfig_Department.Category3"), transactionsOlapConfig_Department_Category4("transactionsOlapConfig_Department.Category4"), transactionsOlapConfig_Department_Category5("transactionsOlapConfig_Department.Category5"),
    transactionsOlapConfig_Department_Code("transactionsOlapConfig_Department.Code"), transactionsOlapConfig_Department_JurPerson("transactionsOlapConfig_Department.JurPerson"), transactionsOlapConfig_Document,
    transactionsOlapConfig_FinalBalance_Amount("transactionsOlapConfig_FinalBalance.Amount"), transactionsOlapConfig_FinalBalance_Money("transactionsOlapConfig_FinalBalance.Money"), transactionsOlapConfig_OrderId,
    transactionsOlapConfig_OrderNum, transactionsOlapConfig_PercentOfSummary_ByCol("transactionsOlapConfig_PercentOfSummary.ByCol"), transactionsOlapConfig_PercentOfSummary_ByRow("transactionsOlapConfig_PercentOfSummary.ByRow"),
    transactionsOlapConfig_Product_AccountingCategory("transactionsOlapConfig_Product.AccountingCategory"), transactionsOlapConfig_Product_AvgSum("transactionsOlapConfig_Product.AvgSum"), transactionsOlapConfig_Product_Category("transactionsOlapConfig_Product.Category"),
    transactionsOlapConfig_Product_Category_Id("transactionsOlapConfig_Product.Category.Id"), transactionsOlapConfig_Product_CookingPlaceType("transactionsOlapConfig_Product.CookingPlaceType"),
    transactionsOlapConfig_Product_Hierarchy("transactionsOlapConfig_Product.Hierarchy"), transactionsOlapConfig_Product_Tag_Name("transactionsOlapConfig_Product.Tag.Name"), transactionsOlapConfig_Product_Tag_Id("transactionsOlapConfig_Product.Tag.Id"),
    transactionsOlapConfig_Product_Tags_NamesCombo("transactionsOlapConfig_Product.Tags.NamesCombo"), transactionsOlapConfig_Product_Tags_IdsCombo("transactionsOlapConfig_Product.Tags.IdsCombo"),
    transactionsOlapConfig_Product_Id("transactionsOlapConfig_Product.Id"), transactionsOlapConfig_Product_MeasureUnit("transactionsOlapConfig_Product.MeasureUnit"), transactionsOlapConfig_Product_Num("transactionsOlapConfig_Product.Num"),
    transactionsOlapConfig_Product_Type("transactionsOlapConfig_Product.Type"), transactionsOlapConfig_Product_Name("transactionsOlapConfig_Product.Name"), transactionsOlapConfig_Product_AlcoholClass("transactionsOlapConfig_Product.AlcoholClass"),
    transactionsOlapConfig_Product_AlcoholClass_Code("transactionsOlapConfig_Product.AlcoholClass.Code"), transactionsOlapConfig_Product_AlcoholClass_Group("transactionsOlapConfig_Product.AlcoholClass.Group"),
    transactionsOlapConfig_Product_AlcoholClass_Type("transactionsOlapConfig_Product.AlcoholClass.Type"), transactionsOlapConfig_Product_SecondParent("transactionsOlapConfig_Product.SecondParent"),
    transactionsOlapConfig_Product_ThirdParent("transactionsOlapConfig_Product.ThirdParent"), transactionsOlapConfig_Product_TopParent("transactionsOlapConfig_Product.TopParent"), transactionsOlapConfig_Session_CashRegister("transactionsOlapConfig_Session.CashRegister"),
    transactionsOlapConfig_Session_Group("transactionsOlapConfig_Session.Group"), transactionsOlapConfig_Session_GroupId("transactionsOlapConfig_Session.GroupId"), transactionsOlapConfig_Session_RestaurantSection("transactionsOlapConfig_Session.RestaurantSection"),
    transactionsOlapConfig_StartBalance_Amount("transactionsOlapConfig_StartBalance.Amount"), transactionsOlapConfig_StartBalance_Money("transactionsOlapConfig_StartBalance.Money"), transactionsOlapConfig_Store,
    transactionsOlapConfig_Sum_Incoming("transactionsOlapConfig_Sum.Incoming"), transactionsOlapConfig_Sum_Outgoing("transactionsOlapConfig_Sum.Outgoing"), transactionsOlapConfig_Sum_PartOfIncome("transactionsOlapConfig_Sum.PartOfIncome"),
    transactionsOlapConfig_Sum_PartOfSummaryByCol("transactionsOlapConfig_Sum.PartOfSummaryByCol"), transactionsOlapConfig_Sum_PartOfSummaryByRow("transactionsOlapConfig_Sum.PartOfSummaryByRow"),
    transactionsOlapConfig_Sum_PartOfTotalIncome("transactionsOlapConfig_Sum.PartOfTotalIncome"), transactionsOlapConfig_Sum_ResignedSum("transactionsOlapConfig_Sum.ResignedSum"), transactionsOlapConfig_TransactionType,
    transactionsOlapConfig_TransactionType_Code("transactionsOlapConfig_TransactionType.Code"), transactionsOlapConfig_CashFlowCategory, transactionsOlapConfig_CashFlowCategory_Type("transactionsOlapConfig_CashFlowCategory.Type"),
    transactionsOlapConfig_CashFlowCategory_Hierarchy("transactionsOlapConfig_CashFlowCategory.Hierarchy"), transactionsOlapConfig_CashFlowCategory_HierarchyLevel1("transactionsOlapConfig_CashFlowCategory.HierarchyLevel1"),
    transactionsOlapConfig_CashFlowCategory_HierarchyLevel2("transactionsOlapConfig_CashFlowCategory.HierarchyLevel2"), transactionsOlapConfig_CashFlowCategory_HierarchyLevel3("transactionsOlapConfig_CashFlowCategory.HierarchyLevel3"), transactionsOlapConfig_Comment,
    /**
     * From OlapTag_Cost onward through the tag, report-settings and report-value groups, every
     * constant is declared without an argument. Each key is therefore exactly the constant name,
     * for example "OlapTag_Cost" or "OlapTag_Surveys". Underscores there are never turned into
     * dots, because no literal is given.
     */
    transactionsOlapConfig_TransactionSide, OlapTag_Cost,
    OlapTag_Guests, OlapTag_Discounts, OlapTag_Employees, OlapTag_Bonuses, OlapTag_VAT,
    OlapTag_Organization, OlapTag_Time, OlapTag_Order, OlapTag_Payment, OlapTag_Dishes,
    OlapTag_CustomCatogories, OlapTag_Nomenclature, OlapTag_Accounts, OlapTag_Corporation,
    OlapTag_BalanceList, OlapTag_PL, OlapTag_Transaction, OlapTag_Correspondent, OlapTag_TransactionOrganization,
    OlapTag_Finances, OlapTag_DateTime, OlapTag_TransactionPayment, OlapTag_CashFlow, OlapTag_Delivery, OlapTag_Customer, OlapTag_TimeIntervals,
    OlapTag_Cooking, OlapTag_Alcohol, OlapTag_Surveys,

    /**
     * Report-settings keys are the constant names, with their case kept.
     * OlapReportSettings_DailyRevenue yields "OlapReportSettings_DailyRevenue", and the later
     * OlapReportSettings_deliveriesCommon yields "OlapReportSettings_deliveriesCommon" with a
     * lower-case d. A rename in this group changes the key directly.
     */
    OlapReportSettings_TransactionPayment, OlapReportSettings_TerminalDishSales, OlapReportSettings_HourRevenue, OlapReportSettings_DishCategories, OlapReportSettings_DailyTerminalSales,
    OlapReportSettings_DailyRevenue, OlapReportSettings_WaitersRevenue, OlapReportSettings_PaymentTypes, OlapReportSettings_DepartmentsPnL, OlapReportSettings_StoresPnL,
    OlapReportSettings_ChargedBonuses, OlapReportSettings_CashFlowReport, OlapReportSettings_CashFlowReportByDepartments,
    OlapReportSettings_deliveriesCommon, OlapReportSettings_deliveriesByDepartments, OlapReportSettings_deliveriesByCouriers, OlapReportSettings_deliveriesByMarketingSource,
    OlapReportSettings_customersByMarketingSource, OlapReportSettings_deliveriesByExternalSources, OlapReportSettings_deliveriesByHours, OlapReportSettings_deliveriesByStreets,
    OlapReportSettings_deliveriesByDishes, OlapReportSettings_deliveriesByCancelCauses, OlapReportSettings_deliveriesByCustomers,
    OlapReportSettings_deliveriesByOperators, OlapReportSettings_deliveriesAvgOperatorMark, OlapReportSettings_deliveriesAvgCourierMark,
    OlapReportSettings_deliveriesAvgFoodMark, OlapReportSettings_deliveriesMarks, OlapReportSettings_deliveriesMarksByCustomer, OlapReportSettings_deliveriesMarksByDeliveryTerminal,

    /**
     * These keys keep internal underscores because they come from name(). OlapReportValue_no_value
     * resolves to "OlapReportValue_no_value", not to any dotted form. Giving such a constant a
     * literal that follows the dotted pattern would change its key, so the two constructor forms
     * are not interchangeable here.
     */
    OlapReportValue_no_value, OlapReportValue_no_payment, OlapReportValue_no_card, OlapReportValue_delivery_order, OlapReportValue_delivery_pickup,

    /**
     * A group of one. OlapCommon_Yes resolves to "OlapCommon_Yes". The negative counterpart below
     * sits under a different prefix, so the two keys share no prefix.
     */
    OlapCommon_Yes,

    /**
     * OlapConfig_No resolves to "OlapConfig_No". It is declared with no argument like
     * OlapCommon_Yes, so both keys are just the constant names.
     */
    OlapConfig_No,

    /**
     * The stock group mixes forms again. stockOlapConfig_EventDate resolves to its name, and
     * stockOlapConfig_User_Id on the next line resolves to "stockOlapConfig_User.Id". The stock
     * prefix keeps these keys apart from similarly suffixed sales and transactions keys.
     */
    stockOlapConfig_EventDate, stockOlapConfig_EventCookingDate, stockOlapConfig_Amount, stockOlapConfig_ProductId, stockOlapConfig_ProductName, stockOlapConfig_ProductNum, stockOlapConfig_ProductMeasureUnit,
    stockOlapConfig_ProductCategory, stockOlapConfig_ProductAccountingCategory, stockOlapConfig_StoreFrom, stockOlapConfig_AccountTo, stockOlapConfig_User, stockOlapConfig_User_Id("stockOlapConfig_User.Id"),
    stockOlapConfig_Department, stockOlapConfig_Department_Code("stockOlapConfig_Department.Code"), stockOlapConfig_Department_Id("stockOlapConfig_Department.Id"), stockOlapConfig_ProductCostBase_ProductCost("stockOlapConfig_ProductCostBase.ProductCost"),
    /**
     * The semicolon after stockOlapConfig_Event_Type, whose key is "stockOlapConfig_Event.Type",
     * ends the constant list. Java requires it before the field and constructors that follow. New
     * constants belong before it. Inserting them anywhere shifts the ordinal() of every later
     * constant and their position in values(), while their keys stay the same.
     */
    stockOlapConfig_ProductCostBase_OneItem("stockOlapConfig_ProductCostBase.OneItem"), stockOlapConfig_ProductExpirationDuration, stockOlapConfig_Event_Type("stockOlapConfig_Event.Type");

    /**
     * Holds the key for one constant. It is assigned once by whichever constructor the constant's
     * declaration selects and is never reassigned. Because it is final and set during enum class
     * initialisation, every thread reads the same value afterwards.
     */
    private final String resId;

    /**
     * Chosen for each constant declared with no argument list. Enum constructors are implicitly
     * private, so only the constant declarations above can invoke either constructor.
     */
    RestoOlapResources() {
        // name() already returns the declared identifier inside the constructor, because the Enum
        // superclass constructor stores it before this body runs. For OlapTag_Time the stored key
        // becomes "OlapTag_Time".
        this.resId = name();
    }

    /**
     * Chosen for each constant declared with a string argument. The argument is stored as given,
     * with no check for null, empty or duplicate values. Every call in the list above passes a
     * non-empty literal, and nothing in the enum prevents two constants from sharing one key.
     */
    RestoOlapResources(String resId) {
        this.resId = resId;
    }

    /**
     * Implements the key accessor required by LocalizedMessages. For any constant it reports the
     * key fixed at initialisation, whichever constructor produced it.
     */
    @Override
    public String getResId() {
        // Does no work per call, only returning the stored field. Repeated calls on one constant
        // return the same String instance. For example, salesOlapConfig_Store_Name always yields
        // "salesOlapConfig_Store.Name".
        return this.resId;
    }
}
