package bridge.tdr;

public class MapBlock {
  String magic; // char[7]
  int version; // DWORD
  int size; // DWORD
  short count; // Word
  MapItem[] entries;
  final TdrFile owner;

  public MapBlock(TdrFile owner) {
    this.owner = owner;
    magic = "MTDRMap";
    version = 0;
    size = 0;
    count = 1;
    entries = null;
  }

  public void allocate(short count) {
    // free if already allocated
    if (null != entries)
      entries = null;

    // count includes the map block itself, so entries holds count - 1 entries; for example,
    // 8 gives 7 entries. A count of 1 or less leaves entries null and count unchanged.
    if (count - 1 > 0) {
      entries = new MapItem[count - 1];
      for(int i=0; i < count-1; i++) {
        entries[i] = new MapItem(owner);
      }
      this.count = count;
    }
  }

  public void print() {
    System.out.println("MapBlock");
    System.out.println("blockID: " + magic);
    System.out.println("revisionNo: " + version);
    System.out.println("size: " + size);
    System.out.println("numberOfBlocks: " + count);
  }
}
