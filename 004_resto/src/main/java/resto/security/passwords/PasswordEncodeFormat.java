/*
 * Two password encodings, SHA-1 and BCrypt, with no behavior of their own.
 */
package resto.security.passwords;

public enum PasswordEncodeFormat {
    SHA1,
    BCRYPT
}
