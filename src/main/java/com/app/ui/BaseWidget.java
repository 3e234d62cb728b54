/*
 * A screen built as a FrameLayout that its host drives through its own lifecycle calls. The host
 * must hand it an IView before onCreate, which builds the views, attaches listeners and then loads
 * data, always in that order. The resume and pause hooks are empty here, so subclasses override
 * them when they need to.
 */
package com.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.activity.base.BasePresenter;

/**
 * A screen made as a view. Its host hands it an IView through setWidgetView, then drives
 * onCreate, onResume and onPause.
 */
public abstract class BaseWidget extends FrameLayout {

    /**
     * The three constructors cover creation from code and inflation from XML with or without a
     * style.
     */
    public BaseWidget(Context context) {
        super(context);
    }

    public BaseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract void initView();

    protected abstract void addListeners();

    protected abstract void loadData();

    public abstract BasePresenter getPresenter();

    public abstract void setWidgetView(IView iview);

    /**
     * Inflates the layout into this widget.
     */
    protected void setLayout(int layoutId) {
        // Passing this as the parent with attach set adds the layout's root as a child of the
        // widget.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void onCreate() {
        // Views must exist before listeners attach to them and before loaded data fills them.
        initView();
        addListeners();
        loadData();
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
