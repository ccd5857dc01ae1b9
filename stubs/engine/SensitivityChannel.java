// Stand-in for the Flutter embedding's sensitive content channel; handler is its controller.
package engine;

import sensitive.SensitivityController;

public final class SensitivityChannel {
  public SensitivityController handler;

  public SensitivityChannel(SensitivityController handler) {
    this.handler = handler;
  }
}
