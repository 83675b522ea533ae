/*
 * Flow collector that prints each emitted page number to standard output, then forwards it to
 * onPageChanged.
 */
package ui.screens.accountoverview.event

import kotlinx.coroutines.flow.FlowCollector

class PageSwipeCollector(
    private val onPageChanged: (Int) -> Unit
) : FlowCollector<Int> {

    /**
     * Report each collected page to onPageChanged
     */
    override suspend fun emit(value: Int) {
        println("Pager Swiped To Page $value")
        onPageChanged(value)
    }
}
