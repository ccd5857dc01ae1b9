// Stand-in for androidx.core's receiver registration from API 33: the same call as from API 26.
package compat;

public final class ReceiverApi33 extends ReceiverApi26 {}
