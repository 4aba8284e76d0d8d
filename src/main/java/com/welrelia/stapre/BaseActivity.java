/*
 * Hosts the app's single tab, "InfoTab", and a right-side sliding menu. It publishes itself, the
 * tab host and the menu in static fields, which other pages use to navigate. A menu row either
 * loads a page into `TabInfo` through `loadPage` or opens a static support page with a page name
 * and API path. The push switch in the menu sends its new state to the server and mirrors it into
 * the shared user model.
 */
package com.welrelia.stapre;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.HelperModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
    
  public static BaseActivity self;
  public static TabHost tabHost;
  public static SlidingMenu menu;
  public static InfoTab TabInfo;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.tab);
    // Stored before the menu and the tab are built, so that the static references used by menu
    // clicks are already set.
    self = this;
    
    setSlideMenu();
    setTab();
  }
  
  protected void setSlideMenu() {
    menu = new SlidingMenu(this);
    menu.setFadeDegree(0.35f);
    menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
    // Swiping on the content cannot open the menu; it opens and closes only through code.
    menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    menu.setMode(SlidingMenu.RIGHT);
    // The 75 dp offset is converted to pixels and leaves that much of the content visible beside
    // the open menu.
    menu.setRightBehindOffset(HelperModel.dp2px(75.0f));
    // This inflates the menu layout, so the push switch and the list lookups that follow must come
    // after it.
    menu.setSecondaryMenu(R.layout.menu_right);
    ((CompoundButton) findViewById(R.id.push)).setOnCheckedChangeListener(this);
    setRightMenu();
  }
  
  protected void setRightMenu() {
    // The two arrays are parallel by position. For example, position 7 gives "contact" and the API
    // path "page/1/contact", while position 4 maps to "news/1/get". Empty entries belong to rows
    // handled by `loadPage`.
    String list_array[] = { "トップ", "ためる", "交換", "マイページ", "お知らせ", "使い方ガイド", "招待コード入力", "お問い合わせ", "運営会社", "ご利用規約", "プライバシーポリシー" };
    final String page_array[] = { "", "", "", "", "news", "", "", "contact", "company", "term", "privacy" };
    
    
    ListView list = (ListView) findViewById(R.id.listView1);
    list.setAdapter(new ArrayAdapter<String>(this, R.layout.menu_right_row, R.id.row_textview1, list_array));
    
    list.setOnItemClickListener(new OnItemClickListener() {
      public void onItemClick(AdapterView<?> a, View view, int position, long id) {
        switch(position) {
          case 0:
            BaseActivity.self.loadPage(InfoActivity.class, "InfoActivity");
            break;
          case 1:
            BaseActivity.self.loadPage(AdActivity.class, "AdActivity");
            break;
          case 2:
            BaseActivity.self.loadPage(ExchangeActivity.class, "ExchangeActivity");
            break;
          case 3:
            BaseActivity.self.loadPage(MyActivity.class, "MyActivity");
            break;
          case 4:
          case 7:
          case 8:
          case 9:
          case 10: {
            String page = page_array[position];
            String api;
            if (page.equals("news")) {
              api = "news/1/get";
            } else {
              api = "page/1/" + page;
            }
            Intent intent = new Intent(self, SupportStatic.class);
            intent.putExtra("page", page);
            intent.putExtra("api", api);
            View view2 = BaseActivity.TabInfo.getLocalActivityManager().startActivity("SupportStatic", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
            BaseActivity.TabInfo.replaceView(view2, "SupportStatic");
            // Closes the menu after the support page replaces the tab's view.
            menu.showContent();
            break;
          }
          case 5:
            BaseActivity.self.loadPage(GuideActivity.class, "GuideActivity");
            break;
          case 6:
            BaseActivity.self.loadPage(InviteCode.class, "InviteCode");
            break;
        }
      }
    });
  }
  
  /**
   * Starts the class under the given id in `TabInfo`'s local activity manager with `CLEAR_TOP`,
   * swaps its window view into the tab, then closes the menu.
   */
  protected void loadPage(Class<?> load, String activity) {
    Intent intent = new Intent(BaseActivity.self, load);
    View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity(activity, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    BaseActivity.TabInfo.replaceView(view, activity);
    BaseActivity.menu.showContent();
  }
  
  protected void setTab() {
    // set tab
    TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
    
    // view of the infoIntent activity
    TabHost.TabSpec infoSpec = tabHost.newTabSpec("InfoTab");
    
    // The tab shows an empty label and no icon.
    infoSpec.setIndicator("", null);
    Intent infoIntent = new Intent(this, InfoTab.class);
    infoSpec.setContent(infoIntent);
    tabHost.addTab(infoSpec);
    
    // Kept in a static field so that other pages can reach the tab host.
    BaseActivity.tabHost = tabHost;
  }
  
  /**
   * A click handler that only closes the sliding menu.
   */
  public void closeMenu(View view) {
    BaseActivity.menu.showContent();
  }
  
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    HashMap<String, String> param = new HashMap<String, String>();
    // Sent as "1" or "0"; the same value is stored locally as an integer once the request answers.
    param.put("state", isChecked ? "1" : "0");
    String path = DataModel.apiLink("user/1/push");
    NetworkModel.makeRequest(path, param, new NetworkModel.callbackNetworkQueue() {
      @Override
      public void run(Integer statusCode, JSONArray result, JSONObject body) {
        UserModel user = UserModel.sharedInstance();
        // The local flag is set in the callback whatever the status code is.
        user.push = (isChecked ? 1 : 0);
      }
    });
  }
}
