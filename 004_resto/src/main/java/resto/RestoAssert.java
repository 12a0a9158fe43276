/*
 * Static test assertions built on JUnit's Assert. They add tolerant comparisons for decimals,
 * dates, trimmed strings, XML and reflected entity fields, and checks on collections, comparators
 * and expected exceptions. Field comparison takes the field list from the class metadata of the
 * first object and passes each pair of values to smartAssertEquals, which hands decimals and dates
 * to DecimalUtils and DateUtils. The exception helpers run a Runnable, catch only RuntimeException
 * and turn any mismatch into an AssertionError. The class holds no mutable state, and parseDate
 * tries the shared date formats in array order.
 */
package resto;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import junit.framework.Assert;

import org.apache.commons.lang3.time.FastDateFormat;
import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.XMLAssert;
import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

import resto.core.EntityUtil;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.XMLConverter;
import resto.db.metadata.ClassMetaData;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public class RestoAssert {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	public static final FastDateFormat FORMAT_MILLISECONDS = FastDateFormat.getInstance("yyyy.MM.dd HH:mm:ss.SSSS"); //$NON-NLS-1$
	public static final FastDateFormat FORMAT_SECONDS = FastDateFormat.getInstance("yyyy.MM.dd HH:mm:ss"); //$NON-NLS-1$
	public static final FastDateFormat FORMAT_MINUTES = FastDateFormat.getInstance("yyyy.MM.dd HH:mm"); //$NON-NLS-1$
	public static final FastDateFormat FORMAT_DATE = FastDateFormat.getInstance("yyyy.MM.dd"); //$NON-NLS-1$
	public static final FastDateFormat FORMAT_ISO_DATE = FastDateFormat.getInstance("yyyy-MM-dd"); //$NON-NLS-1$
	public static final FastDateFormat FORMAT_DATE_COMPACT = FastDateFormat.getInstance("yyyyMMdd"); //$NON-NLS-1$
	/**
	 * parseDate tries these patterns in this order, milliseconds first and the compact date last,
	 * so reordering them changes which pattern wins when more than one can parse an input.
	 */
	public static final FastDateFormat[] FORMATS = new FastDateFormat[] {
			FORMAT_MILLISECONDS,
			FORMAT_SECONDS,
			FORMAT_MINUTES,
			FORMAT_DATE,
			FORMAT_ISO_DATE,
			FORMAT_DATE_COMPACT
	};

	/**
	 * DateUtils.areEqual decides equality, and the seconds-precision strings are compared only
	 * when it reports a difference, so they serve as readable failure text.
	 */
	public static void assertDateEquals(String message, Date expected, Date actual) {
		if (!DateUtils.areEqual(expected, actual)) {
			Assert.assertEquals(message, String.format("%tF %<tT", expected), String.format("%tF %<tT", actual)); //$NON-NLS-1$
		}
	}

	public static void assertDateEquals(Date expected, Date actual) {
		if (!DateUtils.areEqual(expected, actual)) {
			Assert.assertEquals(String.format("%tF %<tT", expected), String.format("%tF %<tT", actual)); //$NON-NLS-1$
		}
	}

	/**
	 * DecimalUtils.areEqual decides equality, and the plain assertEquals runs only to report a
	 * difference it found.
	 */
	public static void assertDecimalEquals(String message, BigDecimal expected, BigDecimal actual) {
		if (!DecimalUtils.areEqual(expected, actual)) {
			Assert.assertEquals(message, expected, actual);
		}
	}

	public static void assertDecimalEquals(BigDecimal expected, BigDecimal actual) {
		if (!DecimalUtils.areEqual(expected, actual)) {
			Assert.assertEquals(expected, actual);
		}
	}

	/**
	 * Both objects are converted by XMLConverter and compared by XMLUnit; a parse or I/O failure
	 * becomes an unchecked RuntimeException rather than an assertion failure.
	 */
	public static void assertXmlEquals(Object o1, Object o2) {
		String xml1 = XMLConverter.INSTANCE.getXml(o1);
		String xml2 = XMLConverter.INSTANCE.getXml(o2);
		try {
			XMLAssert.assertXMLEqual(xml1, xml2);
		} catch (SAXException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * On a difference, the XMLUnit description becomes the failure message and the full strings
	 * are shown as expected and actual.
	 */
	public static void assertXmlEquals(String xmlExpected, String xmlActual) {
		String difference = getXmlDifference(xmlExpected, xmlActual);
		if (difference != null) {
			Assert.assertEquals(difference, xmlExpected, xmlActual);
		}
	}

	/**
	 * Returns null when XMLUnit judges the documents similar, which is looser than identical, and
	 * otherwise returns the diff text. Malformed XML raises AssertionError, so it reads as a test
	 * failure.
	 */
	@Nullable
	public static String getXmlDifference(String xmlExpected, String xmlActual) {
		final Diff diff;
		try {
			diff = new Diff(xmlExpected, xmlActual);
		} catch (IOException | SAXException e) {
			throw new AssertionError("XML assertion failed because the XML supplied was invalid.", e);
		}
		return (diff.similar() ? null : diff.toString());
	}

	public static void assertFieldsEqual(@Nullable Object o1, @Nullable Object o2) {
		// Fields come from the metadata of the first object's data class; a null first object
		// yields no fields and leaves the null checks to the three-argument overload.
		final List<Field> fields = (o1 != null ? ClassMetaData.getMetaData(TypesUtil.getDataClass(o1)).getFields() : Collections.<Field>emptyList());
		assertFieldsEqual(o1, o2, fields);
	}

	public static void assertFieldsEqualExcluding(@Nullable Object o1, @Nullable Object o2, String... excludedFields) {
		final List<Field> fields;
		if (o1 != null) {
			final Class<?> cls = TypesUtil.getDataClass(o1);
			final ClassMetaData<?> metaData = ClassMetaData.getMetaData(cls);
			// The field list is copied so that the removals act on a separate list, not on the one
			// getFields returned.
			fields = Lists.newArrayList(metaData.getFields());
			for (String excludedField : excludedFields) {
				final Field field = metaData.getField(excludedField);
				if (field == null) {
					// An unknown name fails here, before any values are compared; a name given
					// twice is removed once and the second remove does nothing.
					throw Exceptions.illegalArgument("Field not found: %s class: %s", excludedField, cls);
				}
				fields.remove(field);
			}
		} else {
			fields = Collections.emptyList();
		}
		assertFieldsEqual(o1, o2, fields);
	}

	/**
	 * Two nulls pass and exactly one null fails. Otherwise both objects are initialized through
	 * EntityUtil and must share the same data class; each listed field is then read reflectively
	 * and compared with smartAssertEquals, and the first differing field stops the check, named in
	 * the message.
	 */
	public static void assertFieldsEqual(@Nullable Object o1, @Nullable Object o2, @NotNull List<Field> fields) {
		if (o1 == null && o2 == null) {
			return;
		}
		if (o1 == null || o2 == null) {
			Assert.assertEquals("One of objects is null", o1, o2); //$NON-NLS-1$
			return;
		}
		EntityUtil.ensureInitialized(o1);
		EntityUtil.ensureInitialized(o2);
		Assert.assertSame("Objects are of different classes", TypesUtil.getDataClass(o1), TypesUtil.getDataClass(o2)); //$NON-NLS-1$
		for (Field f : fields) {
			try {
				Object v1 = f.get(o1);
				Object v2 = f.get(o2);
				smartAssertEquals(String.format("Different values in field %s", f.getName()), v1, v2); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				// A reflective access error is not an assertion failure; it surfaces as a
				// RuntimeException naming the field.
				throw new RuntimeException("Error comparing field " + f, e);
			}
		}
	}

	@SuppressWarnings("SpellCheckingInspection")
	public static <T extends PersistedEntity> void assertEntitiesEqual(T entity1, T entity2) {
		// Timestamps and the local id are skipped, so entities with the same content but different
		// creation times or local ids compare equal.
		assertFieldsEqualExcluding(entity1, entity2, "created", "modified", "localId"); //$NON-NLS-1$
	}

	public static void assertContains(String text, String substring) {
		Assert.assertTrue(text.contains(substring));
	}

	/**
	 * Returns the first successful parse in FORMATS order. Each error is pushed to the front of
	 * the deque, so when all six formats fail, the last format's error becomes the cause.
	 */
	@NotNull
	public static Date parseDate(@NotNull String dateYYYYMMDD) {
		final Deque<ParseException> errors = new LinkedList<>();
		for (FastDateFormat format : FORMATS) {
			try {
				return format.parse(dateYYYYMMDD);
			} catch (ParseException e) {
				errors.addFirst(e);
			}
		}
		// pollFirst removes the wrapped error from the deque, so the forEach below attaches only
		// the other five as suppressed.
		RestoException exception = RestoException.wrap(errors.pollFirst()).format("Cannot parse date (%d formats allowed): '%s'", FORMATS.length, dateYYYYMMDD); //$NON-NLS-1$
		errors.forEach(exception::addSuppressed);
		throw exception;
	}

	public static <T> void assertEmpty(Collection<T> collection) {
		if (!collection.isEmpty()) {
			// The condition is known to be false here; assertTrue is used only to fail with the
			// collection's contents in the message.
			Assert.assertTrue("Expected empty, but was not: " + collection, collection.isEmpty()); //$NON-NLS-1$
		}
	}

	public static <T> void assertSetEquals(Collection<T> set1, Collection<? extends T> set2) {
		// Both sides are copied into HashSets, so order and repeats are ignored: [a, a, b] equals
		// [b, a].
		Assert.assertEquals(new HashSet<T>(set1), new HashSet<>(set2));
	}

	public static void assertOrderEquals(Collection<?> list1, Collection<?> list2) {
		// The sizes are checked first, so the loop below can be driven by iterator2 alone without
		// running past the end of iterator1.
		Assert.assertTrue(
				"Collections sizes are not equal: " + list1.size() + " != " + list2.size() + ": " + list2.toString(), //$NON-NLS-1$
				list1.size() == list2.size());
		final Iterator<?> iterator1 = list1.iterator();
		final Iterator<?> iterator2 = list2.iterator();
		int i = 0;
		while (iterator2.hasNext()) {
			// Elements are compared with equals in iteration order, and the index names the first
			// mismatch.
			Assert.assertEquals("Elements at " + i + " are not equal", iterator1.next(), iterator2.next()); //$NON-NLS-1$
			++i;
		}
	}

	@SafeVarargs
	public static <T> void assertOrderEquals(Collection<T> list1, T... list2) {
		assertOrderEquals(list1, Arrays.asList(list2));
	}

	public static String formatMultiline(Collection<?> collection) {
		return formatMultiline(collection.iterator());
	}

	public static String formatMultiline(Iterator<?> transactions) {
		// Consumes the iterator into an array and joins each element's toString with newlines;
		// Guava's Joiner throws NullPointerException on a null element.
		return Joiner.on("\n").join(Iterators.toArray(transactions, Object.class)); //$NON-NLS-1$
	}

	/**
	 * Two nulls pass. A null on one side, or two different data classes, goes straight to
	 * assertEquals. Otherwise the type of o1 picks the comparison: decimals and dates through the
	 * utilities, strings after trimming (" x" equals "x "), lists copied into ArrayLists and
	 * compared element by element, and anything else by equals.
	 */
	public static void smartAssertEquals(String message, Object o1, Object o2) {
		if(o1==null && o2==null){
			return;
		}

		if (o1 == null || o2 == null || TypesUtil.getDataClass(o1) != TypesUtil.getDataClass(o2)) {
			Assert.assertEquals(message, o1, o2);
		}
		if (o1 instanceof BigDecimal) {
			assertDecimalEquals(message, (BigDecimal) o1, (BigDecimal) o2);
		} else if (o1 instanceof Date) {
			if (!DateUtils.areEqual((Date) o1, (Date) o2)) {
				Assert.assertEquals(message, o1, o2);
			}
		} else if (o1 instanceof String && o2 instanceof String) {
			Assert.assertEquals(message, ((String) o1).trim(), ((String) o2).trim());
		} else if (o1 instanceof List && o2 instanceof List) {
			Assert.assertEquals(message, Lists.newArrayList((List<?>) o1), Lists.newArrayList((List<?>) o2));
		} else {
			Assert.assertEquals(message, o1, o2);
		}
	}

	/**
	 * Uses equals and hashCode through a HashSet; the first repeated element is named in the
	 * thrown RestoException.
	 */
	public static void assertNoDuplicates(@NotNull Collection<?> collection) {
		Set<Object> set = new HashSet<>();
		for (Object obj : collection) {
			if (!set.add(obj)) {
				throw RestoException.format("Duplicate element: %s", obj);
			}
		}
	}

	/**
	 * Checks every pair and every triple of elements, so the cost grows with the cube of their
	 * number; 20 elements give up to 8000 triples.
	 */
	public static <T> void assertComparatorTransitive(@NotNull Comparator<T> comparator, @NotNull Collection<T> elements) {
		// Check that swapping the arguments negates the result
		for (T a : elements) {
			for (T b : elements) {
				int ab = comparator.compare(a, b);
				int ba = comparator.compare(b, a);
				// Exact negation is required, not just the opposite sign: results 1 and -1 pass, 1
				// and -2 fail, and comparing an element with itself must give 0.
				if (ab != -ba) {
					throw new AssertionError(String.format("compare(A, B) returns %+d but but swapping the parameters returns %+d:%nA = %s%nB = %s", ab, ba, a, b)); //$NON-NLS-1$
				}
			}
		}
		// Check "transit" property of comparator
		for (T a : elements) {
			for (T b : elements) {
				int ab = comparator.compare(a, b);
				if (ab <= 0) { continue; } // a greater than b
				for (T c : elements) {
					int bc = comparator.compare(b, c);
					if (bc <= 0) { continue; } // b greater than c
					int ac = comparator.compare(a, c);
					if (ac <= 0) { // a should be greater than c, otherwise the comparator is incorrect
						throw new AssertionError(String.format("compare(A, B) > 0, compare(B, C) > 0, but compare(A, C) returns %+d:%nA = %s%nB = %s%nC = %s", ac, a, b, c)); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Only a RuntimeException is turned into an AssertionError, with the original as its cause; an
	 * Error passes through unchanged.
	 */
	public static void assertWithoutException(@NotNull Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			throw new AssertionError("Exception raised when not expected", e); //$NON-NLS-1$
		}
	}

	/**
	 * Passes only when the runnable throws the given class or a subclass, which is logged at info
	 * level; a different RuntimeException, or no exception at all, fails with AssertionError.
	 */
	public static void assertWithException(@NotNull Class<? extends RuntimeException> exceptionClass, @NotNull Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			if (exceptionClass.isAssignableFrom(e.getClass())) {
				LOG.info(String.format("Expected exception raised: %s", exceptionClass), e); //$NON-NLS-1$
				return;
			}
			throw new AssertionError(String.format("Another exception raised instead of %s", exceptionClass), e); //$NON-NLS-1$
		}
		throw new AssertionError(String.format("Excepted exception not raised: %s", exceptionClass)); //$NON-NLS-1$
	}

	/**
	 * Like assertWithException, but the message must also match. String.matches needs the whole
	 * message to match, so "bad.*" accepts "bad id 7" but "id" does not. A null pattern accepts
	 * only a null message.
	 */
	public static void assertWithExceptionRegex(
			@NotNull Class<? extends RuntimeException> exceptionClass,
			@Nullable @RegExp String pattern, @NotNull Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			if (exceptionClass.isAssignableFrom(e.getClass())) {
				final String message = e.getMessage();
				if (pattern == null && message == null || pattern != null && message != null && message.matches(pattern)) {
					LOG.info(String.format("Expected exception raised: %s", exceptionClass), e); //$NON-NLS-1$
					return;
				} else {
					throw new AssertionError(String.format("Expected exception raised, but its message not matches /%s/", pattern), e); //$NON-NLS-1$
				}
			}
			throw new AssertionError(String.format("Another exception raised instead of %s", exceptionClass), e); //$NON-NLS-1$
		}
		throw new AssertionError(String.format("Excepted exception not raised: %s", exceptionClass)); //$NON-NLS-1$
	}

	/**
	 * Same rules as the String overload, using a precompiled Pattern whose matches() also needs
	 * the whole message to match.
	 */
	public static void assertWithExceptionRegex(
			@NotNull Class<? extends Exception> exceptionClass,
			@Nullable Pattern pattern, @NotNull Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			if (exceptionClass.isAssignableFrom(e.getClass())) {
				final String message = e.getMessage();
				if (pattern == null && message == null || pattern != null && message != null && pattern.matcher(message).matches()) {
					LOG.info(String.format("Expected exception raised: %s", exceptionClass), e); //$NON-NLS-1$
					return;
				} else {
					throw new AssertionError(String.format("Expected exception raised, but its message not matches /%s/", pattern), e); //$NON-NLS-1$
				}
			}
			throw new AssertionError(String.format("Another exception raised instead of %s", exceptionClass), e); //$NON-NLS-1$
		}
		throw new AssertionError(String.format("Excepted exception not raised: %s", exceptionClass)); //$NON-NLS-1$
	}

	/**
	 * Asks RestoException.getCauseOfType for an SQLException in the thrown exception and passes
	 * when its SQL state begins with the prefix; for example, the prefix "23" accepts the state
	 * "23505". A missing SQLException fails as another exception.
	 */
	public static void assertWithSqlExceptionSqlState(@NotNull String sqlStateStartsWith, @NotNull Runnable runnable) {
		try {
			runnable.run();
		} catch (RuntimeException e) {
			SQLException sqlException = RestoException.getCauseOfType(e, SQLException.class);
			if (sqlException == null) {
				throw new AssertionError(String.format("Another exception raised instead of %s", SQLException.class), e); //$NON-NLS-1$
			}
			if (sqlException.getSQLState().startsWith(sqlStateStartsWith)) {
				LOG.info(String.format("Expected exception raised: %s ('%s'). Actual sqlState: '%s'",
						SQLException.class, sqlStateStartsWith, sqlException.getSQLState()), e); //$NON-NLS-1$
				return;
			}
			throw new AssertionError(String.format("Expected exception raised but not matches '%s'. Actual sqlState: '%s'",
					sqlStateStartsWith, sqlException.getSQLState()), e); //$NON-NLS-1$
		}
		throw new AssertionError(String.format("Excepted exception not raised: %s (%s)", SQLException.class, sqlStateStartsWith)); //$NON-NLS-1$
	}
}
