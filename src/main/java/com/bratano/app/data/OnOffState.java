package com.bratano.app.data;

import com.bratano.app.agreements.EnumUtils;

/**
 * This enum is used to indicate whether the app is currently on/off and installed or uninstalled.
 *
 */
public enum OnOffState {

    /**
     * Stored by ordinal in the OnOff column, and upgrades write 0, 2, 4 and 5 as literals, so
     * never reorder. New constants go at the end.
     */
    UNKNOWN, // when unknown AND installed. See below.
    OFF,
    ON,
    UNINSTALLED_OFF,
    UNINSTALLED_ON,
    UNINSTALLED_UNKNOWN,            // when unknown AND uninstalled.

    ;

    /**
     * Only UNKNOWN, OFF and ON count as installed, and every UNINSTALLED_ state does not.
     */
    public boolean isInstalled() {
        return EnumUtils.containsEnum(this, new Enum[] {
            UNKNOWN,
            ON,
            OFF,
        });
    }

    /**
     * Only OFF and UNINSTALLED_OFF give false.
     */
    public boolean isEnabledOrUnknown() {
        return EnumUtils.containsEnum(this, new Enum[] {
            UNKNOWN,
            ON,
            UNINSTALLED_ON,
            UNINSTALLED_UNKNOWN,
        });
    }
}
