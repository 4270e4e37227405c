/*
 * Pairs a list with a separately given total; both are fixed in the constructor and nothing ties
 * the total to the list size.
 */
package co.s12e.one.v2.model;

import java.util.List;

public class ListDataContainer<T> {
    private List<T> mList;
    private int mTotal;

    public ListDataContainer(List<T> list, int total) {
        mList = list;
        mTotal = total;
    }

    public List<T> getList() {
        return mList;
    }

    public int getTotal() {
        return mTotal;
    }
}
