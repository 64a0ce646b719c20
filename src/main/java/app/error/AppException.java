/*
 * Unchecked exception carrying a message and, optionally, a cause.
 */
package app.error;

/**
 * 不受检查的通用异常
 */
public final class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
    
    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
