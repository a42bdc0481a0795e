/*
 * Three callbacks marking a swipe's start, movement and end, each passed the same four int values.
 */
package app.list.callback;

public interface SwipeListener {
    /**
     * 滑动开始
     */
    void onSwipeStart(int l, int t, int oldl, int oldt);

    /**
     * 滑动中
     */
    void onSwipeMove(int l, int t, int oldl, int oldt);

    /**
     * 滑动停止
     */
    void onSwipeEnd(int l, int t, int oldl, int oldt);
}
