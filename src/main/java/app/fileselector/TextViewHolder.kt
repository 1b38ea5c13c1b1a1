/*
 * Wraps a TextView so it can be passed around as one value.
 */
package app.fileselector

import android.widget.TextView

class TextViewHolder(val view: TextView)
