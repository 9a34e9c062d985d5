/*
 * Holds a display waveform: twenty preallocated Sample points, of which count are in use, plus
 * scale, offset, mode and read/write indices. All of these start at zero except ratio.
 */
package bridge.view;

public class Waveform
{
  int count;
  int offset;
  public int mode;
  double scaleX;
  double scaleY;
  final MainView owner;

  boolean running;
  double ratio;
  	
  int readIndex;
  int writeIndex;
  
  Sample[] points;

  public Waveform(MainView owner)
  {
    super();

    this.owner = owner;
    offset = 0;
    mode = 0;
    scaleX = 0;
    running = false;
    scaleY = 0;
    count = 0;
    ratio = 1.499;

    points = new Sample[20];
    for (int i = 0; i < points.length; ++i)
      points[i] = new Sample(owner);
    
  }
}
