/*
 * Holds the user's server-side state as one shared instance whose public fields mirror the API's
 * user record, keyed by the device's ANDROID_ID. loadData fetches user/1/get and copies matching
 * keys into fields by reflection. userSync posts token and gender and then reloads. updateProperty
 * and givePoint post one change each and pass back the status. Every call goes through
 * NetworkModel.makeRequest, so callbacks may wait until a connection exists.
 */
package com.welrelia.stapre.model;

import android.provider.Settings;

import com.welrelia.stapre.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
    private static UserModel instance = null;
    /**
     * Set only by sharedInstance; an instance made directly with new keeps it null.
     */
    public String ID;

    // callback
    public interface callbackUser {
        public abstract void run(Integer status);
    }

    public int point = 0;
    public int required = 0;
    public int gift = 0;
    public int push = 0;
    public String mail = "";
    public String gender = "";
    public String invite = "";
    public int stamp = 0;
    public int force = 0;
    public int tutorial = 0;
    public int recommend = 0;
    public int reviewed = 0;
    public int inviter_point = 0;
    public int invited_point = 0;
    public int active = 0;
    public String store_android = "";
    public int game = 0;
    public int register_enabled = 0;
    public int bounced = 0;
    public String token = "";
    public String top_image = "";
    public JSONObject top_ad = new JSONObject();
    public int ticker_update = 0;
    public int ticker_display = 0;
    public int requested = 0;
    public int earned = 0;
    public JSONObject property = new JSONObject();

    /**
     * The first call reads ANDROID_ID through MainActivity.self, so that activity must exist by
     * then.
     */
    public static UserModel sharedInstance() {
        if (instance == null) {
            instance = new UserModel();
            instance.ID = instance.uniqueID();
        }
        return instance;
    }

    public String uniqueID() {
        return android.provider.Settings.Secure.getString(MainActivity.self.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void loadData(final callbackUser callback) {
        final UserModel model = this;
        String url = DataModel.apiLink("user/1/get");
        // A null post map makes this a GET.
        NetworkModel.makeRequest(url, null, new NetworkModel.callbackNetworkQueue() {
            @Override
            public void run(Integer status, JSONArray json, JSONObject response) {
                // copy response values into the public fields of the same name
                String[] params = {"point", "required", "gift", "push", "store_android", "game", "mail", "gender", "invite", "stamp", "force", "tutorial", "recommend", "reviewed", "active", "register_enabled", "bounced", "top_image", "ticker_update", "inviter_point", "invited_point", "ticker_display", "requested", "earned"};
                // getField finds public fields only, and getType prints "int" for primitive ints,
                // so "point" is read with getInt and "mail" with getString. A missing key or wrong
                // type leaves the field's old value; names with no matching field are skipped.
                // After a failed request the response is empty, so nothing changes.
                for (int i=0; i<params.length; i++) {
                    try {
                        Field field = UserModel.class.getField(params[i]);
                        try {
                            if (field.getType().toString().equals("int")) {
                                field.set(model, response.getInt(params[i]));
                            } else {
                                field.set(model, response.getString(params[i]));
                            }
                        } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
                        }
                    } catch (NoSuchFieldException e) {
                    }
                }

                // property and top_ad hold JSON objects, so they are read apart from the loop and
                // written to the shared instance, which is model whenever loadData was called on
                // it.
                UserModel m = UserModel.sharedInstance();
                try {
                    m.property = response.getJSONObject("property");
                } catch (JSONException e) {
                }
                try {
                    m.top_ad = response.getJSONObject("top_ad");
                } catch (JSONException e) {
                }

                // The callback runs with the request's status, even after a failure.
                callback.run(status);
            }
        });
    }

    public void userSync(final callbackUser callback) {
        HashMap<String, String> post = new HashMap<String, String>();
        // String.valueOf turns a null token into the text "null".
        post.put("token", String.valueOf(token));
        post.put("gender", String.valueOf(gender));

        final UserModel model = this;
        String url = DataModel.apiLink("user/1/sync");
        NetworkModel.makeRequest(url, post, new NetworkModel.callbackNetworkQueue() {
            @Override
            public void run(Integer status, JSONArray json, JSONObject response) {
                // The reload runs whatever the sync returned, so the callback sees loadData's
                // status.
                model.loadData(callback);
            }
        });
    }

    public void updateProperty(String key, String value, final callbackUser callback) {
        HashMap<String, String> post = new HashMap<String, String>();
        // A single entry is enough to make NetworkModel send a POST.
        post.put(key, value);

        String url = DataModel.apiLink("user/1/property");
        NetworkModel.makeRequest(url, post, new NetworkModel.callbackNetworkQueue() {
            @Override
            public void run(Integer status, JSONArray json, JSONObject response) {
                callback.run(status);
            }
        });
    }

    public void givePoint(int val, String type, final callbackUser callback) {
        HashMap<String, String> post = new HashMap<String, String>();
        // The amount is sent as its decimal text, so 10 becomes "10".
        post.put("point", String.valueOf(val));
        post.put("type", type);

        String url = DataModel.apiLink("user/1/point");
        NetworkModel.makeRequest(url, post, new NetworkModel.callbackNetworkQueue() {
            @Override
            public void run(Integer status, JSONArray json, JSONObject response) {
                callback.run(status);
            }
        });
    }
}
