/*
 * Command-line entry point that takes an exploded directory, an output directory and three
 * optional expected counts, then hands them to IntegrityChecker.computeAndWriteHashSums. Options
 * are declared first, parsed together in one call, and converted one by one before that single
 * hand-off.
 */
package resto.tool.hashsum;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

import resto.tool.args.CmdArguments;
import resto.web.IntegrityChecker;

public class HashTool {
	@SuppressWarnings("null")
	public static void main(String ...args) {
		// Both directory options are marked required and take one argument each.
		Option opExplodedDir = Option.builder("ed")
				.longOpt("exploded-dir")
				.required(true)
				.hasArg(true)
				.build();
		Option opOutputDir = Option.builder("od")
				.longOpt("output-dir")
				.required(true)
				.hasArg(true)
				.build();
		// The three expected-count options are optional and take one argument each.
		Option opExpectedJars = Option.builder("ej")
				.longOpt("expected-jars")
				.required(false)
				.hasArg(true)
				.build();
		Option opExpectedClasses = Option.builder("ec")
				.longOpt("expected-classes")
				.required(false)
				.hasArg(true)
				.build();
		Option opExpectedFiles = Option.builder("ef")
				.longOpt("expected-files")
				.required(false)
				.hasArg(true)
				.build();
		
		// All five options are passed here because every later lookup reads from this one parsed
		// CommandLine.
		CommandLine cmd = CmdArguments.parse(HashTool.class, args,
				opExplodedDir,
				opOutputDir,
				opExpectedJars,
				opExpectedClasses,
				opExpectedFiles);
		File explodedDir = CmdArguments.toFileStrict(cmd, opExplodedDir);
		File outputDir = CmdArguments.toFileStrict(cmd, opOutputDir);
		Integer expectedJars = CmdArguments.toInteger(cmd, opExpectedJars);
		Integer expectedClasses = CmdArguments.toInteger(cmd, opExpectedClasses);
		Integer expectedFiles = CmdArguments.toInteger(cmd, opExpectedFiles);
		
		IntegrityChecker.computeAndWriteHashSums(explodedDir, outputDir, true, expectedJars, expectedClasses, expectedFiles);
	}

}
