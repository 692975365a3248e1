package com.velrelor.candypro.uitl;

import android.content.Context;

import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.SharedPreManager;

/**
 * The themes, each one colour, and the chosen one, kept in preferences.
 */
public class ThemeHelper {
    public static final int[] THEME_COLORS = {0xFFD81B60, 0xFF1E88E5, 0xFF43A047, 0xFFF4511E};
    private static final String KEY = "theme_current";

    public static int getTheme(Context context) {
        return new SharedPreManager(context).getInt(KEY);
    }

    public static void setTheme(Context context, int theme) {
        new SharedPreManager(context).saveInt(KEY, theme);
    }

    /**
     * The colour to draw for a colour resource: the primary colour follows the theme.
     */
    public static int switchColor(Context context, int colorId) {
        if (colorId == R.color.theme_color_primary) {
            return THEME_COLORS[getTheme(context)];
        }
        return context.getResources().getColor(colorId);
    }
}
