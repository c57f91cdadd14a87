package cn.mj.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

/**
 * Input rules of the login and register screens.
 */
public class Utils {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";

    private static final Random random = new Random();

    /** 11 digits starting with 1. */
    public static boolean phoneValidation(String phone) {
        return phone.matches("1\\d{10}");
    }

    /** 17 digits and a digit or X, with a real yyyyMMdd birth date from index 6. */
    public static boolean idNumberValidation(String idNumber) {
        if (!idNumber.matches("\\d{17}[0-9X]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(idNumber.substring(6, 14));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** 5-20 letters or digits. */
    public static boolean usernameValidationForLogin(String username) {
        return username.matches("[A-Za-z0-9]{5,20}");
    }

    /** 5-20 letters and digits, both present. */
    public static boolean usernameValidationForRegister(String username) {
        return usernameValidationForLogin(username)
                && username.matches(".*[A-Za-z].*") && username.matches(".*\\d.*");
    }

    /** 6-20 letters or digits. */
    public static boolean passwordValidation(String password) {
        return password.matches("[A-Za-z0-9]{6,20}");
    }

    /**
     * 8-10 random lowercase letters and digits, at least one of each, so it passes both the
     * register user name rule and the password rule.
     */
    public static String getRandomUserNameOrPassword() {
        int length = 8 + random.nextInt(3);
        char[] chars = new char[length];
        String all = LETTERS + DIGITS;
        for (int i = 0; i < length; i++) {
            chars[i] = all.charAt(random.nextInt(all.length()));
        }
        // one letter and one digit at two different random places
        int letterAt = random.nextInt(length);
        int digitAt = (letterAt + 1 + random.nextInt(length - 1)) % length;
        chars[letterAt] = LETTERS.charAt(random.nextInt(LETTERS.length()));
        chars[digitAt] = DIGITS.charAt(random.nextInt(DIGITS.length()));
        return new String(chars);
    }
}
