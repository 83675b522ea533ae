/*
 * Returns a fresh random UUID in its usual 36-character string form.
 */
package common

import java.util.UUID

fun randomUUID(): String = UUID.randomUUID().toString()
