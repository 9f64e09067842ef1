/*
 * A TextView subclass with nothing added; FieldRow uses it for labels.
 */
package ui.widget;

import android.content.Context;
import android.widget.TextView;

public class LabelTextView extends TextView {

  public LabelTextView(Context context) {
    super(context);
  }
}
