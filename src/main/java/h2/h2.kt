package h2

import android.widget.TextView

class g_2(val view: TextView)
