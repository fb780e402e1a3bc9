// Stand-in for the value a cancelled future of WorkManager's future library holds.
package futures

class Cancellation(val interrupted: Boolean)
