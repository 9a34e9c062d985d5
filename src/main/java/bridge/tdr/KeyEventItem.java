/*
 * Holds one key event's time, type, comment and coordinates, and prints them to standard output.
 */
package bridge.tdr;

public class KeyEventItem {
  final TdrFile owner;
  int eventPropagationTime; // DWord unsigned
  short eventType; // Word
  String comment; // str
  int longitude; // DWord unsigned
  int latitude; // DWord unsigned

  public KeyEventItem(TdrFile owner) {
    this.owner = owner;
    eventPropagationTime = 0;
    eventType = 0;
    // The comment defaults to a single space; all numeric fields start at 0.
    comment = " ";
    longitude = 0;
    latitude = 0;
  }

  public void print() {
    System.out.println("KeyEventsItem");
    System.out.println("eventPropagationTime: " + eventPropagationTime);
    System.out.println("eventType: " + eventType);
    System.out.println("comment: " + comment);
    System.out.println("longitude: " + longitude);
    System.out.println("latitude: " + latitude);
  }
}
