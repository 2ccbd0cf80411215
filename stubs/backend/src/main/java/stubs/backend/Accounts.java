package stubs.backend;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Stand-in for the backend's user store and token issuer. Known users come from
 * {@code <data>/users.json} (copied from the built-in default on first start); issued tokens are
 * kept in {@code <data>/tokens.json} so they survive a restart of the stand-in.
 */
public class Accounts {

    /** One known user; {@code subAccountIds} are the accounts this user may also act for. */
    public static class User {
        public String account;
        public String username;
        public String password;
        public int accountId;
        public List<Integer> subAccountIds = new ArrayList<>();
    }

    /** An issued token: who it belongs to and when it stops being valid (0 = never). */
    public static class Token {
        public String account;
        public String username;
        public long expiresAtMillis;
    }

    private final Backend backend;
    private final Path usersFile;
    private final Path tokensFile;
    private final long tokenTtlMillis;
    private final List<User> users;
    private final Map<String, Token> tokens;

    Accounts(Backend backend, long tokenTtlSeconds) throws IOException {
        this.backend = backend;
        this.usersFile = backend.dataDir().resolve("users.json");
        this.tokensFile = backend.dataDir().resolve("tokens.json");
        this.tokenTtlMillis = tokenTtlSeconds * 1000L;
        if (!Files.exists(usersFile)) {
            try (InputStream in = Accounts.class.getResourceAsStream("/users.json")) {
                Files.copy(in, usersFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        this.users = backend.json().readValue(usersFile.toFile(), new TypeReference<List<User>>() { });
        this.tokens = Files.exists(tokensFile)
                ? backend.json().readValue(tokensFile.toFile(), new TypeReference<LinkedHashMap<String, Token>>() { })
                : new LinkedHashMap<>();
    }

    public synchronized List<User> users() {
        return List.copyOf(users);
    }

    /** The user with exactly these credentials (account and username compare case-insensitively). */
    public synchronized Optional<User> authenticate(String account, String username, String password) {
        return users.stream()
                .filter(u -> u.account.equalsIgnoreCase(String.valueOf(account)))
                .filter(u -> u.username.equalsIgnoreCase(String.valueOf(username)))
                .filter(u -> u.password.equals(password))
                .findFirst();
    }

    /** Issues and stores a new random token for the user. */
    public synchronized String issueToken(User user) throws IOException {
        Token token = new Token();
        token.account = user.account;
        token.username = user.username;
        token.expiresAtMillis = tokenTtlMillis > 0 ? System.currentTimeMillis() + tokenTtlMillis : 0;
        String value = UUID.randomUUID().toString();
        tokens.put(value, token);
        save();
        return value;
    }

    /** The user a token was issued to, if the token is known and not expired. */
    public synchronized Optional<User> userForToken(String value) {
        Token token = value == null ? null : tokens.get(value.trim());
        if (token == null) {
            return Optional.empty();
        }
        if (token.expiresAtMillis > 0 && token.expiresAtMillis < System.currentTimeMillis()) {
            return Optional.empty();
        }
        return users.stream()
                .filter(u -> u.account.equals(token.account) && u.username.equals(token.username))
                .findFirst();
    }

    /** Forgets a token, e.g. on logout. */
    public synchronized void revoke(String value) throws IOException {
        if (tokens.remove(value) != null) {
            save();
        }
    }

    private void save() throws IOException {
        backend.json().writerWithDefaultPrettyPrinter().writeValue(tokensFile.toFile(), tokens);
    }
}
