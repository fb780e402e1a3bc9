// Stand-in for r of the Guava library: the serializable memoizing wrapper of a supplier.
package hb

import java.io.Serializable

class r(val delegate: q_2) : q_2, Serializable
