/*
 * An ad-listing page. On refresh it loads the user's coin count into a header and three message
 * fields, then fetches ad categories into a horizontal list. Once categories arrive, it loads the
 * ads of one category into a vertical list. Tapping an ad opens its detail page inside the info
 * tab. A dim overlay serves as a game menu: `_game_on` tracks whether it is open, and
 * `backPressed` closes it instead of leaving.
 */
package com.welrelia.stapre;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.welrelia.stapre.model.AdAdaptor;
import com.welrelia.stapre.model.AdCategoryAdaptor;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdActivity extends Page {
  
  protected int _removed = 0;
  protected int _fixed = 0;
  protected String previous = "";
  /**
   * Ads in display order; the ad adaptor is built from this list, so a list position indexes
   * straight into it.
   */
  protected List<JSONObject> rows = new ArrayList<JSONObject>();
  /**
   * Replaced with a new list on each category load; category taps index into whichever list is
   * current.
   */
  protected List<JSONObject> rows_category = new ArrayList<JSONObject>();
  protected List<JSONObject> special = new ArrayList<JSONObject>();
  protected ArrayList<String> categoryName = new ArrayList<String>();
  
  /**
   * True only while the dim game overlay is showing; every handler that hides the overlay resets
   * it.
   */
  public boolean _game_on = false;
  /**
   * The icon currently drawn in its "on" state, so the next tap can revert it.
   */
  public ImageView previousIcon;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ad);
    
    TextView title = (TextView) findViewById(R.id.title);
    title.setText("コインをためてスタンプをもらおう");
  }
  
  @Override
  public void onRefresh(View view) {
    // Both calls below start their own network requests; the category load ends by calling
    // `setAd`, which fills the ad list.
    super.onRefresh(view);
    setData();
    loadCategory();
  }
  
  protected void setPoint() {
    TextView point = (TextView) findViewById(R.id.pointText);
    // Shows the coin count with a unit suffix, for example 120 becomes "120枚".
    point.setText(String.valueOf(user.point) + "枚");
  }
  
  public void icon_click(View view) {
    // Only one icon is highlighted at a time: the previous one is reverted before the tapped view
    // takes the "on" image.
    if (previousIcon != null) {
      previousIcon.setImageResource(R.drawable.tameru);
    }
    ImageView current = (ImageView) view;
    current.setImageResource(R.drawable.tameru_on);
    previousIcon = current;
  }
  
  protected void loadCategory() {
    
    final AdActivity activity = this;
    final HorizontalListView list = (HorizontalListView) findViewById(R.id.category);
    
    // The listener is attached before any data arrives and reads `rows_category` at tap time, so
    // it always sees the latest loaded list.
    list.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> a, View view, int position, long id) {
        JSONObject result = activity.rows_category.get(position);
        try {
          // A category without an "id" raises `JSONException`, which is swallowed, so the tap does
          // nothing.
          activity.setAd(Integer.valueOf(result.getString("id")));
        } catch (JSONException e) {
        }
      }
    });
    
    String path = DataModel.apiLink("ad/1/category");
    NetworkModel.makeRequest(path, null, new NetworkModel.callbackNetworkQueue() {
      @Override
      public void run(Integer statusCode, JSONArray result, JSONObject body) {
        // A fresh list is assigned rather than cleared, and the adaptor below is built on this new
        // list.
        activity.rows_category = new ArrayList<JSONObject>();
        for (int i = 0; i < result.length(); i++) {
          try {
            activity.rows_category.add(result.getJSONObject(i));
          } catch (JSONException e) {
            // Entries that are not JSON objects are skipped, so positions follow only the kept
            // entries.
            continue;
          }
        }
        AdCategoryAdaptor adaptor = new AdCategoryAdaptor(activity, 0, activity.rows_category);
        list.setAdapter(adaptor);
        adaptor.parentActivity = activity;
        // With an empty response no category is selected and the ad list stays as it was.
        // Otherwise the ads of the category that showCategory asked for, else of the first one,
        // are loaded straight away.
        String category = activity.getIntent().getStringExtra("category");
        if (result.length() > 0) {
          try {
            activity.setAd(Integer.valueOf(category != null ? category : result.getJSONObject(0).getString("id")));
          } catch (JSONException e) {
          }
        }
      }
    });
  }
  
  protected void setData() {
    final UserModel user = this.user;
    final AdActivity activity = this;
    user.loadData(new UserModel.callbackUser() {
      @Override
      public void run(Integer error) {
        // `setPoint` is called first, and then the same field is set again below with the bare
        // number.
        activity.setPoint();
        TextView point = (TextView) findViewById(R.id.pointText);
        point.setText(String.valueOf(user.point));
        String[] data = new String[3];
        // Fewer than 100 coins shows how many are missing, e.g. 30 gives "あと", "70", "枚で…".
        // Otherwise it shows whole stamps earned by integer division, e.g. 250 gives "2".
        if (user.point < 100) {
          data[0] = "あと";
          data[1] = String.valueOf(100 - user.point);
          data[2] = "枚でスタンプ1個プレゼント！";
        } else {
          data[0] = "スタンプ";
          data[1] = String.valueOf(user.point / 100);
          data[2] = "個プレゼント♪";
        }
        for (int i = 0; i < 3; i++) {
          // Looks up the ids pointText1 to pointText3 by name at run time, so the layout must
          // define all three.
          int id = getResources().getIdentifier("pointText" + String.valueOf(i + 1), "id", getApplicationContext().getPackageName());
          TextView text = (TextView) findViewById(id);
          text.setText(data[i]);
        }
      }
    });
  }
  
  public void setAd(int id) {
    
    final AdActivity activity = this;
    final ListView list = (ListView) findViewById(R.id.listView_ad);
    
    // The listener is replaced on every call; it reads `rows` at tap time, matching the adaptor
    // built from the same list.
    list.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> a, View view, int position, long id) {
        try {
          JSONObject result = activity.rows.get(position);
          InfoTab parent = BaseActivity.TabInfo;
          Intent intent = new Intent(BaseActivity.self, AdDetail.class);
          // Each of these keys must be present in the ad object; a missing one throws
          // `JSONException` and the detail page is not opened.
          String[] params = {"id", "title", "subtitle", "url", "point", "type", "earned", "scheme"};
          for (int i = 0; i < params.length; i++) {
            intent.putExtra(params[i], result.getString(params[i]));
          }
          // The detail page runs inside the info tab's local activity manager, and its window view
          // replaces the tab's current view, so navigation stays within the tab.
          View view2 = parent.getLocalActivityManager().startActivity("AdDetail", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
          parent.replaceView(view2, "AdDetail");
        } catch (JSONException e) {
        }
      }
    });
    
    String path = DataModel.apiLink("ad/1/get/" + String.valueOf(id));
    NetworkModel.makeRequest(path, null, new NetworkModel.callbackNetworkQueue() {
      @Override
      public void run(Integer statusCode, JSONArray result, JSONObject body) {
        // The response is an array of one-key objects, each mapping a group name to its ads, and
        // only the first key of each is read. For example, [{"A":[a1,a2]},{"B":[]}] yields the
        // rows a1 and a2, and adds only "A" to `categoryName`, because empty groups are skipped.
        int length = result.length();
        // Cleared in place before refilling, so the old rows never mix with the new ones.
        activity.rows.clear();
        for (int i = 0; i < length; i++) {
          try {
            JSONObject tmp_result = result.getJSONObject(i);
            String name = tmp_result.keys().next();
            JSONArray ads = tmp_result.getJSONArray(name);
            if (ads.length() == 0) continue;
            for (int i2 = 0; i2 < ads.length(); i2++) {
              activity.rows.add(ads.getJSONObject(i2));
            }
            activity.categoryName.add(name);
          } catch (JSONException e) {
          }
        }
        // A new adaptor is created on each load, with the tab host activity as its context.
        AdAdaptor adaptor = new AdAdaptor(BaseActivity.self, 0, activity.rows);
        adaptor.notifyDataSetChanged();
        list.setAdapter(adaptor);
      }
    });
  }
  
  public void iconLink(View view) {
    // The view's tag must be a numeric string, since it becomes the category id.
    int tag = Integer.valueOf((String) view.getTag());
    showCategory(tag);
  }
  
  /**
   * Relaunches this page under the same activity id, with the category passed as an extra; when
   * the new instance refreshes, `loadCategory` reads it and loads that category instead of the
   * first one.
   */
  protected void showCategory(int id) {
    Intent intent = new Intent(BaseActivity.self, AdActivity.class);
    intent.putExtra("category", String.valueOf(id));
    View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("AdActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    BaseActivity.TabInfo.replaceView(view, "AdActivity");
  }
  
  public void go_game(View view) {
    // Shows the dim game overlay and records it, so that back presses close it first.
    _game_on = true;
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.VISIBLE);
  }
  
  public void game_cancel(View view) {
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_box(View view) {
    // Opens the box game inside the info tab, then hides the overlay.
    Intent intent = new Intent(BaseActivity.self, Game.class);
    View view2 = BaseActivity.TabInfo.getLocalActivityManager().startActivity("Game", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    BaseActivity.TabInfo.replaceView(view2, "Game");
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_mogura(View view) {
    // Fills the game URL resource with the user's ID and opens it with `ACTION_VIEW`, outside this
    // app's tab; the overlay is hidden afterwards. The other game handlers below follow the same
    // steps with their own URL resource.
    String uri = String.format(MainActivity.self.getString(R.string.game_mogura_URL), user.ID);
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    startActivity(i);
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_fruit(View view) {
    String uri = String.format(MainActivity.self.getString(R.string.game_fruit_URL), user.ID);
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    startActivity(i);
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_dracon(View view) {
    String uri = String.format(MainActivity.self.getString(R.string.game_dracon_URL), user.ID);
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    startActivity(i);
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_judge(View view) {
    String uri = String.format(MainActivity.self.getString(R.string.game_judge_URL), user.ID);
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    startActivity(i);
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  public void go_kioku(View view) {
    String uri = String.format(MainActivity.self.getString(R.string.game_kioku_URL), user.ID);
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    startActivity(i);
    
    LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
    dim.setVisibility(View.GONE);
    _game_on = false;
  }
  
  @Override
  public boolean backPressed() {
    // Returns true only when the overlay is closed; with the overlay open it closes it and returns
    // false.
    boolean result = false;
    if (_game_on == false) {
      result = true;
    } else {
      game_cancel(null);
    }
    return result;
  }
}
