// Stand-in for the map SDK's report record.
package mapcore;

public final class ReportRecord {
  private final String label;
  public final int code;
  private final String detail;
  private final Object[] items;

  public ReportRecord(String label, int code, String detail, Object[] items) {
    this.label = label;
    this.code = code;
    this.detail = detail;
    this.items = items;
  }

  public String label() {
    return label;
  }

  public String detail() {
    return detail;
  }

  public Object[] items() {
    return items;
  }
}
