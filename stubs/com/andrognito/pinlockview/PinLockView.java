// Stand-in for PinLockView (com.andrognito.pinlockview): a numeric keypad built from plain Buttons.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys stay in a fixed order here, while the library can shuffle them with
 * enableLayoutShuffling.
 */
public class PinLockView extends LinearLayout {

    private static final String DELETE_TEXT = "\u232B";

    private final StringBuilder pin = new StringBuilder();
    private final List<Button> buttons = new ArrayList<>();
    private PinLockListener listener;
    private int pinLength = 4;
    private boolean showDelete;
    private Button deleteButton;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        buildKeypad(context);
    }

    // Rows 1 2 3 / 4 5 6 / 7 8 9 / (empty) 0 delete.
    private void buildKeypad(Context context) {
        for (int r = 0; r < 3; r++) {
            LinearLayout row = newRow(context);
            for (int c = 1; c <= 3; c++) {
                row.addView(newDigitButton(context, String.valueOf(r * 3 + c)), cellParams());
            }
        }
        LinearLayout last = newRow(context);
        View empty = new View(context);
        empty.setVisibility(INVISIBLE);
        last.addView(empty, cellParams());
        last.addView(newDigitButton(context, "0"), cellParams());
        deleteButton = new Button(context);
        deleteButton.setText(DELETE_TEXT);
        deleteButton.setOnClickListener(v -> deleteDigit());
        deleteButton.setVisibility(INVISIBLE);
        buttons.add(deleteButton);
        last.addView(deleteButton, cellParams());
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button newDigitButton(Context context, String digit) {
        Button b = new Button(context);
        b.setText(digit);
        b.setOnClickListener(v -> appendDigit(digit));
        buttons.add(b);
        return b;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
    }

    private void appendDigit(String digit) {
        if (pin.length() >= pinLength) {
            return;
        }
        pin.append(digit);
        String current = pin.toString();
        if (listener != null) {
            listener.onPinChange(current.length(), current);
            if (current.length() == pinLength) {
                listener.onComplete(current);
            }
        }
    }

    private void deleteDigit() {
        if (!showDelete || pin.length() == 0) {
            return;
        }
        pin.deleteCharAt(pin.length() - 1);
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin.toString());
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
    }

    public void setShowDeleteButton(boolean show) {
        showDelete = show;
        deleteButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** Text size of every key, in sp. */
    public void setTextSize(int size) {
        for (Button b : buttons) {
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /** Forgets the entered digits without notifying the listener. */
    public void resetPinLockView() {
        pin.setLength(0);
    }
}
