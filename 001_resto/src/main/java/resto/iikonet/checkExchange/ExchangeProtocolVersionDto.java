/*
 * Pairs one exchange type with the protocol version name reported for it in the check request.
 */
package resto.iikonet.checkExchange;

import resto.iikonet.protocol.IikoBizExchangeType;

/**
 * Описывает версию конкретного протокола
 * */
public class ExchangeProtocolVersionDto {

    private final IikoBizExchangeType exchangeType;

    private final String version;

    public ExchangeProtocolVersionDto(IikoBizExchangeType exchangeType, String version) {
        this.exchangeType = exchangeType;
        this.version = version;
    }
}
