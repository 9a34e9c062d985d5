package bridge.tdr;

public class SpecialProprietary {
  final TdrFile owner;
  String blockId; // char[9]
  byte[] buffer;
  int reserved; // DWord unsigned

  /**
   * A size of 0 or less gives an empty buffer. TdrFile passes 0.
   */
  public SpecialProprietary(TdrFile owner, int size) {
    this.owner = owner;
    blockId = "UserName";
    if (size > 0)
      buffer = new byte[size];
    else
      buffer = new byte[0];
  }

  public void print() {
    System.out.println("SpecialProprietary");
    System.out.println("blockID: " + blockId);
    System.out.println("buffer: ");
    for(int i=0; i < buffer.length; i++)  {
      System.out.println(buffer[i]);
    }
  }
}
