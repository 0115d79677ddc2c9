/*
 * Looks up five views by id under a source view and stores them in a MeCustomDialog.ViewHolder.
 * unbind clears the same fields again, so both lists must name the same fields the holder
 * declares.
 */
package com.ixvivik.flashpaint.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvivik.flashpaint.R;

public class MeCustomDialog$ViewHolder_ViewBinding implements Unbinder {

    /**
     * Holder being filled. unbind sets it to null to mark the binding as released.
     */
    private MeCustomDialog.ViewHolder target;

    public MeCustomDialog$ViewHolder_ViewBinding(MeCustomDialog.ViewHolder target, View source) {

        this.target = target;

        // Each lookup throws if the id is missing under source or is not a TextView. The quoted
        // text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title_text, "field 'tvTitle'", TextView.class);
        target.tvSpannableDetail = Utils.findRequiredViewAsType(source, R.id.dialog_spannable_detail_text, "field 'tvSpannableDetail'", TextView.class);
        target.btnNegative = Utils.findRequiredViewAsType(source, R.id.dialog_btn_negative, "field 'btnNegative'", TextView.class);
        target.btnPositive = Utils.findRequiredViewAsType(source, R.id.dialog_btn_positive, "field 'btnPositive'", TextView.class);
        target.btnDivider = Utils.findRequiredView(source, R.id.btn_divider, "field 'btnDivider'");
    }

    @Override
    public void unbind() {

        MeCustomDialog.ViewHolder target = this.target;
        // Calling unbind a second time throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvSpannableDetail = null;
        target.btnNegative = null;
        target.btnPositive = null;
        target.btnDivider = null;
    }
}
