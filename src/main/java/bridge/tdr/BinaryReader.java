/*
 * Reads little-endian values and zero-terminated byte strings from a byte array, advancing the
 * public position cursor after each read so successive calls walk the data in order. The numeric
 * readers and readByte return 0 and leave position unchanged when too few bytes remain. readChar
 * and readChars index the array directly and throw ArrayIndexOutOfBoundsException past the end.
 */
package bridge.tdr;

public class BinaryReader {
  private byte[] buffer;
  public int position;
  public boolean eof = false;

  public BinaryReader(byte[] buf) {
    buffer = buf;
    position = 0;
  }

  public char readChar() {
    // A byte cast to char sign-extends, so byte 0xE9 gives char 0xFFE9 rather than 0x00E9;
    // readChars does the same.
    char c = (char) buffer[position];
    position++;
    return c;
  }

  public char[] readChars(int count) {
    char[] res = new char[count];
    int i = 0;
    for(int j=position; j < position + count; j++) {
      res[i] = (char) buffer[j];
      i++;
    }
    position = position + count;
    return res;
  }

  public byte readByte() {
    byte res = 0;
    if (position < buffer.length) {
      res = buffer[position];
      position++;
    }
    return res;
  }

  public byte[] readBytes(int count) {
    byte[] res = new byte[count];
    int i =0;
    // Past the end no byte is copied and the slot stays 0, yet position still advances by count;
    // e.g. length 10, position 8, count 4 gives [b8, b9, 0, 0] and position 12.
    for(int j=position; j < position + count; j++) {
      if (j < buffer.length) {
        res[i] = buffer[j];
        i++;
      }
    }
    position = position + count;
    return res;
  }

  public String readString() {
    //read until 0 to get number of ascii characters
    //store in string, 1 byte per character
    String result = "";
    int z = position;
    int count = 0;
    if (z< buffer.length) {
      do {
        if (buffer[z] != 0) {
          count++;
          z++;
        } else
          break;
      } while (z < buffer.length);
    }
    // Bytes 'a','b',0 at position 0 give count 2, so the result is "ab" and position ends at 3;
    // with no 0 before the end, position ends one past the array.
    char[] chars = readChars(count);
    //skip the terminating 0:
    position++;
    return String.valueOf(chars);
  }

  public short readShort() {
    short result = 0;
    if (position+1 < buffer.length) {
      short low = buffer[position];
      short high = buffer[position+1];
      // Only the low byte is masked and the high byte keeps its sign, so bytes 0x34,0x12 give
      // 0x1234 while 0xFF,0xFF give -1.
      short value = (short) ((short) (high << 8) | (0xff & low));
      position+=2;
      result = value;
    }
    return result;
  }

  public int readUnsignedShort() {
    int result = 0;
    if (position+1 < buffer.length) {
      int low = buffer[position];
      int high = buffer[position+1];
      int value = (((0xff & high) << 8) | (0xff & low));
      position+=2;
      result = value;
    }
    return result;
  }

  public int readInt() {
    int result = 0;
    if (position+3 < buffer.length) {
      int b1 = buffer[position]; //0
      int b2 = buffer[position+1];
      int b3 = buffer[position+2];
      int b4 = buffer[position+3];
      int value = 0;

      b1 = (b1 & 0xFF);
      b2 = (b2 & 0xFF);
      b3 = (b3 & 0xFF);
      b4 = (b4 & 0xFF);

      // Bytes are assembled from b4 down to b1, so b1 is least significant: bytes 01 00 00 80 give
      // 0x80000001, a negative int, while readUnsignedInt turns the same bytes into 2147483649.
      int myInt = (b4 << 8 | b3);
      int myInt2 = (myInt << 8 | b2);
      int myInt3 = (myInt2 << 8 | b1);
      value = myInt3;
      position+=4;
      result = value;
    }
    return result;
  }

  public long readUnsignedInt() {
    long result = 0;
    if (position+3 < buffer.length) {
      long b1 = buffer[position]; //0
      long b2 = buffer[position+1];
      long b3 = buffer[position+2];
      long b4 = buffer[position+3];
      long value = 0;

      b1 = (b1 & 0xFF);
      b2 = (b2 & 0xFF);
      b3 = (b3 & 0xFF);
      b4 = (b4 & 0xFF);

      long myInt = (b4 << 8 | b3);
      long myInt2 = (myInt << 8 | b2);
      long myInt3 = (myInt2 << 8 | b1);
      value = myInt3;
      position+=4;
      result = value;
    }
    return result;
  }

}
