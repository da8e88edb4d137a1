/*
 * A login form that fills in the domain, join code and user name saved in default shared
 * preferences, then asks the user to pick a role from a three-button radio group. On submit with a
 * role chosen, it saves the three fields back under the same keys and opens MainActivity. The
 * intent carries the field texts and the role's numeric type. The chosen role lives in a
 * one-element array, so both the radio listener and the click listener can read and change it.
 */
package com.brarinor.bjy_live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.livecore.context.LPConstants;
import com.brarinor.bjy_live.utils.FinalParamsInterface;

public class JoinLoginActivity extends AppCompatActivity implements FinalParamsInterface {

    Context context;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_login);
        context = this;
        // The keys read here are the same ones the submit handler writes, so each visit shows the
        // last values submitted.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(JoinLoginActivity.this);
        final EditText customDomainET = findViewById(R.id.custom_domain_et);
        final EditText joinCodeET = findViewById(R.id.join_code_et);
        final EditText pwJoinCodeET = findViewById(R.id.pw_join_code_et);
        String customDomain = sharedPreferences.getString("CUSTOM_DOMAIN", "");
        String joinCode = sharedPreferences.getString("JOIN_CODE", "");
        String userName = sharedPreferences.getString("USER_NAME", "");
        customDomainET.setText(customDomain);
        joinCodeET.setText(joinCode);
        pwJoinCodeET.setText(userName);
        RadioGroup radioGroup = findViewById(R.id.login_identity_group);
        // A lambda cannot reassign a local, so the role sits in an array slot; Visitor stands for
        // no choice made yet.
        final LPConstants.LPUserType[] userType = {LPConstants.LPUserType.Visitor};
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Roles are matched by the buttons' positions in the group: first Teacher, second
            // Assistant, third Student. Reordering the layout's buttons changes this mapping, and
            // any other id leaves the role unchanged.
            if (checkedId == radioGroup.getChildAt(0).getId()) {
                userType[0] = LPConstants.LPUserType.Teacher;
            } else if (checkedId == radioGroup.getChildAt(1).getId()) {
                userType[0] = LPConstants.LPUserType.Assistant;
            } else if (checkedId == radioGroup.getChildAt(2).getId()) {
                userType[0] = LPConstants.LPUserType.Student;
            }
        });
        Button submit = findViewById(R.id.login_btn);
        submit.setOnClickListener(v -> {
            // Submit does nothing except show a toast until one of the three roles is picked.
            if (userType[0] == LPConstants.LPUserType.Visitor) {
                Toast.makeText(this, "请选择一个身份", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("CUSTOM_DOMAIN", customDomainET.getText().toString());
                editor.putString("JOIN_CODE", joinCodeET.getText().toString());
                editor.putString("USER_NAME", pwJoinCodeET.getText().toString());
                // apply() writes in the background; the bundle below reads the same texts from the
                // fields again rather than from storage.
                editor.apply();
                Bundle bundle = new Bundle();
                bundle.putString("JOIN_CODE", joinCodeET.getText().toString());
                bundle.putString("USER_NAME", pwJoinCodeET.getText().toString());
                bundle.putString("CUSTOM_DOMAIN", customDomainET.getText().toString());
                // The role is passed as its int from getType(), not as the enum.
                bundle.putInt("USER_TYPE", userType[0].getType());
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtras(bundle);
                // This activity is not finished, so going back from MainActivity returns to the
                // filled form.
                startActivity(intent);
            }
        });
    }
}
