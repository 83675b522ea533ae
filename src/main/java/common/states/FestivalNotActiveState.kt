/*
 * Why a festival is not active: it has not begun yet, or it has ended.
 */
package common.states

sealed class FestivalNotActiveState {
    data object BeforeFestival : FestivalNotActiveState()
    data object AfterFestival : FestivalNotActiveState()
}
