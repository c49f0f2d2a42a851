package com.bravovan.bravovan.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills for a swipeable list row. Only named by SwipeMenuCreator; no
 * list in the app uses it, so it holds nothing yet.
 */
public class SwipeMenu {
}
