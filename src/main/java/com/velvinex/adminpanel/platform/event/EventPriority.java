package com.velvinex.adminpanel.platform.event;

/** Event hook order. */
public enum EventPriority {
    /** First. */
    HIGHEST,
    /** Before NORMAL. */
    HIGH,
    /** Default. */
    NORMAL,
    /** After NORMAL. */
    LOW,
    /** Last. */
    LOWEST
}
