// Stand-in for the engine's platform-views controller: it keeps the created views by id and throws
// IllegalStateException for an unknown id. It renders nothing.
package platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import reply.ResizeCallback;

public final class PlatformViewHandler {
  public final Map<Integer, ViewCreationRequest> views = new HashMap<>();
  /** View types that cannot be drawn into a texture, so the texture path falls back (-2). */
  public final Set<String> hybridOnlyTypes = new HashSet<>();
  public boolean usePlatformLayer;
  public boolean synchronizeToNative = true;
  public int lastTouchAction = -1;
  private long nextTextureId;

  public boolean requiresPlatformLayer() {
    return usePlatformLayer;
  }

  public void createPlatformLayerView(ViewCreationRequest request) {
    add(request);
  }

  public void createHybridView(ViewCreationRequest request) {
    add(request);
  }

  public long createTextureView(ViewCreationRequest request) {
    if (hybridOnlyTypes.contains(request.viewType)) {
      if (request.mode == 2) add(request);
      return -2L;
    }
    add(request);
    return nextTextureId++;
  }

  public void resize(ViewResizeRequest request, ResizeCallback callback) {
    ViewCreationRequest view = find(request.id);
    view.width = request.width;
    view.height = request.height;
    callback.run(view.width, view.height);
  }

  public void offset(Integer id, Double top, Double left) {
    ViewCreationRequest view = find(id);
    view.top = top;
    view.left = left;
  }

  public void setDirection(int id, int direction) {
    find(id).direction = direction;
  }

  /**
   * Unlike Flutter's controller, this builds no motion event and dispatches nothing to a view; it
   * only checks the id and keeps the action.
   */
  public void onTouch(ViewTouch touch) {
    find(touch.viewId);
    lastTouchAction = touch.action;
  }

  /**
   * Only the id is checked; no view's focus is cleared, unlike Flutter.
   */
  public void clearFocus(int id) {
    find(id);
  }

  /**
   * Only the map entry is removed; unlike Flutter, no view is detached and no texture is released.
   */
  public void dispose(int id) {
    find(id);
    views.remove(id);
  }

  public void synchronizeToNativeViewHierarchy(boolean synchronize) {
    synchronizeToNative = synchronize;
  }

  private void add(ViewCreationRequest request) {
    if (views.containsKey(request.id)) {
      throw new IllegalStateException("Platform view " + request.id + " already exists");
    }
    views.put(request.id, request);
  }

  private ViewCreationRequest find(int id) {
    ViewCreationRequest view = views.get(id);
    if (view == null) throw new IllegalStateException("No platform view with id " + id);
    return view;
  }
}
