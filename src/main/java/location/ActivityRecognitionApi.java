package location;

/**
 * Type of the location service's ActivityRecognitionApi entry point; it declares no calls of its own.
 */
public interface ActivityRecognitionApi {
}
