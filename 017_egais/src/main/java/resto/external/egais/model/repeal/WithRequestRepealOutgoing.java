package resto.external.egais.model.repeal;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Источник исходящих запросов на списание
 */
@DataClass
@SuppressWarnings("unused")
public interface WithRequestRepealOutgoing {

    /**
     * Получить новый экземпляр исходящего запроса на списание
     */
    @NotNull
    EgaisRequestRepeal newRequestRepealOutgoing();

}
