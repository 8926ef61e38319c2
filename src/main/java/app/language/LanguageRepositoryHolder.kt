package app.language

import app.features.FeatureManager

/**
 * The repository of language and feature modules is the feature manager.
 */
typealias LanguageRepositoryHolder = FeatureManager
