/*
 * Function object that ignores the key and always returns the single global ScreenModelStore.
 */
package ui.screens.accountoverview.account

import cafe.adriel.voyager.core.model.ScreenModelStore

object ScreenModelStoreProvider :
    (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore {
        return ScreenModelStore
    }
}
