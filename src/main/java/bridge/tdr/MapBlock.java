package bridge.tdr;

public class MapBlock {
  String blockId; // char[7]
  int revisionNo; // DWORD
  int size; // DWORD
  short numberOfBlocks; // Word
  MapItem[] items;
  final TdrFile owner;

  public MapBlock(TdrFile owner) {
    this.owner = owner;
    blockId = "MTDRMap";
    revisionNo = 0;
    size = 0;
    numberOfBlocks = 1;
    items = null;
  }

  public void allocate(short count) {
    // free if already allocated
    if (null != items)
      items = null;

    // numberOfBlocks includes the map block itself, so items holds count - 1 entries; for example,
    // 8 gives 7 items. A count of 1 or less leaves items null and numberOfBlocks unchanged.
    if (count - 1 > 0) {
      items = new MapItem[count - 1];
      for(int i=0; i < count-1; i++) {
        items[i] = new MapItem(owner);
      }
      numberOfBlocks = count;
    }
  }

  public void print() {
    System.out.println("MapBlock");
    System.out.println("blockID: " + blockId);
    System.out.println("revisionNo: " + revisionNo);
    System.out.println("size: " + size);
    System.out.println("numberOfBlocks: " + numberOfBlocks);
  }
}
