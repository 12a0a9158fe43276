/*
 * Combines several typed projections into one Hibernate projection list and splits each result row
 * back into per-projection slices collected in a CriteriaResult. Projections keep insertion order,
 * and duplicates are dropped by their equals. build() fixes where each projection's columns end,
 * and list() runs a Criteria with any typed projection and converts its rows.
 */
package resto.db.hibernate;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.transform.BasicTransformerAdapter;

public class ProjectionBuilder {
	/**
	 * Returns the tuple as is, so every row reaches list() as an Object[] even when there is a
	 * single column.
	 */
	public static final BasicTransformerAdapter TOARRAY_RESULT_TRANSFORMER = new BasicTransformerAdapter() {
		@Override
		public Object transformTuple(Object[] tuple, String[] aliases) {return tuple;}
	};

	private final LinkedHashSet<TypedProjection<?>> projections = new LinkedHashSet<TypedProjection<?>>();

	public ProjectionBuilder append(TypedProjection<?> projection) {
		projections.add(projection);
		return this;
	}

	public ProjectionBuilder appendAll(Collection<TypedProjection<?>> projections) {
		this.projections.addAll(projections);
		return this;
	}

	public ProjectionBuilder appendAll(TypedProjection<?>... projections) {
		this.projections.addAll(Arrays.asList(projections));
		return this;
	}

	public <T> List<T> buildAndList(Criteria criteria, com.google.common.base.Function<CriteriaResult, T> resultTransformer) {
		return list(criteria, build(resultTransformer));
	}

	public List<CriteriaResult> buildAndList(Criteria criteria) {
		return list(criteria, build());
	}

	public TypedProjection<CriteriaResult> build() {
		final ProjectionList projectionList = ProjectionListCached.build();
		final int[] projectionEnds = new int[projections.size()];

		int idx = 0;
		for (TypedProjection<?> projection : projections) {
			projection.appendTo(projectionList);
			// Records the cumulative alias count after this projection; for example, projections
			// of one and two columns give ends [1, 3].
			projectionEnds[idx] = projectionList.getAliases().length;
			idx++;
		}

		// The set is read live here while the ends were fixed above, so nothing should be appended
		// after build().
		return new TypedProjection<CriteriaResult>() {
			@Override
			public void appendTo(ProjectionList list) {
				// Adds the whole inner list as one nested entry of the given list.
				list.add(projectionList);
			}

			@Override
			public CriteriaResult transformResult(List<Object> resultColumns) {
				CriteriaResult result = new CriteriaResult();
				int index = 0;
				int beginPos = 0;
				for (TypedProjection<?> projection : projections) {
					int endPos = projectionEnds[index];
					index++;
					// Continuing the example, a row [x, y, z] gives the first projection [x] and
					// the second [y, z].
					List<Object> columns = resultColumns.subList(beginPos, endPos);
					result.transformPut(projection, columns);
					beginPos = endPos;
				}

				return result;
			}
		};
	}

	public <T> TypedProjection<T> build(Function<CriteriaResult, T> resultTransformer) {
		return transform(build(), resultTransformer);
	}

	public static <T> List<T> list(Criteria criteria, final TypedProjection<T> projection) {
		ProjectionList projectionList = ProjectionListCached.build();
		projection.appendTo(projectionList);

		criteria.setProjection(projectionList);
		criteria.setResultTransformer(TOARRAY_RESULT_TRANSFORMER);

		@SuppressWarnings("unchecked")
		List<Object[]> list = criteria.list();
		// Lists.transform gives a lazy view, so transformResult runs each time an element is read
		// rather than once per row.
		return Lists.transform(list, row -> projection.transformResult(Arrays.asList(row)));
	}
	public static <S, T> TypedProjection<S> transform(final TypedProjection<T> projection, final Function<? super T, ? extends S> transform) {
		return new TypedProjection<S>() {
			@Override
			public void appendTo(ProjectionList list) {
				projection.appendTo(list);
			}

			@Override
			public S transformResult(List<Object> resultColumns) {
				// Uses the same columns as the wrapped projection and applies the function to its
				// converted result.
				return transform.apply(projection.transformResult(resultColumns));
			}
		};
	}
}
