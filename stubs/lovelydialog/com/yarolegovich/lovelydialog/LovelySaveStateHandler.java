// Stand-in for the library com.yarolegovich:lovelydialog (LovelySaveStateHandler), which no
// registry serves here. Written from the app's callers: they create a handler and pass it to
// LovelyStandardDialog.setInstanceStateHandler, but never save or restore a dialog's state.
package com.yarolegovich.lovelydialog;

public class LovelySaveStateHandler {

    public LovelySaveStateHandler() {
    }
}
