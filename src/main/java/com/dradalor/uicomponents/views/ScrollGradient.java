/*
 * Frame that overlays top and bottom gradient views on its ScrollView children and hides each
 * gradient while the scroll position is at that end. The gradients come from an inflated layout.
 * After the first layout pass, the frame scans its children, sets the starting visibility and
 * attaches one scroll listener per ScrollView. Each listener toggles the gradients through the
 * public scroll methods. The listeners are kept in a list so they can be re-registered on attach
 * and removed on detach.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import com.dradalor.uicomponents.R;

public class ScrollGradient extends FrameLayout {

    private View mGradientTop = null;
    private View mGradientBottom = null;
    /**
     * Filled during the first layout pass; attach and detach register and unregister these same
     * listeners.
     */
    private final List<ViewTreeObserver.OnScrollChangedListener> mScrollListeners = new ArrayList<>();

    public ScrollGradient(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollGradient(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.scroll_gradient_view, this);
        final View mGradientLayer = findViewById(R.id.gradient_layer);
        mGradientTop = findViewById(R.id.gradient_top);
        mGradientBottom = findViewById(R.id.gradient_bottom);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the scan and the listener registration happen only on the
                // first layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    if (getChildAt(i) instanceof ScrollView) {
                        final ScrollView scrollView = (ScrollView) getChildAt(i);
                        // Only the first child of each ScrollView is used. Its bottom, compared
                        // with the scroll view's height plus its scroll offset, gives the content
                        // still hidden below.
                        final View viewContainer = scrollView.getChildAt(0);

                        // Example: content bottom 1200, scroll view height 800, scroll offset 400
                        // gives 1200 - 1200 = 0. Nothing is left below, so the bottom gradient
                        // starts hidden.
                        if (viewContainer.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) <= 0) {
                            mGradientBottom.setVisibility(GONE);
                        }

                        if (scrollView.getScrollY() == 0) {
                            mGradientTop.setVisibility(GONE);
                        }
                        ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                // Exact equality marks the bottom, and it is tested before the
                                // top. Any position between the two ends shows both gradients.
                                if (viewContainer.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
                                    onScrolledToBottom();
                                } else if (scrollView.getScrollY() == 0) {
                                    onScrolledToTop();
                                } else {
                                    ScrollGradient.this.onScrollChanged();
                                }
                            }
                        };
                        mScrollListeners.add(scrollListener);
                        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    }
                }
                // bringToFront moves the gradient layer to the end of the child order, so it draws
                // over the ScrollView children.
                mGradientLayer.bringToFront();
            }
        });
    }

    public void onScrollChanged() {
        mGradientBottom.setVisibility(VISIBLE);
        mGradientTop.setVisibility(VISIBLE);
    }

    public void onScrolledToBottom() {
        mGradientBottom.setVisibility(GONE);
    }

    public void onScrolledToTop() {
        mGradientTop.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners exist only after the first layout pass, so this mainly re-registers them when
        // the view is attached again later.
        for (ViewTreeObserver.OnScrollChangedListener listener : mScrollListeners) {
            getViewTreeObserver().addOnScrollChangedListener(listener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (ViewTreeObserver.OnScrollChangedListener listener : mScrollListeners) {
            getViewTreeObserver().removeOnScrollChangedListener(listener);
        }
        super.onDetachedFromWindow();
    }
}
