/*
 * Shows the admin start screen and routes clicks on its two buttons, through this activity as
 * their shared listener, to AdminMainActivity for editing station data or
 * AdminResearchMainActivity for research.
 */
package com.Pelvadex.NPRStations.Admin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Pelvadex.NPRStations.R;

public class AdminMainMenuActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Intent nextActivity;

        // Views with other ids start nothing; only the two buttons registered in onCreate reach
        // here.
        switch (v.getId()) {
            case R.id.edit_db:
                nextActivity = new Intent(this, AdminMainActivity.class);
                startActivity(nextActivity);
                break;
            case R.id.research:
                nextActivity = new Intent(this, AdminResearchMainActivity.class);
                startActivity(nextActivity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_main);

        findViewById(R.id.edit_db).setOnClickListener(this);
        findViewById(R.id.research).setOnClickListener(this);
    }


}
