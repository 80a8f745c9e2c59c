package com.mibetec.collectionagent;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void seedAgentReachesMainMenu() {
        MainView main = login();
        assertEquals("Demo Chits Pvt Ltd", ((TextView) main.findViewById(R.id.person_name)).getText().toString());
    }
}
