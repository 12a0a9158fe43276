package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена настройками РМС*/
public enum RmsSettingsProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Источники маркетингов */
    MARKETING_SOURCES("MarketingSources"),

    /** Учет ревизий, поддержка инкрементального обновления, получение изменений со стороны iiko.BizServer, оффсет
     * в первом запросе. */
    REVISIONS("Revisions"),

    /** Кампании, применимые при оплате iikoCard5 */
    IIKOCARD5_PAYMENT_APPLICABLE_CAMPAIGNS("IikoCard5PaymentApplicableCampaigns"),

    /** Поддержка активных курьеров на доставке в настройках РМС */
    COURIERS_ACTIVE_ON_DELIVERY_TERMINAL("\u0421ouriersActiveOnDeliveryTerminal"),

    /** Изменение логина и пароля на позе */
    UPDATE_POS_PASSWORD("UpdatePosPassword");

    /**
     * The wire name of the RMS settings level, compared as an exact string.
     */
    private final String name;

    /**
     * Each constant carries its exact protocol string; UPDATE_POS_PASSWORD is the current level.
     */
    RmsSettingsProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the name as given, with no normalisation.
     */
    @Override
    public String getName() {
        return name;
    }
}
