/*
 * Enumerates four readiness states and reports through isReady which of them count as ready.
 */
package com.bratano.app.data;

import com.bratano.app.agreements.EnumUtils;

public enum CloudifyState {
    NO,
    READY,
    READY_AND_NOTIFIED,
    READY_AND_ACKNOWLEDGED;

    public boolean isReady() {
        // Passes READY and READY_AND_NOTIFIED to EnumUtils.containsEnum; READY_AND_ACKNOWLEDGED is
        // left out.
        return EnumUtils.containsEnum(this, new Enum[] {
            READY,
            READY_AND_NOTIFIED
        });
    }
}
