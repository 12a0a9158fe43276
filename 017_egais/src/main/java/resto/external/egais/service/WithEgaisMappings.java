package resto.external.egais.service;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Интерфейс для объектов сбора состояния ЕГАИС.
 * Содержит маппинги принадлежности алкогольных продуктов (и соответственно марок) алкогольному коду EGAIS
 */
public interface WithEgaisMappings {

    /**
     * Возвращает соответствие алкогольных продуктов и EGAIS-кодов.
     * @return Map&lt;product.guid, Set&lt;EGAIS-код&gt;&gt;
     */
    @NotNull
    Map<Guid, Set<String>> getAlcCodeByProduct();

    /**
     * Возвращает соответствие EGAIS-кодов и алкогольных продуктов.
     * @return карта Map&lt;EGAIS-код, Set&lt;product.guid&gt;&gt;
     */
    @NotNull
    Map<String, Set<Guid>> getProductByAlcCode();

}
