/*
 * Presents two equal-length lists as one list of Pair values by reading and writing both backing
 * lists at the same index, so the two lists stay aligned. The constructor keeps the given lists by
 * reference. Changes made directly to them, or through getFirstList and getSecondList, show
 * through this view.
 */
package resto.utils;

import java.util.AbstractList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PairedList<First, Second> extends AbstractList<Pair<First, Second>> {

    @NotNull
    private final List<First> firstList;

    @NotNull
    private final List<Second> secondList;

    /**
     * Rejects lists of different sizes with IllegalArgumentException: for example, sizes 3 and 2
     * give "List sizes do not match: 3 != 2". Field assignment keeps the caller's lists and does
     * not copy them.
     */
    public PairedList(@NotNull List<First> firstList, @NotNull List<Second> secondList) throws IllegalArgumentException {
        if (firstList.size() != secondList.size()) {
            throw Exceptions.illegalArgument("List sizes do not match: %d != %d", firstList.size(), secondList.size());
        }

        this.firstList = firstList;
        this.secondList = secondList;
    }

    @NotNull
    public List<First> getFirstList() {
        return firstList;
    }

    @NotNull
    public List<Second> getSecondList() {
        return secondList;
    }

    @Override
    public Pair<First, Second> get(int index) {
        // Builds a fresh Pair on each call, so changing the returned Pair does not write back to
        // the lists; use set for that.
        return new Pair<>(firstList.get(index), secondList.get(index));
    }

    @Override
    public int size() {
        return Math.min(firstList.size(), secondList.size());
    }

    @Override
    public Pair<First, Second> set(int index, Pair<First, Second> element) {
        checkSecondSize(index);
        // Returns a Pair of the values previously at index, because each list's set returns the
        // element it replaced.
        return new Pair<>(firstList.set(index, element.getFirst()), secondList.set(index, element.getSecond()));
    }

    @Override
    public void add(int index, Pair<First, Second> pair) {
        checkSecondSize(index - 1);
        firstList.add(index, pair.getFirst());
        secondList.add(index, pair.getSecond());
    }

    @Override
    public Pair<First, Second> remove(int index) {
        checkSecondSize(index);
        return new Pair<>(firstList.remove(index), secondList.remove(index));
    }

    /**
     * For an index at or past the second list's size, this throws IndexOutOfBoundsException before
     * either list is touched.
     */
    private void checkSecondSize(int index) {
        if (index >= secondList.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
    }
}
