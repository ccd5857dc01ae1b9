// Stand-in for the Flutter embedding's sensitive content plugin over the activity's view.
package sensitive;

import android.view.View;

public final class SensitivityController {
  private final View view;

  public SensitivityController(View view) {
    this.view = view;
  }

  public int getSensitivity() {
    return view.getContentSensitivity();
  }

  public void setSensitivity(int sensitivity) {
    view.setContentSensitivity(sensitivity);
  }
}
