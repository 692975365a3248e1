/*
 * Builds a theme-picker dialog with one square colour card per entry in ThemeHelper.THEME_COLORS,
 * a card's index being its theme number. Tapping a card only moves the tick and mCurrentTheme, and
 * nothing is passed on until OK. OK calls the host activity's ClickListener.onConfirm with that
 * theme, while Cancel just closes the dialog.
 */
package com.velrelor.candypro.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrelor.candypro.R;
import com.velrelor.candypro.uitl.ThemeHelper;

/**
 * The themes as colour cards, the chosen one marked; OK hands the choice to the activity.
 */
public class CardPickerDialog extends DialogFragment {
    /**
     * Sized from THEME_COLORS, so card i shows colour i and stands for theme i.
     */
    private final TextView[] mCards = new TextView[ThemeHelper.THEME_COLORS.length];
    private int mCurrentTheme;

    public interface ClickListener {
        void onConfirm(int currentTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCurrentTheme = ThemeHelper.getTheme(getActivity());
        LinearLayout cards = new LinearLayout(getActivity());
        // This is 48 dp in pixels. At density 2.0 that is 96 px, and each margin below is 96 / 6 =
        // 16 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCards.length; i++) {
            final int theme = i;
            mCards[i] = new TextView(getActivity());
            mCards[i].setBackgroundColor(ThemeHelper.THEME_COLORS[i]);
            mCards[i].setGravity(Gravity.CENTER);
            mCards[i].setTextColor(Color.WHITE);
            mCards[i].setOnClickListener(v -> select(theme));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            cards.addView(mCards[i], params);
        }
        // Runs after the loop because select touches every card. A stored theme outside the card
        // range leaves no card ticked.
        select(mCurrentTheme);
        // The host activity must implement ClickListener, or the cast on OK throws
        // ClassCastException.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.theme_pick)
                .setView(cards)
                .setPositiveButton(R.string.sure, (dialog, which) -> ((ClickListener) getActivity()).onConfirm(mCurrentTheme))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void select(int theme) {
        mCurrentTheme = theme;
        for (int i = 0; i < mCards.length; i++) {
            mCards[i].setText(i == theme ? "\u2713" : "");
        }
    }
}
