// Stand-in for com.bigkoo.pickerview (ArrayWheelAdapter), which no registry serves: the items a WheelView shows,
// read from the given list when the adapter is set.
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    /** The item at index, or null outside the list. */
    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }
}
