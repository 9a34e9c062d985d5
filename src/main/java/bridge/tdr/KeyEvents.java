package bridge.tdr;

public class KeyEvents {
  final TdrFile owner;
  String blockId; // char[9]
  short numberOfKeyEvents; // Word
  KeyEventItem[] events;
  int reserved; // DWord

  public KeyEvents(TdrFile owner) {
    this.owner = owner;
    blockId = "KeyEvents";
    numberOfKeyEvents = 0;
    events = null;
  }

  /**
   * Replaces events with count new items. A count of zero or less leaves events null and
   * numberOfKeyEvents at 0.
   */
  public void allocate(short count) {
    if (null != events)
      events = null;

    if (count > 0) {
      numberOfKeyEvents = count;
      events = new KeyEventItem[count];
      for(int i=0; i < count; i++) {
        events[i] = new KeyEventItem(owner);
      }
    }
    else
      numberOfKeyEvents = 0;
  }

  /**
   * Prints only the count, not the items.
   */
  public void print() {
    System.out.println("KeyEvents");
    System.out.println("blockID: " + blockId);
    System.out.println("numberOfKeyEvents: " + numberOfKeyEvents);
  }
}
