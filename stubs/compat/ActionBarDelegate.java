// Stand-in for appcompat's delegate: its window, and closing its panel menu.
package compat;

import android.view.Window;
import menu.MenuModel;

public final class ActionBarDelegate {
  public final Window window;

  public ActionBarDelegate(Window window) {
    this.window = window;
  }

  public void closeMenu(MenuModel menu) {
    menu.close(true);
  }
}
