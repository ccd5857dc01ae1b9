// Stand-in for appcompat's menu: the framework's menu model.
package menu;

import android.content.Context;
import com.android.internal.view.menu.MenuBuilder;

public class MenuModel extends MenuBuilder {
  public MenuModel(Context context) {
    super(context);
  }
}
