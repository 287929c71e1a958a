// Stand-in for 1gravity's android-colorpicker (not served here): a small dialog of named colours. The colour
// tapped goes to the listener set for the dialog's id, which is told onDialogClosing when the dialog closes.
package com.onegravity.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

public class ColorPickerDialog {
    private static final String[] NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow", "Grey"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.GRAY};
    private static int lastId = 0;
    private final Context context;
    private final int initialColor;

    /**
     * useAlpha is ignored and only seven fixed colours are offered, unlike the library, whose
     * dialog lets the user pick any colour and shows an alpha slider when useAlpha is true.
     */
    public ColorPickerDialog(Context context, int initialColor, boolean useAlpha) {
        this.context = context;
        this.initialColor = initialColor;
    }

    public int show() {
        final int id = ++lastId;
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == initialColor) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle("Choose a colour")
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.listeners.get(id);
                        if (listener != null) {
                            listener.onColorChanged(COLORS[which]);
                        }
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        ColorPickerListener listener = SetColorPickerListenerEvent.listeners.get(id);
                        SetColorPickerListenerEvent.listeners.remove(id);
                        if (listener != null) {
                            listener.onDialogClosing();
                        }
                    }
                })
                .show();
        return id;
    }
}
