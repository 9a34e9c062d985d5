/*
 * Holds one trace point's value and statistics, all zero at construction, with a final
 * back-reference to the TraceData that created it.
 */
package bridge.tdr;

public class TracePoint {
  public byte status;
  public float value;
  public float minValue;
  public float maxValue;
  public float meanValue;
  public float deviation;
  public int index;
  public float weight;
  final TraceData owner;

  public TracePoint(TraceData owner) {
    this.owner = owner;
    status = 0;
    value = 0.0f;
    minValue = 0.0f;
    maxValue = 0.0f;
    meanValue = 0.0f;
    deviation = 0.0f;
    index = 0;
    weight = 0.0f;
  }
}
