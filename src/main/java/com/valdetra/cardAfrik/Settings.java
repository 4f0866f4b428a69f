package com.valdetra.cardAfrik;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The switches and the game time that the other screens read from myPref. The game time is in
 * minutes; "5" means no countdown.
 */
public class Settings extends AppCompatActivity {
    Switch soundSwitch, messageSwitch, headlineSwitch;
    RadioGroup timeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        soundSwitch = (Switch) findViewById(R.id.soundSwitchId);
        messageSwitch = (Switch) findViewById(R.id.messageSwitchId);
        headlineSwitch = (Switch) findViewById(R.id.headlineSwitchId);
        timeGroup = (RadioGroup) findViewById(R.id.timeRadioGroupId);
        soundSwitch.setChecked("ON".equals(prefs.getString("prefSound", null)));
        messageSwitch.setChecked("ON".equals(prefs.getString("prefMessage", null)));
        headlineSwitch.setChecked("ON".equals(prefs.getString("prefHeadline", null)));
        RadioButton time = (RadioButton) timeGroup.findViewWithTag(prefs.getString("prefSetTime", null));
        time.setChecked(true);
    }

    public void saveSettings(View v) {
        RadioButton time = (RadioButton) findViewById(timeGroup.getCheckedRadioButtonId());
        String prefSetTime = (String) time.getTag();
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putString("prefSound", soundSwitch.isChecked() ? "ON" : "OFF");
        editor.putString("prefMessage", messageSwitch.isChecked() ? "ON" : "OFF");
        editor.putString("prefHeadline", headlineSwitch.isChecked() ? "ON" : "OFF");
        editor.putString("prefSetTime", prefSetTime);
        // the countdown restarts at the new length, as Continue on the result screens does
        if (!prefSetTime.equals("5")) {
            editor.putString("tempTime", Integer.toString(Integer.parseInt(prefSetTime) * 60));
        }
        editor.commit();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
