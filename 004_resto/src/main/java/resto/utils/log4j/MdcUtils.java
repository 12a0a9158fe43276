package resto.utils.log4j;

import java.io.Serializable;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.zip.CRC32;

import org.apache.log4j.MDC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.rpc.RequestCallIdHelper;
import resto.utils.Pair;
import resto.utils.exceptions.StacktraceWrapperException;

/**
 * Утилита для работы с MDC
 */
public final class MdcUtils {
    private static final RestoLogger LOG = RestoLogger.getLogger();


    /**
     * Same value as MdcKey.STACKTRACE_WRAPPER.
     */
    public static final String STACKTRACE_WRAPPER = "stacktraceWrapper";

    // кэш соответствий полных идентификаторов запросов сокращённым
    @NotNull
    private static final MappedTokensCache MAPPED_REQUEST_TOKENS_CACHE = new MappedTokensCache(MdcUtils::generateShortToken,
            null, MdcUtils::remindMappedToken);

    /**
     * Класс для сокрытия реализации контекста MDC.
     * Контекст представляет собой карту MDC. На данный момент ключи - это String,
     * а значения - Object.
     */
    public static class Context implements Serializable {
        private static final long serialVersionUID = 13304946220228L;
        @NotNull
        private Hashtable context;

        /**
         * Конструктор для создания контекста из существующего
         * @param context существующий контекст. Если null, создается пустой контекст, если
         *                не пустой - клон контекста.
         */
        private Context(@Nullable Hashtable context) {
            if (context == null) {
                this.context = new Hashtable();
            } else {
                // The Hashtable is shallow-copied, so later changes to MDC do not affect the
                // snapshot, but mutable values such as the access log map are shared.
                this.context = (Hashtable) context.clone();
            }
        }
    }

    /**
     * @return копия текущего контекста.
     */
    public static Context cloneContext() {
        return new Context(MDC.getContext());
    }

