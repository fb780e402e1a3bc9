package model

/** The result an in-app gives. */
class InAppData(val result: Any?)
