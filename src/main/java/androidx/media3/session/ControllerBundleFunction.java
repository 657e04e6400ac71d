/*
 * Binds a controller and a kind code to the ValueTransform interface, so that each input passed to
 * apply() goes to one of five MediaSessionStub per-controller Bundle handlers. The input is cast
 * to Bundle, so a non-Bundle argument fails with ClassCastException before any handler runs.
 */
package androidx.media3.session;

import android.os.Bundle;

import transform.ValueTransform;

public final class ControllerBundleFunction implements ValueTransform {
  public final int kind;
  public final MediaSession.ControllerInfo controller;

  public ControllerBundleFunction(MediaSession.ControllerInfo controllerInfo, int i) {
    this.kind = i;
    this.controller = controllerInfo;
  }

  @Override
  public final Object apply(Object bundle) {
    // Kinds 0 through 3 each map to one handler. Every other kind, including negative values, uses
    // decodeBundleForController.
    switch (this.kind) {
      case 0:
        return MediaSessionStub.convertBundleForController(this.controller, (Bundle) bundle);
      case 1:
        return MediaSessionStub.readBundleForController(this.controller, (Bundle) bundle);
      case 2:
        return MediaSessionStub.parseBundleForController(this.controller, (Bundle) bundle);
      case 3:
        return MediaSessionStub.unbundleForController(this.controller, (Bundle) bundle);
      default:
        return MediaSessionStub.decodeBundleForController(this.controller, (Bundle) bundle);
    }
  }
}
