package upload;

/**
 * Listener that a collection channel's {@code EventConfig} carries for the upload of its logs.
 * The config only holds it (and is Serializable, so implementations should be too); nothing in
 * this program calls into it.
 */
public interface UploadListener {
}
