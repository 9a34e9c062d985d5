/*
 * Holds one cable section's settings, each field tagged with its serialized width, and prints them
 * to standard output.
 */
package bridge.tdr;

public class CableFrame {
  final TdrFile owner;
  String cableType; // str
  int contractionFactor; // DWord
  short temperature; // Word
  int specificCapacity; // DWord unsigned
  int specificRLoop; // DWord unsigned
  int numberOfDataPoints; // DWord unsigned
  int dataSpacing; // DWord unsigned

  public CableFrame(TdrFile owner) {
    this.owner = owner;
    // cableType starts as a single space rather than empty, and contractionFactor starts at
    // 150000, the same default as FixedParams.deviceContraction.
    cableType = " ";
    contractionFactor = 150000;
    temperature = 2000;
    specificCapacity = 0;
    specificRLoop = 0;
    numberOfDataPoints = 0;
    dataSpacing = 0;
  }

  public void print() {
    System.out.println("CableFrame");
    System.out.println("cableType: " + cableType);
    System.out.println("contractionFactor: " + contractionFactor);
    System.out.println("temperature: " + temperature);
    System.out.println("specificCapacity: " + specificCapacity);
    System.out.println("specificRLoop: " + specificRLoop);
    System.out.println("numberOfDataPoints: " + numberOfDataPoints);
    System.out.println("dataSpacing: " + dataSpacing);
  }
}
