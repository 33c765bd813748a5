// Stand-in for com.contrarywind (OnItemSelectedListener), which no registry serves: told the index a WheelView settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
