// Stand-in for d_2 of the Rx library: one of its own failure types.
package oi

class d_2 : RuntimeException()
