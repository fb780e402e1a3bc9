// Stand-in for Supplier of the Guava library: a value supplier. Not named Supplier, which would hide Guava's own
// Supplier from the test class path (Robolectric loads Guava).
package com.google.common.base

interface ValueSupplier
