package bridge.tdr;

public class KeyEvents {
  final TdrFile owner;
  String tag; // char[9]
  short numberOfEvents; // Word
  KeyEventItem[] events;
  int size; // DWord

  public KeyEvents(TdrFile owner) {
    this.owner = owner;
    tag = "KeyEvents";
    numberOfEvents = 0;
    events = null;
  }

  /**
   * Replaces events with count new items. A count of zero or less leaves events null and
   * numberOfEvents at 0.
   */
  public void allocate(short count) {
    if (null != events)
      events = null;

    if (count > 0) {
      numberOfEvents = count;
      events = new KeyEventItem[count];
      for(int i=0; i < count; i++) {
        events[i] = new KeyEventItem(owner);
      }
    }
    else
      numberOfEvents = 0;
  }

  /**
   * Prints only the count, not the items.
   */
  public void print() {
    System.out.println("KeyEvents");
    System.out.println("blockID: " + tag);
    System.out.println("numberOfKeyEvents: " + numberOfEvents);
  }
}
