/*
 * One method carries every choice, so implementations switch on the event code.
 */
package com.torbedor.ui.dialog;

/**
 * Receives what the user chose in a dialog: an event code the dialog defines and optional data.
 */
public interface IDefaultFooterListener {
    void onEvent(int event, Object data);
}
