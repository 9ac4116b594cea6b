// Stand-in for QMUI 1.x's QMUIDialogAction: one button of a QMUIDialog.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

public class QMUIDialogAction {

    /** Marks a destructive action; its text is drawn in red. */
    public static final int ACTION_PROP_NEGATIVE = 2;

    private final CharSequence text;
    private final int iconRes;
    private final int prop;
    private final ActionListener listener;

    public QMUIDialogAction(CharSequence text, int iconRes, int prop, ActionListener listener) {
        this.text = text;
        this.iconRes = iconRes;
        this.prop = prop;
        this.listener = listener;
    }

    /** Builds the button that calls the listener with the dialog and this action's index. */
    Button buildButton(Context context, final QMUIDialog dialog, final int index) {
        Button button = new Button(context);
        button.setText(text);
        if (iconRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (prop == ACTION_PROP_NEGATIVE) {
            button.setTextColor(Color.RED);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, index);
                }
            }
        });
        return button;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
