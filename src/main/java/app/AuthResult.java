package app;

/** The signed-in user and the token that the service answered. */
public record AuthResult(String username, String token) {
}
