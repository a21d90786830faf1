// Stand-in for the input checks of the maker's native SDK (sanityCheck*Native): one rule per field
// name the screens pass ("username", "password", "email", ...). errorCode 0 or above passes (for a
// new password it is the strength, 5 weak, 4 middle, 3 strong; a valid email is 1 and a valid phone
// number 2, and an account id is 1 when it is an email and 2 when it is a phone number); -1 empty,
// -2 a character the field does not take and -4 too long (the edit texts block such input), -3 too
// short (still being typed), -5 malformed.
package stubs.nativesdk;

import com.jaltatia.foundation.input.TPEditTextValidator.SanityCheckResult;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

final class SanityChecks {

    private static final Pattern ACCOUNT_CHARS = Pattern.compile("[A-Za-z0-9_.@\\-]*");
    private static final Pattern PRINTABLE_ASCII = Pattern.compile("[\\x21-\\x7e]*");
    private static final Pattern PRINTABLE_ASCII_SPACE = Pattern.compile("[\\x20-\\x7e]*");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    private static final Pattern DIGITS = Pattern.compile("[0-9]*");
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?)*");

    private SanityChecks() {
    }

    static SanityCheckResult ok() {
        return new SanityCheckResult(0, "");
    }

    static SanityCheckResult error(int code, String msg) {
        return new SanityCheckResult(code, msg);
    }

    /** sanityCheckVMS / sanityCheckVMSCloud / sanityCheckCloud: (text, field, unused, scene). */
    static SanityCheckResult check(String text, String field, String scene) {
        String s = text == null ? "" : text;
        String f = field == null ? "" : field;
        boolean login = "login".equals(scene);
        switch (f) {
            case "username":
            case "cloudUserName":
                if (s.isEmpty()) return error(-1, "Please enter the account.");
                if (!ACCOUNT_CHARS.matcher(s).matches()) return error(-2, "The account may contain only letters, digits and _ . @ -");
                if (s.length() > 64) return error(-4, "The account is too long (at most 64 characters).");
                if (!"cloudUserName".equals(f)) return ok();
                if (EMAIL.matcher(s).matches()) return new SanityCheckResult(1, "");
                if (DIGITS.matcher(s).matches() && s.length() >= 5 && s.length() <= 20) return new SanityCheckResult(2, "");
                return error(-5, "Please enter an email address or a phone number.");
            case "password":
            case "oldPassword":
            case "newPassword":
                if (s.isEmpty()) return error(-1, "Please enter the password.");
                if (!PRINTABLE_ASCII.matcher(s).matches()) return error(-2, "The password may contain only letters, digits and symbols.");
                if (s.length() > 64) return error(-4, "The password is too long (at most 64 characters).");
                if (login || "oldPassword".equals(f)) return ok();
                if (s.length() < 6) return error(-3, "The password must have at least 6 characters.");
                return new SanityCheckResult(strength(s), "");
            case "email":
                if (s.isEmpty()) return error(-1, "Please enter the email address.");
                if (s.length() > 64) return error(-4, "The email address is too long.");
                if (!EMAIL.matcher(s).matches()) return error(-5, "Invalid email address.");
                return new SanityCheckResult(1, "");
            case "phone":
                if (s.isEmpty()) return error(-1, "Please enter the phone number.");
                if (!DIGITS.matcher(s).matches()) return error(-2, "The phone number may contain only digits.");
                if (s.length() > 20) return error(-4, "The phone number is too long.");
                if (s.length() < 5) return error(-3, "The phone number is too short.");
                return new SanityCheckResult(2, "");
            case "veriCode":
            case "vCode":
                if (s.isEmpty()) return error(-1, "Please enter the verification code.");
                if (!DIGITS.matcher(s).matches()) return error(-2, "The verification code has only digits.");
                if (s.length() > 8) return error(-4, "The verification code is too long.");
                if (s.length() < 4) return error(-3, "The verification code is too short.");
                return ok();
            case "realName":
            case "deviceName":
            case "uName":
            case "uCompany":
            case "uAddress":
            case "uSecurityCode":
            case "description":
                if (s.isEmpty() && !"description".equals(f)) return error(-1, "This field cannot be empty.");
                if (s.length() > ("description".equals(f) || "uAddress".equals(f) ? 128 : 32)) return error(-4, "Too long.");
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isISOControl(s.charAt(i))) return error(-2, "Invalid character.");
                }
                return ok();
            default:
                return s.length() > 128 ? error(-4, "Too long.") : ok();
        }
    }

    static SanityCheckResult checkIp(String text) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) return error(-1, "Please enter the IP address.");
        if (IPV4.matcher(s).matches() || (HOST.matcher(s).matches() && s.length() <= 253 && !DIGITS.matcher(s.replace(".", "")).matches())) {
            return ok();
        }
        return error(-5, "Invalid IP address or domain name.");
    }

    static SanityCheckResult checkPort(String text) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) return error(-1, "Please enter the port.");
        if (!DIGITS.matcher(s).matches()) return error(-2, "The port may contain only digits.");
        if (s.length() > 5) return error(-4, "The port must be between 1 and 65535.");
        int port = Integer.parseInt(s);
        if (port < 1 || port > 65535) return error(-5, "The port must be between 1 and 65535.");
        return ok();
    }

    static SanityCheckResult checkPhone(String text) {
        return check(text, "phone", "");
    }

    /**
     * devSanityCheck: the screens pass (text, field, action, module), e.g. (text, "ssid", "connect",
     * "onboarding"), (text, "key", "default_ap", "wlan") and (text, "name", "set_preset", "preset").
     */
    static SanityCheckResult checkDevice(String text, String field, String action, String module) {
        String s = text == null ? "" : text;
        String f = field == null ? "" : field;
        switch (f) {
            case "ssid":
                if (s.isEmpty()) return error(-1, "Please enter the Wi-Fi name.");
                if (s.getBytes(StandardCharsets.UTF_8).length > 32) return error(-4, "The Wi-Fi name is too long (at most 32 bytes).");
                return ok();
            case "key":
                if (s.isEmpty()) return error(-1, "Please enter the Wi-Fi password.");
                if (!PRINTABLE_ASCII_SPACE.matcher(s).matches()) return error(-2, "The Wi-Fi password may contain only letters, digits and symbols.");
                if (s.length() > 64) return error(-4, "The Wi-Fi password is too long (at most 64 characters).");
                if (s.length() < 8) return error(-3, "The Wi-Fi password must have at least 8 characters.");
                return ok();
            case "name":
                if (s.isEmpty()) return error(-1, "Please enter a name.");
                if (s.length() > 32) return error(-4, "Too long.");
                for (int i = 0; i < s.length(); i++) {
                    if (Character.isISOControl(s.charAt(i))) return error(-2, "Invalid character.");
                }
                return ok();
            default:
                return check(s, f, module);
        }
    }

    /** 5 weak, 4 middle, 3 strong (the levels the strength view reads), from the classes of character. */
    private static int strength(String s) {
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLowerCase(c)) lower = true;
            else if (Character.isUpperCase(c)) upper = true;
            else if (Character.isDigit(c)) digit = true;
            else other = true;
        }
        int classes = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (classes >= 3 && s.length() >= 8) return 3;
        if (classes >= 2) return 4;
        return 5;
    }
}
