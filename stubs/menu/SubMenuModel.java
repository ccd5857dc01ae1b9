// Stand-in for appcompat's submenu: its parent menu and the item that opens it.
package menu;

import android.content.Context;
import android.view.MenuItem;
import com.android.internal.view.menu.MenuBuilder;

public final class SubMenuModel extends MenuModel {
  public final MenuModel parentMenu;
  public final MenuItem item;

  public SubMenuModel(Context context, MenuModel parentMenu, MenuItem item) {
    super(context);
    this.parentMenu = parentMenu;
    this.item = item;
  }

  @Override
  public MenuBuilder getRootMenu() {
    return parentMenu.getRootMenu();
  }
}
