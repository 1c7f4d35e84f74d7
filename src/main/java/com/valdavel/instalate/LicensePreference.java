/*
 * Preference that shows a license text in a dialog when tapped. Each constructor given an
 * AttributeSet reads the custom attributes, sets the summary and builds an AlertDialog whose
 * message depends on the license code; the click listener then shows a new dialog from that
 * builder. The context-only constructor skips this step, so that preference has no summary text
 * from attributes and no dialog.
 */
package com.valdavel.instalate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

public class LicensePreference extends Preference {
    public LicensePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public LicensePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public LicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LicensePreference(Context context) {
        super(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LicensePreference);
        int license = a.getInteger(R.styleable.LicensePreference_license, -1);
        String copyrightYear = a.getString(R.styleable.LicensePreference_year);
        String copyrightHolder = a.getString(R.styleable.LicensePreference_holder);
        String summary = a.getString(R.styleable.LicensePreference_summary);
        // All values are read into locals before recycle, since the TypedArray must not be used
        // after it is recycled.
        a.recycle();

        // A missing license attribute reads as the default -1, so the exception fires for an
        // absent or negative value.
        if (license < 0) { // attr/license
            throw new IllegalStateException("Mandatory attribute 'license' missing");
        }
        // The placeholders fill the MIT notice when the year or holder is absent.
        if (copyrightYear == null) {
            copyrightYear = "<year>";
        }
        if (copyrightHolder == null) {
            copyrightHolder = "<author>";
        }
        if (summary == null) {
            summary = "";
        }
        setSummary(summary);
        setIconSpaceReserved(false);

        // The title is read once here, so a later title change does not reach the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(this.getTitle())
                .setPositiveButton(R.string.Close,
                        (DialogInterface dialog, int id) -> dialog.dismiss());

        // Code 0 builds the MIT text from the year and holder, and code 1 uses the Apache 2 text;
        // any other code leaves the dialog with only a title and a Close button.
        switch (license) {
            case 0: // mit
                builder.setMessage(LicenseUtils.mit(copyrightYear, copyrightHolder));
                break;
            case 1: // apache2
                builder.setMessage(LicenseUtils.apache2());
                break;
            default:
                break;
        }

        // Returning true marks the click as handled.
        setOnPreferenceClickListener((Preference preference) -> {
            builder.create().show();
            return true;
        });

    }
}
