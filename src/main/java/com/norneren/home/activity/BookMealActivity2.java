/*
 * Shows a canteen's weekly menu and lets the user choose which weekdays (Monday to Friday) to book
 * meals, then saves that choice to the server. onCreate starts two requests. The recipe query
 * always chains to the plan query, and the plan query always chains to the statistics query, which
 * ends the progress dialog that the recipe query opened. The canteen message query runs alongside
 * that chain. Every request posts to Constants.MT_JSON_SERVICE with a "cmd"/"action" pair plus the
 * user's cid and sid. Clicks on the meal texts, the weekday checkboxes and the menu popup all read
 * shared fields: recipeArray, editType and orderMessage.
 */
package com.norneren.home.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.leme.jf.mt.client.ui.DinnerCommentActivity;
import cc.leme.jf.mt.client.ui.PublishDinnerCommentActivity;

import com.android.volley.VolleyError;
import com.norneren.client.base.BaseActivity;
import com.norneren.client.util.ActionUtils;
import com.norneren.client.util.Constants;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.norneren.home.bean.BookMealBean;
import com.norneren.mt.client.LemiApp;
import com.norneren.mt.client.MyRequest;
import com.norneren.mt.client.VolleyInterface;
import com.norneren.mt.client.adapter.SingleTextListAdapter;
import com.norneren.mt.client.service.JsonRequest;
import com.norneren.mt.client.service.MyBean;
import com.norneren.util.TimeUtil;
import com.teltaria.mxteacher.gardener.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订餐计划
 */
