package bridge.tdr;

/**
 * Holds one instance of each block, and each block is created with a back-reference to this file.
 */
public class TdrFile {
  MapBlock header;
  GeneralParams generalParams;
  SupplierParams supplierParams;
  FixedParams fixedParams;
  KeyEvents keyEvents;
  DataPoints dataPoints;

  SpecialProprietary specialProprietary;
  Checksum checksum;

  public TdrFile() {
    header = new MapBlock(this);
    generalParams = new GeneralParams(this);
    supplierParams = new SupplierParams(this);
    fixedParams = new FixedParams(this);
    keyEvents = new KeyEvents(this);
    dataPoints = new DataPoints(this);
    specialProprietary = new SpecialProprietary(this, 0);
    checksum = new Checksum(this);
  }

  /**
   * Uses the same update steps and 0xFF and 0xFFFF masks as ByteWriter.computeCrc, so the two give
   * the same value for the same input.
   */
  public int calcCrc(byte[] in, long length, int crc) {
    for (int i = 0; i < length; i++) {
      int temp1 = (0xff & (crc >> 8)) | (crc << 8);
      int temp2 = temp1 ^ 0xFF & in[i];
      int temp3 = temp2 ^ ( ((0xFF & temp2) >> 4 ));
      int temp4 = temp3 ^ (0xffff & (temp3 << 8 << 4));
      crc = temp4 ^ ((temp4 & 0xFF) << 4 << 1);
    }
    return (crc & 0xffff);
  }

}
