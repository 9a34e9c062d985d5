package bridge.tdr;

/**
 * Describes one cable entry in FixedParams.frames. The field comments give the on-disk width of
 * each value.
 */
public class CableFrame {
  final TdrFile owner;
  String name; // str
  int value; // DWord
  short unit; // Word
  int scale; // DWord unsigned
  int offset; // DWord unsigned
  int low; // DWord unsigned
  int high; // DWord unsigned

  public CableFrame(TdrFile owner) {
    this.owner = owner;
    name = " ";
    // This default equals FixedParams.deviceContraction.
    value = 150000;
    unit = 2000;
    scale = 0;
    offset = 0;
    low = 0;
    high = 0;
  }

  public void print() {
    System.out.println("CableFrame");
    System.out.println("cableType: " + name);
    System.out.println("contractionFactor: " + value);
    System.out.println("temperature: " + unit);
    System.out.println("specificCapacity: " + scale);
    System.out.println("specificRLoop: " + offset);
    System.out.println("numberOfDataPoints: " + low);
    System.out.println("dataSpacing: " + high);
  }
}
