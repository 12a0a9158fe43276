package resto.tool.args;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

/**
 * Command line arguments of the tools: parsing with the tool's options, and reading option values
 * as files, lists of files, strings and numbers. Values are looked up by the same Option instances
 * that were given to {@link #parse}.
 */
public final class CmdArguments {

    private CmdArguments() {
    }

    /**
     * Parses the arguments against the given options. When they do not fit (a required option is
     * missing, an unknown option is given...) the usage of the tool is printed and the parse error
     * is thrown.
     */
    @NotNull
    public static CommandLine parse(@NotNull Class<?> toolClass, @NotNull String[] args, @NotNull Option... options) {
        // A fresh Options for each parse. Later lookups must use these same Option instances.
        Options allOptions = new Options();
        for (Option option : options) {
            allOptions.addOption(option);
        }
        try {
            return new DefaultParser().parse(allOptions, args);
        } catch (ParseException e) {
            // The usage is printed before the throw. The message reads, for example, "Wrong
            // arguments of ClassConverter: Missing required option: cd".
            new HelpFormatter().printHelp(toolClass.getName(), allOptions, true);
            throw RestoException.wrap(e).format("Wrong arguments of %s: %s", toolClass.getSimpleName(), e.getMessage());
        }
    }

    public static boolean isOptionPresent(@NotNull CommandLine cmd, @NotNull Option option) {
        return cmd.hasOption(option);
    }

    /**
     * The value of the option, or an empty string when the option or its value is not given.
     */
    @NotNull
    public static String toStringOrEmpty(@NotNull CommandLine cmd, @NotNull Option option) {
        // getOptionValue gives null both for an absent option and for an option without a value.
        String value = cmd.getOptionValue(option);
        return value == null ? "" : value;
    }

    /**
     * The value of the option as a file; the value must be given.
     */
    @NotNull
    public static File toFileStrict(@NotNull CommandLine cmd, @NotNull Option option) {
        return new File(getValueStrict(cmd, option));
    }

    /**
     * The value of the option split by the separator (taken literally) into files; empty parts are
     * skipped. The value must be given.
     */
    @NotNull
    public static List<File> toFileListStrict(@NotNull CommandLine cmd, @NotNull Option option, @NotNull String separator) {
        List<File> files = new ArrayList<>();
        // Pattern.quote makes separators such as "." or "|" literal. For example "a.jar; ;b.jar"
        // with ";" gives [a.jar, b.jar]: parts are trimmed and blank ones dropped.
        for (String path : getValueStrict(cmd, option).split(Pattern.quote(separator))) {
            if (!path.trim().isEmpty()) {
                files.add(new File(path.trim()));
            }
        }
        return files;
    }

    /**
     * The value of the option as a number, or null when it is not given.
     */
    @Nullable
    public static Integer toInteger(@NotNull CommandLine cmd, @NotNull Option option) {
        String value = cmd.getOptionValue(option);
        if (value == null) {
            return null;
        }
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. Text that is not a number, or is
            // beyond the int range, is rethrown with the option's long name.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw RestoException.wrap(e).format("Option --%s must be a number: %s", option.getLongOpt(), value);
        }
    }

    @NotNull
    private static String getValueStrict(@NotNull CommandLine cmd, @NotNull Option option) {
        String value = cmd.getOptionValue(option);
        // An empty value is refused just like a missing one.
        if (value == null || value.isEmpty()) {
            throw RestoException.format("Option --%s must have a value", option.getLongOpt());
        }
        return value;
    }
}
