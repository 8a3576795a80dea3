/*
 * Callbacks through which ECSwipeLayout asks about touch capture and reports open, close and
 * click.
 */
package com.symezo.lib.ecswipelayout;

public interface ECSwipeLayoutListener {

    boolean shouldCaptureTouch(ECSwipeLayout layout);
    void onOpen(ECSwipeLayout layout);
    void onClose(ECSwipeLayout layout);
    void onClick(ECSwipeLayout layout);
}
