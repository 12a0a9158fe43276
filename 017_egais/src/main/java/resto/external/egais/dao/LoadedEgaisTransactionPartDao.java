/*
 * Keeps in-memory indexes over EGAIS transaction parts and answers lookups from them. The
 * constructor builds five indexed views and registers each one with the entity manager for
 * EgaisTransactionPart. Each view has a key function, an admission predicate and an ordering by
 * FIFO sort value. Three views key parts by their full transaction-part key and differ only in
 * which incomes they admit. One keys remaining incomes by source RAR id, and one keys every part
 * by document id; the query methods only read these views.
 */
package resto.external.egais.dao;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.db.Guid;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.transaction.EgaisFifoSortValue;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.external.egais.model.transaction.EgaisTransactionPartKey;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;
import resto.index.KeyedSortedSet;
import resto.utils.log4j.RestoLogger;

public class LoadedEgaisTransactionPartDao {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	/**
	 * Admits every income part; getLastOperations scans its keys.
	 */
	protected final EgaisTransactionPartIndex indexByKeyIncomesAll;
	protected final EgaisTransactionPartIndex indexByKeyIncomesRemain;
	/**
	 * Admits incomes whose isIncomeIntact is false, registered under the index name ending in
	 * incomesNotIntact.
	 */
	protected final EgaisTransactionPartIndex indexByKeyIncomesRemainWrittenOff;

	/**
	 * Admits every part through an always-true filter and groups them by document id.
	 */
	protected final DefaultIndexedView<EgaisTransactionPart, Guid, EgaisFifoSortValue, Guid> transactionsByDocumentId;

	protected final DefaultIndexedView<EgaisTransactionPart,String, EgaisFifoSortValue, Guid> indexBySourceIdIncomesRemain;

	private final AbstractMemoryEntityManager em;

	public LoadedEgaisTransactionPartDao(@NotNull AbstractMemoryEntityManager em) {
		// The arguments are, in order: index name, key extractor, key hashing, admission filter,
		// entity id extractor and its ordering, sort value extractor and its ordering (nulls
		// last), and a flag.
		this.transactionsByDocumentId =
				new DefaultIndexedView<EgaisTransactionPart, Guid, EgaisFifoSortValue, Guid>(
						"EgaisTransactionPart_document",
						EgaisTransactionPart::getDocumentId,
						IndexHashingStrategy.EQUALITY,
						Predicates.alwaysTrue(),
						Entity.FUNCTION_ID,
						Ordering.natural().nullsFirst(),
						EgaisTransactionPart::getSortValue, Ordering.natural().nullsLast(),
						false);
		this.indexByKeyIncomesAll =
				new EgaisTransactionPartIndex("EgaisTransactionPart_key_incomesAll", EgaisTransactionPart::isIncome);
		this.indexByKeyIncomesRemain =
				new EgaisTransactionPartIndex("EgaisTransactionPart_key_incomesRemain",
						transactionPart -> transactionPart.isIncome() && transactionPart.isRemain());
		this.indexByKeyIncomesRemainWrittenOff =
				new EgaisTransactionPartIndex("EgaisTransactionPart_key_incomesNotIntact",
						transactionPart -> transactionPart.isIncome() && !transactionPart.isIncomeIntact());

		// Uses the same admission rule as indexByKeyIncomesRemain, but keys only by the key's
		// source RAR id, so one lookup covers every key of that source.
		this.indexBySourceIdIncomesRemain =
						new DefaultIndexedView<EgaisTransactionPart, String, EgaisFifoSortValue, Guid>(
								"EgaisTransactionPart_sourceId_incomesRemain",
								transactionPart -> transactionPart.getKey().getSourceRarId(),
								IndexHashingStrategy.EQUALITY,
								transactionPart -> transactionPart.isIncome() && transactionPart.isRemain(),
								Entity.FUNCTION_ID,
								Ordering.natural().nullsFirst(),
								EgaisTransactionPart::getSortValue, Ordering.natural().nullsLast(),
								false);

		this.em = em;
		em.addIndexedView(EgaisTransactionPart.class, indexByKeyIncomesAll);
		em.addIndexedView(EgaisTransactionPart.class, indexByKeyIncomesRemain);
		em.addIndexedView(EgaisTransactionPart.class, indexByKeyIncomesRemainWrittenOff);
		em.addIndexedView(EgaisTransactionPart.class, indexBySourceIdIncomesRemain );
		em.addIndexedView(EgaisTransactionPart.class, transactionsByDocumentId);
	}

	/**
	 * Copies the remaining incomes for the source into a new ArrayList, so callers can change the
	 * list without touching the index.
	 */
	public List<EgaisTransactionPart> getAllRemain (@NotNull String sourceRarId){
		return new ArrayList<>(indexBySourceIdIncomesRemain.getAll(sourceRarId));
	}

	/**
	 * Scans every key of the all-incomes index and keeps those with this source RAR id and this
	 * balance type. Each kept key maps to the last element of its sorted set, which is the part
	 * that sorts last by FIFO sort value. For example, parts sorted [a, b, c] map to c. Keys with
	 * a null or empty set are skipped, so every entry has a part, and the scan is linear in the
	 * number of keys.
	 */
	@NotNull
	public Map<EgaisTransactionPartKey, EgaisTransactionPart> getLastOperations(@NotNull String sourceRarId, @NotNull EgaisBalanceDocumentType balanceType) {
		final Map<EgaisTransactionPartKey, EgaisTransactionPart> result = new HashMap<>();

		indexByKeyIncomesAll.getKeySet().stream()
			.filter(key -> Objects.equals(key.getSourceRarId(), sourceRarId))
			.filter(key -> key.isOfType(balanceType))
			.forEach(k -> {
				final KeyedSortedSet<EgaisTransactionPart, EgaisFifoSortValue> elements = indexByKeyIncomesAll.getElements(k);
				if (elements == null || elements.isEmpty()) {
					return;
				}
				result.put(k, elements.last());
			});
		return result;
	}


	/**
	 * Unlike getAllRemain, returns getAll's result as it is, without copying it into a new list.
	 */
	@NotNull
	public Collection<EgaisTransactionPart> getByDocumentId(@NotNull Guid documentId) {
		return transactionsByDocumentId.getAll(documentId);
	}

	/**
	 * Fixes the key (the transaction-part key), the hashing and both orderings, so the three key
	 * indexes differ only in name and admission predicate.
	 */
	protected static class EgaisTransactionPartIndex extends DefaultIndexedView<EgaisTransactionPart, EgaisTransactionPartKey, EgaisFifoSortValue, Guid> {

		public EgaisTransactionPartIndex(@NotNull String name, @NotNull Predicate<EgaisTransactionPart> predicate) {
			super(name,
				EgaisTransactionPart::getKey,
				IndexHashingStrategy.EQUALITY,
				predicate,
				Entity.FUNCTION_ID, Ordering.natural().nullsFirst(),
			EgaisTransactionPart::getSortValue,  Ordering.natural().nullsLast(),
				false);
		}

		/**
		 * Both overrides only delegate to the superclass, so adding and removing work as they do
		 * in DefaultIndexedView.
		 */
		@Override
		protected boolean addInternal(EgaisTransactionPart egaisTransactionPart) {
			return super.addInternal(egaisTransactionPart);
		}

		@Override
		protected boolean removeInternal(EgaisTransactionPart egaisTransactionPart) {
			return super.removeInternal(egaisTransactionPart);
		}
	}
}
