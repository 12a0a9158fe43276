package resto.iikonet.protocol;

/** Протокол для обмена с RabbitMQ */
public enum RabbitMqProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Учет времени жизни ответов */
    RESPONSE_QUEUE_EXPIRES("ResponseQueueExpires"),

    /** Универсальная очередь запросов */
    UNIVERSAL_REQUEST_QUEUE("UniversalRequestQueue"),

    /** Сжатие сообщений в Gzip */
    GZIP_COMPRESSION("GzipCompression");

    /**
     * The wire name; GZIP_COMPRESSION is the current level in IikoBizExchangeProtocols.
     */
    private final String name;

    RabbitMqProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the string exactly as declared, e.g. "GzipCompression".
     */
    @Override
    public String getName() {
        return name;
    }
}
