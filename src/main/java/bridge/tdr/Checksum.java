package bridge.tdr;

/**
 * Holds the checksum block. The extra field is not set by the constructor and stays 0.
 */
public class Checksum {
  final TdrFile owner;
  String blockId;
  int checksum; // DWord
  int extra;

  public Checksum(TdrFile owner) {
    this.owner = owner;
    blockId = "Cksum";
    checksum = 0;
  }

  public void print() {
    System.out.println("Cksum");
    System.out.println("blockID: " + blockId);
    System.out.println("checksum: " + checksum);
  }
}
