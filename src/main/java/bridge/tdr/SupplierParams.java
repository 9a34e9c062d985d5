/*
 * Holds the supplier block's identifying strings, each tagged as a str field, and prints them to
 * standard output.
 */
package bridge.tdr;

public class SupplierParams {
  final TdrFile owner;
  String tag; // char[10]
  String supplierName; // str
  String tdrMainFrameId; // str
  String tdrMainFrameSerial; // str
  String measuringModuleId; // str
  String measuringModuleSerial; // str
  String softwareRevision; // str
  String overText; // str
  /**
   * size is not set by the constructor and stays 0 unless assigned.
   */
  int size; // DWord unsigned

  public SupplierParams(TdrFile owner) {
    this.owner = owner;
    tag = "SupParams";
    // Every string defaults to a single space rather than empty, so none is null after
    // construction.
    supplierName = " ";
    tdrMainFrameId = " ";
    tdrMainFrameSerial = " ";
    measuringModuleId = " ";
    measuringModuleSerial = " ";
    softwareRevision = " ";
    overText = " ";
  }

  /**
   * tag prints under the blockID label, and the serial fields print under SN labels.
   */
  public void print() {
    System.out.println("SupParams");
    System.out.println("blockID: " + tag);
    System.out.println("supplierName: " + supplierName);
    System.out.println("tdrMainFrameID: " + tdrMainFrameId);
    System.out.println("tdrMainFrameSN: " + tdrMainFrameSerial);
    System.out.println("measuringModuleID: " + measuringModuleId);
    System.out.println("measuringModuleSN: " + measuringModuleSerial);
    System.out.println("softwareRevision: " + softwareRevision);
    System.out.println("over: " + overText);
  }
}
