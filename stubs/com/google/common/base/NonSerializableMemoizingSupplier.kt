// Stand-in for NonSerializableMemoizingSupplier of the Guava library: the memoizing wrapper of a non-serializable supplier.
package com.google.common.base

class NonSerializableMemoizingSupplier(val delegate: ValueSupplier) : ValueSupplier
