/*
 * Holds one display point's low, high and mid values and a weight, all starting at zero.
 */
package bridge.view;

public class Sample
{
  float low;
  float high;
  float mid;
  double weight;
final MainView owner;

  public Sample(MainView owner )
  {
    this.owner = owner;
    low = 0;
    high = 0;
    mid = 0;
    weight = 0;
  }
}
