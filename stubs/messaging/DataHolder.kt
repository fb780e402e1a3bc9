// Stand-in for an outside library's holder: a loaded typeface with its metadata, or the target of a scheduled task.
package messaging

import android.graphics.Typeface

class DataHolder(val typeface: Typeface?, val metadata: Any?, val scheduler: Any? = null)
