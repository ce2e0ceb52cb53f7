// Stand-in for the SwipeMenuListView library (com.baoyz): fills the menu shown when a row is swiped left.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
