// Stand-in for q_2 of the Guava library: a value supplier.
package hb

interface q_2
