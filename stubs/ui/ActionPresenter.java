// Stand-in for appcompat's action menu presenter: its root menu and callback; a menu it is added to
// tells it when it closes.
package ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.MenuPresenter;
import com.android.internal.view.menu.MenuView;
import com.android.internal.view.menu.SubMenuBuilder;
import menu.MenuCallback;
import menu.MenuModel;

public final class ActionPresenter implements MenuPresenter {
  public final MenuModel menu;
  public MenuCallback callback;
  public MenuBuilder closedMenu;

  public ActionPresenter(MenuModel menu) {
    this.menu = menu;
    menu.addMenuPresenter(this);
  }

  @Override
  public void onCloseMenu(MenuBuilder closing, boolean allMenusAreClosing) {
    closedMenu = closing;
  }

  @Override
  public void initForMenu(Context context, MenuBuilder menu) {}

  @Override
  public MenuView getMenuView(ViewGroup root) {
    return null;
  }

  @Override
  public void updateMenuView(boolean cleared) {}

  /**
   * The given callback is ignored, unlike appcompat, so the callback field is never set through
   * this.
   */
  @Override
  public void setCallback(Callback cb) {}

  @Override
  public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
    return false;
  }

  @Override
  public boolean flagActionItems() {
    return false;
  }

  @Override
  public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
    return false;
  }

  @Override
  public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
    return false;
  }

  @Override
  public int getId() {
    return 0;
  }

  @Override
  public Parcelable onSaveInstanceState() {
    return null;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {}
}
