// Stand-in for 1gravity's android-colorpicker (not served here): what a colour picker tells its listener.
package com.onegravity.colorpicker;

public interface ColorPickerListener {
    void onColorChanged(int color);

    void onDialogClosing();
}
