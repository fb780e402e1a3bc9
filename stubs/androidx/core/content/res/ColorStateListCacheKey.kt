// Stand-in for ColorStateListCacheKey of AndroidX core: the color state list cache key, equal for the same resources and theme.
package androidx.core.content.res

import android.content.res.Resources

data class ColorStateListCacheKey(val resources: Resources, val theme: Resources.Theme?)
