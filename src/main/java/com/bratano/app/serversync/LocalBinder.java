/*
 * Binder holding the CoordinatorService, so a bound client can reach it directly.
 */
package com.bratano.app.serversync;

import android.os.Binder;

/**
 * Binder for service implementation.
 */
public class LocalBinder extends Binder {
  final CoordinatorService service;

  public LocalBinder(CoordinatorService service) {
    this.service = service;
  }
}
