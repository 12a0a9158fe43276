package resto.utils;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Предоставляет доступ на чтение данных, подготовленных для внешних подсистем.
 */
public interface WithPublicExternalData {

    /**
     * Вернуть неизменяемые данные, подготовленные для внешних подсистем
     */
    @NotNull
    Map<String, String> getPublicExternalData();
}
