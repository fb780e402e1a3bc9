// Stand-in for the Flutter engine's holder of its loader.
package engine

class EngineHolder(val loader: Any?)
