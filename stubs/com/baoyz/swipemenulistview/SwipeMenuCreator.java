// Stand-in for SwipeMenuListView 1.3 (com.baoyz, not served): only the members this app calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    /** Fills the menu of one row; called once per row view the list creates. */
    void create(SwipeMenu menu);
}
