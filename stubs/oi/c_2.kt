// Stand-in for c_2 of the Rx library: one of its own failure types.
package oi

class c_2 : RuntimeException()
