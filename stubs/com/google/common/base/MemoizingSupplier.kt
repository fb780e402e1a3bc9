// Stand-in for MemoizingSupplier of the Guava library: the serializable memoizing wrapper of a supplier.
package com.google.common.base

import java.io.Serializable

class MemoizingSupplier(val delegate: ValueSupplier) : ValueSupplier, Serializable
