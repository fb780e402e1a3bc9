// Stand-in for the engine activity that would host the app's UI: it opens a plain screen that
// shows the app's name.
package app.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

open class BaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = applicationInfo.loadLabel(packageManager) })
    }
}
