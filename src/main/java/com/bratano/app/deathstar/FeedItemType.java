/*
 * Kinds of sync feed entries; AppSyncFeedItem reports APP_SYNC.
 */
package com.bratano.app.deathstar;

enum FeedItemType {
  DEVICE,
  APP_SYNC,
  CLOUDIFIED
}
