/*
 * Shows short toasts and builds a two-button dialog that sends the user to MineActivity, either to
 * log in or to pay.
 */
package com.velrelor.candypro.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velrelor.candypro.R;
import com.velrelor.candypro.my.widget.MineActivity;

/**
 * Toasts and the dialogs that send the user to log in or to pay.
 */
public class ShowManager {

    public static void showToast(Context context, int resId) {
        // Resolves the string resource through the given context before showing it.
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNeedLoginDialog(Context context) {
        showGoMineDialog(context, R.string.need_login, R.string.to_login, true);
    }

    public static void showNeedPayDialog(Context context) {
        showGoMineDialog(context, R.string.need_pay, R.string.to_pay, false);
    }

    /**
     * The positive button opens MineActivity; only the login variant adds "toLogin" = 1, so the
     * pay variant opens that screen without the extra. The negative button only dismisses the
     * dialog.
     */
    private static void showGoMineDialog(final Context context, int message, int button, final boolean toLogin) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> {
                    Intent intent = new Intent(context, MineActivity.class);
                    if (toLogin) {
                        intent.putExtra("toLogin", 1);
                    }
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
