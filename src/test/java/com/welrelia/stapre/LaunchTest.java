package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrelia.stapre.model.UserModel;

import org.junit.Test;

public class LaunchTest extends AppRun {
    @Test
    public void splashCallsUninstallOnceThenOpensTheTopPageInTheTab() throws Exception {
        BaseActivity base = launch();
        assertEquals("1", MainActivity.self.getSharedPreferences("preference", 0).getString("hasLaunched", ""));
        assertTrue(MainActivity.self.isFinishing());
        assertTrue(BaseActivity.TabInfo.getLocalActivityManager().getCurrentActivity() instanceof InfoActivity);
        assertTrue(shown(page("InfoActivity"), R.id.pointText));
        assertEquals("0", text(page("InfoActivity"), R.id.pointText));
        assertTrue(base.findViewById(R.id.listView1) != null);
        assertEquals("100000000001:com.welrelia.stapre", UserModel.sharedInstance().token);
    }
}
