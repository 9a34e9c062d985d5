/*
 * Serializes values into a fixed 1 MiB byte array in little-endian order, advancing the public
 * position after each write, and checks a 16-bit CRC stored in the last two bytes of a block.
 * buffer is null until reset allocates it, so reset must come first, and a write past the end
 * throws ArrayIndexOutOfBoundsException.
 */
package bridge.tdr;

public class ByteWriter {
  public byte[] buffer;
  public int position;
  public boolean autoFlush = false;
  private int crc = 0;

  public void reset() {
    position = 0;
    buffer = null;
    buffer = new byte[1024 * 1024]; // 1 mb max
  }

  public void write(byte[] vals) {
    for (int i = 0; i < vals.length; i++) {
      buffer[position] = vals[i];
      position++;
    }
  }

  public void write(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      buffer[position] = (byte)chars[i];
      position++;
    }
  }

  public void write(byte b) {
    buffer[position] = b;
    position++;
  }

  public void write(short s) {
    buffer[position] = (byte) (s & 0xFF);
    buffer[position+1] = (byte) ((s >> 8) & 0xFF);
    position+=2;
  }

  public void write(int num) {
    //little endian, hi is last: so from most to least sig, mov from back to front, but write front to back
    buffer[position] = (byte) (num & 0xFF);
    buffer[position+1] = (byte) ((num >> 8) & 0xFF);
    buffer[position+2] = (byte) ((num >> 16) & 0xFF);
    buffer[position+3] = (byte) ((num >> 24) & 0xFF);
    position+=4;
  }

  public void writeWord(int num) {
    buffer[position] = (byte) (num & 0xFF);
    buffer[position+1] = (byte) ((num >> 8) & 0xFF);
    position+=2;
  }

  /**
   * Only the low 32 bits are written, as 4 bytes, the same width readUnsignedInt reads back.
   */
  public void write(long l) {
    buffer[position] = (byte) (l & 0xFF);
    buffer[position+1] = (byte) ((l >> 8) & 0xFF);
    buffer[position+2] = (byte) ((l >> 16) & 0xFF);
    buffer[position+3] = (byte) ((l >> 24) & 0xFF);
    position+=4;
  }

  public void write(String str) {
    for(int i=0; i < str.length(); i ++) {
      // One byte is written per String char, taken from getBytes() in the platform default
      // charset, then a 0 terminator that BinaryReader.readString steps over.
      buffer[position] = str.getBytes()[i];
      position++;
    }
    buffer[position] = (byte)0;
    position++;
  }

  public boolean checkCrc(byte[] bytes, boolean calc_crc) {
    // With calc_crc false the comparison is skipped and true is returned, but crc is still set to
    // the computed value.
    boolean res = ! calc_crc;
    int len = bytes.length;
    if (len < 2) {
      return false;
    }
    int file_crc = 0;
    // The stored CRC is the last two bytes, low byte first; e.g. trailing bytes 0x34,0x12 give
    // 0x1234.
    file_crc = (file_crc | ((0xff & bytes[len -1]) << 8));
    file_crc = (file_crc | (0xff & bytes[len- 2]));

    int calcTabCRC = computeCrc(bytes, len - 2, 0xffff);
    if (calc_crc) {
      if (calcTabCRC != (file_crc & 0xffff)) {
        System.out.println("CRC failed");
        System.out.printf("storedCRC = 0x%x != 0x%x = calcTabCRC\n" , file_crc&0xffff, calcTabCRC);
      } else {
        res = true;
      }
    }
    crc = calcTabCRC;
    return res;
  }

  public int getCrc() {
    return crc;
  }

  private int computeCrc(byte[] in, int length, int crc) {
    for (int i = 0; i < length; i++) {
      // Bits shifted above bit 15 never flow back down, because they are only ever read through
      // masked right shifts, and the final mask drops them.
      int temp1 = (0xff & (crc >> 8)) | (crc << 8);
      int temp2 = temp1 ^ 0xFF & in[i];
      int temp3 = temp2 ^ (((0xFF & temp2) >> 4));
      int temp4 = temp3 ^ (0xffff & (temp3 << 8 << 4));
      crc = temp4 ^ ((temp4 & 0xff) << 4 << 1);
    }
    return (crc & 0xffff);
  }
}
