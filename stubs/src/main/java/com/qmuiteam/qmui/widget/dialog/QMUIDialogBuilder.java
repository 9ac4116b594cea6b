// Stand-in for QMUI 1.x's QMUIDialogBuilder: the common part of the QMUIDialog builders (actions,
// create and show).
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder<T>> {

    protected final Context context;
    private final List<QMUIDialogAction> actions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        this.context = context;
    }

    public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
        return addAction(0, text, 0, listener);
    }

    public T addAction(int textRes, QMUIDialogAction.ActionListener listener) {
        return addAction(context.getText(textRes), listener);
    }

    @SuppressWarnings("unchecked")
    public T addAction(int iconRes, CharSequence text, int prop, QMUIDialogAction.ActionListener listener) {
        actions.add(new QMUIDialogAction(text, iconRes, prop, listener));
        return (T) this;
    }

    /** Builds the dialog: the builder's content above a row with one button per action. */
    public QMUIDialog create() {
        QMUIDialog dialog = new QMUIDialog(context);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        root.addView(onCreateContent(dialog));
        if (!actions.isEmpty()) {
            LinearLayout actionRow = new LinearLayout(context);
            actionRow.setGravity(Gravity.END);
            for (int i = 0; i < actions.size(); i++) {
                actionRow.addView(actions.get(i).buildButton(context, dialog, i));
            }
            root.addView(actionRow);
        }
        dialog.setContentView(root);
        return dialog;
    }

    public QMUIDialog show() {
        QMUIDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** The part of the dialog above the actions. */
    protected abstract View onCreateContent(QMUIDialog dialog);

    /**
     * A vertical list of the items; a tap calls the listener with the dialog and the item's index.
     * With checkedIndex >= 0 the items are radio buttons and that one is checked.
     */
    View createItemList(final QMUIDialog dialog, String[] items,
                        final DialogInterface.OnClickListener listener, int checkedIndex) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.length; i++) {
            TextView item;
            if (checkedIndex >= 0) {
                RadioButton radio = new RadioButton(context);
                radio.setChecked(i == checkedIndex);
                item = radio;
            } else {
                item = new TextView(context);
            }
            item.setText(items[i]);
            item.setTextColor(Color.DKGRAY);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setMinHeight(dp(48));
            item.setGravity(Gravity.CENTER_VERTICAL);
            final int which = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            list.addView(item);
        }
        return list;
    }

    int dp(int value) {
        return QMUIDisplayHelper.dp2px(context, value);
    }
}
