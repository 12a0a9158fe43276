/*
 * Before passing the request on, records the client's remote host and a request flag in the
 * logging MDC, then shortens the name of the container worker thread. For example,
 * "http-nio-8080-exec-7" becomes "h-8080-exec-0007". The patterns differ only in the digit count
 * of the counter, and each pads it to at least four digits.
 */
package resto.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.springframework.web.filter.OncePerRequestFilter;

import resto.utils.Pair;
import resto.utils.log4j.MdcUtils;

/**
 * ThreadRenamingFilter переименовывает поток обработки запроса и заполняет MDC (IP клиента, признак запроса).
 */
public class ThreadRenamingFilter extends OncePerRequestFilter {

    /**
     * Even indexes hold regexes and odd indexes hold their replacements, so the length must stay
     * even for the static loop.
     */
    private static final String[] PATTERN_STRINGS = {
            "https?-(bio|nio|openssl-nio)-([0-9]{1,5}-exec)-([0-9]{1})", "h-$2-000$3",
            "https?-(bio|nio|openssl-nio)-([0-9]{1,5}-exec)-([0-9]{2})", "h-$2-00$3",
            "https?-(bio|nio|openssl-nio)-([0-9]{1,5}-exec)-([0-9]{3})", "h-$2-0$3",
            "https?-(bio|nio|openssl-nio)-([0-9]{1,5}-exec)-([0-9]{4,})", "h-$2-$3"
    };
    @NotNull
    private static final List<Pair<Pattern, String>> PATTERNS = new ArrayList<>(PATTERN_STRINGS.length / 2);

    static {
        for (int i = 0; i < PATTERN_STRINGS.length; i += 2) {
            PATTERNS.add(Pair.create(Pattern.compile(PATTERN_STRINGS[i]), PATTERN_STRINGS[i + 1]));
        }
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        MdcUtils.putClientIp(request.getRemoteHost());
        MdcUtils.putIsRequest(true);

        Thread curThr = Thread.currentThread();

        // Every pattern is tried, but a renamed "h-..." name no longer matches "https?-". At most
        // one pattern applies, and a reused thread that was already renamed is left unchanged.
        for (Pair<Pattern, String> pattern : PATTERNS) {
            Matcher matcher = pattern.getFirstStrict().matcher(curThr.getName());
            // matches() needs the whole name, so "http-nio-8080-exec-12" fits only the two-digit
            // pattern and becomes "h-8080-exec-0012".
            if (matcher.matches()) {
                curThr.setName(matcher.replaceAll(pattern.getSecondStrict()));
            }
        }

        super.doFilter(request, response, filterChain);
    }
}
