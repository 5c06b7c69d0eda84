package exceptions

/**
 * Thrown when a geometry has a type that cannot be turned into a map feature.
 */
class UnknownSourceTypeException(message: String = "Unknown source type") : IllegalArgumentException(message)
