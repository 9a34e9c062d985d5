/*
 * Holds the general parameter block's strings with defaults, language EN and code page utf8.
 */
package bridge.tdr;

public class GeneralParams {
  final TdrFile owner;
  String name; // char[10]
  char[] languageCode;  // char[2]
  String codePage; // str
  String operatorCode; // str
  String comment; // str
  /**
   * size is not set by the constructor, so it stays 0 unless assigned.
   */
  int size; // DWord unsigned

  public GeneralParams(TdrFile owner) {
    this.owner = owner;
    name = "GenParams";
    languageCode = new char[2];
    languageCode[0]='E';
    languageCode[1]='N';
    codePage = "utf8";
    // Text fields default to a single space rather than an empty string.
    operatorCode = " ";
    comment = " ";
  }

  /**
   * Leaves out name and reserved.
   */
  public void print() {
    System.out.println("GenParams");
    System.out.println("languageCode: " + languageCode[0] + "" + languageCode[1]);
    System.out.println("codePage: " + codePage);
    System.out.println("operatorCode: " + operatorCode);
    System.out.println("comment: " + comment);
  }
}
