package com.velvinex.adminpanel.platform.event;

/**
 * Base of every vetoable event. {@code PanelEventBus.post} stops delivery
 * once a listener cancels, and {@code allowed} reports the inverse.
 */
public abstract class CancellableEvent {
    private boolean canceled;

    /** Whether a listener vetoed the action. */
    public boolean isCanceled() {
        return canceled;
    }

    /** Veto (or un-veto) the action. */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
