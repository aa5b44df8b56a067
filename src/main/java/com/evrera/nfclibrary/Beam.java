package com.evrera.nfclibrary;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that beams a room name over Android Beam and reports received and sent names back
 * to the Unity object "NFC".
 */
public class Beam extends UnityPlayerActivity implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {

    private NfcAdapter mAdapter;
    private String roomName;
    private String status;



    /**
     * Set in onCreate so Unity-side calls can reach the running instance; stays null before then.
     */
    public static Beam activity;
    public Beam() {
        super();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // No NFC hardware: callbacks are never registered and IsNfcEnabeled reports "none".
        if (mAdapter == null) return;

        if (!mAdapter.isEnabled()) {
            Toast.makeText(this, "Please enable NFC via Settings.", Toast.LENGTH_LONG).show();
        }

        // Register callback to set NDEF message
        mAdapter.setNdefPushMessageCallback(this, this);
        // Register callback to listen for message-sent success
        mAdapter.setOnNdefPushCompleteCallback(this, this);
    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {
        // Beam the room name received from Unity as a plain-text record
        String text = roomName;
        // Nothing is beamed before GetRoomNameFromUnity. Bytes use the platform default charset.
        if (text == null) return null;
        NdefRecord record = NdefRecord.createMime("text/plain", text.getBytes());
        NdefMessage msg = new NdefMessage(record);
        return msg;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Check to see that the Activity started due to an Android Beam

        Intent intent = getIntent();
        // Only an activity launched by an NDEF intent takes this path, once.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMessages =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage msg = (NdefMessage) rawMessages[0];

            // Reads only the first record of the first message, decoded with the default charset.
            status = new String(msg.getRecords()[0].getPayload());
            intent.setAction(null);

            UpdateRoomName();
        }



    }
    @Override
    public void onNdefPushComplete(NfcEvent event) {
        // Runs after a successful push, so the sender joins the room it just beamed.
        status = roomName;
        UnityPlayer.UnitySendMessage("NFC", "JoinRoom", status);

    }

    public void UpdateRoomName() {


        UnityPlayer.UnitySendMessage("NFC", "CreateRoom", status);
    }


    /**
     * Called from Unity to set the name that the next beam sends.
     */
    public void GetRoomNameFromUnity(String _roomName) {

        roomName = _roomName;
    }


    public void IsNfcEnabeled() {
        if (mAdapter == null)
        {
            UnityPlayer.UnitySendMessage("NFC", "NfcStatus", "none");
        }
        else if(!mAdapter.isEnabled()){
            UnityPlayer.UnitySendMessage("NFC", "NfcStatus", "false");
        }else{

            UnityPlayer.UnitySendMessage("NFC", "NfcStatus", "true");
        }
    }



}
