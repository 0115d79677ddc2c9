/*
 * Binds the three views of InputPhoneForTransmitPhotoDialog's ViewHolder from a source view by id
 * and clears them on unbind. findRequiredViewAsType throws at binding time if a view is missing or
 * of another type, and the description strings name the field in that error.
 */
package com.ixvivik.flashpaint.transmit;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvivik.flashpaint.R;

public class InputPhoneForTransmitPhotoDialog$ViewHolder_ViewBinding implements Unbinder {

    private InputPhoneForTransmitPhotoDialog.ViewHolder target;

    public InputPhoneForTransmitPhotoDialog$ViewHolder_ViewBinding(InputPhoneForTransmitPhotoDialog.ViewHolder target, View source) {

        this.target = target;

        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
        target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    }

    @Override
    public void unbind() {

        InputPhoneForTransmitPhotoDialog.ViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null; the fields are nulled
        // so the holder stops referring to the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etPhone = null;
        target.btnConfirm = null;
        target.btnCancel = null;
    }
}
