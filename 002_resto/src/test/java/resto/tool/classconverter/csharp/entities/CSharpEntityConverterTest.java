/*
 * Tests the C# entity converters on an enum and a data class declared in this test, checking
 * fragments of the C# text they produce. Each test goes through convert. It builds a source parser
 * that reads Javadoc from this very file and registers the services the data class checks look up.
 * It then runs the converter under that locator, fails on any recorded error and returns the text.
 * assertContains then matches fragments line by line.
 */
package resto.tool.classconverter.csharp.entities;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.hibernate.validator.NotNull;
import org.junit.Test;

import resto.core.MapServiceLocator;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNumber;
import resto.db.PersistedEntity;
import resto.db.XmlCacheHolder;
import resto.db.metadata.SetClassRegistry;
import resto.tool.classconverter.ConverterConfig;
import resto.tool.classconverter.ErrorsHolder;
import resto.tool.classconverter.csharp.CSharpJavadocConverter;
import resto.tool.classconverter.javasource.JavaSourceParser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The C# entity converters run as the class converter runs them for each data class: the C# text
 * of an enum and of a data class of this file, with their Javadoc placed by the source parser.
 */
public class CSharpEntityConverterTest {

    /** Temperature at which a dish is served. */
    @DataClass
    public enum Serving {
        /** Straight from the kitchen. */
        HOT(60),
        /**
         * COLD has no Javadoc, so the expected C# has a summary block before HOT only.
         */
        COLD(8);

        /**
         * Expected as a private readonly C# field plus a read-only Degrees property.
         */
        private final int degrees;

        /**
         * In the expected C# this constructor gains a leading __value string, filled with the
         * constant's name, as in new Serving("HOT", 60).
         */
        Serving(int degrees) {
            this.degrees = degrees;
        }
    }

    /** A dish of the menu. */
    @DataClass
    public static class MenuDish {
        /** Name on the menu. */
        @NotNull
        private String name = "";
        /**
         * The boxed Integer is expected as the nullable int?, with no attribute, and it is an
         * argument of the wide constructor only.
         */
        private Integer weight;
        /**
         * With the annotation and the initializer, portions is expected marked [HasDefaultValue],
         * keeps "= 1", and is an argument of neither generated public constructor.
         */
        @DefaultNumber(1)
        private int portions = 1;
        private Serving serving;

        /**
         * Expected copied as the empty "protected MenuDish() {}".
         */
        protected MenuDish() {
        }
    }

    /**
     * Converts cls with one fixed setup for both tests and returns the C# text, failing the test
     * if the ErrorsHolder got any error.
     */
    private static String convert(Class<?> cls) throws Exception {
        // Every class maps to this test's source file by a path relative to the working directory,
        // so the nested classes' Javadoc comes from here and the tests must run from the directory
        // holding 002_resto.
        JavaSourceParser parser = new JavaSourceParser(
                c -> Paths.get("002_resto/src/test/java", CSharpEntityConverterTest.class.getName().replace('.', '/') + ".java"),
                new CSharpJavadocConverter());
        // Empty module code and an empty set supplier; the generated text is read from out, not
        // from the target directory.
        ConverterConfig config = new ConverterConfig(new File("target"), "", Collections::emptySet, parser);
        StringWriter out = new StringWriter();
        ErrorsHolder errors = new ErrorsHolder();
        // The services the data class checks look up (the tool gets them from its Spring context).
        MapServiceLocator locator = new MapServiceLocator();
        locator.add(new XmlCacheHolder<PersistedEntity, String>(false));
        locator.add(new SetClassRegistry(Arrays.<Class<?>>asList(MenuDish.class, Serving.class)));
        // Closing pw at the end of the block comes before out is read.
        try (PrintWriter pw = new PrintWriter(out)) {
            RestoServiceLocator.runWithLocator(locator, () -> {
                try {
                    // NoSuchFieldException is checked and the lambda cannot throw it, so it is
                    // wrapped in an AssertionError that fails the test.
                    CSharpEntityConverterFactory.createEntityConverter(cls, pw, errors, config).convertDataClass();
                } catch (NoSuchFieldException e) {
                    throw new AssertionError(e);
                }
            });
        }
        assertFalse(errors.hasErrors());
        return out.toString();
    }

    /**
     * The whole text is the failure message, and platform line separators become \n so output
     * written with CRLF still matches the joined lines.
     */
    private static void assertContains(String text, String... lines) {
        String expected = String.join("\n", lines);
        assertTrue(text, text.replace(System.lineSeparator(), "\n").contains(expected));
    }

    @Test
    public void enumBecomesAClassWithAnInstancePerConstant() throws Exception {
        String cs = convert(Serving.class);
        assertContains(cs,
                "    /// <summary>",
                "    /// Temperature at which a dish is served.",
                "    /// </summary>",
                "    [DataClass(\"Serving\")]",
                "    [EnumClass]",
                "    public partial class Serving",
                "    {",
                "        /// <summary>",
                "        /// Straight from the kitchen.",
                "        /// </summary>",
                "        public static readonly Serving HOT = new Serving(\"HOT\", 60);",
                "        public static readonly Serving COLD = new Serving(\"COLD\", 8);",
                "",
                "        private readonly int degrees;",
                "        private readonly string __value;",
                "",
                "        private Serving(string __value, int degrees)");
        // The lookup by name is checked as a separate fragment, one case per constant keyed by the
        // constant's name.
        assertContains(cs,
                "                case \"HOT\": return HOT;",
                "                case \"COLD\": return COLD;");
        // The enum field gets a getter only.
        assertContains(cs,
                "        public int Degrees",
                "        {",
                "            get { return degrees; }",
                "        }");
    }

    @Test
    public void dataClassBecomesAPartialClassWithConstructorsAndProperties() throws Exception {
        String cs = convert(MenuDish.class);
        assertContains(cs,
                "    /// <summary>",
                "    /// A dish of the menu.",
                "    /// </summary>",
                "    [DataClass(\"MenuDish\")]",
                "    public partial class MenuDish",
                "    {",
                "        /// <summary>",
                "        /// Name on the menu.",
                "        /// </summary>",
                "        [NotNull, NotNullField]",
                "        [HasDefaultValue]",
                "        private string name = \"\";",
                "        private int? weight;",
                "        [HasDefaultValue]",
                "        private int portions = 1;",
                "        private Serving serving;",
                "",
                "        protected MenuDish() {}",
                "",
                "        public MenuDish(string name, int? weight, Serving serving)",
                "        {",
                "            this.name = name;",
                "            this.weight = weight;",
                "            this.serving = serving;",
                "        }",
                "",
                "        public MenuDish(string name)",
                "        {",
                "            this.name = name;",
                "        }");
        // Unlike the enum's property, the data class property has both getter and setter.
        assertContains(cs,
                "        public int? Weight",
                "        {",
                "            get { return weight; }",
                "            set { weight = value; }",
                "        }");
    }
}
