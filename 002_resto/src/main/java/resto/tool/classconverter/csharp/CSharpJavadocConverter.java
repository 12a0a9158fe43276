/*
 * Turns a parsed Javadoc comment into C# XML documentation lines that begin with `///`.
 * convertJavadoc sorts the block tags into two groups: tags with a C# element, and tags listed in
 * CSHARP_UNSUPPORTED_BLOCK_TAGS, which are printed as labelled text inside `<summary>`. The
 * summary comes first, then the remaining tags, one per line. Each of those lines starts with the
 * indent that setIndent stores. Block tags go through convertBlockTag, and @see and @link content
 * goes through convertSeeOrLinkTagContent. That method turns references to convertible `resto`
 * classes into `Resto.Data` crefs and falls back to a quoted cref otherwise.
 */
package resto.tool.classconverter.csharp;

import com.github.javaparser.javadoc.Javadoc;
import com.github.javaparser.javadoc.JavadocBlockTag;
import com.github.javaparser.javadoc.description.JavadocInlineTag;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.tool.classconverter.csharp.entities.CSharpEntitiesConverter;
import resto.tool.classconverter.javasource.JavadocConverter;
import resto.utils.exceptions.EnumNotImplementedException;
import resto.utils.reflect.ReflectionUtil;

public class CSharpJavadocConverter extends JavadocConverter {
    /**
     * Group 1 is a full class name starting with `resto.`, group 3 its last segment, group 5 the
     * member after `#`, group 6 an optional parenthesised parameter list. For example,
     * `resto.a.Foo#bar(int)` gives "resto.a.Foo", "Foo", "bar", "(int)". Both halves are optional,
     * so blank content also matches with every group null.
     */
    private static final Pattern FULL_CLASS_NAME_AND_OR_MEMBER_PATTERN =
            Pattern.compile("\\s*(resto\\.([a-zA-Z\\d_$]+\\.)*([a-zA-Z\\d_$]+))?(#([a-zA-Z\\d_$]+)(\\s*\\(.*\\)\\s*)?)?");
    /**
     * Group 1 is the href value as written, group 2 the link text.
     */
    private static final Pattern HTML_A_TAG_PATTERN =
            Pattern.compile("\\s*<a\\s+href\\s*=\\s*(.+)\\s*>\\s*(.*)\\s*</a>\\s*");

    private static final String NOINSPECTION_TAG = "noinspection";

    // Block tags without a C# XML doc counterpart; they are rendered as text inside <summary>
    private static final Map<String, String> CSHARP_UNSUPPORTED_BLOCK_TAGS = new HashMap<>();

