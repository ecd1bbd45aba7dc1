/*
 * Loads the card types from the server as the form opens, fills the spinner with their names and
 * also broadcasts that answer to the game. The recharge button posts the signed-in user's name,
 * the stored server id, the chosen card's type, the serial and the pin to "recharge/card", then
 * broadcasts the answer and closes. The spinner's positions match the cards list because both are
 * built in the same order from the same answer.
 */
package vn.ixvalia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.ixvalia.core.api.SdkApi;
import vn.ixvalia.core.dao.Card;
import vn.ixvalia.core.dao.UserResponse;
import vn.ixvalia.core.extend.ServerIdManager;
import vn.ixvalia.core.util.ComplexPreferences;

/**
 * The SDK's payment form: a scratch-card recharge for the signed-in user, whose answer is
 * broadcast to the game.
 */
public class PaymentActivity extends Activity implements Constants {
    private Spinner spCardType;
    private EditText etSerial;
    private EditText etPin;
    /**
     * Starts empty and is replaced whole by each card-type answer; recharge indexes it by spinner
     * position.
     */
    private List<Card> cards = new ArrayList<Card>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_payment);
        spCardType = (Spinner) findViewById(R.id.sp_card_type);
        etSerial = (EditText) findViewById(R.id.et_serial);
        etPin = (EditText) findViewById(R.id.et_pin);
        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        // A null params makes SdkApi send a GET.
        SdkApi.call(this, "cardtype", null, new SdkApi.Callback() {
            @Override
            public void onResponse(String response) {
                sendBroadcast(new Intent(ACTION_CARD_TYPE).setPackage(getPackageName()).putExtra(RESPONSE, response));
                cards = Receiver.getListCard(response);
                List<String> names = new ArrayList<String>();
                for (Card card : cards) {
                    names.add(card.getName());
                }
                spCardType.setAdapter(new ArrayAdapter<String>(PaymentActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, names));
            }
        });
    }

    private void recharge() {
        // Serial and pin are both trimmed, so input made only of spaces counts as empty.
        String serial = etSerial.getText().toString().trim();
        String pin = etPin.getText().toString().trim();
        // Until the card types arrive, the spinner has no adapter and reports -1, so a recharge
        // before then stops at the toast.
        int position = spCardType.getSelectedItemPosition();
        if (serial.length() == 0 || pin.length() == 0 || position < 0) {
            Toast.makeText(this, R.string.sdk_fill_in, Toast.LENGTH_SHORT).show();
            return;
        }
        UserResponse user = ComplexPreferences.getComplexPreferences(this, null, MODE_PRIVATE)
                .getObject("LOGIN", UserResponse.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", user.getUsername());
        // getServerId returns "" when the game has never stored one, and that empty value is still
        // sent.
        params.put("serverId", new ServerIdManager(this).getServerId());
        params.put("type", cards.get(position).getType());
        params.put("serial", serial);
        params.put("pin", pin);
        SdkApi.call(this, "recharge/card", params, new SdkApi.Callback() {
            @Override
            public void onResponse(String response) {
                // Broadcast whatever status the answer has. On a network failure SdkApi skips this
                // callback, so the form stays open.
                sendBroadcast(new Intent(ACTION_RECHARGE_SCRATCH_CARD).setPackage(getPackageName())
                        .putExtra(RESPONSE, response));
                finish();
            }
        });
    }
}
