/*
 * Two-valued enabled/disabled state, sealed so `when` over it is exhaustive.
 */
package common.states

sealed class EnabledState {
    data object Enabled : EnabledState()
    data object Disabled : EnabledState()
}
