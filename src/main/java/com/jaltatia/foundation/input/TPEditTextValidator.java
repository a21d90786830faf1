package com.jaltatia.foundation.input;

/**
 * Checks the text of a TPCommonEditText. The edit text runs it as the user types and when the
 * field loses focus, and shows the result's message under the field when the check fails.
 */
public interface TPEditTextValidator {

    /**
     * @param editText    the field being checked
     * @param textToCheck its current text
     * @return the result, or null when there is nothing to report (counts as valid)
     */
    SanityCheckResult validate(TPCommonEditText editText, String textToCheck);

    /**
     * Result of one check: errorCode 0 or above passes (for passwords it also carries the
     * strength level), a negative errorCode fails and errorMsg says why.
     */
    class SanityCheckResult {
        public int errorCode;
        public String errorMsg;

        public SanityCheckResult(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            return "SanityCheckResult{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
        }
    }
}
