// Stand-in for the Google measurement service: its configuration answers flag questions.
package app.measurement

class MeasurementService {
    private val config = Config()

    fun config(): Config = config

    class Config {
        fun isEnabled(packageName: String?, flag: MeasurementFlags.Flag<Boolean>): Boolean = flag.get(null)
    }
}
