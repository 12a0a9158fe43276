package resto.iikonet.protocol;

/**  Актуализированная версия протоколов обмена для iiko.Biz */
public class IikoBizExchangeProtocols {
    /** "Доставки" */
    public final static DeliveryOrdersProtocol DELIVERY_ORDERS =
            DeliveryOrdersProtocol.NULLABLE_CUSTOMER;

    /** Настройки доставки */
    public final static DeliverySettingsProtocol DELIVERY_SETTINGS =
            DeliverySettingsProtocol.DELIVERY_SELF_SERVICE_DURATION;

    /** "Мобильная доставка" */
    public final static MobileDeliveryProtocol MOBILE_DELIVERY =
            MobileDeliveryProtocol.BASIC;

    /** "Польз. организации" */
    public final static OrganizationUsersProtocol ORGANIZATION_USERS =
            OrganizationUsersProtocol.BASIC;

    /** "Типы платежа" */
    public final static PaymentTypesProtocol PAYMENT_TYPES =
            PaymentTypesProtocol.BASIC;

    /** "Стоп-листы" */
    public final static StopListsProtocol STOP_LISTS =
            StopListsProtocol.BASIC;

    /** "Обмен клиентами" */
    public final static CustomersExchangeProtocol CUSTOMERS_EXCHANGE =
            CustomersExchangeProtocol.USE_LONG_REVISION;

    /** "Номенклатура" */
    public final static NomenclatureExportProtocol NOMENCLATURE_EXPORT =
            NomenclatureExportProtocol.SIZES;

    /** "Cityexport" */
    public final static CityExportProtocol CITY_EXPORT =
            CityExportProtocol.REVISIONS;

    /** "Настройки РМС" */
    public final static RmsSettingsProtocol RMS_SETTINGS =
            RmsSettingsProtocol.UPDATE_POS_PASSWORD;

    /** "OLAP выборки" */
    public final static OlapsProtocol OLAPS =
            OlapsProtocol.PRESETS;

    /** "RabbitMQ" */
    public final static RabbitMqProtocol RABBIT_MQ =
            RabbitMqProtocol.GZIP_COMPRESSION;

    /** "Данные о сотрудниках (расчетник)" */
    public final static EmployeesDataProtocol EMPLOYEES_DATA =
            EmployeesDataProtocol.PERSONAL_REPORT;

    /** "События" */
    public final static EventsProtocol EVENTS =
            EventsProtocol.BASIC;

    /** "Объявления" */
    public final static NoticesProtocol NOTICES =
            NoticesProtocol.BASIC;
}
