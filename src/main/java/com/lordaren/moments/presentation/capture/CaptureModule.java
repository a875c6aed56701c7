/*
 * Supplies a capture presenter built around the given session state; each call creates a new one.
 */
package com.lordaren.moments.presentation.capture;

import com.lordaren.moments.presentation.core.SessionState;

public class CaptureModule {

  CapturePresenter createPresenter(SessionState sessionState) {
    return new CapturePresenter(sessionState);
  }
}
