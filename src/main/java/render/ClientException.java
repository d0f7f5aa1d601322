/*
 * Unchecked exception carrying only a message, with no extra fields.
 */
package render;

public final class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }
}
