// Stand-in for koin-compose's org.koin.compose.stable holders: voyager-koin 1.1.0-beta02 was built
// against koin-compose 1.1 and inlines calls to them into getScreenModel/koinScreenModel, while
// Koin 4.2 no longer ships them.
package org.koin.compose.stable

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import org.koin.core.parameter.ParametersDefinition

@Stable
class StableParametersDefinition(val parametersDefinition: ParametersDefinition?)

@Composable
fun rememberStableParametersDefinition(parametersDefinition: ParametersDefinition?): StableParametersDefinition =
    remember(parametersDefinition) { StableParametersDefinition(parametersDefinition) }
