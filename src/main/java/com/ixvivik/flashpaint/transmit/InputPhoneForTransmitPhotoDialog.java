/*
 * The Builder collects the confirm and cancel listeners, and create copies them into a new dialog,
 * which is the only way they are set. getLayoutId names the layout, onBindHolder wraps its view in
 * a ViewHolder, and initWidget sizes the window and wires both buttons to those listeners.
 */
package com.ixvivik.flashpaint.transmit;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.ixvivik.flashpaint.R;
import com.ixvivik.flashpaint.base.BaseDialog;

/**
 * Asks for the phone number a photo is sent to. Confirm hands over the typed number and cancel
 * reports cancel; both close the dialog.
 */
public class InputPhoneForTransmitPhotoDialog extends BaseDialog<InputPhoneForTransmitPhotoDialog.ViewHolder> {

    private OnDialogConfirmListener onDialogConfirmListener;
    private OnDialogCancelListener onDialogCancelListener;

    public InputPhoneForTransmitPhotoDialog(Context context) {
        super(context);
    }

    @Override
    protected void initWidget(ViewHolder holder) {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 80% of the screen width, cut to an int: on a 1080-pixel-wide screen the
        // dialog is 864 pixels wide, centred.
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        holder.btnConfirm.setOnClickListener(v -> {
            // dismiss is called before the listener, so the dialog is already closing whatever the
            // listener does. The text is trimmed, so "  123 " arrives as "123" and a blank field
            // arrives as an empty string.
            dismiss();
            // Listeners are optional; without one, the button only dismisses the dialog.
            if (onDialogConfirmListener != null) {
                onDialogConfirmListener.onConfirm(holder.etPhone.getText().toString().trim());
            }
        });

        holder.btnCancel.setOnClickListener(v -> {
            dismiss();
            if (onDialogCancelListener != null) {
                onDialogCancelListener.onCancel();
            }
        });

        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected ViewHolder onBindHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input_phone;
    }

    /**
     * The fields are package-visible so the ViewBinding class can assign them; the ids must exist
     * in dialog_input_phone, or binding throws.
     */
    public class ViewHolder extends BaseDialog.ViewHolder {

        @BindView(R.id.et_phone)
        EditText etPhone;
        @BindView(R.id.btn_confirm)
        TextView btnConfirm;
        @BindView(R.id.btn_cancel)
        TextView btnCancel;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Each create builds a fresh dialog with the listeners set at that moment, so one Builder can
     * make several dialogs.
     */
    public static class Builder {

        private Context context;
        private OnDialogConfirmListener onDialogConfirmListener;
        private OnDialogCancelListener onDialogCancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogConfirmListener(OnDialogConfirmListener listener) {
            this.onDialogConfirmListener = listener;
            return this;
        }

        public Builder setDialogCancelListener(OnDialogCancelListener listener) {
            this.onDialogCancelListener = listener;
            return this;
        }

        public InputPhoneForTransmitPhotoDialog create() {
            InputPhoneForTransmitPhotoDialog dialog = new InputPhoneForTransmitPhotoDialog(context);
            dialog.onDialogConfirmListener = this.onDialogConfirmListener;
            dialog.onDialogCancelListener = this.onDialogCancelListener;
            return dialog;
        }
    }

    public interface OnDialogConfirmListener {
        /**
         * Receives the trimmed text of the phone field, which may be empty.
         */
        void onConfirm(String phone);
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }
}
