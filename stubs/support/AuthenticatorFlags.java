// Stand-in for androidx.biometric's authenticator flags.
package support;

public final class AuthenticatorFlags {
  private static final int DEVICE_CREDENTIAL = 1 << 15;

  public static boolean allowsDeviceCredential(int authenticators) {
    return (authenticators & DEVICE_CREDENTIAL) != 0;
  }
}
