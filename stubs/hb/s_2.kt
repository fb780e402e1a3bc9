// Stand-in for s_2 of the Guava library: the memoizing wrapper of a non-serializable supplier.
package hb

class s_2(val delegate: q_2) : q_2
