// Stand-in for appcompat's menu presenter callback.
package menu;

public interface MenuCallback {
  void onCloseMenu(MenuModel menu, boolean allMenusClosing);

  boolean onOpenSubMenu(MenuModel menu);
}