    static {
        // Keys are Javadoc tag names, and values are the labels written before the tag text. The
        // @deprecated entry sends that tag into the summary, where the DEPRECATED case of
        // convertBlockTag adds its own sentence.
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("apiNote", "api note: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("author", "author: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("deprecated", "deprecated: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("implNote", "impl note: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("serial", "serial: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("serialData", "serial data: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("serialField", "serial field: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("since", "since: ");
        CSHARP_UNSUPPORTED_BLOCK_TAGS.put("version", "version: ");
    }

    @Override
    protected @NotNull String convertJavadoc(@Nullable Javadoc javadoc, @Nullable String prefix,
                                             @NotNull Class<?> cls, @Nullable Member member) {
        // Result layout: the summary lines, a line break only when both parts exist, then one line
        // per supported tag. Null javadoc plus null or blank prefix yields "".
        StringBuilder sb = new StringBuilder();

        String description = "";
        List<JavadocBlockTag> supportedBlockTags = new ArrayList<>();
        List<JavadocBlockTag> unsupportedBlockTags = new ArrayList<>();
        if (javadoc != null) {
            description = convertDescription(javadoc.getDescription(), cls, member);
            for (JavadocBlockTag tag : javadoc.getBlockTags()) {
                // An IDE inspection suppression (@noinspection) documents nothing
                if (NOINSPECTION_TAG.equals(tag.getTagName())) {
                    continue;
                }
                if (CSHARP_UNSUPPORTED_BLOCK_TAGS.containsKey(tag.getTagName())) {
                    unsupportedBlockTags.add(tag);
                } else {
                    supportedBlockTags.add(tag);
                }
            }
        }

        // Avoid repeating the same text when one of prefix/description already contains the other
        if (prefix != null) {
            // An empty description always matches here, so an empty description never clears the
            // prefix. With prefix "Order id." and description "Order id", the description is
            // dropped.
            if (prefix.startsWith(description)) {
                description = "";
            } else if (description.startsWith(prefix)) {
                prefix = "";
            }
        }

        // An unsupported tag alone still forces a `<summary>`, because its text has nowhere else
        // to go.
        boolean hasSummary = StringUtils.hasText(description) || StringUtils.hasText(prefix) || !unsupportedBlockTags.isEmpty();
        if (hasSummary) {
            List<String> summaryParts = new ArrayList<>();
            summaryParts.add("<summary>");
            summaryParts.add(prefix);
            summaryParts.add(description);
            for (JavadocBlockTag blockTag : unsupportedBlockTags) {
                summaryParts.add(convertBlockTag(blockTag, cls, member));
            }
            summaryParts.add("</summary>");

            // Null prefix, empty description and empty converted tags are filtered out, so no
            // blank `///` lines appear inside the summary.
            sb.append(indent).append(summaryParts.stream()
                    .filter(StringUtils::hasText)
                    .collect(Collectors.joining(LINE_SEPARATOR + indent)));
        }

        // Neither block ends with a separator, so one is needed between them.
        if (hasSummary && !supportedBlockTags.isEmpty()) {
            sb.append(LINE_SEPARATOR);
        }

        if (!supportedBlockTags.isEmpty()) {
            sb.append(indent).append(supportedBlockTags.stream()
                    .map(blockTag -> convertBlockTag(blockTag, cls, member))
                    .collect(Collectors.joining(LINE_SEPARATOR + indent)));
        }

        return sb.toString();
    }

    @Override
    protected @NotNull String convertInlineTag(@NotNull JavadocInlineTag inlineTag,
                                               @NotNull Class<?> cls, @Nullable Member member) {
        String tagContent = splitToLines(StringUtils.trimLeadingWhitespace(inlineTag.getContent()));
        switch (inlineTag.getType()) {
            case CODE:
                // Code text is escaped because it lands inside XML.
                return String.format("<c>%s</c>", escapeXml(tagContent));
            case DOC_ROOT:
                // No C# equivalent exists, so the Javadoc syntax is kept as text.
                return String.format("{@docRoot %s}", tagContent);
            case INHERIT_DOC:
                // Always a fixed cref text, whatever the tag content.
                return "<seealso cref=\"base class or interface documentation\"/>";
            case LINK:
            case LINKPLAIN:
                return convertSeeOrLinkTagContent(tagContent, cls);
            case LITERAL:
                return escapeXml(tagContent);
            case VALUE:
                return String.format("<see cref=%s/>", wrapWithQuotes(tagContent));
            case SYSTEM_PROPERTY:
            case UNKNOWN:
                // The error names the documented element as Class#member, so the offending source
                // can be located.
                throw RestoException.format("Unsupported inline tag is used in Javadoc of %s. Tag: @%s",
                        cls.getName() + (member == null ? "" : "#" + member.getName()),
                        inlineTag.getName());
            default:
                throw new EnumNotImplementedException(inlineTag.getType());
        }
    }

    @Override
    protected @NotNull String convertBlockTag(@NotNull JavadocBlockTag blockTag,
                                              @NotNull Class<?> cls, @Nullable Member member) {
        JavadocBlockTag.Type type = blockTag.getType();
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case DEPRECATED:
                // Example output: "deprecated: Order#getId is deprecated in Java code (use
                // getKey)". The simple class name is used, not the full one.
                sb.append("deprecated: ");
                sb.append(cls.getSimpleName()).append(member == null ? "" : "#" + member.getName());
                sb.append(" is deprecated in Java code");
                if (!blockTag.getContent().isEmpty()) {
                    sb.append(String.format(" (%s)", convertDescription(blockTag.getContent(), cls, member)));
                }
                break;
            case PARAM:
                // A missing parameter name becomes an empty name attribute rather than an error.
                sb.append(String.format("<param name=%s>%s</param>",
                        wrapWithQuotes(blockTag.getName().orElse("")),
                        convertDescription(blockTag.getContent(), cls, member)));
                break;
            case RETURN:
                sb.append(String.format("<returns>%s</returns>", convertDescription(blockTag.getContent(), cls, member)));
                break;
            case EXCEPTION:
            case THROWS:
                sb.append(String.format("<exception cref=%s>%s</exception>",
                        wrapWithQuotes(blockTag.getName().orElse("")),
                        convertDescription(blockTag.getContent(), cls, member)));
                break;
            case SEE:
                // The content is converted as a description first, and the result is then matched
                // against the link patterns.
                sb.append(convertSeeOrLinkTagContent(convertDescription(blockTag.getContent(), cls, member), cls));
                break;
            case AUTHOR:
            case SERIAL:
            case SERIAL_DATA:
            case SERIAL_FIELD:
            case SINCE:
            case VERSION:
            case UNKNOWN:
                // The lookup is by tag name, not type. A tag reaching this branch is accepted only
                // if its name is in the map, for example apiNote; any other name throws.
                String convertedTagName = CSHARP_UNSUPPORTED_BLOCK_TAGS.get(blockTag.getTagName());
                if (convertedTagName == null) {
                    throw RestoException.format("Unsupported block tag is used in Javadoc of %s. Tag: @%s",
                            cls.getName() + (member == null ? "" : "#" + member.getName()),
                            blockTag.getTagName());
                }
                sb.append(convertedTagName);
                sb.append(convertDescription(blockTag.getContent(), cls, member));
                break;
            default:
                throw new EnumNotImplementedException(blockTag.getType());
        }

        return sb.toString();
    }

    @Override
    public void setIndent(@NotNull String indent) {
        // Every emitted line starts with the caller's indent followed by `/// `, and
        // convertJavadoc relies on this when joining lines.
        super.setIndent(indent + "/// ");
    }

    private static @NotNull String convertSeeOrLinkTagContent(@NotNull String tagContent, @NotNull Class<?> convertedClass) {
        Matcher matcher = FULL_CLASS_NAME_AND_OR_MEMBER_PATTERN.matcher(tagContent);
        if (matcher.matches()) {
            String fullClassName = matcher.group(1);
            String className = matcher.group(3);
            String memberName = matcher.group(5);
            String methodParams = matcher.group(6);

            Class<?> linkedClass = null;
            if (fullClassName != null) {
                try {
                    // Any failure to load or initialise the class, not only a missing class, gives
                    // the default cref.
                    linkedClass = Class.forName(fullClassName);
                } catch (Throwable ignored) {
                    return convertSeeOrLinkTagContentByDefault(tagContent);
                }
                // Only classes the entity converter produces in C# get a `Resto.Data` reference;
                // other resto classes keep the raw text.
                if (!CSharpEntitiesConverter.isConvertibleDataClass(linkedClass)) {
                    return convertSeeOrLinkTagContentByDefault(tagContent);
                }
            }

            if (linkedClass != null && memberName == null) {
                // Example: `resto.a.Foo` becomes `<see cref="Resto.Data.Foo"/>`. The package path
                // is dropped.
                return String.format("<see cref=\"Resto.Data.%s\"/>", className);
            }

            // A `#member` with no class refers to the class being documented, so `#count` in Order
            // gives `Resto.Data.Order.count`.
            if (linkedClass == null && memberName != null) {
                // Method references, whether written with parentheses or naming a method found in
                // the class hierarchy, keep the default quoted form.
                if (isMethod(memberName, methodParams, convertedClass)) {
                    return convertSeeOrLinkTagContentByDefault(tagContent);
                }
                return String.format("<see cref=\"Resto.Data.%s.%s\"/>", convertedClass.getSimpleName(), memberName);
            }

            if (linkedClass != null && memberName != null) {
                if (isMethod(memberName, methodParams, linkedClass)) {
                    return convertSeeOrLinkTagContentByDefault(tagContent);
                }
                return String.format("<see cref=\"Resto.Data.%s.%s\"/>", className, memberName);
            }
        }

        // Reached when the class/member pattern fails, when its groups all stay null, or when it
        // matched only group 6 without a member.
        matcher = HTML_A_TAG_PATTERN.matcher(tagContent);
        if (matcher.matches()) {
            String href = wrapWithQuotes(matcher.group(1));
            String text = matcher.group(2);
            return String.format("<see href=%s>%s</see>", href, text);
        }

        return convertSeeOrLinkTagContentByDefault(tagContent);
    }

    private static @NotNull String escapeXml(@NotNull String text) {
        // `&` is replaced first so the `&` inside the produced `&lt;` and `&gt;` is not escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String convertSeeOrLinkTagContentByDefault(@NotNull String tagContent) {
        // The whole content, unparsed, becomes the cref value.
        return String.format("<see cref=%s/>", wrapWithQuotes(tagContent));
    }

    private static boolean isMethod(@NotNull String memberName, @Nullable String methodParams, @NotNull Class<?> cls) {
        // Even "()" counts as parameter text, so `#size()` is a method without any reflection
        // lookup. Otherwise any method with that name, whatever its parameters, makes the member a
        // method.
        return StringUtils.hasText(methodParams) || ReflectionUtil.getAllMethods(cls).stream()
                .anyMatch(method -> method.getName().equals(memberName));
    }
}
