package bridge.tdr;

/**
 * Holds the checksum block. The size field is not set by the constructor and stays 0.
 */
public class Checksum {
  final TdrFile owner;
  String tag;
  int checksum; // DWord
  int size;

  public Checksum(TdrFile owner) {
    this.owner = owner;
    tag = "Cksum";
    checksum = 0;
  }

  public void print() {
    System.out.println("Cksum");
    System.out.println("blockID: " + tag);
    System.out.println("checksum: " + checksum);
  }
}
