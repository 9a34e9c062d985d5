/*
 * Holds the fixed measurement settings, each field tagged with its serialized width, plus an array
 * of CableFrame objects that share this object's owner. The constructor fills defaults and builds
 * one frame. allocateFrames rebuilds the array but leaves numberOfFrames alone, so callers keep
 * the two in step.
 */
package bridge.tdr;

public class FixedParams {
  final TdrFile owner;
  String tag; // char[9]
  String rfgName; // str
  long dataTimeStamp; // QWord unsigned
  char[] unitsOfDistance; // char[2]
  short inputs; // Word
  int rangeTime; // DWord unsigned
  int rangeDistance; // DWord unsigned
  long pulseWidth; // QWord unsigned
  short pulseAmplitude; // WORD
  int antiNoise; // DWord unsigned
  int antiExp; // DWord unsigned
  int verticalOffset; // DWord
  int coordination; // DWord unsigned
  int numberOfAverages; // DWord unsigned
  int averagingTime; // DWord unsigned
  int firstPointTime; // DWord unsigned
  int firstPointDistance; // DWord unsigned
  short dBAmplification; // Word
  int timeDomainGain; // DWord unsigned
  int softAccumulation; // DWord unsigned
  short stretching; // Word
  String cableName; // str
  short numberOfFrames; // Word
  CableFrame[] frames;
  char[] traceType; // char[2]
  int absoluteMin; // DWORD
  int absoluteMax; // DWORD
  int deviceContraction; // DWord unsigned
  int size; // DWord


  public FixedParams(TdrFile owner) {
    this.owner = owner;
    tag = "FxdParams";
    rfgName = " ";
    // Milliseconds since the epoch at construction, stored in the QWord field.
    dataTimeStamp = System.currentTimeMillis();
    unitsOfDistance = new char[2];
    // The two-char units field defaults to k then m; traceType below likewise defaults to S then
    // T.
    unitsOfDistance[0] = 'k';
    unitsOfDistance[1] = 'm';
    inputs = 0;
    rangeTime = 0;
    rangeDistance = 0;
    pulseWidth = 0;
    pulseAmplitude = 0;
    antiNoise = 0;
    antiExp = 0;
    verticalOffset = 0;
    coordination = 100;
    numberOfAverages = 0;
    averagingTime = 0;
    firstPointTime = 0;
    firstPointDistance = 0;
    dBAmplification = 0;
    timeDomainGain = 0;
    softAccumulation = 1;
    stretching = 1;
    cableName = " ";
    numberOfFrames = 1;
    // Runs after owner is assigned, so each new CableFrame gets this object's owner rather than
    // null.
    allocateFrames(numberOfFrames);
    traceType = new char[2];
    traceType[0] = 'S';
    traceType[1] = 'T';
    absoluteMin = 0;
    absoluteMax = 0;
    // Same 150000 default as CableFrame.contractionFactor.
    deviceContraction = 150000;
  }


  public final void allocateFrames(int count) {
    if (null != frames)
      frames = null;

    // A count of 0 gives an empty array and a negative count throws NegativeArraySizeException;
    // each slot gets a fresh CableFrame with default values.
    frames = new CableFrame[count];
    for(int i=0; i < count; i++) {
      frames[i] = new CableFrame(owner);
    }

  }

  public void print() {
    System.out.println("FxdParams");
    System.out.println("blockID: " + tag);
    System.out.println("rfgName: " + rfgName);
    System.out.println("dataTimeStamp: " + dataTimeStamp);
    System.out.println("unitsOfDistance: " + unitsOfDistance[0] + "" + unitsOfDistance[1]);
    System.out.println("inputs: " + inputs);
    System.out.println("rangeTime: " + rangeTime);
    System.out.println("rangeDistance: " + rangeDistance);
    System.out.println("pulseWidth: " + pulseWidth);
    System.out.println("pulseAmplitude: " + pulseAmplitude);
    System.out.println("antiNoise: " + antiNoise);
    System.out.println("antiExp: " + antiExp);
    System.out.println("verticalOffset: " + verticalOffset);
    System.out.println("coordination: " + coordination);
    System.out.println("numberOfAverages: " + numberOfAverages);
    System.out.println("averagingTime: " + averagingTime);
    System.out.println("firstPointTime: " + firstPointTime);
    System.out.println("firstPointDistance: " + firstPointDistance);
    System.out.println("dBAmplification: " + dBAmplification);
    System.out.println("timeDomainGain: " + timeDomainGain);
    System.out.println("softAccumulation: " + softAccumulation);
    System.out.println("stretching: " + stretching);
    System.out.println("cableName: " + cableName);
    // Only the frame count is printed; the frames' own values are not.
    System.out.println("numberOfFrames: " + numberOfFrames);
    System.out.println("traceType: " + traceType[0] + "" + traceType[1]);
    System.out.println("absoluteMin: " + absoluteMin);
    System.out.println("absoluteMax: " + absoluteMax);
    System.out.println("deviceContraction: " + deviceContraction);
  }
}
