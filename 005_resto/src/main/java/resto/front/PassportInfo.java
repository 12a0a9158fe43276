/*
 * Holds a user's passport data (series, number, issuer and issue date), each of which may be null.
 * The constructor sets the values once, and there are no setters.
 */
package resto.front;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.utils.DateInfo;

/**
 * Паспортные данные пользователя.
 */
@DataClassEntityField
public class PassportInfo {

    @Nullable
    private String series;

    @Nullable
    private String number;

    @Nullable
    private String issuer;

    @Nullable
    private DateInfo issueDate;

    /**
     * Leaves all four fields null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PassportInfo() {
    }

    /**
     * Any argument may be null. Nothing is checked or normalized, and because there are no
     * setters, the values stay fixed once the object is built.
     */
    public PassportInfo(@Nullable String series, @Nullable String number, @Nullable String issuer,
                        @Nullable DateInfo issueDate) {
        this.series = series;
        this.number = number;
        this.issuer = issuer;
        this.issueDate = issueDate;
    }

    /** Серия паспорта. */
    @Nullable
    public String getSeries() {
        return series;
    }

    /** Номер паспорта. */
    @Nullable
    public String getNumber() {
        return number;
    }

    /** Кем выдан. */
    @Nullable
    public String getIssuer() {
        return issuer;
    }

    /** Дата выдачи. */
    @Nullable
    public DateInfo getIssueDate() {
        return issueDate;
    }
}
