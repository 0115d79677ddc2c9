/*
 * Base for dialogs built from a layout: onCreate inflates getLayoutId(), sets it as the content
 * view, lets the subclass build a holder from that view in onBindHolder, and passes that holder to
 * initWidget. The type parameter ties the holder class to both hooks, so initWidget receives
 * exactly what onBindHolder returned.
 */
package com.ixvivik.flashpaint.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.ixvivik.flashpaint.R;
import com.ixvivik.flashpaint.StatusBarUtils;

public abstract class BaseDialog<VH extends BaseDialog.ViewHolder> extends Dialog {
    public BaseDialog(Context context) {
        // Uses the app's CustomDialog style by default.
        this(context, R.style.CustomDialog);
    }

    public BaseDialog(Context context, int style) {
        super(context, style);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A layout id of 0 means there is nothing to show, so the dialog cancels itself instead of
        // inflating.
        if (layoutId == 0) {
            cancel();
        } else {
            View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
            setContentView(view);
            VH holder = onBindHolder(view);
            initWidget(holder);
        }
    }

    @Override
    public void show() {
        // The window is shown unfocusable so the status bar can be hidden before it takes focus,
        // then it is made focusable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        StatusBarUtils.setStatusBarVisible(getWindow().getDecorView(), false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    protected abstract int getLayoutId();

    protected abstract void initWidget(VH holder);

    protected abstract VH onBindHolder(View view);

    public class ViewHolder {
        public ViewHolder(View view) {
            // Binds the annotated fields of subclass holders to views in the inflated layout.
            ButterKnife.bind(this, view);
        }
    }
}
