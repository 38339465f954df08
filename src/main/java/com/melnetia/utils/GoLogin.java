/*
 * Shows a prompt saying the user is not logged in. The negative button only dismisses it, and the
 * positive button starts LoginActivity from the context given at construction.
 */
package com.melnetia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnetia.activity.LoginActivity;

/**
 * 未登录时的提示框，确定后打开登录页
 */
public class GoLogin {
    private Context context;

    /**
     * The context should be an Activity: the dialog needs a window, and this intent starts
     * LoginActivity without a new-task flag.
     */
    public GoLogin(Context context) {
        this.context = context;
    }

    public void showEnterDialog() {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("您还没有登录，请先登录")
                .setNegativeButton("取消", null)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).show();
    }
}
