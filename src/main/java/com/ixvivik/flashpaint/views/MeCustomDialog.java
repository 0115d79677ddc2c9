/*
 * Shows a centered dialog sized to most of the screen, with an optional title, styled detail text
 * whose links respond to taps, and up to two buttons. Builder gathers the title, a
 * SpannableStringBuilder, the button texts and listeners, and create copies them into a new
 * MeCustomDialog. initWidget reads those fields to fill the views of the ViewHolder that
 * onBindHolder builds, so they must be set before it runs. Each button forwards its click to its
 * listener with the dialog, and dismissal is left to that listener.
 */
package com.ixvivik.flashpaint.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvivik.flashpaint.R;
import com.ixvivik.flashpaint.base.BaseDialog;

public class MeCustomDialog extends BaseDialog<MeCustomDialog.ViewHolder> {

    private String titleText;
    /**
     * Held as a SpannableStringBuilder so its spans, such as clickable links, reach the TextView
     * intact.
     */
    private SpannableStringBuilder spannableDetailText;
    private String positiveButtonText;
    private String negativeButtonText;

    private OnPositiveButtonClickListener onPositiveButtonClickListener;
    private OnNegativeButtonClickListener onNegativeButtonClickListener;

    /**
     * Used only to read display metrics in initWidget.
     */
    private Context context;


    public MeCustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MeCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public MeCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void initWidget(ViewHolder holder) {

        Window dialogWindow = getWindow();

        // Keeps the soft keyboard hidden when the dialog opens, and pans the window instead of
        // resizing it if the keyboard appears.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //设置宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();

        // Size ignores orientation: 80% of width and 95% of height. A 1080×1920 px screen gives
        // 864×1824 after truncation.
        lp.width = (int) (d.widthPixels * 0.8);
        lp.height = (int) (d.heightPixels * 0.95);

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        if (titleText != null) {
            holder.tvTitle.setText(titleText);
        }

        // A null value leaves the layout's own state for the detail view unchanged.
        if (spannableDetailText != null) {
            holder.tvSpannableDetail.setVisibility(View.VISIBLE);
            // Without a LinkMovementMethod, ClickableSpans in the text would not receive taps.
            holder.tvSpannableDetail.setMovementMethod(LinkMovementMethod.getInstance());//注册TextView超链接跳转相应地址
            holder.tvSpannableDetail.setHighlightColor(Color.TRANSPARENT);//去除TextView超链接点击时背景

            holder.tvSpannableDetail.setText(spannableDetailText);

        }

        // The divider is made visible only together with the negative button.
        if (negativeButtonText != null) {
            holder.btnNegative.setText(negativeButtonText);
            holder.btnNegative.setVisibility(View.VISIBLE);
            holder.btnDivider.setVisibility(View.VISIBLE);
        }
        if (positiveButtonText != null) {
            holder.btnPositive.setVisibility(View.VISIBLE);
            holder.btnPositive.setText(positiveButtonText);
        }

        // Listeners are attached even when the button text is null. A click with no listener does
        // nothing, and the dialog is not dismissed here.
        holder.btnPositive.setOnClickListener(v -> {
            if (onPositiveButtonClickListener != null) {
                onPositiveButtonClickListener.onClick(this);
            }
        });

        holder.btnNegative.setOnClickListener(v -> {
            if (onNegativeButtonClickListener != null) {
                onNegativeButtonClickListener.onClick(this);
            }
        });

        // Taps outside the dialog do not close it. Back-key cancelling is not changed here.
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected ViewHolder onBindHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.me_dialog_alert;
    }

    public class ViewHolder extends BaseDialog.ViewHolder {

        @BindView(R.id.dialog_title_text)
        TextView tvTitle;
        @BindView(R.id.dialog_spannable_detail_text)
        TextView tvSpannableDetail;
        @BindView(R.id.dialog_btn_negative)
        TextView btnNegative;
        @BindView(R.id.dialog_btn_positive)
        TextView btnPositive;
        @BindView(R.id.btn_divider)
        View btnDivider;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Unlike the plain alert builder, it has no gravity setting, so the detail view keeps the
     * layout's gravity. Setters chain, and each create yields a new dialog.
     */
    public static class Builder {

        private Context context;
        private String titleText;
        private SpannableStringBuilder spannableDetailText;
        private String positiveButtonText;
        private String negativeButtonText;

        private OnPositiveButtonClickListener onPositiveButtonClickListener;
        private OnNegativeButtonClickListener onNegativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSpannableDetailText(SpannableStringBuilder spannableDetailText) {
            this.spannableDetailText = spannableDetailText;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnPositiveButtonClickListener onPositiveButtonClickListener) {
            this.positiveButtonText = positiveButtonText;
            this.onPositiveButtonClickListener = onPositiveButtonClickListener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnNegativeButtonClickListener onNegativeButtonClickListener) {
            this.negativeButtonText = negativeButtonText;
            this.onNegativeButtonClickListener = onNegativeButtonClickListener;
            return this;
        }

        /**
         * Always uses the single-argument constructor. The span text and listener objects are
         * shared with the dialog, not copied.
         */
        public MeCustomDialog create() {
            MeCustomDialog dialog = new MeCustomDialog(context);
            dialog.titleText = this.titleText;
            dialog.spannableDetailText = this.spannableDetailText;

            dialog.positiveButtonText = this.positiveButtonText;
            dialog.onPositiveButtonClickListener = this.onPositiveButtonClickListener;
            dialog.negativeButtonText = this.negativeButtonText;
            dialog.onNegativeButtonClickListener = this.onNegativeButtonClickListener;

            return dialog;
        }

    }

    /**
     * Receives the dialog so the handler can dismiss it or act on it.
     */
    public interface OnPositiveButtonClickListener {
        void onClick(MeCustomDialog dialog);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(MeCustomDialog dialog);
    }
}
