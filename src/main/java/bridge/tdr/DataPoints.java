/*
 * Holds the trace samples with their scale-factor table and cursor positions; allocate and
 * allocateCursors replace the arrays and set the count fields to the new array lengths.
 */
package bridge.tdr;

public class DataPoints {
  final TdrFile owner;
  String tag; // char[7]
  int numberOfDataPoints; // DWord unsigned
  short totalScaleFactorsUsed;  // Word
  int[] dataPointsUsingScaleFactor; // DWord unsigned
  short[] scaleFactors; // Word
  int[] data;  // DWord unsigned
  int numberOfCursors; // Word
  int activeCursor; // Word
  int[] cursors; // DWord unsigned
  int size; // DWord

  public DataPoints(TdrFile owner) {
    this.owner = owner;
    tag = "DataPts";
    numberOfDataPoints = 0;
    totalScaleFactorsUsed = 1;
    dataPointsUsingScaleFactor = null;
    scaleFactors = null;
    data = null;
    cursors = null;
    // Since numberOfDataPoints is 0 here, allocate takes its else branch: the arrays stay null and
    // totalScaleFactorsUsed drops from 1 to 0.
    allocate(numberOfDataPoints, totalScaleFactorsUsed);
    numberOfCursors = 2;
    activeCursor = 1;
    allocateCursors(numberOfCursors);
  }

  public final void allocate(int numberofPoints, short totalScaleFactors) {

    if (null != dataPointsUsingScaleFactor)
      dataPointsUsingScaleFactor = null;

    if (null != scaleFactors)
      scaleFactors = null;

    if (null != data)
      data = null;

    // Both counts must be positive; e.g. allocate(500, 2) gives two-entry scale arrays and a
    // 500-entry data array, while a zero in either leaves all three null and both counts 0.
    if (totalScaleFactors > 0 && numberofPoints > 0) {
      dataPointsUsingScaleFactor = new int[totalScaleFactors];
      scaleFactors = new short[totalScaleFactors];
      data = new int[numberofPoints];

      totalScaleFactorsUsed = totalScaleFactors;
      numberOfDataPoints = numberofPoints;
    } else {
      totalScaleFactorsUsed = 0;
      numberOfDataPoints = 0;
    }
  }

  public final void allocateCursors(int count) {
    if (null != cursors)
      cursors = null;

    // A count of 0 or less leaves cursors null but keeps numberOfCursors and activeCursor as they
    // were; count 2 makes activeCursor 1, the last index.
    if (count > 0) {
      numberOfCursors = count;
      cursors = new int[count];
      activeCursor = count -1;
    }
  }

  /**
   * Every array must be non-null before this runs, so allocate needs positive counts first.
   */
  public void print() {
    System.out.println("DataPts");
    System.out.println("blockID: " + tag);
    System.out.println("numberOfDataPoints: " + numberOfDataPoints);
    System.out.println("totalNumberScaleFactorsUsed: " + totalScaleFactorsUsed);
    System.out.println("totalDataPointsUsingScaleFactor: ");
    for(int i=0; i < dataPointsUsingScaleFactor.length; i++)  {
      System.out.println(dataPointsUsingScaleFactor[i]);
    }
    System.out.println("scaleFactors: ");
    for(int i=0; i < scaleFactors.length; i++)  {
      System.out.println(scaleFactors[i]);
    }
    System.out.println("data: ");
    for(int i=0; i < data.length; i++)  {
      System.out.println(data[i]);
    }
    System.out.println("numberOfCursors: " + numberOfCursors);
    System.out.println("activeCursor: " + activeCursor);
    System.out.println("cursors: ");
    for(int i=0; i < cursors.length; i++)  {
      System.out.println(cursors[i]);
    }
  }
}
