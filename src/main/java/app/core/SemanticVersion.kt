package app.core

import java.math.BigInteger

/**
 * A version made of major, minor and patch numbers and an optional pre-release label.
 * The label takes no part in equality or ordering.
 */
public data class SemanticVersion(val major: Int, val minor: Int, val patch: Int, val preRelease: String) :
    Comparable<SemanticVersion> {
    // cache big integer
    val bigInteger: BigInteger by lazy {
        // Packs each number into its own 32-bit slot so numeric order follows major, then minor,
        // then patch, e.g. 1.2.3 becomes 1·2^64 + 2·2^32 + 3.
        BigInteger.valueOf(major.toLong())
            .shiftLeft(32)
            .or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32)
            .or(BigInteger.valueOf(patch.toLong()))
    }

    override fun compareTo(other: SemanticVersion): Int = bigInteger.compareTo(other.bigInteger)
    /**
     * Matches compareTo by ignoring preRelease, so 1.0.0-beta equals 1.0.0.
     */
    override fun equals(other: Any?): Boolean = other is SemanticVersion &&
            major == other.major &&
            minor == other.minor &&
            patch == other.patch

    /**
     * Hashes the same three fields as equals, so equal versions always hash equally.
     */
    override fun hashCode(): Int {
        var result = 17
        result = result * 31 + major
        result = result * 31 + minor
        result = result * 31 + patch
        return result
    }

    override fun toString(): String {
        var text = "$major.$minor.$patch"
        if (!preRelease.isBlank()) {
            // not blank
            text += "-$preRelease"
        }
        return text
    }

    companion object {
        val UNKNOWN = SemanticVersion(0, 0, 0, "")

        @JvmField
        val VERSION_0_1 = SemanticVersion(0, 1, 0, "")

        val VERSION_1_0 = SemanticVersion(1, 0, 0, "")
    }
}
