package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(AppRunner.class)
@AppRunner.App("distribution")
public class MainScreenFingerprintTest extends StartTestBase {

    /** A sales rep binds the device's fingerprint to his user from the menu and saves it. */
    @Test
    public void theFingerprintReadIsSavedForTheUser() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager reader = Shadows.shadowOf((FingerprintManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> mainClass = (Class<? extends Activity>) Class.forName("com.taldavik.distribution.Main");
        Activity main = Robolectric.buildActivity(mainClass).setup().get();
        settle();
        click(find(topDialogView(), "Add"));
        View field = topDialogView();
        ((Spinner) ((ViewGroup) edit(field, "Server").getParent()).getChildAt(1)).setSelection(1);
        edit(field, "Server").setText("127.0.0.1");
        edit(field, "Database name").setText("acc_fing" + System.currentTimeMillis() % 100000);
        edit(field, "User name").setText("acc");
        edit(field, "Password").setText("acc");
        click(find(field, "OK"));
        openRow(1);
        click(waitDialog("English"));
        click(waitDialog("OK"));
        click(waitFor(main, "Add user fingerprint"));
        Activity screen = Robolectric.buildActivity(ChangeFingerprint.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        reader.authenticationSucceeds();
        settle();
        String text = ((TextView) screen.findViewById(R.id.textFingerprint)).getText().toString();
        click(screen.findViewById(R.id.buttontSave));
        assertEquals(text, ArbDbSecurity.getIMEIFingerprint((com.dalvevex.arbdatabase.ArbDbStyleActivity) screen),
                Global.con().getValueStr("Users", "Mac", "GUID = '" + Global.userGUID + "'", ""));
    }
}