    /**
     * Мержит  переданный контекст с текущем. Переданный имеет приоритет, так как
     * переписывает текущий.
     * @param context накладываемый контекст
     */
    @SuppressWarnings("unchecked")
    public static void mergeContext(Context context) {
        // Keys only present in the current MDC are kept; matching keys take the snapshot value.
        for(Map.Entry<String, ?> entry : (Set<Map.Entry<String, ?>>) context.context.entrySet()) {
            MDC.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Очищает текущий контекст.
     */
    public static void forgetContext(){
        MDC.clear();
    }

    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает идентификатор текщего запроса.
     *
     * @return идентификатор запроса для текущего потока обработки
     */
    @Nullable
    public static String getRequestToken() {
        return (String) MDC.get(MdcKey.REQUEST_TOKEN);
    }

    /**
     * Установка идентификатора запроса.
     * Сгенерирует новый токен запроса и его сокращённое представление и привяжет их к логгированию текущего потока (=MDC).
     */
    public static void putRequestToken() {
        String requestToken = RequestCallIdHelper.newRequestId().toString();
        String requestShortToken = generateShortToken(requestToken);
        putRequestToken(requestToken, requestShortToken);
    }

    /**
     * Устаналивает полный и сокращенный идентификаторы запроса в MDC.
     * Подразуеннается что пара (полный, сокращённый) всегда устанавливается одновременно.
     * @param requestToken Полный идентификатор запроса
     * @param requestShortToken Сокращённый идентификатор запроса
     */
    public static void putRequestToken(@Nullable String requestToken,
                                       @Nullable String requestShortToken) {
        put(MdcKey.REQUEST_TOKEN, requestToken);
        put(MdcKey.REQUEST_SHORT_TOKEN, requestShortToken);
    }

    /**
     * Проставляет запросу полный и сокращенный идентификатор.
     * Если в кэше ещё нет сокращеннорго токена - производится его построение.
     *
     * @param token полный идентификатор запроса.
     * @param logIfNewlyMapped логировать ли событие маппинга, если он производится в данный вызов.
     */
    public static void putRequestToken(@Nullable String token, boolean logIfNewlyMapped) {
        put(MdcKey.REQUEST_TOKEN, token);
        final Optional<Pair<String, Boolean>> shortTokenMapping = Optional
                .ofNullable(token)
                .map(MAPPED_REQUEST_TOKENS_CACHE::compute);
        final String shortToken = shortTokenMapping.map(Pair::getFirstStrict).orElse(null);
        put(MdcKey.REQUEST_SHORT_TOKEN, shortToken);

        // The flag from the cache is true only when this call created the mapping.
        final boolean isNewlyMapped = shortTokenMapping.map(Pair::getSecondStrict).orElse(false);
        if (LOG.isDebugEnabled() && logIfNewlyMapped && isNewlyMapped) {
            LOG.debug(String.format("Mapped request token to a shortened one: %s -> %s", token, getRequestShortToken()));
        }
    }

    /**
     * Генерирует сокращенный идентификатор запроса на основании полного.
     *
     * @param requestToken полный идентификатор запроса.
     * @return сокращеный идентификатор запроса.
     */
    @NotNull
    public static String generateShortToken(@NotNull String requestToken) {
        final int hashCodeLength = 6;
        final byte[] hashcode = calcHashCode(requestToken, hashCodeLength);
        // Six bytes encode to exactly eight URL-safe Base64 characters, with no padding.
        return Base64.getUrlEncoder().encodeToString(hashcode);
    }

    /**
     * Генерирует сокращенный идентификатор запроса на основании полного.
     *
     * @param requestToken полный идентификатор запроса.
     * @return сокращеный идентификатор запроса.
     */
    @NotNull
    public static String generateShortToken(@NotNull Guid requestToken) {
        // Lowercasing makes the same GUID in any letter case give the same short token.
        return generateShortToken(requestToken.toString().toLowerCase(Locale.ROOT));
    }

    private static void remindMappedToken(String key, String value) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Request token already mapped to short token: %s -> %s", key, value));
        }
    }

    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает сокращенный идентификатор текщего запроса.
     *
     * @return сокрещенный идентификатор запроса для текущего потока обработки
     */
    @Nullable
    public static String getRequestShortToken() {
        return (String) MDC.get(MdcKey.REQUEST_SHORT_TOKEN);
    }



    /**
     * Переводит input в набор байт.
     *
     * @param input входная строка
     * @param n     сколько байт нужно
     * @return n-байтовое представление хэшкода.
     */
    private static byte[] calcHashCode(@NotNull String input, int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("Argument n cannot be less than 1, however " + n + " supplied.");
        }

        byte[] hashCode = new byte[n];
        CRC32 crc = new CRC32();
        crc.update(input.getBytes());
        long value = crc.getValue();
        for (int i = 0; i < n; ++i) {
            // Shift counts above 31 wrap to the low bits, so byte i holds the CRC shifted right by
            // i bits; for n = 6 that is shifts 0..5, which overlap.
            hashCode[i] = (byte) (value >>> i % 32);
        }

