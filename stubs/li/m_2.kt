// Stand-in for m_2 of the Rx library: a scheduler.
package li

abstract class m_2
