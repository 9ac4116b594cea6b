/*
 * Lists the supported languages, marks the saved choice, and on done applies the picked locale to
 * the app resources and restarts at the sign-in or home screen. initData builds the items and
 * finds the saved one, and initView hands them to the adapter. Row clicks move the single
 * selection and record its position in selectedIndex, which done reads. The choice is kept as JSON
 * under the "language" key through WalkingPadApplication, and changeAppLanguage reads it back from
 * there.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpad.mvp.entity.LanguageItem;
import com.fenvavo.s.walkingpadandroid.R;
import com.fenvavo.walkingpad.mvp.view.SimpleItemAdapter;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {
  @BindView(R.id.topbar)
  QMUITopBar mTopBar;
  /**
   * Position of the checked row; it stays 0 when no saved item matches, and done then applies the
   * first item.
   */
  private int selectedIndex = 0;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_language;
  }

  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;

  private ArrayList<LanguageItem> languageItems;
  private LanguageAdapter adapter;

  private void initData() {
    languageItems = new ArrayList<>();
    languageItems.add(new LanguageItem(getString(R.string.system), Locale.ENGLISH));
    languageItems.add(new LanguageItem(getString(R.string.en), Locale.ENGLISH));
    languageItems.add(new LanguageItem(getString(R.string.zh), new Locale("zh", "CN")));
    languageItems.add(new LanguageItem(getString(R.string.ja), new Locale("ja", "JP")));
    languageItems.add(new LanguageItem(getString(R.string.ko), new Locale("ko", "KR")));
    languageItems.add(new LanguageItem(getString(R.string.de), new Locale("de", "DE")));
    languageItems.add(new LanguageItem(getString(R.string.ru), new Locale("ru", "RU")));
    languageItems.add(new LanguageItem(getString(R.string.fr), new Locale("fr", "FR")));
    languageItems.add(new LanguageItem(getString(R.string.es), new Locale("es", "ES")));

    // When nothing is saved yet, the default JSON describes an item named "System" with the
    // English locale.
    LanguageItem savedItem =
        JSON.parseObject(WalkingPadApplication.get("language",
            JSON.toJSONString(new LanguageItem("System", Locale.ENGLISH))),
            LanguageItem.class);

    // Items are matched by display name: each match is flagged as selected and sets selectedIndex,
    // and every other item is cleared.
    for (int i = 0; i < languageItems.size(); i++) {
      LanguageItem item = languageItems.get(i);
      if (item.getCountryName().equals(savedItem.getCountryName())) {
        item.setSelect(true);
        selectedIndex = i;
      } else {
        item.setSelect(false);
      }
    }
  }

  private void initView() {
    initTopBar(mTopBar, getString(R.string.language), TopBarStyle.TRANSLATE_WITH_DIVIDER,
        R.drawable.std_tittlebar_main_device_back_normal1);
    mTopBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new LanguageAdapter(this, R.layout.item_language);
    adapter.setItems(languageItems);
    recyclerView.setAdapter(adapter);
  }

  @OnClick(R.id.done)
  public void done(View v) {
    // Notifies RxBus subscribers with IntValue(3) before any locale is changed.
    RxBus.getDefault().post(new Models.IntValue(3));
    Configuration configuration = getResources().getConfiguration();
    // Sets the locale directly from the selection, then stores the item so that changeAppLanguage,
    // which reads the stored item back, applies the same locale again.
    configuration.setLocale(adapter.getItems().get(selectedIndex).getLoc());
    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    WalkingPadApplication.set("language",JSON.toJSONString(adapter.getItems().get(selectedIndex)));
    changeAppLanguage();
    // Clearing the task drops every screen built with the old language; the new root is home when
    // a user is signed in and sign-in otherwise.
    startActivity(
        new Intent(this, AVUser.getCurrentUser() == null ? SignInActivity.class : HomeActivity.class
                )
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initData();
    initView();
  }

  private class LanguageAdapter extends SimpleItemAdapter<LanguageItem> {

    LanguageAdapter(Context context, int itemLayoutId) {
      super(context, itemLayoutId);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      // The check icon is visible only on the row whose item is flagged as selected.
      final LanguageItem item = items.get(position);
      holder.setText(R.id.country_name, item.getCountryName());
      holder.getView(R.id.iv_language)
          .setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
      holder.setOnItemClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Clearing every flag before setting the clicked one keeps a single selection, and
          // notifyDataSetChanged redraws all rows so the old check disappears.
          for (LanguageItem languageItem : getItems()) {
            languageItem.setSelect(false);
          }
          getItems().get(position).setSelect(true);
          selectedIndex = position;
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * Applies the locale of the stored item rather than the adapter's, so it must run after the item
   * has been saved; with nothing stored it uses English.
   */
  public void changeAppLanguage() {
    LanguageItem languageItem =
                    JSON.parseObject(WalkingPadApplication.get("language",
                            JSON.toJSONString(new LanguageItem("System", Locale.ENGLISH))),
                            LanguageItem.class);

    Resources resources = getResources();

    //获取屏幕的分辨率
    DisplayMetrics dm = resources.getDisplayMetrics();
    Configuration configuration = resources.getConfiguration();


    // setLocale is available from API 17, so older versions assign the public locale field
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.setLocale(languageItem.getLoc());
    } else {
      configuration.locale = languageItem.getLoc();
    }


    //更新应用程序资源文件
    resources.updateConfiguration(configuration, dm);
  }
}
