package resto.back.documents;

/**
 * Document that processing makes accounting transactions for (the store documents): saved in the
 * status "processed", it is processed; saved in another status, its processing is undone.
 */
public interface ProcessableDocument<I extends DocumentItem> extends Document<I> {
}
