/*
 * Runs the Beam activity under Robolectric with a simulated NFC adapter and checks what it
 * registers and what it reports to Unity. Each test goes through start, which sets the NFC
 * hardware flag and the system feature to the same value, confirms the intent resolves to Beam,
 * and then drives the activity through setup. Reports to Unity are read back from the log tag
 * "Unity", where UnitySendMessage joins object, method and message with single spaces.
 */
package com.evrera.nfclibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeamTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Beam start(Intent intent, boolean nfcHardware) {
        ShadowNfcAdapter.setNfcHardwareExists(nfcHardware);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfcHardware);
        // Fails early if the manifest does not route this intent to Beam, since buildActivity
        // would otherwise run an activity the system never picks.
        assertEquals(Beam.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(Beam.class, intent).setup().get();
    }

    private Beam launch(boolean nfcHardware) {
        return start(context.getPackageManager().getLaunchIntentForPackage("com.evrera.nfclibrary"), nfcHardware);
    }

    private static ShadowNfcAdapter adapter(Beam beam) {
        return shadowOf(NfcAdapter.getDefaultAdapter(beam));
    }

    private static String unityWasTold() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Only the newest entry counts, so each assertion sees just the latest report; with no
        // entries, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startRegistersCallbacksAndAsksToEnableNfc() {
        Beam beam = launch(true);
        assertSame(beam, Beam.activity);
        assertSame(beam, adapter(beam).getNdefPushMessageCallback());
        assertSame(beam, adapter(beam).getOnNdefPushCompleteCallback());
        // The simulated adapter starts disabled, so launching with hardware present should prompt
        // the user.
        assertEquals("Please enable NFC via Settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcStatusTellsFalseTrueOrNone() {
        Beam beam = launch(true);
        // Still disabled from launch, so the first report is false.
        beam.IsNfcEnabeled();
        assertEquals("NFC NfcStatus false", unityWasTold());
        adapter(beam).setEnabled(true);
        beam.IsNfcEnabeled();
        assertEquals("NFC NfcStatus true", unityWasTold());
        // With no hardware the answer is "none" rather than false.
        launch(false).IsNfcEnabeled();
        assertEquals("NFC NfcStatus none", unityWasTold());
    }

    @Test
    public void beamsRoomNameThenJoinsIt() {
        Beam beam = launch(true);
        // Until Unity supplies a room name, nothing is offered for pushing.
        assertNull(beam.createNdefMessage(null));
        beam.GetRoomNameFromUnity("Lobby");
        NdefRecord record = adapter(beam).getNdefPushMessageCallback().createNdefMessage(null).getRecords()[0];
        assertEquals("text/plain", record.toMimeType());
        assertEquals("Lobby", new String(record.getPayload()));
        // A completed push makes the sending side join the room it beamed.
        adapter(beam).getOnNdefPushCompleteCallback().onNdefPushComplete(null);
        assertEquals("NFC JoinRoom Lobby", unityWasTold());
    }

    @Test
    public void receivedRoomNameCreatesRoom() {
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "Lobby".getBytes()));
        Beam beam = start(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message}), false);
        beam.onResume();
        assertEquals("NFC CreateRoom Lobby", unityWasTold());
        // Setup and this extra resume together must send exactly one message, so the room is not
        // created twice.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }
}