        int multiplier = 37;
        int temp = 1;
        // Characters are folded from the end of the string, and i cycles over the n bytes, so
        // strings longer than n reuse earlier bytes.
        for (int i = 0, j = input.length() - 1; j >= 0; --j, ++i) {
            i = i >= hashCode.length ? 0 : i;
            hashCode[i] ^= multiplier * temp + input.charAt(j);
            // temp keeps the signed byte just written, which feeds into the next position's mix.
            temp = hashCode[i];
        }
        return hashCode;
    }




    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает идентификатор текущего пользователя.
     *
     * @return идентификатор пользователя для текущего потока обработки
     */
    @Nullable
    public static Guid getUserId() {
        return (Guid) MDC.get(MdcKey.USER_ID);
    }

    /**
     * Установка идентификатора пользователя-инициатора запроса
     *
     * @param userId идентификатор пользователя-инициатора запроса
     */
    public static void putUserId(@Nullable Guid userId) {
        put(MdcKey.USER_ID, userId);
    }

    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает логин текущего пользователя.
     *
     * @return логин пользователя для текущего потока обработки
     */
    @Nullable
    public static String getUserLogin() {
        return (String) MDC.get(MdcKey.USER_LOGIN);
    }

    /**
     * Установка логина пользователя-инициатора запроса
     *
     * @param userLogin логин пользователя-инициатора запроса
     */
    public static void putUserLogin(@Nullable String userLogin) {
        put(MdcKey.USER_LOGIN, userLogin);
    }



    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает IP-адрес клиента
     *
     * @return IP-адрес клиента для текущего потока обработки
     */
    @Nullable
    public static String getClientIp() {
        return (String) MDC.get(MdcKey.CLIENT_IP);
    }

    /**
     * Установка IP-адреса клиента
     *
     * @param clientIp IP-адрес клиента
     */
    public static void putClientIp(@Nullable String clientIp) {
        put(MdcKey.CLIENT_IP, clientIp);
    }



    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает ACCESS_LOG_DATA
     *
     * @return ACCESS_LOG_DATA для текущего потока обработки
     */
    public static Map<String, String> getAccessLogData() {
        return (Map<String, String>) MDC.get(MdcKey.ACCESS_LOG_DATA);
    }

    /**
     * Установка ACCESS_LOG_DATA
     *
     * @param accessLogData ACCESS_LOG_DATA
     */
    public static void putAccessLogData(@Nullable Map<String, String> accessLogData) {
        put(MdcKey.ACCESS_LOG_DATA, accessLogData);
    }

    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает IS_REQUEST
     *
     * @return признак того, что логируем запрос (без ответа)
     */
    public static boolean isRequest() {
        // An absent flag means false.
        return Optional.ofNullable((Boolean) MDC.get(MdcKey.IS_REQUEST)).orElse(false);
    }

    /**
     * Устанавливает значение для ключа MdcKey.IS_REQUEST
     *
     * @param isRequest признак того, что логируем запрос (без ответа)
     */
    public static void putIsRequest(@Nullable Boolean isRequest) {
        put(MdcKey.IS_REQUEST, isRequest);
    }

    /**
     * Устанавливает значение для ключа MdcKey.SERVICE_METHOD_NAME_KEY
     *
     * @param serviceMethodName вызываемый метод сервиса
     */
    public static void putServiceMethodName(@Nullable String serviceMethodName) {
        put(MdcKey.SERVICE_METHOD_NAME_KEY, serviceMethodName);
    }



    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает FORMAT_STRING
     *
     * @return FORMAT_STRING для текущего потока обработки
     */
    @Nullable
    public static String getFormatString() {
        return (String) MDC.get(MdcKey.FORMAT_STRING);
    }

    /**
     * Установка FORMAT_STRING
     *
     * @param formatString форматная строка
     */
    public static void putFormatString(@Nullable String formatString) {
        put(MdcKey.FORMAT_STRING, formatString);
    }


    /**
     * По аналоги с {@link Logger#isEnabledFor} и {@link Logger#log} возвращает STACKTRACE_WRAPPER
     *
     * @return STACKTRACE_WRAPPER для текущего потока обработки
     */
    @Nullable
    public static StacktraceWrapperException getStacktraceWrapper() {
        return (StacktraceWrapperException) MDC.get(MdcKey.STACKTRACE_WRAPPER);
    }

    /**
     * Установка STACKTRACE_WRAPPER
     *
     * @param stacktraceWrapper заглушка
     */
    public static void putStacktraceWrapper(@Nullable StacktraceWrapperException stacktraceWrapper) {
        put(MdcKey.STACKTRACE_WRAPPER, stacktraceWrapper);
    }

    /**
     * @deprecated используйте {@link #putStacktraceWrapper(StacktraceWrapperException)}.
     */
    @Deprecated
    public static void putStackraceWrapper(@Nullable StacktraceWrapperException stacktraceWrapper) {
        putStacktraceWrapper(stacktraceWrapper);
    }


    private static void put(@NotNull String key, @Nullable Object value) {
        // MDC.put не дает заменять на null, хотя есть MDC.remove
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value);
        }
    }


}
