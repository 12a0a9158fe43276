/*
 * Holds the outcome of one watchdog check: a severity, an optional message and a checker id
 * assigned later through setCheckerId. A result counts as success only when its severity is
 * NORMAL, and the shared SUCCESS constant is NORMAL with no message. equals and hashCode use
 * severity and message only, so results from different checkers with the same content are equal.
 * getKey groups results by checker id plus severity instead.
 */
package resto.watchdog;

import com.google.common.base.Objects;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DataClassEntityField;

/**
 * Результат проверки.
 */
@DataClassEntityField
public class CheckResult implements Serializable {

    /**
     * Результат, не вызывающий тревоги.
     */
    public static final CheckResult SUCCESS = new CheckResult(ProblemSeverity.NORMAL, null);
    private final ProblemSeverity severity;
    @Nullable
    private final String message;
    /**
     * Mutable and outside equals and hashCode, so setting it never changes a result's hash; it
     * stays null until setCheckerId is called.
     */
    private String checkerId;

    /**
     * Leaves severity null, which the public constructor rejects.
     */
    protected CheckResult() {
        this.severity = null;
        this.message = null;
    }

    public CheckResult(@NotNull final ProblemSeverity severity, @Nullable final String message) {
        if (severity == null) {
            throw RestoException.format("severity == null");
        }
        // message может быть null, а может и не быть.
        this.severity = severity;
        this.message = message;
    }

    public ProblemSeverity getSeverity() {
        return severity;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return severity == ProblemSeverity.NORMAL;
    }

    public String getCheckerId() {
        return checkerId;
    }

    public void setCheckerId(final String checkerId) {
        this.checkerId = checkerId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass never equals a CheckResult.
        if (o == null || !o.getClass().equals(CheckResult.class)) {
            return false;
        }
        final CheckResult that = (CheckResult) o;
        return Objects.equal(message, that.message)
                && severity == that.severity;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(severity, message);
    }

    @Override
    public String toString() {
        // The severity's string followed by ": " and the message, or the severity alone when the
        // message is null.
        return severity + (message != null ? ": " + message : "");
    }

    /**
     * Builds a new key on each call from the current checkerId, which is null before setCheckerId.
     */
    public CheckerIdAndSeverity getKey() {
        return new CheckerIdAndSeverity(checkerId,severity);
    }

    public static final class CheckerIdAndSeverity {
        private final String checkerId;
        private final ProblemSeverity severity;

        private CheckerIdAndSeverity(final String checkerId, final ProblemSeverity severity) {
            this.checkerId = checkerId;
            this.severity = severity;
        }

        public String getCheckerId() {
            return checkerId;
        }

        public ProblemSeverity getSeverity() {
            return severity;
        }


        @Override
        public int hashCode() {
            return Objects.hashCode(checkerId,severity);
        }

        @Override
        public boolean equals(final Object obj) {
            // The class is final, so instanceof is an exact type check here and also rejects null.
            if (!(obj instanceof CheckerIdAndSeverity)) {
                return false;
            }
            final CheckerIdAndSeverity k = (CheckerIdAndSeverity)obj;
            // Two null checker ids compare equal through Objects.equal.
            return Objects.equal(checkerId,k.checkerId) &&  severity == k.severity;
        }
    }
}
