/*
 * Checks the static format rules for activation keys and PINs, and the PIN form's validateInput,
 * which normalises the PIN and sets errorMessage for the field that fails.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The format checks of activation keys (12 characters of pchar) and PINs (10), and the PIN form's messages. */
@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {

    @Test
    public void keyFormatIsTwelveCharactersOfTheAlphabetInAnyCase() {
        assertTrue(ActivationKey.isKeyFormatValid("ABCDEFGHJK23"));
        assertTrue(ActivationKey.isKeyFormatValid("abcdefghjk23"));
        // Lengths 11 and 13 are refused; only 12 passes.
        assertFalse(ActivationKey.isKeyFormatValid("ABCDEFGHJK2"));
        assertFalse(ActivationKey.isKeyFormatValid("ABCDEFGHJK234"));
        // '0' is refused here, and '1' below, while '2' and '3' pass, so not every digit is in the
        // allowed set.
        assertFalse(ActivationKey.isKeyFormatValid("ABCDEFGHJK20"));
        assertFalse(ActivationKey.isKeyFormatValid("ABCDEFGHJK-3"));
    }

    @Test
    public void pinFormatIsTenCharactersOfTheAlphabetAndThePhoneIsChecked() {
        assertTrue(PinActivation.isValidPin("ABCDEFGHJK"));
        assertTrue(PinActivation.isValidPin("abcdefghjk"));
        assertFalse(PinActivation.isValidPin("ABCDEFGHJ"));
        assertFalse(PinActivation.isValidPin("ABCDEFGHJKL"));
        assertFalse(PinActivation.isValidPin("ABCDEFGHJ1"));

        // validateInput removes the space and upper-cases the PIN before storing it in pin.
        PinActivation spaced = new PinActivation("abcde fghjk", "08012345678");
        assertTrue(spaced.validateInput());
        assertEquals("ABCDEFGHJK", spaced.pin);
        // Ten characters, but the last one, 'I', is outside the allowed set.
        PinActivation badPin = new PinActivation("ABCDEFGHJI", "08012345678");
        assertFalse(badPin.validateInput());
        assertEquals("You provided an invalid PIN. Please check and retry.", badPin.errorMessage);
        // A ten-digit phone number is refused where the eleven-digit one passes.
        PinActivation badPhone = new PinActivation("ABCDEFGHJK", "0801234567");
        assertFalse(badPhone.validateInput());
        assertEquals("You provided an invalid mobile number. Please correct it.", badPhone.errorMessage);
    }
}