public class BookMealActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag, as the request tag for most server calls, and as part of the analytics
     * page name in onResume/onPause.
     */
    private String TAG = BookMealActivity2.class.getSimpleName();

    private RadioGroup menuBar;
    private TextView tv_breakfast;
    private TextView tv_lunch;
    private TextView tv_dinner;

    private AlertDialog mealContentAlertDialog;
    private TextView tv_child_content;

    private AlertDialog editMealAlertDialog;
    private EditText et_meal_content;

    private AlertDialog selectTempAlertDialog;
    private EditText et_temp_num;

    protected boolean loadFinish = false;

    private BookMealBean mealBean;

    private PopupWindow popupWindow;

    private TextView tv_praise_count;
    private TextView tv_teasing_count;
    private TextView tv_total;
    private RadioButton[] menuButtons;
    private CheckBox cb_mon;
    private CheckBox cb_tue;
    private CheckBox cb_wed;
    private CheckBox cb_thu;
    private CheckBox cb_fri;
    private TextView tv_mon_count;
    private TextView tv_tue_count;
    private TextView tv_wed_count;
    private TextView tv_thu_count;
    private TextView tv_fri_count;

    /**
     * The recipe body split on "#". It stays null until the first successful recipe response. The
     * radio-group listener returns early while it is null.
     */
    private String[] recipeArray;
    private TextView tv_today_temp;
    private TextView tv_book_today;

    /**
     * Holds the last temporary diner count that parsed as a number in the temporary-meal dialog.
     * It is then sent as a string.
     */
    private int tempVal = 1;
    private int PageNum = 1;
    /**
     * The click handler sets this before opening the view or edit dialog. Both dialogs are reused,
     * so this value alone decides which meal's TextView they read from and write to.
     */
    private int editType = 0; // 0：早餐， 1：午餐，2.晚餐
    private AlertDialog editOrderMessageAlertDialog;
    private EditText et_order_message;

    /**
     * Filled from the "canteenmessage" field of the action-18 response. It prefills the message
     * editor only when that dialog is first built.
     */
    private String orderMessage = "";

    private int countSign = 0;

    private String endTime = "";

    /**
     * 对应menuButtons布局控件的id
     */
    private final int[] menuIds = {R.id.first_page, R.id.second_page, R.id.third_page, R.id.fourth_page,
            R.id.fivth_page, R.id.sixth_page, R.id.seventh_page};

    /**
     * The message code handled by the handler below. It redraws the menu for today's weekday once
     * recipeArray is set.
     */
    private final int WHAT_INIT_recipe_DATA_2_VIEW = 1;

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity.
     * initRecipeData2View therefore runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_recipe_DATA_2_VIEW:
                    initRecipeData2View();
                    break;
            }

        }

    };

    /**
     * Selects today's radio button and fills the three meal texts from recipeArray. Weekday blocks
     * start at index 5 and are five entries long, matching the five-field header. Monday uses
     * indices 6 to 8, Tuesday 11 to 13, and so on up to Friday at 26 to 28.
     */
    private void initRecipeData2View(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, in the GMT+8 zone set above. A
        // Wednesday gives "4", so the third button is checked.
        String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("2".equals(mWay)) { // 星期一
            // check() also fires the OnCheckedChangeListener, which sets the same three texts for
            // the chosen day.
            menuBar.check(menuIds[0]);
            // Each length check covers the highest index read. For Monday, index 8 needs at least
            // 9 entries. The default header-only array has 5, so nothing is set.
            if (recipeArray.length >= 9) {
                tv_breakfast.setText("\t"+recipeArray[6]);
                tv_lunch.setText("\t"+recipeArray[7]);
                tv_dinner.setText("\t"+recipeArray[8]);
            }

        } else if ("3".equals(mWay)) { // 星期二
            menuBar.check(menuIds[1]);
            if (recipeArray.length >= 14) {
                tv_breakfast.setText("\t"+recipeArray[11]);
                tv_lunch.setText("\t"+recipeArray[12]);
                tv_dinner.setText("\t"+recipeArray[13]);
            }
        } else if ("4".equals(mWay)) { // 星期三
            menuBar.check(menuIds[2]);
            if (recipeArray.length >= 19) {
                tv_breakfast.setText("\t"+recipeArray[16]);
                tv_lunch.setText("\t"+recipeArray[17]);
                tv_dinner.setText("\t"+recipeArray[18]);
            }
        } else if ("5".equals(mWay)) { // 星期四
            menuBar.check(menuIds[3]);
            if (recipeArray.length >= 24) {
                tv_breakfast.setText("\t"+recipeArray[21]);
                tv_lunch.setText("\t"+recipeArray[22]);
                tv_dinner.setText("\t"+recipeArray[23]);
            }
        } else if ("6".equals(mWay)) { // 星期五
            menuBar.check(menuIds[4]);
            if (recipeArray.length >= 29) {
                tv_breakfast.setText("\t"+recipeArray[26]);
                tv_lunch.setText("\t"+recipeArray[27]);
                tv_dinner.setText("\t"+recipeArray[28]);
            }
        } else if ("7".equals(mWay)) { // 星期六
            // Saturday and Sunday only move the selection. The listener then blanks the meal texts
            // for those two pages.
            menuBar.check(menuIds[5]);
        } else if ("1".equals(mWay)) { // 星期日
            menuBar.check(menuIds[6]);
        }
    }



    /**
     * Builds the views first, because both queries write into them. The recipe query then starts
     * the recipe → plan → statistics chain, and the message query runs on its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meal2);
        initView();

        queryRecipeDataByServer();
        queryMessageDataByServer();
    }

    /**
     * Finds and wires every view that later methods use. It must finish before any server callback
     * arrives, since those callbacks write to these fields without null checks.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.fl_praise_count).setOnClickListener(this);
        findViewById(R.id.fl_teasing_count).setOnClickListener(this);

        // 早餐、午餐和晚餐配置是否可以编辑和菜品内容是否可以查看
        ImageView iv_breakfast_edit = (ImageView) findViewById(R.id.iv_breakfast_edit);
        ImageView iv_lunch_edit = (ImageView) findViewById(R.id.iv_lunch_edit);
        ImageView iv_dinner_edit = (ImageView) findViewById(R.id.iv_dinner_edit);

        TextView tv_temp = (TextView) findViewById(R.id.tv_temp);

        // Both branches hide the temporary-diner text and the three edit icons. Only management
        // roles also get a click listener on the temporary-diner text.
        if(LemiApp.getInstance().isManageRoles()){ // 管理角色
            tv_temp.setVisibility(View.GONE);

            tv_temp.setOnClickListener(this);

            iv_breakfast_edit.setVisibility(View.GONE);
            iv_lunch_edit.setVisibility(View.GONE);
            iv_dinner_edit.setVisibility(View.GONE);
        } else {
            tv_temp.setVisibility(View.GONE);

            iv_breakfast_edit.setVisibility(View.GONE);
            iv_lunch_edit.setVisibility(View.GONE);
            iv_dinner_edit.setVisibility(View.GONE);
        }

        TextView tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        String title = getIntent().getStringExtra("title");

        // A "title" extra in the starting Intent overrides the default R.string.book_meal heading.
        if (!TextUtils.isEmpty(title)){
            tv_common_title.setText(title);
        } else {
            tv_common_title.setText(R.string.book_meal);
        }

        menuBar = (RadioGroup) findViewById(R.id.menu_bar);
        menuBar.setOnCheckedChangeListener(listener);

        tv_breakfast = (TextView) findViewById(R.id.tv_breakfast);
        tv_lunch = (TextView) findViewById(R.id.tv_lunch);
        tv_dinner = (TextView) findViewById(R.id.tv_dinner);

        ImageView iv_select_time = (ImageView) findViewById(R.id.iv_select_time);
        iv_select_time.setImageResource(R.drawable.add_icon_white);
        iv_select_time.setVisibility(View.VISIBLE);
        iv_select_time.setOnClickListener(this);
        tv_praise_count = (TextView) findViewById(R.id.tv_praise_count);
        tv_teasing_count = (TextView) findViewById(R.id.tv_teasing_count);
        tv_total = (TextView) findViewById(R.id.tv_total);

        cb_mon = (CheckBox) findViewById(R.id.cb_mon);
        cb_tue = (CheckBox) findViewById(R.id.cb_tue);
        cb_wed = (CheckBox) findViewById(R.id.cb_wed);
        cb_thu = (CheckBox) findViewById(R.id.cb_thu);
        cb_fri = (CheckBox) findViewById(R.id.cb_fri);

        tv_mon_count = (TextView) findViewById(R.id.tv_mon_count);
        tv_tue_count = (TextView) findViewById(R.id.tv_tue_count);
        tv_wed_count = (TextView) findViewById(R.id.tv_wed_count);
        tv_thu_count = (TextView) findViewById(R.id.tv_thu_count);
        tv_fri_count = (TextView) findViewById(R.id.tv_fri_count);

        tv_today_temp = (TextView) findViewById(R.id.tv_today_temp);
        tv_book_today = (TextView) findViewById(R.id.tv_book_today);

        // Builds menuButtons in the same order as menuIds, so index 0 is Monday's button and index
        // 6 is Sunday's.
        menuButtons = new RadioButton[menuIds.length];
        int i = 0;
        for (int id : menuIds) {
            menuButtons[i++] = (RadioButton) findViewById(id);
        }

        // The empty strings reset the screen before server data arrives. All five checkboxes are
        // cleared, the counts are blanked, and the book button shows the "book" label.
        initSettingData2CheckBox("");
        initPlanCountData2View("");

        // The praise and complaint counts stay hidden until queryStatisticDataByServer receives
        // numeric values for them.
        tv_praise_count.setVisibility(View.GONE);
        tv_teasing_count.setVisibility(View.GONE);

        tv_breakfast.setOnClickListener(this);
        tv_lunch.setOnClickListener(this);
        tv_dinner.setOnClickListener(this);

        tv_book_today.setOnClickListener(this);

    }

    /**
     * 改变时间radiobutton所对应文本的点击时间监听
     */
    private final RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching pages before the recipe response arrives (or after a failed parse) changes
            // nothing.
            if (recipeArray == null){
                return;
            }
            switch (checkedId) {
                case R.id.first_page:
                    // Same index layout as initRecipeData2View. Page N reads indices 5N+1 to 5N+3.
                    // For the second page that is 11, 12 and 13, and the array needs at least 14
                    // entries.
                    if (recipeArray.length >= 9) {
                        tv_breakfast.setText("\t"+recipeArray[6]);
                        tv_lunch.setText("\t"+recipeArray[7]);
                        tv_dinner.setText("\t"+recipeArray[8]);
                    }
                    break;
                case R.id.second_page:
                    if (recipeArray.length >= 14) {
                        tv_breakfast.setText("\t"+recipeArray[11]);
                        tv_lunch.setText("\t"+recipeArray[12]);
                        tv_dinner.setText("\t"+recipeArray[13]);
                    }
                    break;
                case R.id.third_page:
                    if (recipeArray.length >= 19) {
                        tv_breakfast.setText("\t"+recipeArray[16]);
                        tv_lunch.setText("\t"+recipeArray[17]);
                        tv_dinner.setText("\t"+recipeArray[18]);
                    }
                    break;
                case R.id.fourth_page:
                    if (recipeArray.length >= 24) {
                        tv_breakfast.setText("\t"+recipeArray[21]);
                        tv_lunch.setText("\t"+recipeArray[22]);
                        tv_dinner.setText("\t"+recipeArray[23]);
                    }
                    break;

                case R.id.fivth_page:
                    if (recipeArray.length >= 29) {
                        tv_breakfast.setText("\t"+recipeArray[26]);
                        tv_lunch.setText("\t"+recipeArray[27]);
                        tv_dinner.setText("\t"+recipeArray[28]);
                    }
                    break;

                // The weekend pages have no recipe block, so a single space is written to replace
                // whatever the last weekday showed.
                case R.id.sixth_page:
                    tv_breakfast.setText(" ");
                    tv_lunch.setText(" ");
                    tv_dinner.setText(" ");
                    break;

                case R.id.seventh_page:
                    tv_breakfast.setText(" ");
                    tv_lunch.setText(" ");
                    tv_dinner.setText(" ");
                    break;
            }
        }

    };

    /**
     * Routes every click in the screen. The meal entries set editType before opening a dialog,
     * because the dialogs read it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                break;
            case R.id.iv_select_time:
                showMenuPopupWindow(v);
                break;
            case R.id.tv_breakfast:
                editType = 0;
                showMealContentDialog();
                break;
            case R.id.iv_breakfast_edit:
                editType = 0;
                showEditMealDialog();
                break;
            case R.id.tv_lunch:
                editType = 1;
                showMealContentDialog();
                break;
            case R.id.iv_lunch_edit:
                editType = 1;
                showEditMealDialog();
                break;
            case R.id.tv_dinner:
                editType = 2;
                showMealContentDialog();
                break;
            case R.id.iv_dinner_edit:
                editType = 2;
                showEditMealDialog();
                break;
            case R.id.fl_praise_count:
                submitPraiseData2Server();
                break;
            case R.id.fl_teasing_count:
                // The result comes back through onActivityResult. A result code of 1 there
                // refreshes the statistics.
                Intent intent = new Intent(this, PublishDinnerCommentActivity.class);
                intent.putExtra("type",2);
                intent.putExtra("showCommentItem", true);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_save:
                saveSettingData2Server();
                break;
            case R.id.tv_temp:
                showSelectTemporary();
                break;
            // A local toggle of all five weekday boxes. The current label decides the direction:
            // "cancel book" clears every box, and any other label checks every box. Nothing
            // reaches the server until tv_save is pressed.
            case R.id.tv_book_today:
                String cancelBook = getResources().getString(R.string.cancel_book);
                if (cancelBook.equals(tv_book_today.getText().toString())) {
                    tv_book_today.setText(R.string.book);
                    cb_mon.setChecked(false);
                    cb_tue.setChecked(false);
                    cb_wed.setChecked(false);
                    cb_thu.setChecked(false);
                    cb_fri.setChecked(false);
                } else {
                    tv_book_today.setText(R.string.cancel_book);
                    cb_mon.setChecked(true);
                    cb_tue.setChecked(true);
                    cb_wed.setChecked(true);
                    cb_thu.setChecked(true);
                    cb_fri.setChecked(true);
                }

                break;
        }
    }

    /**
     * Shows the full text of one meal in a read-only dialog.
     */
    private void showMealContentDialog(){
        // The dialog and its TextView are built once and then reused. Only the text is refreshed
        // from editType on each call.
        if (mealContentAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mealContentAlertDialog.dismiss();
                }
            });

            View localView = getLayoutInflater().inflate(R.layout.child_show_content, null);

            tv_child_content = (TextView) localView.findViewById(R.id.tv_child_content);
            builder.setView(localView);

            mealContentAlertDialog = builder.create();
        }

        if (editType == 0) {
            tv_child_content.setText(tv_breakfast.getText());
        } else if (editType == 1) {
            tv_child_content.setText(tv_lunch.getText());
        } else if (editType == 2) {
            tv_child_content.setText(tv_dinner.getText());
        }

        mealContentAlertDialog.show();
    }

    /**
     * Lets the user edit one meal's text. The dialog is built once, and its field is reloaded from
     * the selected meal every time it opens.
     */
    private void showEditMealDialog(){
        if (editMealAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("编辑菜品");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm button writes back only to the on-screen TextView for the
                    // current editType. No request is sent.
                    editMealAlertDialog.dismiss();
                    if (editType == 0) {
                        tv_breakfast.setText(et_meal_content.getText());
                    } else if (editType == 1) {
                        tv_lunch.setText(et_meal_content.getText());
                    } else if (editType == 2) {
                        tv_dinner.setText(et_meal_content.getText());
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editMealAlertDialog.dismiss();
                }
            });
            View localView = getLayoutInflater().inflate(R.layout.child_edit_text2, null);

            et_meal_content = (EditText) localView.findViewById(R.id.et_edit_content);

            builder.setView(localView);

            editMealAlertDialog = builder.create();
        }

        if (editType == 0) {
            et_meal_content.setText(tv_breakfast.getText());
        } else if (editType == 1) {
            et_meal_content.setText(tv_lunch.getText());
        } else if (editType == 2) {
            et_meal_content.setText(tv_dinner.getText());
        }

        editMealAlertDialog.show();
    }

    /**
     * Edits the canteen message. Confirming sends et_order_message's text to the server through
     * submitOrderMessage2Server.
     */
    private void showEditOerMessageDialog(){
        if (editOrderMessageAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("编辑宣传语");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editOrderMessageAlertDialog.dismiss();

                    submitOrderMessage2Server();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editOrderMessageAlertDialog.dismiss();
                }
            });
            View localView = getLayoutInflater().inflate(R.layout.child_edit_text2, null);

            et_order_message = (EditText) localView.findViewById(R.id.et_edit_content);
            // This prefill runs only while the dialog is first being built. Later opens show
            // whatever text the field last held, not the current orderMessage.
            if (!TextUtils.isEmpty(orderMessage)){
                et_order_message.setText(orderMessage);
                et_order_message.setSelection(orderMessage.length());
            }
            builder.setView(localView);

            editOrderMessageAlertDialog = builder.create();
        }

        editOrderMessageAlertDialog.show();
    }

    /**
     * Builds a new dialog on every call, so et_temp_num always refers to the field in the dialog
     * currently showing.
     */
    private void showSelectTemporary(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择临时用餐人数");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectTempAlertDialog.dismiss();
                // Non-numeric input closes the dialog without changing tempVal and without sending
                // a request.
                if (Util.isNumberString(et_temp_num.getText().toString())) {
                    tempVal =  Integer.parseInt(et_temp_num.getText().toString());
                    doTempMeal(String.valueOf(tempVal));
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectTempAlertDialog.dismiss();
            }
        });
        View localView = getLayoutInflater().inflate(R.layout.child_edit_text, null);

        et_temp_num = (EditText) localView.findViewById(R.id.et_temp_num);

        builder.setView(localView);

        selectTempAlertDialog = builder.create();

        selectTempAlertDialog.show();
    }

    /**
     * The popup is built on first use and reused afterwards. Its item list is fixed at that first
     * build.
     */
    private void showMenuPopupWindow(View view) {

        if (popupWindow == null){
            ListView listView = new ListView(this);
            listView.setBackgroundResource(R.drawable.shape_time_item);
            List<String> list = new ArrayList<String>();
            list.add("查看评价");
            list.add("查看统计");
            // Only management roles get the third item. Position 2 in the click handler can
            // therefore only occur for those roles.
            if(LemiApp.getInstance().isManageRoles()){ // 管理角色
                list.add("修改宣传语"); // 管理角色栏目
            }

            SingleTextListAdapter adapter_menu = new SingleTextListAdapter(this, list);
            listView.setAdapter(adapter_menu);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    switch(position){
                        case 0: // 查看评价
                            Intent dinnerCommentIntent = new Intent(BookMealActivity2.this, DinnerCommentActivity.class);
                            startActivity(dinnerCommentIntent);
                            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                            break;
                        case 1:
                            Intent goHistory = new Intent(BookMealActivity2.this, BookMealHistoryActivity2.class);
                            startActivity(goHistory);
                            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                            break;
                        case 2:
                            showEditOerMessageDialog();
                            break;

                    }
                }
            });

            // The popup width is one third of Util.screenWidth, and its height wraps the list.
            popupWindow = new PopupWindow(listView, Util.screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 空的话不能获取到焦点
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }

        // Drops the popup just below the clicked icon, offset 2 pixels right and down.
        popupWindow.showAsDropDown(view, 2, 2);

    }

    /**
     * 判断当前时间是否在预约结束时间之前
     * @return true ，表示在结束时间之前或结束时间
     */
    private boolean isBeforeEndBookTime() {
        boolean isBefore = false;

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (endTime != null && endTime.contains(":")) {
            String[] parts = endTime.split(":");
            if (parts.length == 2 && Util.isNumberString(parts[0]) && Util.isNumberString(parts[1])) {

                int endHour = Integer.parseInt(parts[0]);
                int endMinute = Integer.parseInt(parts[1]);

                if (hour < endHour) {
                    isBefore = true;
                } else if (hour == endHour && minute <= endMinute) {
                    isBefore = true;
                }
            }
        }

        return isBefore;
    }

    /**
     * 临时点餐
     */
    private void doTempMeal(String temporary) {
        // Sends the temporary diner count as action 9.
        loadFinish = false; //正在加载数据

        JSONObject jsonObject = getTempMealParams(temporary).getJsonObject();

        LogUtil.d(TAG, "doTempMeal: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "doTempMeal: response=" + response);

                String code = response.optString("code");
                // A "0" code refreshes the plan, which then refreshes the statistics, and the
                // statistics call hides the progress dialog. Any other code hides the progress
                // dialog here.
                if ("0".equals(code)) {
                    Util.toast("操作成功");

                    queryPlanDataByServer();
                } else {
                    Util.toast("操作失败");
                    Util.hideProgress();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });

    }

    /**
     * The "number" field carries the count from showSelectTemporary. The user's id and user name
     * are sent as "operid" and "name", with "oper" fixed to "2".
     */
    private JsonRequest getTempMealParams(String temporary){
        JsonRequest req = new JsonRequest();
        req.put("cmd",  "87");
        req.put("action", "9");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("operid", LemiApp.getInstance().getMy().getId());
        req.put("oper", "2");
        req.put("number", temporary);
        req.put("name", LemiApp.getInstance().getMy().getUserName());

        return req;
    }

    /**
     * Opens the progress dialog that the plan → statistics chain closes later.
     */
    private void queryRecipeDataByServer() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait));

        JSONObject jsonObject = getRecipeDataParams().getJsonObject();

        LogUtil.d(TAG, "querySchoolInfoByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "querySchoolInfoByServer: response=" + response);
                String code = response.optString("code");

                // On a non-zero code or a JSON error, recipeArray keeps its previous value, which
                // is null on first load.
                if ("0".equals(code)) {
                    try {
                        JSONArray ja = response.getJSONArray("body");
                        recipeArray = parseRecipeArray(ja);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Posts the redraw through the handler rather than calling it directly. A
                // header-only array still triggers it, but then it only selects today's tab.
                if (recipeArray != null && recipeArray.length > 0) {
                    handler.sendEmptyMessage(WHAT_INIT_recipe_DATA_2_VIEW);
                }

                // The plan query runs whether or not the recipe parsed, so the chain always
                // reaches the statistics call that hides the progress dialog.
                queryPlanDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));

                queryPlanDataByServer();
            }
        });

    }

    private JsonRequest getRecipeDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "40");
        req.put("action", "1");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Returns the "course" string of a one-element body split on "#". Any other body, or a failure
     * reading "course", yields just the five header fields.
     */
    private String[] parseRecipeArray(JSONArray ja) {
        // The default header lists date, breakfast, lunch, dinner and remark. This five-field
        // shape is the block size the weekday indices assume.
        String body = "日期#早餐#午餐#晚餐#备注";
        if (ja != null) {

            if (ja.length() == 1) {

                try {
                    JSONObject jo = ja.getJSONObject(0);
                    body = jo.getString("course");
                } catch (Exception ex) {
                    LogUtil.d(TAG, "" + ex);
                }

            }
        }

        String[] strs = body.split("#");

        // Replaces literal "null" tokens with empty strings, so a missing dish shows as blank
        // instead of the word null.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i] == null || "null".equals(strs[i])) {
                strs[i] = "";
            }
        }

        return strs;
    }

    /**
     * 查询点餐统计信息
     */
    private void queryStatisticDataByServer() {
        // The last step of the load chain. Both outcomes hide the progress dialog.
        JSONObject jsonObject = getStatisticDataParams().getJsonObject();

        LogUtil.d(TAG, "queryStatisticDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "queryStatisticDataByServer: response=" + response);
                String code = response.optString("code");

                if ("0".equals(code)) {
                    String good = response.optString("good");
                    String common = response.optString("common");
                    String bad = response.optString("bad");

                    LogUtil.i(TAG, "good=" + good + " common=" + common + " bad=" + bad);
                    // "good" becomes the praise count. Each count view is made visible only when
                    // its values pass the numeric check.
                    if (Util.isNumberString(good)) {
                        tv_praise_count.setText(good);
                        tv_praise_count.setVisibility(View.VISIBLE);
                    }

                    // The complaint count is "common" plus "bad". For example, "3" and "2" display
                    // as 5. If either value is non-numeric, the view keeps its previous state.
                    if (Util.isNumberString(common) && Util.isNumberString(bad)) {
                        int i_common = Integer.parseInt(common);
                        int i_bad = Integer.parseInt(bad);

                        int total = i_common + i_bad;

                        tv_teasing_count.setText(String.valueOf(total));
                        tv_teasing_count.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });

    }

    private JsonRequest getStatisticDataParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", "17");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());

        return req;
    }

    /**
     * Loads today's booking plan and the user's weekday choices. It always continues to the
     * statistics query.
     */
    private void queryPlanDataByServer() {
        JSONObject jsonObject = getPlanDataParams().getJsonObject();

        LogUtil.d(TAG, "queryPlanDataByServer: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryPlanDataByServer: response=" + response);

                String code = response.optString("code");
                if ("0".equals(code)) {
                    try {
                        JSONArray array = response.getJSONArray("body");
                        // Only the first element of "body" is read. An empty array leaves the
                        // counts, checkboxes and labels as they were.
                        if (array.length() > 0) {
                            JSONObject planItem = array.getJSONObject(0);
                            String dayset = planItem.optString("dayset");
                            String schoolSet = planItem.optString("schoolSet");
                            String teacherSet = planItem.optString("teacherSet");
                            String tempTotal = planItem.optString("number");

                            LogUtil.i(TAG, "tempTotal=" + tempTotal +", today total " + dayset);
                            // An empty "number" shows as 0. "dayset" is inserted as-is into the
                            // total label.
                            tv_today_temp.setText("今天临时用餐人数：" + (tempTotal.isEmpty() ? "0" : tempTotal));
                            tv_total.setText("预约计划（今天已预约" + dayset + "人）");

                            // "schoolSet" fills the per-day counts, and "teacherSet" sets the
                            // checkboxes and the book button label.
                            initPlanCountData2View(schoolSet);

                            initSettingData2CheckBox(teacherSet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                queryStatisticDataByServer();
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));

                queryStatisticDataByServer();
            }
        });
    }

    /**
     * Splits a comma list of counts over Monday to Friday in order. Missing positions keep their
     * old text, and extra positions are ignored.
     */
    private void initPlanCountData2View(String schoolSet){
        // A string with no comma, including a single number, is treated like empty and blanks all
        // five counts.
        if (!TextUtils.isEmpty(schoolSet) && schoolSet.contains(",")) {
            String[] counts = schoolSet.split(",");
            if (counts.length > 0) {
                tv_mon_count.setText(counts[0]);
            }
            if (counts.length > 1) {
                tv_tue_count.setText(counts[1]);
            }
            if (counts.length > 2) {
                tv_wed_count.setText(counts[2]);
            }
            if (counts.length > 3) {
                tv_thu_count.setText(counts[3]);
            }
            if (counts.length > 4) {
                tv_fri_count.setText(counts[4]);
            }

        } else {
            tv_mon_count.setText("");
            tv_tue_count.setText("");
            tv_wed_count.setText("");
            tv_thu_count.setText("");
            tv_fri_count.setText("");
        }
    }

    /**
     * Turns a comma list such as "1,0,1,1,0" into the five checkboxes. Only "1" counts as booked.
     * With that example the boxes for Monday, Wednesday and Thursday are checked.
     */
    private void initSettingData2CheckBox(String teacherSet){
        // Clears all boxes first, so positions missing from a short list end up unchecked.
        cb_mon.setChecked(false);
        cb_tue.setChecked(false);
        cb_wed.setChecked(false);
        cb_thu.setChecked(false);
        cb_fri.setChecked(false);

        boolean isTodayBook = false;
        // The branches below treat 2 to 6 from this index as Monday to Friday. On a weekend no
        // branch matches, and isTodayBook stays false.
        int week = TimeUtil.getWeekIndex(new Date());
        // As with the counts, a value without a comma leaves every box unchecked.
        if (!TextUtils.isEmpty(teacherSet) && teacherSet.contains(",")) {
            String[] weeks = teacherSet.split(",");
            if (weeks.length > 0) {
                boolean isBook = "1".equals(weeks[0]);
                if (week == 2){ // 星期一
                    isTodayBook = isBook;
                }
                cb_mon.setChecked(isBook);
            }
            if (weeks.length > 1) {
                boolean isBook = "1".equals(weeks[1]);
                if (week == 3){ // 星期二
                    isTodayBook = isBook;
                }
                cb_tue.setChecked(isBook);
            }
            if (weeks.length > 2) {
                boolean isBook = "1".equals(weeks[2]);
                if (week == 4){ // 星期三
                    isTodayBook = isBook;
                }
                cb_wed.setChecked(isBook);
            }
            if (weeks.length > 3) {
                boolean isBook = "1".equals(weeks[3]);
                if (week == 5){ // 星期四
                    isTodayBook = isBook;
                }
                cb_thu.setChecked(isBook);
            }
            if (weeks.length > 4) {
                boolean isBook = "1".equals(weeks[4]);
                if (week == 6){ // 星期五
                    isTodayBook = isBook;
                }
                cb_fri.setChecked(isBook);
            } // 暂时不开通周六和周日
        }

        LogUtil.i(TAG, "isTodayBook="+isTodayBook+",week="+week);

        // If today's entry is "1", the button offers "cancel book". Otherwise, including on
        // weekends, it offers "book".
        if (isTodayBook){
            tv_book_today.setText(R.string.cancel_book);
        } else {
            tv_book_today.setText(R.string.book);
        }

    }

    private JsonRequest getPlanDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd",  "87");
        req.put("action", "16");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * Fetches the canteen message into orderMessage.
     */
    private void queryMessageDataByServer() {

        loadFinish = false; //正在加载数据

        JSONObject jsonObject = getMessageDataParams().getJsonObject();

        LogUtil.d(TAG, "queryMessageDataByServer: requestParams=" + jsonObject);

        // Uses its own request tag, unlike the other calls, which share TAG.
        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG+"_87_18", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "queryMessageDataByServer: response=" + response);

                String code = response.optString("code");
                if ("0".equals(code)) {
                    try {
                        JSONObject body = response.getJSONObject("body");
                        // The value is only stored here. It appears in the editor only if the
                        // message dialog has not been built yet.
                        orderMessage = body.optString("canteenmessage");

                        LogUtil.i(TAG, "orderMessage="+orderMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });

    }

    private JsonRequest getMessageDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd",  "87");
        req.put("action", "18");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());
        return req;
    }

    /**
     * 提交点赞数据
     */
    private void submitPraiseData2Server() {
        // Sends a fixed praise post and then refreshes the counts. The progress dialog is shown
        // with its extra argument set to false.
        Util.showProgress(this, getString(R.string.progress_requesting), false);

        JSONObject jsonObject = getPraiseDataParams().getJsonObject();

        LogUtil.d(TAG, "submitPraiseData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "submitPraiseData2Server: response=" + response);

                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast(getString(R.string.save_success));

                    // Reloads only the statistics, so the new praise shows up in the count.
                    queryStatisticDataByServer();
                } else {
                    Util.toast(getString(R.string.save_failed));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * Builds a publish request with type "1", an empty photo URL, fixed praise text, and the
     * user's id as "uid".
     */
    private JsonRequest getPraiseDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", ActionUtils.ACTION_DEYU_PUBLISH);
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("photourl", "");

        MyBean myBean = LemiApp.getInstance().getMy();

        req.put("sid", myBean.getSid());
        req.put("content", "今天的菜品很美味，赞一个！");
        req.put("type", "1");
        req.put("uid", myBean.getId());

        return req;
    }

    /**
     * Saves the current checkbox pattern. On success it reloads the plan, so the counts and
     * checkboxes reflect what the server stored.
     */
    private void saveSettingData2Server() {
        Util.showProgress(this, getString(R.string.progress_requesting), false);

        JSONObject jsonObject = getSettingDataParams().getJsonObject();

        LogUtil.d(TAG, "saveSettingData2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "saveSettingData2Server: response=" + response);

                String code = response.optString("code");
                if ("0".equals(code)) {
                    Util.toast(getString(R.string.ok_save_success));

                    queryPlanDataByServer();
                } else {
                    // Shows the server's "desc" message when present, and otherwise a generic
                    // failure string.
                    String desc = response.optString("desc");
                    if (desc.isEmpty()) {
                        desc = getString(R.string.error_save_fail);
                    }
                    Util.toast(desc);

                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
            }
        });
    }

    /**
     * The "day" value always has seven comma-separated digits. For example, Monday and Friday
     * checked gives "1,0,0,0,1,0,0", and the last two places are always 0.
     */
    private JsonRequest getSettingDataParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "87");
        req.put("action", "15");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());
        String day = (cb_mon.isChecked() ? "1" : "0") + "," + (cb_tue.isChecked() ? "1" : "0") + "," +
                (cb_wed.isChecked() ? "1" : "0") + "," + (cb_thu.isChecked() ? "1" : "0") + "," +
                (cb_fri.isChecked() ? "1" : "0") + ",0,0";
        req.put("day", day); // 暂时写死第6,7位
        return req;
    }
    /**
     * 提交宣传语
     */
    private void submitOrderMessage2Server() {
        // Sends the canteen message typed in the dialog. orderMessage is not updated here.
        loadFinish = false; //正在加载数据

        JSONObject jsonObject = getOrderMessageParams().getJsonObject();

        LogUtil.d(TAG, "submitOrderMessage2Server: requestParams=" + jsonObject);

        MyRequest.requestPost(Constants.MT_JSON_SERVICE, jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "submitOrderMessage2Server: response=" + response);

                String code = response.optString("code");
                // Hides the progress dialog before checking the code, although this call does not
                // open one itself.
                Util.hideProgress();
                if ("0".equals(code)) {
                    Util.toast("操作成功");

                } else {
                    Util.toast("操作失败");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.error_network_wrong));
                Util.hideProgress();
            }
        });

    }

    /**
     * Reads et_order_message directly. It is only reached from the message dialog's confirm
     * button, after that field has been created.
     */
    private JsonRequest getOrderMessageParams(){
        JsonRequest req = new JsonRequest();
        req.put("cmd",  "87");
        req.put("action", "19");
        req.put("tid", "0");
        req.put("cid", LemiApp.getInstance().getCid());

        req.put("sid", LemiApp.getInstance().getMy().getSid());
        req.put("canteenmessage", et_order_message.getText().toString());
        return req;
    }

    /**
     * Only resultCode is checked, and requestCode is ignored. A result of 1 from any child
     * activity reloads the praise and complaint counts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
        if (resultCode == 1) {
            queryStatisticDataByServer();
        }
    }

    /**
     * Every finish, including the system back press, gets the left-to-right exit animation.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    /**
     * Analytics page tracking. The page name built from mxVersion and TAG here must match the one
     * onPause uses to end the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,UmengEventKey.mxVersion+TAG);
    }

    /**
     * Ends the analytics page started in onResume, using the same name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
