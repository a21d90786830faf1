/*
 * Checks on a plain EditText that a ValidatingTextWatcher accepting only digits keeps valid
 * appends and undoes an invalid one, putting back the text from before that edit.
 */
package com.jaltatia.vms.common;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatingTextWatcherTest {

    @Test
    public void rejectedEditRestoresTheTextBeforeIt() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new ValidatingTextWatcher() {
            @Override
            public boolean isValid(CharSequence s) {
                // The empty string matches too, so an empty field counts as valid.
                return s.toString().matches("[0-9]*");
            }
        });
        edit.setText("12");
        edit.getText().append("3");
        assertEquals("123", edit.getText().toString());
        // Appending "x" makes "123x", which fails, so the text goes back to "123".
        edit.getText().append("x");
        assertEquals("123", edit.getText().toString());
    }
}
