/*
 * Lets the signed-in user edit one profile value, chosen by the "type" extra as height, weight or
 * birth month, through number pickers placed into the container. onCreate reads the type, then
 * initContent inflates the matching picker layout and presets it from the user's stored fields.
 * finish converts the picked value back and saves it in the background. finish writes height and
 * weight in metres and kilograms, while height_unit and weight_unit pick the units shown and
 * entered. A successful save returns RESULT_OK and closes the screen; a failure goes to
 * doWithException and the screen stays open.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.fenvavo.s.app.ActivityStack;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.walkingpad.mvp.view.ChooseView;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class InfoChangeActivity extends BaseActivity {

  @BindView(R.id.topbar)
  QMUITopBar mTopBar;

  @BindView(R.id.container)
  FrameLayout container;
  /**
   * Set once in onCreate from the intent extra and read by both initContent and finish; it decides
   * which pickers get created, so the other picker fields stay null.
   */
  private String type;
  /**
   * Read from the user's height_unit in initContent, with "m" when empty, and saved back unchanged
   * in finish.
   */
  private String heightUnit;
  /**
   * Read from the user's weight_unit in initContent, with "kg" when empty, and saved back
   * unchanged in finish.
   */
  private String weightUnit;
  private ChooseView weightView;
  private ChooseView yearView,monthView;
  private ChooseView heightView;

  @Override protected int getLayoutId() {
    return R.layout.activity_info_change;
  }

  /**
   * Does nothing when no user is signed in. Each branch shows the loading indicator, puts the new
   * fields on the current user and saves in the background, and the callback hides the indicator
   * whether or not the save failed.
   */
  @OnClick(R.id.finish)
  public void finish(View v) {
    if (AVUser.getCurrentUser() != null) {
      switch (type) {
        case "height":
          showLoading();
          String height = "";
          if (heightUnit.equals("ft")) {
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // The picker index is in hundredths of a foot: 574 gives 5.74 ft / 3.28084 = 1.7496,
            // formatted as "1.75" with a point in every locale, as Float.valueOf reads it back.
            height = df.format(heightView.getSelectedValue() / 100f / 3.28084f);
          } else {
            // The metric picker holds centimetres, so 175 is stored as 1.75 metres.
            height = String.valueOf(heightView.getSelectedValue() / 100f);
          }
          AVUser.getCurrentUser().put("height_unit", heightUnit);
          AVUser.getCurrentUser().put("height", height);
          AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override public void done(AVException e) {
              hideLoading();
              if (e == null) {
                setResult(RESULT_OK);
                ActivityStack.getInstance().finishActivity(InfoChangeActivity.class);
              } else {
                doWithException(e);
              }
            }
          });
          break;
        case "weight":
          showLoading();
          String weight = "";
          if (weightUnit.equals("lb")) {
            // Converts pounds to the nearest whole kilogram: 154 lb / 2.2046225 = 69.85, stored
            // as "70", which shows again as 154 lb.
            weight = String.valueOf(Math.round(weightView.getSelectedValue() / 2.2046225f));
          } else {
            // In kilograms the picked value is stored without conversion.
            weight = String.valueOf(weightView.getSelectedValue());
          }
          AVUser.getCurrentUser().put("weight_unit", weightUnit);
          AVUser.getCurrentUser().put("weight", weight);
          AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override public void done(AVException e) {
              hideLoading();
              if (e == null) {
                setResult(RESULT_OK);
                ActivityStack.getInstance().finishActivity(InfoChangeActivity.class);
              } else {
                doWithException(e);
              }
            }
          });
          break;
        case "birth":
          showLoading();
          String birth="";
          // Months below 10 get a leading zero so that the month part has two digits; initContent
          // splits this string on "-" and reads each part back with Float.valueOf.
          if(monthView.getSelectedValue()<10){
            birth=yearView.getSelectedValue()+"-0"+monthView.getSelectedValue();
          }else{
            birth=yearView.getSelectedValue()+"-"+monthView.getSelectedValue();
          }
          AVUser.getCurrentUser().put("birth",birth);
          AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override public void done(AVException e) {
              hideLoading();
              if (e == null) {
                setResult(RESULT_OK);
                ActivityStack.getInstance().finishActivity(InfoChangeActivity.class);
              } else {
                doWithException(e);
              }
            }
          });
          break;
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    type = getIntent().getStringExtra("type");
    initContent();
  }

  /**
   * Builds only the section that matches type and sets its title. The height and weight pickers
   * are added only for a signed-in user, while the birth pickers are always added and fall back to
   * defaults.
   */
  private void initContent() {
    switch (type) {

      case "height":
        initTopBar(mTopBar, getString(R.string.height), TopBarStyle.TRANSLATE_WITH_DIVIDER,
            R.drawable.std_tittlebar_main_device_back_normal1);
        if (AVUser.getCurrentUser() != null) {
          View view = getLayoutInflater().inflate(R.layout.f_height, null);
          container.addView(view);

          heightView = view.findViewById(R.id.choose_height);
          heightView.setNumberType(5);
          heightUnit = TextUtils.isEmpty((String) AVUser.getCurrentUser().get("height_unit")) ? "m"
              : (String) AVUser.getCurrentUser().get("height_unit");
          // Stored height is in metres, so the metric picker takes centimetres: a saved 1.75
          // becomes 175 within the 120 to 220 range, and an empty value falls back to 1.75 m.
          if (heightUnit.equalsIgnoreCase("m")) {
            float height = TextUtils.isEmpty((String) AVUser.getCurrentUser().get("height")) ? 1.75f
                : Float.valueOf((String) AVUser.getCurrentUser().get("height"));
            heightView.init(120, 220, height * 100, 1, null);
            heightView.setIndicatorText("  " + getString(R.string.personal_unit_m));
          } else {
            // For feet the stored metres are converted first, so 1.75 m × 3.28084 = 5.74 ft is
            // shown as 574 within the 394 to 721 range; an empty value falls back directly to 5.74
            // ft.
            float currHeight =
                TextUtils.isEmpty((String) AVUser.getCurrentUser().get("height")) ? 5.74f
                    : Float.valueOf(AVUser.getCurrentUser().getString("height")) * 3.28084f;
            heightView.init(394, 721, currHeight * 100, 3, null);
            heightView.setIndicatorText("  " + getString(R.string.personal_unit_ft));
          }
          container.postInvalidate();
        }
        break;
      case "weight":
        initTopBar(mTopBar, getString(R.string.weight), TopBarStyle.TRANSLATE_WITH_DIVIDER,
            R.drawable.std_tittlebar_main_device_back_normal1);
        if (AVUser.getCurrentUser() != null) {
          View view = getLayoutInflater().inflate(R.layout.f_weight, null);
          container.addView(view);

          weightView = view.findViewById(R.id.choose_weight);
          weightView.setNumberType(1);
          weightUnit = TextUtils.isEmpty((String) AVUser.getCurrentUser().get("weight_unit")) ? "kg"
              : (String) AVUser.getCurrentUser().get("weight_unit");
          // Stored weight is in kilograms and is shown as is within the 20 to 110 range, with 70
          // when empty.
          if (weightUnit.equalsIgnoreCase("kg")) {
            float weight = TextUtils.isEmpty((String) AVUser.getCurrentUser().get("weight")) ? 70
                : Float.valueOf((String) AVUser.getCurrentUser().get("weight"));
            weightView.init(20, 110, weight, 1, null);
            weightView.setIndicatorText("  " + getString(R.string.personal_unit_kg));
          } else {
            // Pounds are derived from the stored kilograms, so 70 kg × 2.2046225 = 154.3 lb within
            // the 44 to 242 range; an empty value falls back to 154 lb.
            float currWeight =
                TextUtils.isEmpty((String) AVUser.getCurrentUser().get("weight")) ? 154
                    : Float.valueOf(AVUser.getCurrentUser().getString("weight")) * 2.2046225f;
            weightView.init(44, 242, currWeight, 2, null);
            weightView.setIndicatorText("  " + getString(R.string.personal_unit_lb));
          }
          container.postInvalidate();
        }
        break;
      case "birth":
        initTopBar(mTopBar, getString(R.string.personal_birth), TopBarStyle.TRANSLATE_WITH_DIVIDER,
            R.drawable.std_tittlebar_main_device_back_normal1);
        View view = getLayoutInflater().inflate(R.layout.f_birth, null);
        container.addView(view);
        yearView = view.findViewById(R.id.choose_year);
        monthView = view.findViewById(R.id.choose_month);
        // The stored birth is parsed only when a user is signed in and has a non-empty value;
        // otherwise both pickers start at year 1985 and month 1.
        if(AVUser.getCurrentUser() != null  && AVUser.getCurrentUser().get("birth") !=null && !TextUtils.isEmpty((String)AVUser.getCurrentUser().get("birth"))){
          String birth =(String) AVUser.getCurrentUser().get("birth");
          String [] births=birth.split("-");
          // A value such as "1985-03" splits into year 1985 and month 3, since Float.valueOf
          // accepts the leading zero.
          if(births.length==2){
            yearView.init(1930,2017,Float.valueOf(births[0]),1, null);
            monthView.init(1,12,Float.valueOf(births[1]),1, null);
          }else if(births.length==1){
            if(Float.valueOf(births[0])>12){
              yearView.init(1930,2017,Float.valueOf(births[0]),1, null);
              monthView.init(1,12,1f,1, null);
            }else{
              yearView.init(1930,2017,1985,1, null);
              monthView.init(1,12,Float.valueOf(births[0]),1, null);
            }
          }else{
            yearView.init(1930,2017,1985,1, null);
            monthView.init(1,12,1f,1, null);
          }
        }else{
          yearView.init(1930,2017,1985,1, null);
          monthView.init(1,12,1f,1, null);
        }
        monthView.setNumberType(1);
        monthView.setNumberType(1);
        container.postInvalidate();
        break;
    }
    // Runs for every type, after initTopBar has set the title.
    mTopBar.getTitleView(false).setTextColor(getResources().getColor(R.color.text_color2));
  }

}
