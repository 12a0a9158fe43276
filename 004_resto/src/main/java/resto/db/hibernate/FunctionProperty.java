/*
 * Wraps a SQL expression text and its parameter properties as a comparable property, turning it
 * into Hibernate projections and criteria. value() and groupBy() build a FunctionProjection from
 * the current expression text, the parameter list, the stored type and the group flag; the
 * aggregate and comparison methods build on those. The expression text is recomputed by
 * getFunction() on every use, so a replacement map set later affects every projection built
 * afterwards.
 */
package resto.db.hibernate;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projection;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DBUtil;

/**
 * SQL выражение (может содержать ссылки на поля или другие выражения).
 *
 */
public class FunctionProperty<T extends Comparable<? super T>> extends ComparableProperty<T> {
	private String function;
	@Nullable
	private List<? extends Property<?>> parameters;
	@Nullable
	private Map<String, Supplier<String>> replaceStrings;
	/**
	 * While null, createProjection leaves the projection's type unset, and comparisons pass the
	 * null on to FunctionExpression.
	 */
	private Type type = null;
	/**
	 * Copied onto every projection built by createProjection.
	 */
	private boolean groupByParameters = true;
	/**
	 * When false, every aggregate method returns the grouped projection instead of applying the
	 * aggregate to the expression.
	 */
	private boolean allowAggregationProjections = true;

	protected FunctionProperty() {
		// Passes an empty name to the superclass; the public constructor or the setters then fill
		// the fields.
		super("");
	}

	public FunctionProperty(String function, @Nullable List<? extends Property<?>> parameters, Type type) {
		this();
		this.function = function;
		this.parameters = parameters;
		this.type = type;
	}

	@Override
	public FunctionProjection value() {
		return createProjection(false);
	}

	/**
	 * Shared by value() and groupBy(), which differ only in isGroup; the type is applied only when
	 * one was set.
	 */
	private FunctionProjection createProjection(boolean isGroup) {
		FunctionProjection projection = new FunctionProjection(getFunction(), parameters, isGroup);
		projection.setGroupByParameters(groupByParameters);
		if (type != null) {
			projection.setType(type);
		}
		return projection;
	}

	@Override
	public FunctionProjection groupBy() {
		return createProjection(true);
	}

	public String getFunction() {
		// Without a replacement map the raw text is returned; with one, DBUtil.replaceStrings runs
		// on each call and its result is never stored.
		if (replaceStrings != null) {
			return DBUtil.replaceStrings(function, replaceStrings);
		} else {
			return function;
		}
	}

	public void setFunction(String function) {
		this.function = function;
	}

	@Nullable
	public List<? extends Property<?>> getParameters() {
		return parameters;
	}

	public void setParameters(@Nullable List<? extends Property<?>> parameters) {
		this.parameters = parameters;
	}

	@Nullable
	public Map<String, Supplier<String>> getReplaceStrings() {
		return replaceStrings;
	}

	public void setReplaceStrings(@Nullable Map<String, Supplier<String>> replaceStrings) {
		this.replaceStrings = replaceStrings;
	}

	private Projection createFunctionAggregationProjection(String aggregation) {
		// Example: with aggregations disallowed, sum() yields the same grouped projection as
		// groupBy(), so the query groups by the expression instead of summing it.
		return isAllowAggregationProjections() ? new FunctionAggregationProjection(getFunction(), aggregation, parameters) : groupBy();
	}

	@Override
	public Projection sum() {
		return createFunctionAggregationProjection("sum");
	}

	@Override
	public Projection min() {
		return createFunctionAggregationProjection("min");
	}

	@Override
	public Projection max() {
		return createFunctionAggregationProjection("max");
	}

	@Override
	public Projection avg() {
		return createFunctionAggregationProjection("avg");
	}

	@Override
	public Projection count() {
		return createFunctionAggregationProjection("count");
	}

	@Override
	public Projection countDistinct() {
		return createFunctionAggregationProjection("distinct count");
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	@Override
	public Criterion greaterOrEquals(T value) {
		// Each comparison wraps the ungrouped value() projection with an operator, the value and
		// the stored type.
		return new FunctionExpression(value(), ">=", value, getType());
	}

	@Override
	public Criterion greaterThan(T value) {
		return new FunctionExpression(value(), ">", value, getType());
	}

	@Override
	public Criterion lessOrEquals(T value) {
		return new FunctionExpression(value(), "<=", value, getType());
	}

	@Override
	public Criterion lessThan(T value) {
		return new FunctionExpression(value(), "<", value, getType());
	}

	@Override
	protected Criterion isStrictEqualTo(@NotNull T value) {
		return new FunctionExpression(value(), "=", value, getType());
	}

	@Override
	public Criterion isNull() {
		// Null checks pass the operator "is" or "is not" with a null value instead of using an
		// equality operator.
		return new FunctionExpression(value(), "is", null, getType());
	}

	@Override
	public Criterion isNotNull() {
		return new FunctionExpression(value(), "is not", null, getType());
	}

	public boolean isGroupByParameters() {
		return groupByParameters;
	}

	public void setGroupByParameters(boolean groupByParameters) {
		this.groupByParameters = groupByParameters;
	}

	public boolean isAllowAggregationProjections() {
		return allowAggregationProjections;
	}

	public void setAllowAggregationProjections(boolean allowAggregationProjections) {
		this.allowAggregationProjections = allowAggregationProjections;
	}

	@Override
	public String toString() {
		// Returns the expression after replacement, not the raw text.
		return getFunction();
	}
}
