/*
 * Holds the title and message of one pre-check failure row that NotificationListAdapter shows,
 * along with the owning InAppcastingActivity.
 */
package com.bratano.app.ui;

class AppcastNotification {
  final InAppcastingActivity owner;

  String message;

  String title;

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  AppcastNotification(InAppcastingActivity activity, String message, String title) {
    owner = activity;
    this.message = message;
    this.title = title;
  }
}
