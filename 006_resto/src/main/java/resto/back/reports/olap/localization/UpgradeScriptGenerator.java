/*
 * Logs, at info level, Java source text that recreates the replacement tables built for OLAP
 * reports. logReplacementJava merges the per-report maps into one keyed by strategy id.
 * formatReplacementMapJava then writes one put line per strategy naming its value class, followed
 * by one initializer block per distinct class, which formatReplacementJava produces.
 */
package resto.back.reports.olap.localization;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

import resto.back.reports.olap.OlapReports;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessage;
import resto.localization.enums.LocalizableName;
import resto.utils.log4j.RestoLogger;

public class UpgradeScriptGenerator {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	public static void logReplacementJava(final Map<OlapReports, Map<String, EnumReplacementInfo<? extends Enum<?>>>> valueReplacementMaps) {
		// Maps.newEnumMap copies the entries into a new map, so removing DELIVERIES leaves the
		// caller's map untouched.
		final Map<OlapReports, Map<String, EnumReplacementInfo<? extends Enum<?>>>> replacementMaps = Maps.newEnumMap(valueReplacementMaps);
		replacementMaps.remove(OlapReports.DELIVERIES);

		final Map<String, EnumReplacementInfo<? extends Enum<?>>> replacementMapTotal = Maps.newLinkedHashMap();
		int replacementMapsSumSize = 0;
		for (final Map<String, EnumReplacementInfo<? extends Enum<?>>> replacementMap : replacementMaps.values()) {
			replacementMapsSumSize += replacementMap.size();
			replacementMapTotal.putAll(replacementMap);
		}
		// Passes only if no strategy id occurs in two reports: a shared id collapses into one
		// entry in the merged map, so the merged size falls below the sum and Validate.isTrue
		// throws.
		Validate.isTrue(replacementMapTotal.size() == replacementMapsSumSize, MessageFormat.format("{0} != {1}", replacementMapTotal.size(), replacementMapsSumSize));
		LOG.info(formatReplacementMapJava(replacementMapTotal));
	}

	private static String formatReplacementMapJava(final Map<String, EnumReplacementInfo<? extends Enum<?>>> replacementMap) {
		final StringBuilder sbClasses = new StringBuilder("\n");
		final StringBuilder sbValues = new StringBuilder("\n");

		final Set<Class<?>> processed = Sets.newLinkedHashSet();
		for (final EnumReplacementInfo<?> replacementInfo : replacementMap.values()) {
			sbClasses.append(MessageFormat.format("put(\"{0}\", \"{1}\");\n",
					replacementInfo.strategyId, replacementInfo.cls.getSimpleName()));

			// A class shared by several strategies gets its value block only once, and the
			// LinkedHashSet keeps the blocks in first-seen order.
			if (!processed.contains(replacementInfo.cls)) {
				sbValues.append(formatReplacementJava(replacementInfo));
				processed.add(replacementInfo.cls);
			}
		}
		return sbClasses.append(sbValues).toString();
	}

	private static String formatReplacementJava(final EnumReplacementInfo<?> replacementInfo) {
		final StringBuilder sb = new StringBuilder();
		// The quoted '{{' is MessageFormat escaping and prints a literal {{, which opens a
		// double-brace initializer that the appended }}); closes; for example, class Foo yields
		// put("Foo", new LinkedHashMap<String, String>() {{.
		sb.append(MessageFormat.format("\nput(\"{0}\", new LinkedHashMap<String, String>() '{{'\n",
				replacementInfo.cls.getSimpleName()));

		// One line per replacement entry: enums write their name resource id and Java name,
		// messages write their resource id twice, and the lookup key strings themselves are not
		// written.
		for (final Map.Entry<String, ?> entry : replacementInfo.replacements.entrySet()) {
			if (entry.getValue() instanceof Enum) {
				final Enum<? extends LocalizableName> en = (Enum) entry.getValue();
				final String resId = LocalizationUtil.getEnumNameResId(en);
				sb.append(MessageFormat.format("    put(getMessage12(\"{0}\"), \"{1}\");\n", resId, en.name()));
			} else if (entry.getValue() instanceof LocalizedMessage) {
				final String resId = ((LocalizedMessage) entry.getValue()).getResId();
				sb.append(MessageFormat.format("    put(getMessage12(\"{0}\"),\n        \"{1}\");\n", resId, resId));
			}
		}
		sb.append("}});\n");
		return sb.toString();
	}
}
