package stubs.smartcard;

/**
 * Part of the stand-in for PC/SC smart-card readers: hex text to bytes for the control files.
 */
final class Hex {

    private Hex() {
    }

    static byte[] decode(String hex) {
        String digits = hex.replaceAll("\\s", "");
        if (digits.isEmpty() || digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Not a hex byte string: " + hex);
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
