/*
 * Holds one map entry's block name, revision number and size, empty or 0 until set, and prints
 * them.
 */
package bridge.tdr;

public class MapItem {
  String name; // char[7]
  int revisionNo; // DWORD
  int size; // DWord unsigned
  final TdrFile owner;

  public MapItem(TdrFile owner) {
    this.owner = owner;
    name = "";
    revisionNo = 0;
    size = 0;
  }
  public void print() {
    System.out.println("MapItems");
    System.out.println("blockID: " + name);
    System.out.println("revisionNo: " + revisionNo);
    System.out.println("size: " + size);
  }
}
