/*
 * Shows short messages through one Toast that every call reuses, and also offers a Snackbar
 * centred in its parent. initToast builds that toast once, from the application context and the
 * toast_message layout, and each show method then sets the duration, and sometimes the gravity and
 * text size, on it before showing it. Because the toast and its view are shared, a setting stays
 * until another call changes it. For example, show after showAtTop still appears at the top in 18
 * sp, and showInCenter leaves later show calls centred. On API 25 alone, the static block and hook
 * wrap the toast's private handler so that exceptions raised while it dispatches are caught.
 */
package com.ixvivik.flashpaint;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;

public class ToastUtils {

    //用来改变toast展示样式
    private static Toast mToast;
    //反射toast的属性
    private static Field mFieldTN;
    private static Field mFieldTNHandler;

    static {

        // Only API level 25 (N_MR1) gets the reflective hook, so on every other level both fields
        // stay null and hook is never called.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1){
        try {
            mFieldTN = Toast.class.getDeclaredField("mTN");
            mFieldTN.setAccessible(true);
            mFieldTNHandler = mFieldTN.getType().getDeclaredField("mHandler");
            mFieldTNHandler.setAccessible(true);
        } catch (Exception e) {
            // If the lookup fails, a field stays null; hook then throws NullPointerException
            // inside its own try block, and the toast is used unwrapped.
            e.printStackTrace();
        }
        }
    }


    private static Toast initToast(Context context)
    {
        // The toast is made only on the first call, so later calls ignore their context argument
        // apart from passing it here.
        if (mToast==null) {
            mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
            // Its own view, so that showAtTop finds the message view and gravity applies from API 30 on.
            mToast.setView(LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_message, null));
            if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1){
                hook(mToast);
            }
        }
        return mToast;
    }

    public static void showInCenter(Context context, String message) {
        Toast toast = initToast(context);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        // This gravity is stored on the shared toast and is kept by later show calls, which never
        // reset it.
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public static void showInCenter(Context context, Throwable error) {

        Toast toast = initToast(context);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setText(error.getMessage());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    public static void show(Context context, String message) {

        show(context,message,Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int messageId) {

        show(context,messageId,Toast.LENGTH_SHORT);
    }

    public static void show(Context context, Throwable error) {

        show(context,error.getMessage(),Toast.LENGTH_SHORT);
    }


    public static void show(Context context, String message, int duration) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setText(message);
        // mToast is the same object as toast, since initToast returns the shared field.
        mToast.show();
    }

    public static void show(Context context, int messageId, int duration) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setText(messageId);
        mToast.show();
    }

    public static void showAtTop(Context context, String message, int duration) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView tvMessage = toast.getView().findViewById(android.R.id.message);
        tvMessage.setText(message);
        // The 18 sp size is written to the shared view and stays for later show and showAtTop
        // calls that don't set a size.
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mToast.show();
    }

    public static void showAtTop(Context context, String message, int duration, int fontsize) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView tvMessage = toast.getView().findViewById(android.R.id.message);
        tvMessage.setText(message);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        mToast.show();
    }

    public static void showAtTop(Context context, int messageId, int duration) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        ((TextView) toast.getView().findViewById(android.R.id.message)).setText(messageId);
        // This overload sets no text size, so the text keeps whatever size an earlier call left.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mToast.show();
    }

    public static void showAtTop(Context context, int messageId, int duration, int fontsize) {
        Toast toast = initToast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        TextView tvMessage = toast.getView().findViewById(android.R.id.message);
        tvMessage.setText(messageId);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
        mToast.show();
    }

    /**
     * 系统的mTN和mHandler字段都是private，所以用反射取出原有的mHandler，
     * 再用SafeHandler包装后设置回去，以捕获toast显示时抛出的异常
     * @param toast
     */
    private static void hook(Toast toast){

                    // The handler is read from the toast's internal object and replaced on that
                    // same object, so every later show of this toast goes through SafeHandler.
                    try {
                        Object tn = mFieldTN.get(toast);
                        Handler originHandler=(Handler) mFieldTNHandler.get(tn);
                        mFieldTNHandler.set(tn,new SafeHandler(originHandler));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

    }

    /**
     * dispatchMessage wraps the normal dispatch in a catch, and handleMessage passes each message
     * on to the original handler. An exception thrown while a message is handled is printed and
     * not rethrown.
     */
    private static class SafeHandler extends Handler {

        private Handler impl;
        SafeHandler(Handler impl){
            this.impl = impl;
        }
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }

    public static void showSnackbarMessage(View view, String message, int duration){

        Snackbar mySnackbar = Snackbar.make(view, message, duration);

        View snackbarView = mySnackbar.getView();

        // The new params copy only the width and height of the snackbar view's params, so anything
        // else set on the old params is not carried over. Gravity CENTER then places the bar in
        // the middle of its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(snackbarView.getLayoutParams().width, snackbarView.getLayoutParams().height);
        params.gravity = Gravity.CENTER;
        snackbarView.setLayoutParams(params);

        TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
        // TEXT_ALIGNMENT_GRAVITY makes the text follow the CENTER gravity set next, so the message
        // is centred inside the bar.
        textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        textView.setGravity(Gravity.CENTER);
        mySnackbar.show();

    }
 }
