/*
 * Declares the one method through which an FCMService gets its fields injected.
 */
package com.jalberen.app.service;

public interface FCMService_GeneratedInjector {
  void injectFCMService(FCMService fCMService);
}
