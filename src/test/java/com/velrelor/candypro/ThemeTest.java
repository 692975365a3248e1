package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.dialog.CardPickerDialog;
import com.velrelor.candypro.uitl.ThemeHelper;

import org.junit.Test;

public class ThemeTest extends AppTestBase {

    private static View card(View view, int color) {
        if (view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == color) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void themeIconPicksAThemeThatRecoloursTheBarsAndLasts() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.img_ab_theme).performClick();
        idle();
        CardPickerDialog picker = (CardPickerDialog) main.getSupportFragmentManager().findFragmentByTag("theme");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        View blue = card(dialog.getWindow().getDecorView(), ThemeHelper.THEME_COLORS[1]);
        blue.performClick();
        assertEquals("\u2713", ((android.widget.TextView) blue).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ThemeHelper.THEME_COLORS[1], main.getWindow().getStatusBarColor());
        MainActivity again = launch(MainActivity.class);
        assertEquals(ThemeHelper.THEME_COLORS[1], again.getWindow().getStatusBarColor());
    }

    @Test
    public void confirmingTheCurrentThemeKeepsItAndStillRepaints() {
        MainActivity main = launch(MainActivity.class);
        main.getWindow().setStatusBarColor(0);
        main.onConfirm(ThemeHelper.getTheme(main));
        assertEquals(ThemeHelper.THEME_COLORS[0], main.getWindow().getStatusBarColor());
        assertEquals(0, ThemeHelper.getTheme(main));
    }
}
