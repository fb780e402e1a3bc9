// Stand-in for the Flutter engine's loader, which holds the engine's native bridge.
package engine

class EngineLoader(val flutterJni: Any?)
