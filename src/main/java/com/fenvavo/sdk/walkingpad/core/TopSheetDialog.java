/*
 * A Sheet fixed to the TOP style; all of its behaviour comes from Sheet.
 */
package com.fenvavo.sdk.walkingpad.core;

import android.content.Context;

import com.fenvavo.s.ui.Sheet;

/**
 * A Sheet that sits at the top of the screen and slides down from the top edge.
 */
public class TopSheetDialog extends Sheet {

    public TopSheetDialog(Context context) {
        super(context, SheetStyle.TOP);
    }
}
