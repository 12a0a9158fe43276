/*
 * Value object used as an entity field that pairs a required code page string with an optional
 * command string. Equality and hash both use the two fields, so two mappings with the same code
 * page and the same command, including a null command, are equal.
 */
package resto.devices.agent;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;

@DataClassEntityField
public class CodePageCommandMapping {
    @NotNull
    private String codePage;
    @Nullable
    private String command;

    @NotNull
    public String getCodePage() {
        return codePage;
    }

    @Nullable
    public String getCommand() {
        return command;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CodePageCommandMapping that = (CodePageCommandMapping) o;
        return codePage.equals(that.codePage) &&
                Objects.equals(command, that.command);
    }

    @Override
    public int hashCode() {
        return Objects.hash(codePage, command);
    }
}
