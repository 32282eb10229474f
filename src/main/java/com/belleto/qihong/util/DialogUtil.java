/*
 * Wraps AlertDialog.Builder for two dialogs: a photo-source picker whose item index goes to the
 * caller's listener, and a two-button confirmation. Both build and show the dialog at once and
 * keep no reference to it, so the context must be able to show dialogs, such as an Activity.
 */
package com.belleto.qihong.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belleto.qihong.R;

/**
 * 常用对话框
 */
public class DialogUtil {

    /**
     * 选择图片来源: which 0 拍照, 1 从相册选
     */
    public static void showTakePhotoDialog(Context context, DialogInterface.OnClickListener listener) {
        // Same as passing hasDelete false, so only indexes 0 and 1 can reach the listener.
        showTakePhotoDialog(context, listener, false);
    }

    /**
     * 选择图片来源: which 0 拍照, 1 从相册选, hasDelete 为true时多一项 2 删除
     */
    public static void showTakePhotoDialog(Context context, DialogInterface.OnClickListener listener, boolean hasDelete) {
        String[] items;
        // The listener's which argument is the array index, so the item order here defines the 0,
        // 1 and 2 meanings; inserting an item would shift the delete index.
        if (hasDelete) {
            items = new String[]{
                    context.getString(R.string.comment_take_photo_from_camera),
                    context.getString(R.string.comment_take_photo_from_library),
                    context.getString(R.string.positive_button_delete)};
        } else {
            items = new String[]{
                    context.getString(R.string.comment_take_photo_from_camera),
                    context.getString(R.string.comment_take_photo_from_library)};
        }
        // An item tap calls the listener and closes the list dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.comment_take_photo_title)
                .setItems(items, listener)
                .show();
    }

    /**
     * 确认对话框, title 为null时不显示标题
     */
    public static void showConfirm(Context context, String title, String message, String ok, String cancel,
                                   DialogInterface.OnClickListener okListener,
                                   DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // ok is the positive button and cancel the negative one; a null listener still lets that
        // button close the dialog.
        builder.setMessage(message)
                .setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener)
                .show();
    }
}
