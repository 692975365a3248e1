/*
 * Tests the theme picker reached from MainActivity's theme icon, a CardPickerDialog fragment
 * tagged "theme". Picking the card with THEME_COLORS[2] marks it with a check, and confirming
 * recolours the status bar and top bar. The choice also holds for later launches of MainActivity
 * and for NoticeActivity. Confirming the theme already in use still repaints the bars.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.activity.NoticeActivity;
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
        int green = ThemeHelper.THEME_COLORS[2];
        // The card is found by its ColorDrawable background matching the theme colour, since find
        // searches the dialog's views by predicate.
        View card = find(dialog.getWindow().getDecorView(), v -> v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == green);
        card.performClick();
        assertEquals("\u2713", ((android.widget.TextView) card).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(green, main.getWindow().getStatusBarColor());
        assertEquals(green, barColor(main, R.id.main_top_bar));
        // A fresh launch shows the chosen theme was stored, not just applied to the open screen.
        MainActivity again = launch(MainActivity.class);
        assertEquals(green, again.getWindow().getStatusBarColor());
        assertEquals(green, barColor(again, R.id.main_top_bar));
        assertEquals(green, barColor(launch(NoticeActivity.class), R.id.list_title));
    }

    @Test
    public void confirmingTheCurrentThemeKeepsItAndStillRepaints() {
        MainActivity main = launch(MainActivity.class);
        // Blanking the status bar first means the assertion can pass only if onConfirm repaints it
        // with theme 0's colour.
        main.getWindow().setStatusBarColor(0);
        main.onConfirm(ThemeHelper.getTheme(main));
        assertEquals(ThemeHelper.THEME_COLORS[0], main.getWindow().getStatusBarColor());
        assertEquals(0, ThemeHelper.getTheme(main));
    }

    /**
     * Expects a plain ColorDrawable background; any other background type throws
     * ClassCastException.
     */
    private static int barColor(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
