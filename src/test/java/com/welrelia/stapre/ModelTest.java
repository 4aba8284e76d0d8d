package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrelia.stapre.model.AdModel;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The models the pages rest on, and the tab's back. */
public class ModelTest extends AppRun {
    static Object[] request(String path, HashMap<String, String> post) {
        Object[] answer = new Object[3];
        NetworkModel.makeRequest(DataModel.apiLink(path), post, (status, array, object) -> {
            answer[1] = array;
            answer[2] = object;
            answer[0] = status;
        });
        await(() -> answer[0] != null);
        return answer;
    }

    static boolean logged(String line) {
        return ShadowLog.getLogsForTag("dd").stream().anyMatch(log -> log.msg.equals(line));
    }

    @Test
    public void answersAreReadAsArrayOrObjectOrNothingAndValuesMakeAPost() {
        launch();
        Object[] array = request("ad/1/category", new HashMap<>());
        assertEquals(1, array[0]);
        assertEquals(3, ((JSONArray) array[1]).length());
        assertTrue(logged("GET http://localhost:8631/ad/1/category"));
        Object[] object = request("user/1/get", null);
        assertEquals(1, object[0]);
        assertEquals(0, ((JSONArray) object[1]).length());
        assertTrue(((JSONObject) object[2]).has("point"));
        Object[] page = request("news/1/get", null);
        assertEquals(0, page[0]);
        assertEquals(0, ((JSONObject) page[2]).length());
        HashMap<String, String> post = new HashMap<>();
        post.put("gender", "f");
        request("user/1/property", post);
        assertTrue(logged("POST http://localhost:8631/user/1/property"));
        assertEquals("f", user().optJSONObject("property").optString("gender"));
        assertEquals(0, request("user/1/none", post)[0]);
        assertEquals(0, request("user/1/none", null)[0]);
    }

    @Test
    public void adCompleteCreditsTheAdOnce() {
        launch();
        for (boolean existed : new boolean[] {true, false}) {
            boolean[] done = {false};
            AdModel.adComplete(5, existed, status -> done[0] = true);
            await(() -> done[0]);
        }
        assertEquals(100, user().optInt("point"));
        assertEquals(1, api("user/1/history/earned/all", null).optJSONArray("rows").length());
    }

    @Test
    public void tabBackPopsToThePreviousPageAndFinishesAtTheFirst() {
        launch();
        tap(page("InfoActivity"), "ためる");
        BaseActivity.TabInfo.back(false);
        assertTrue(shown(page("InfoActivity"), R.id.pointText));
        assertFalse(BaseActivity.TabInfo.isFinishing());
        BaseActivity.TabInfo.back(false);
        assertTrue(BaseActivity.TabInfo.isFinishing());
    }
}
