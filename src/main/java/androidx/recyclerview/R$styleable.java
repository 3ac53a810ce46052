/*
 * Groups generated attribute-id arrays with index constants for reading styled attributes. Each
 * int[] lists the attribute ids of one styleable group, and each RecyclerView_* constant is a
 * position inside the RecyclerView array, so a TypedArray obtained with that array is read at
 * those positions. All values are fixed in the static initializer and never change afterwards.
 */
package androidx.recyclerview;

public abstract class R$styleable
{  public static final int[] ColorStateListItem;
  public static final int[] FontFamily;
  public static final int[] FontFamilyFont;
  public static final int[] GradientColor;
  public static final int[] GradientColorItem;
  /**
   * Its twelve entries line up with the twelve RecyclerView_* indexes 0 through 11, so adding or
   * reordering an entry means shifting the matching constants.
   */
  public static final int[] RecyclerView;
  public static final int RecyclerView_android_clipToPadding;
  public static final int RecyclerView_android_descendantFocusability;
  public static final int RecyclerView_android_orientation;
  public static final int RecyclerView_fastScrollEnabled;
  public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
  public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
  public static final int RecyclerView_fastScrollVerticalThumbDrawable;
  public static final int RecyclerView_fastScrollVerticalTrackDrawable;
  public static final int RecyclerView_layoutManager;
  public static final int RecyclerView_reverseLayout;
  public static final int RecyclerView_spanCount;
  public static final int RecyclerView_stackFromEnd;
  
  static
  {
    RecyclerView_android_clipToPadding = 1;
    RecyclerView_android_descendantFocusability = 2;
    // Orientation is index 0 although it is assigned third: the indexes follow the entries'
    // ascending numeric order in the array, not the order of these assignments.
    RecyclerView_android_orientation = 0;
    RecyclerView_fastScrollEnabled = 3;
    RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    RecyclerView_fastScrollVerticalThumbDrawable = 6;
    RecyclerView_fastScrollVerticalTrackDrawable = 7;
    RecyclerView_layoutManager = 8;
    RecyclerView_reverseLayout = 9;
    RecyclerView_spanCount = 10;
    RecyclerView_stackFromEnd = 11;
    ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130903086, 2130903664 };
    FontFamily = new int[] { 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566 };
    FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903558, 2130903567, 2130903568, 2130903569, 2130904267 };
    GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    GradientColorItem = new int[] { 16843173, 16844052 };
    RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903678, 2130903984, 2130904041, 2130904052 };
  }
}
