// Stand-in for 1gravity's android-colorpicker (not served here): the listener of each open picker, by the id
// that ColorPickerDialog.show() gave, so that a recreated activity can take over an open picker.
package com.onegravity.colorpicker;

import android.util.SparseArray;

public class SetColorPickerListenerEvent {
    static final SparseArray<ColorPickerListener> listeners = new SparseArray<ColorPickerListener>();

    public static void setListener(int dialogId, ColorPickerListener listener) {
        listeners.put(dialogId, listener);
    }
}
