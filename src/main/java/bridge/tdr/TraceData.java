/*
 * Holds one trace's working state: a sample buffer, twenty TracePoint records that refer back to
 * this object, and scalar settings defaulting to -1, 0 or "---".
 */
package bridge.tdr;

public class TraceData {

  public final int pointCapacity = 20;
  public final int labelCapacity = 40;
  public final int bufferCapacity = 128;
  public final int wordCapacity = 160;
  /**
   * Field initializers run in textual order, so wordCapacity (160) is set before this gives 320,
   * and pointCapacity and bufferCapacity are set before points and bufferLength use them.
   */
  public final int byteCapacity = wordCapacity * 2;
  public final int markerCount = 37;

  public int firstIndex = -1;
  public int lastIndex = -1;
  public byte flag = -1;

  public float minLevel = -100.0f;

  public double startTime = -1.0;
  public double endTime = -1.0;

  public TracePoint[] points = new TracePoint[pointCapacity];

  public String label = "---";
  public int year = -1;
  public int month = -1;
  public int day = -1;
  public int pulseWidth = 0;
  public byte[] scratchBytes = new byte[2];
  public int lengthA = 0;
  public int lengthB = 0;
  public int mode = 1;
  public int countA = 0;
  public int firstCursor = 0;
  public int secondCursor = 0;
  public int pointOffset = 0;
  public int sampleOffset = 0;
  public byte activeCursor = 0;
  public int firstPointDistance = 0;
  public int markerB = 0;
  public int bufferLength = bufferCapacity;
  public int[] samples;
  public float scaleFactor = 0;
  public String name = "---";
  public float zeroLevel = 0.0f;
  public float gainFactor = 1.0f;
  public int absoluteMin = 0;
  public int absoluteMax = 0;

  public TraceData() {
    for(int i=0; i < points.length; i++) {
      points[i] = new TracePoint(this);
    }
    scratchBytes[0] = (byte)'k';
    scratchBytes[1] = (byte)'m';
    // samples gets bufferLength entries, 128, and later changes to bufferLength do not resize it.
    samples = new int[bufferLength];
    for(int i=0; i < samples.length; i++) {
      samples[i] = 0;
    }
  }
}
