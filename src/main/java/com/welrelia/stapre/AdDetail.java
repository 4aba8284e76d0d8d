/*
 * Shows one ad's detail page from the intent extras that `AdActivity` fills in (id, title,
 * subtitle, url, point, type, earned, scheme). On refresh it loads the ad's HTML content and icon
 * by id, then decides whether the ad is already done. For "scheme" ads it combines a stored user
 * property with a check that the scheme is installed; for all other types it asks the server.
 * `_completeButton` swaps the state image and sets `_invalidate`, after which `adGet` no longer
 * opens the ad link. For "adcrops" ads the SDK is initialised in `onCreate`, before `adGet` can
 * use it.
 */
package com.welrelia.stapre;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrelia.stapre.model.AdModel;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.HelperModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.config.AdcConfig;
import net.adcrops.sdk.exception.AdcSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDetail extends Page {
  
  /**
   * Once set, stays true for this instance, and from then on `adGet` returns without opening
   * anything.
   */
  protected boolean _invalidate = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ad_detail);
    
    TextView title = (TextView) findViewById(R.id.title);
    title.setText("コインをためてスタンプをもらおう");
    
    Intent intent = getIntent();
    String type = intent.getStringExtra("type");
    // The "type" extra must be present, because `equals` is called on it directly.
    if (type.equals("adcrops")) {
      _adcrops();
    }
  }
  
  protected void _adcrops() {
    try {
      // A security exception from initialisation is ignored, and the config is applied regardless.
      AdcController.initialize(this);
    } catch (AdcSecurityException e) {
    }
    AdcConfig config = new AdcConfig();
    config.setSad("0");
    config.setSuid("0");
    AdcController.setConfig(config);
  }
  
  @Override
  public void onRefresh(View view) {
    super.onRefresh(view);
    
    // When offline, the page keeps whatever its views already show.
    if (!NetworkModel.connected) return;
    
    Intent intent = getIntent();
    
    final String id = intent.getStringExtra("id");
    final AdDetail detail = this;
    WebView webView1 = (WebView) findViewById(R.id.webView1);
    // Cookies are set before `loadUrl`, so that the content request carries them.
    NetworkModel.setCookie(webView1);
    // With a `WebViewClient` set, links followed inside the content load in this `WebView` rather
    // than in an external browser.
    webView1.setWebViewClient(new WebViewClient());
    webView1.loadUrl(DataModel.apiLink("ad/1/content/" + id));
    NetworkModel.handleLinks(webView1, this);
    
    TextView app = (TextView) findViewById(R.id.app);
    app.setText(intent.getStringExtra("title"));
    
    TextView category = (TextView) findViewById(R.id.category);
    category.setText(intent.getStringExtra("subtitle"));
    
    TextView point = (TextView) findViewById(R.id.point);
    point.setText(intent.getStringExtra("point"));
    
    ImageView icon = (ImageView) findViewById(R.id.icon);
    ImageLoader.getInstance().displayImage(DataModel.apiLink("ad/1/image/" + id), icon);
    
    final UserModel user = UserModel.sharedInstance();
    if (intent.getStringExtra("type").equals("scheme")) {
      // Each scheme has its own property with three states: absent (never checked), "0" (checked,
      // not installed) and "1" (completion reported).
      final String key = "existed_" + intent.getStringExtra("scheme");      
      // On the first visit, an installed scheme is reported with the flag true; otherwise "0" is
      // stored so later visits take the branch below.
      if (!user.property.has(key)) {
        if (HelperModel.schemeExist(intent.getStringExtra("scheme"))) {
          AdModel.adComplete(Integer.valueOf(id), true, new UserModel.callbackUser() {
            @Override
            public void run(Integer error) {
              // A failed report stores nothing, so the next visit reports again.
              if (error != 1) return;
              user.updateProperty(key, "1", new UserModel.callbackUser() {
                @Override
                public void run(Integer error) {
                }
              });
            }
          });
          // The button changes right away, without waiting for the report's result.
          _completeButton("installed", false);
        } else {
          user.updateProperty(key, "0", new UserModel.callbackUser() {
            @Override
            public void run(Integer error) {
              return;
            }
          });
        }
      } else {
        try {
          if (user.property.getString(key).equals("1")) {
            _completeButton("installed", false);
          } else {
            // Stored "0": check the scheme again and report with the flag false. Once reported,
            // "1" is stored and the button is updated with save set, which triggers a user sync.
            if (HelperModel.schemeExist(intent.getStringExtra("scheme"))) {
              AdModel.adComplete(Integer.valueOf(id), false, new UserModel.callbackUser() {
                @Override
                public void run(Integer error) {
                  if (error != 1) return;
                  user.updateProperty(key, "1", new UserModel.callbackUser() {
                    @Override
                    public void run(Integer error) {
                      detail._completeButton("complete", true);
                    }
                  });
                }
              });
            }
          }
        } catch (JSONException e) {
        }
      }
    } else {
      // For non-scheme ads the server decides: only an "earned" value of "yes" marks the ad
      // complete and triggers a sync; any other answer leaves the button as it is.
      NetworkModel.makeRequest(DataModel.apiLink("ad/1/earned/" + id), null, new NetworkModel.callbackNetworkQueue() {
        @Override
        public void run(Integer status, JSONArray result, JSONObject body) {
          try {
            if (body.getString("earned").equals("yes")) {
              detail._completeButton("complete", true);
            }
          } catch (JSONException e) {
          }
        }
      });
    }
  }
  
  /**
   * `state` is a drawable resource name, such as "installed" or "complete". `_invalidate` is set
   * first, so any later tap on the ad button is ignored, whatever image results.
   */
  public void _completeButton(String state, boolean save) {
    this._invalidate=true;
    ImageView adButton = (ImageView) findViewById(R.id.state);
    // resource names carry no file extension
    int id = getResources().getIdentifier(state, "drawable", getPackageName());
    adButton.setImageResource(id);
    if (save) {
      user.userSync(new UserModel.callbackUser() {
        @Override
        public void run(Integer error) {
          return;
        }
      });
    }
  }
  
  /**
   * Builds the outbound link from "type". A "scheme" ad opens its "url" extra. A "click" ad fills
   * the click URL resource with "id/userID" (id 12 and user 345 give "12/345"). Any other type
   * uses the AppDriver resource in the same way.
   */
  public void adGet(View view) {
    if (this._invalidate) return;
    
    String type = getIntent().getStringExtra("type");
    Intent i;
    if (type.equals("scheme")) {
      i = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url")));
    } else if (type.equals("click")) {
      String uri = String.format(MainActivity.self.getString(R.string.adClickURL), getIntent().getStringExtra("id") + "/" + user.ID );
      i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    } else {
      String uri = String.format(MainActivity.self.getString(R.string.adAppDriverURL), getIntent().getStringExtra("id") + "/" + user.ID );
      if (type.equals("adcrops")) {
        // The data list is requested before `getRecwr` is read, and that value is appended as the
        // query string.
        AdcController.requestDataList();
        uri = uri + "?" + AdcController.getRecwr();
      }
      i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }
    
    startActivity(i);
  }
  
}
