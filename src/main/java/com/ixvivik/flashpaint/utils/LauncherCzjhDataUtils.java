/*
 * Reads and updates task rows and a feedback flag held by another app's content provider, reached
 * through fixed content URIs. The three updateCzjhTask variants share one pattern: query by a
 * selection, read taskName and state from the first row, and if state is "0" run an update with
 * the same selection that sets state to "4". getIsShowFeedBack only reads a status column. Every
 * method catches all exceptions and closes the cursor through close, so callers never see a
 * failure.
 */
package com.ixvivik.flashpaint.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * 桌面任务数据设置。这里作为调用方使用，在触发任务执行后修改任务状态
 * 任务状态说明：
 * 0	未执行
 * 4	点击过
 */
public class LauncherCzjhDataUtils {

    private static final String TAG = "LauncherCzjhDataUtils";

    /**
     * 根据包名查询任务并修改状态
     * @param context 上下文环境
     * @param packageName 包名
     */
    public static void updateCzjhTask(Context context, String packageName) {
        // query returns null when no provider answers this URI, and the null check below then
        // skips all work.
        Uri uri = Uri.parse("content://com.jxw.launcher.czjhprovider.CzjhDataProvider/czjh");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "className=?", new String[] { packageName }, null);

            // Only the first matching row is inspected; moveToFirst is false on an empty result,
            // so nothing is updated.
            if (cursor != null && cursor.moveToFirst()) {
                String taskName = cursor.getString(cursor.getColumnIndexOrThrow("taskName"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));

                Log.i(TAG, "查询任务--任务名称=" + taskName + ", 状态=" + state);
                // A null state throws here and lands in the catch; rows in any state other than
                // "0" are left alone.
                if (state.equals("0")) {// 如果状态为未执行，修改状态为点击过

                    ContentValues values = new ContentValues();
                    values.put("state", "4");
                    // The update uses the same selection as the query, so every row with this
                    // className moves to "4", not only the first one checked.
                    int result = context.getContentResolver().update(uri, values, "className=?", new String[] { packageName });

                    if (result > 0) {
                        Log.i(TAG, "任务名称=" + taskName + ", -------修改成功");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
    }

    /**
     * 根据包名、任务类型查询任务并修改状态
     * @param context 上下文环境
     * @param packageName 包名
     * @param taskType 任务类型。查询条件为className和taskType的联合查询
     */
    public static void updateCzjhTask(Context context, String packageName, String taskType) {
        Uri uri = Uri.parse("content://com.jxw.launcher.czjhprovider.CzjhDataProvider/czjh");
        Cursor cursor = null;
        try {
            // 注意这里是AND查询
            cursor = context.getContentResolver().query(uri, null, "className=? and taskType=?", new String[] { packageName, taskType }, null);

            if (cursor != null && cursor.moveToFirst()) {
                String taskName = cursor.getString(cursor.getColumnIndexOrThrow("taskName"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));

                Log.i(TAG, "查询任务--任务名称=" + taskName + ", 状态=" + state);
                if (state.equals("0")) {// 如果状态为未执行，修改状态为点击过
                    ContentValues values = new ContentValues();
                    values.put("state", "4");
                    // 注意这里是AND查询
                    int result = context.getContentResolver().update(uri, values, "className=? and taskType=?", new String[] { packageName, taskType });

                    if (result > 0) {
                        Log.i(TAG, "任务名称=" + taskName + ", -------修改成功");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
    }

    /**
     * 根据关键字模糊查询并修改状态
     * @param context 上下文环境
     * @param keyWord 关键字。内部实现为此字符串前后加“%”之后进行模糊匹配,本意为taskDetail字段包含此字符
     */
    public static void updateCzjhTaskJpkc(Context context, String keyWord) {
        Uri uri = Uri.parse("content://com.jxw.launcher.czjhprovider.CzjhDataProvider/czjh");
        Cursor cursor = null;
        try {
            // taskDetail like ? 语句的查询条件为关键字前后加上百分号
            keyWord = "%" + keyWord + "%";
            cursor = context.getContentResolver()
                    .query(uri, null, "taskDetail like?", new String[] { keyWord }, null);
            if (cursor != null && cursor.moveToFirst()) {

                String taskName = cursor.getString(cursor.getColumnIndexOrThrow("taskName"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));

                Log.i(TAG, "查询任务--任务名称=" + taskName + ", 状态=" + state);
                if (state.equals("0")) {// 如果状态为未执行，修改状态为点击过
                    ContentValues values = new ContentValues();
                    values.put("state", "4");
                    // taskDetail like ? 语句的查询条件为关键字前后加上百分号
                    int result = context.getContentResolver().update(uri, values, "taskDetail like?", new String[] { keyWord });

                    if (result > 0) {
                        Log.i(TAG, "任务名称=" + taskName + ", -------修改成功");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
    }

    /**
     * 根据模块标识，查询该模块是否显示“意见反馈”入口（用于意见反馈入口的显示或隐藏）
     * @param context 上下文环境
     * @param bizModuleMark 业务标识，传什么，就查询什么模块
     * @return true 显示
     *          false 隐藏
     */
    public static boolean getIsShowFeedBack(Context context, String bizModuleMark) {
        Uri uri = Uri.parse("content://com.jxw.launcher.czjhprovider.CzjhDataProvider/feedback");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, "bizModuleMark=?", new String[] { bizModuleMark }, null);
            // Status is read from the first matching row only.
            if (cursor != null && cursor.moveToFirst()) {

                String bizModuleStatus = cursor.getString(cursor.getColumnIndexOrThrow("bizModuleStatus"));
                boolean isShow = false;
                // Any value other than "0", including an empty string, means shown; a null value
                // throws and falls through to false.
                if (bizModuleStatus.equals("0")) {// 如果bizModuleStatus字段值为0，则为隐藏状态
                    isShow = false;
                } else {// 否则为显示状态
                    isShow = true;
                }
                return isShow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        // Reached when the cursor is null, no row matches, or an exception was caught, so the
        // entry is hidden by default.
        return false;
    }

    /**
     * Swallows IOException and tolerates null, so it can be called from finally even when the
     * query never returned a cursor.
     */
    private static void close(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
