// Stand-in for appcompat's menu presenter callback.
package menu;

public interface MenuCallback {
  void dispatchPanelChange(MenuModel menu, boolean allMenusClosing);

  boolean dispatchOptionsSelected(MenuModel menu);
}
