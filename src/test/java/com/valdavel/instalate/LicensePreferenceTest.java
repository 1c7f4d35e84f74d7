/*
 * Checks LicensePreference by building it from an attribute set rather than a layout, clicking it,
 * and reading the AlertDialog it shows. Each test gets a fresh activity from setUp.
 * clickForMessage performs the click, runs the main looper until the dialog is showing, and
 * returns the dialog's message text for the assertions.
 */
package com.valdavel.instalate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LicensePreferenceTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Always sets a title, which becomes the dialog heading. The license attribute is added only
     * when it is non-null, so requiresLicence can leave it out.
     */
    private static AttributeSetBuilder attrs(String license) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.title, "Licence");
        return license == null ? builder : builder.addAttribute(R.attr.license, license);
    }

    /** Clicks the preference and returns the message of the dialog that it shows. */
    private String clickForMessage(LicensePreference preference) {
        preference.performClick();
        // The dialog is shown by posted main-looper work, so the looper must run before it can be
        // read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsMitLicenceInDialog() {
        LicensePreference preference = new LicensePreference(activity, attrs("mit")
                .addAttribute(R.attr.year, "2021")
                .addAttribute(R.attr.holder, "Jane Roe")
                .addAttribute(R.attr.summary, "Used under MIT")
                .build());
        // The summary attribute is shown unchanged as the preference summary.
        assertEquals("Used under MIT", preference.getSummary());

        String message = clickForMessage(preference);
        assertTrue(message.startsWith("MIT License"));
        assertTrue(message.contains("Copyright (c) 2021 Jane Roe\n"));

        // This is the same dialog that clickForMessage just read the message from.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Licence", title.getText().toString());
        Button close = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        // Clicking the positive "Close" button, then running the looper, dismisses the dialog.
        close.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showsApacheLicence() {
        String message = clickForMessage(new LicensePreference(activity, attrs("apache2").build()));
        assertTrue(message.contains("Apache License, Version 2.0"));
        assertFalse(message.contains("MIT"));
    }

    @Test
    public void fillsMissingYearAndHolder() {
        String message = clickForMessage(new LicensePreference(activity, attrs("mit").build()));
        assertTrue(message.contains("Copyright (c) <year> <author>\n"));
    }

    @Test
    public void requiresLicence() {
        // A missing license attribute fails in the constructor, before any click.
        assertThrows(IllegalStateException.class,
                () -> new LicensePreference(activity, attrs(null).build()));
    }
}
