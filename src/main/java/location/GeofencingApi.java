package location;

/**
 * Type of the location service's GeofencingApi entry point; it declares no calls of its own.
 */
public interface GeofencingApi {
}
