/*
 * Keeps one factory descriptor per key class, in insertion order; the descriptor's type picks the
 * key, so a later registration for the same key replaces the earlier one.
 */
package app.factory

import app.selection.FastSelectionHandler

object FactoryRegistry {
    @JvmField
    val factories = LinkedHashMap<Class<out Any>, FactoryDescriptor>()

    @JvmStatic
    fun register(factory: FactoryDescriptor) {
        factories[
            when (factory.type) {
                0 -> LegacyFactoryKey::class.java
                else -> FastSelectionHandler::class.java
            }
        ] = factory
    }
}
