/*
 * Host callback for when the chosen sync option has been stored.
 */
package com.bratano.app.deathstar.tutorial;

public interface FirstSyncListener extends TutorialListener {
    public void onSyncChoiceSaved();
}
