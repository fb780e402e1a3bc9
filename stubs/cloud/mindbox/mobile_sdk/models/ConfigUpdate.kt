// Stand-in for the push SDK's configuration check result: UPDATED when nothing is stored or the
// stored configuration differs.
package cloud.mindbox.mobile_sdk.models

enum class ConfigUpdate { UPDATED, NOT_UPDATED }
