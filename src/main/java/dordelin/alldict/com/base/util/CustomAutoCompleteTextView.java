/*
 * Subclasses the AppCompat auto-complete field with only the constructor that layout inflation
 * calls, passing the XML attributes through.
 */
package dordelin.alldict.com.base.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The search input of the main layout.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
