package resto.external.egais.model.repeal;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Источник входящих запросов на списание
 */
@DataClass
@SuppressWarnings("unused")
public interface WithRequestRepealIncoming {

    /**
     * Получить новый экземпляр входящего запроса на списание
     */
    @NotNull
    EgaisRequestRepeal newRequestRepealIncoming();

}
