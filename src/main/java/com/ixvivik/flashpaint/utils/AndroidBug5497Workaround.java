/*
 * Keeps an activity's content view sized to the window area left visible when a soft keyboard
 * opens or closes. assistActivity attaches a global layout listener to the first child of the
 * content frame; on each pass the visible height is measured and, if it changed, written into the
 * child's layout params and a relayout is requested.
 */
package com.ixvivik.flashpaint.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Reads child 0 of the content frame and casts its layout params to the FrameLayout kind, so
     * the activity's content must already be set.
     */
    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // 监听虚拟键盘事件
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }
    // 可见区域高度变化时，重新设置内容布局的高度。
    private void possiblyResizeChildOfContent() {
        // 先算出当前可见区域的高度。
        int usableHeightNow = computeUsableHeight();
        // 高度不同时，确实需要调整。
        if (usableHeightNow != usableHeightPrevious) {
            // 现在整个界面的高度。
            int heightView = mChildOfContent.getRootView().getHeight();
            // 整个界面与可见区域的高度差。
            int heightDifference = heightView - usableHeightNow;
            // 高度差超过屏幕的1/4，认定键盘出现了。
            if (heightDifference > (heightView / 4)) {
                // 键盘出现时，使用高度变为整个界面的高度减去键盘的高度
                frameLayoutParams.height = heightView - heightDifference;
            } else {
                // 键盘收起时，使用高度变为现在整个界面的高度。
                frameLayoutParams.height = heightView;
            }
            mChildOfContent.requestLayout();
            // Starts at 0, so the first layout pass always resizes.
            usableHeightPrevious = usableHeightNow;
        }
    }
    // 计算窗口可见区域的高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
