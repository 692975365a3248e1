// Stand-in for magicasakura's ThemeUtils (com.bilibili.magicasakura), which no registry here serves:
// colours pass through a switch the app sets, and refreshUI hands the activity and its views on.
package com.bilibili.magicasakura.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ThemeUtils {

    public interface SwitchColor {
        int replaceColorById(Context context, int colorId);
    }

    public interface ExtraRefreshable {
        void refreshGlobal(Activity activity);

        void refreshSpecificView(View view);
    }

    private static SwitchColor mSwitchColor;

    public static void setSwitchColor(SwitchColor switchColor) {
        mSwitchColor = switchColor;
    }

    public static int getColorById(Context context, int colorId) {
        return mSwitchColor != null ? mSwitchColor.replaceColorById(context, colorId)
                : context.getResources().getColor(colorId);
    }

    /**
     * The theme attribute's colour; one that names a colour resource goes through the switch.
     */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? getColorById(context, value.resourceId) : value.data;
    }

    public static void refreshUI(Activity activity, ExtraRefreshable extraRefreshable) {
        extraRefreshable.refreshGlobal(activity);
        refreshView(activity.getWindow().getDecorView(), extraRefreshable);
    }

    private static void refreshView(View view, ExtraRefreshable extraRefreshable) {
        extraRefreshable.refreshSpecificView(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                refreshView(group.getChildAt(i), extraRefreshable);
            }
        }
    }
}
