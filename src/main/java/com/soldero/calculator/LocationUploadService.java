/*
 * Holds one process-wide, copy-on-write set of live permission requesters; each
 * PermissionRequester adds itself when constructed.
 */
package com.soldero.calculator;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import vault.PermissionRequester;

/** Keeps the permission requesters that are alive. */
public final class LocationUploadService {
  public static final Set<PermissionRequester> activeRequesters = new CopyOnWriteArraySet<>();
}
