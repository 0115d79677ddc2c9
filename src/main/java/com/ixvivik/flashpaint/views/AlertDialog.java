/*
 * Shows a centered alert dialog with an optional title, detail text and up to two buttons. Its
 * width is a share of the screen. Builder collects the texts, detail gravity and click listeners,
 * and create copies them into a new AlertDialog. initWidget reads those fields when it runs, so
 * they must be set before then, and fills the views of the ViewHolder that onBindHolder builds.
 * Each button forwards its click to its listener with the dialog itself, and dismissal is left to
 * that listener.
 */
package com.ixvivik.flashpaint.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvivik.flashpaint.R;
import com.ixvivik.flashpaint.base.BaseDialog;

public class AlertDialog extends BaseDialog<AlertDialog.ViewHolder> {

    private String titleText;
    private String detailText;
    private String positiveButtonText;
    private String negativeButtonText;

    private OnPositiveButtonClickListener onPositiveButtonClickListener;
    private OnNegativeButtonClickListener onNegativeButtonClickListener;

    /**
     * Only written by Builder.create, where it defaults to CENTER_HORIZONTAL. A dialog made
     * directly with a constructor keeps 0.
     */
    private int detailTextGravity;

    /**
     * Kept so initWidget can read display metrics and orientation.
     */
    private Context context;


    public AlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public AlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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

        //竖屏
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 80% of the screen width, so 1080 px gives 864 after the cast
            // truncates.
            lp.width = (int) (d.widthPixels * 0.8);
        } else { //横屏
            // Landscape uses 40% so the dialog does not stretch across the wider screen. For
            // example, 1920 px gives 768.
            lp.width = (int) (d.widthPixels * 0.4);
        }

        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        // Only non-null values are applied. A null field leaves the layout's own text and
        // visibility as they are.
        if (titleText != null) {
            holder.tvTitle.setText(titleText);
        }

        if (detailText != null) {
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.tvDetail.setGravity(detailTextGravity);
            holder.tvDetail.setText(detailText);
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
        return R.layout.dialog_alert;
    }

    public class ViewHolder extends BaseDialog.ViewHolder {

        @BindView(R.id.dialog_title_text)
        TextView tvTitle;
        @BindView(R.id.dialog_detail_text)
        TextView tvDetail;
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
     * Gathers settings before any dialog exists. Setters return the builder for chaining, and each
     * create call yields a new dialog holding the current values.
     */
    public static class Builder {

        private Context context;
        private String titleText;
        private String detailText;
        private String positiveButtonText;
        private String negativeButtonText;

        private OnPositiveButtonClickListener onPositiveButtonClickListener;
        private OnNegativeButtonClickListener onNegativeButtonClickListener;

        private int detailTextGravity;

        public Builder(Context context) {
            this.context = context;
            this.detailTextGravity = Gravity.CENTER_HORIZONTAL;
        }

        public Builder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }

        public Builder setDetailTextGravity(int gravity) {
            this.detailTextGravity = gravity;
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
         * Always uses the single-argument constructor, so the theme and cancel-listener
         * constructors cannot be reached through the builder. Listener objects are shared with the
         * dialog, not copied.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.titleText = this.titleText;
            dialog.detailText = this.detailText;
            dialog.detailTextGravity = this.detailTextGravity;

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
        void onClick(AlertDialog dialog);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(AlertDialog dialog);
    }
}
