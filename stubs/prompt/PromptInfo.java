// Stand-in for androidx.biometric's prompt info.
package prompt;

public final class PromptInfo {
  public final CharSequence title;
  public final CharSequence negativeText;

  /**
   * Unlike androidx, whose Builder rejects an empty title, this takes any values.
   */
  public PromptInfo(CharSequence title, CharSequence negativeText) {
    this.title = title;
    this.negativeText = negativeText;
  }
}
