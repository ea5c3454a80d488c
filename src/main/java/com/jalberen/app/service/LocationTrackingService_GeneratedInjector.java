/*
 * Declares the one method through which a LocationTrackingService gets its fields injected.
 */
package com.jalberen.app.service;

public interface LocationTrackingService_GeneratedInjector {
  void injectLocationTrackingService(LocationTrackingService locationTrackingService);
}
