// Stand-in for b_2 of the Rx library: one of its own failure types.
package oi

class b_2 : RuntimeException()
