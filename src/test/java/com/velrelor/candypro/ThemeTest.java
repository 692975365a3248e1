package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.dialog.CardPickerDialog;
import com.velrelor.candypro.uitl.ThemeHelper;

import org.junit.Test;

public class ThemeTest extends AppTestBase {

    @Test
    public void themeIconPicksAThemeThatRecoloursTheBarsAndLasts() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.img_ab_theme).performClick();
        idle();
        CardPickerDialog picker = (CardPickerDialog) main.getSupportFragmentManager().findFragmentByTag("theme");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        View blue = find(dialog.getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == ThemeHelper.THEME_COLORS[1]);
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
